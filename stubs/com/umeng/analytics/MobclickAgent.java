// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which can't be had here:
// only the members the app calls; it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}
}
