package com.renretec.mag.third;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.renretec.mag.util.PreferenceManager;

import stub.sns.SnsService;

/**
 * 腾讯（QQ空间）
 */
public class Tencent implements Third {

	public static final String APP_ID = "YOUR_TENCENT_APP_ID";
	static final String KEY_TOKEN = "tencent_token";

	private Activity mActivity;

	public Tencent(Activity activity) {
		mActivity = activity;
	}

	public void authByTencent(final ThirdAdapter adapter) {
		SnsService.TENCENT.authorize(APP_ID, new SnsService.AuthListener() {
			@Override
			public void onComplete(Bundle values) {
				if (mActivity == null) {
					return;
				}
				PreferenceManager.getInstance(mActivity).putSharedString(KEY_TOKEN, values.getString("access_token"));
				adapter.onSuccess(values);
			}
		});
	}

	public void destroy() {
		mActivity = null;
	}

	public static boolean isBind(Context context) {
		return PreferenceManager.getInstance(context).getSharedString(KEY_TOKEN, null) != null;
	}

	public static void unBind(Context context) {
		PreferenceManager.getInstance(context).putSharedString(KEY_TOKEN, null);
	}

	public static void share(Context context, String text, ThirdAdapter adapter) {
		Third.share(context, SnsService.TENCENT, KEY_TOKEN, text, adapter);
	}
}
