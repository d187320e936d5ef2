// Stand-in for the WeChat SDK's IWXAPI: the app's handle on the WeChat client (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean isWXAppInstalled();
	boolean isWXAppSupportAPI();
	int getWXAppSupportAPI();
	boolean registerApp(String appId);
	boolean sendReq(BaseReq req);
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
