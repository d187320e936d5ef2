package com.renretec.mag.third;

import android.app.Activity;
import android.content.Context;

import com.renretec.mag.util.PreferenceManager;

import stub.sns.SnsService;

/**
 * 新浪微博
 */
public class Sina implements Third {

	public static final String APP_KEY = "YOUR_SINA_APP_KEY";
	static final String KEY_TOKEN = "sina_token";

	public static void authBySina(Activity context, SinaAuthListener listener) {
		SnsService.SINA.authorize(APP_KEY, listener);
	}

	public static boolean isBind(Context context) {
		return PreferenceManager.getInstance(context).getSharedString(KEY_TOKEN, null) != null;
	}

	public static void unBind(Context context) {
		PreferenceManager.getInstance(context).putSharedString(KEY_TOKEN, null);
	}

	public static void share(Context context, String text, ThirdAdapter adapter) {
		Third.share(context, SnsService.SINA, KEY_TOKEN, text, adapter);
	}
}
