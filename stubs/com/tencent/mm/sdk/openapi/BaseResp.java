// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, carried back in an Intent's extras.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;

	public void toBundle(Bundle b) {
		b.putInt("_wx_errcode", errCode);
		b.putString("_wx_transaction", transaction);
	}

	void fromBundle(Bundle b) {
		errCode = b.getInt("_wx_errcode");
		transaction = b.getString("_wx_transaction");
	}
}
