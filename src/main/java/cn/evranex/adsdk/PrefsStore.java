/*
 * Reads and writes string settings in one private SharedPreferences file named after the app
 * package plus "caseesdk". The single instance is built from the first context passed in, and
 * later contexts are ignored.
 */
package cn.evranex.adsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores AdSDK preferences.
 * 
 */
final class PrefsStore {
	private Context context = null;
	private SharedPreferences prefs = null;
	private static PrefsStore instance = null;

	private PrefsStore(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(context.getPackageName() + "caseesdk",
				Context.MODE_PRIVATE);
	}

	static PrefsStore getInstance(Context context) {
		if (instance == null)
			instance = new PrefsStore(context);
		return instance;
	}

	String read(String name, String defaultValue) {
		return prefs.getString(name, defaultValue);
	}

	String write(String name, String newValue) {
		// commit writes synchronously; its result is ignored and newValue is returned either way.
		prefs.edit().putString(name, newValue).commit();
		return newValue;
	}
}
