// Stand-in for the WeChat SDK's BaseReq: a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public void toBundle(Bundle b) {
		b.putString("_wx_transaction", transaction);
	}
}
