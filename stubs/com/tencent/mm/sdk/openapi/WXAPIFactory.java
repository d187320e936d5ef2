// Stand-in for the WeChat SDK's WXAPIFactory, and for the WeChat client itself: it is installed,
// keeps each request the app sends (sSentReqs, for tests to read) and answers it as WeChat does,
// by starting the app's <package>.wxapi.WXEntryActivity with the answer (ERR_OK) in the extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	public static final List<BaseReq> sSentReqs = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() { return true; }
			public boolean isWXAppSupportAPI() { return true; }
			public int getWXAppSupportAPI() { return 553779201; }
			public boolean registerApp(String id) { return true; }

			public boolean sendReq(BaseReq req) {
				sSentReqs.add(req);
				BaseResp resp = new BaseResp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.transaction = req.transaction;
				Bundle b = new Bundle();
				resp.toBundle(b);
				String pkg = context.getPackageName();
				context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
						.putExtras(b).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wx_errcode")) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.fromBundle(intent.getExtras());
				handler.onResp(resp);
				return true;
			}
		};
	}
}
