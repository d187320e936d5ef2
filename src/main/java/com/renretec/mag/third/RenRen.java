package com.renretec.mag.third;

import android.content.Context;
import android.os.Bundle;

import com.renretec.mag.util.PreferenceManager;

import stub.sns.SnsService;

/**
 * 人人网
 */
public class RenRen implements Third {

	public static final String APP_KEY = "YOUR_RENREN_APP_KEY";
	private static final String KEY_TOKEN = "renren_token";

	private static RenRen sInstance;

	private Context mContext;

	public static synchronized RenRen getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RenRen();
		}
		sInstance.mContext = context.getApplicationContext();
		return sInstance;
	}

	public void authByRenren(final ThirdAdapter adapter) {
		SnsService.RENREN.authorize(APP_KEY, new SnsService.AuthListener() {
			@Override
			public void onComplete(Bundle values) {
				PreferenceManager.getInstance(mContext).putSharedString(KEY_TOKEN, values.getString("access_token"));
				adapter.onSuccess(values);
			}
		});
	}

	public boolean isBind() {
		return PreferenceManager.getInstance(mContext).getSharedString(KEY_TOKEN, null) != null;
	}

	public void unBind() {
		PreferenceManager.getInstance(mContext).putSharedString(KEY_TOKEN, null);
	}

	public void share(String text, ThirdAdapter adapter) {
		Third.share(mContext, SnsService.RENREN, KEY_TOKEN, text, adapter);
	}
}
