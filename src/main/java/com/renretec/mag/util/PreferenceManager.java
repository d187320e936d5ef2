package com.renretec.mag.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好设置
 */
public final class PreferenceManager {

	private static PreferenceManager sInstance;

	private final Context mContext;

	private final SharedPreferences mPreferences;

	private PreferenceManager(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences("leho_preferences", Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PreferenceManager(app);
		}
		return sInstance;
	}

	public boolean getSharedBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void putSharedBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public String getSharedString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putSharedString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}
}
