package cn.evranex.adsdk.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.WindowManager;

/**
 * Reads how an activity is shown, so that an ad screen opened over it can look the same.
 */
public final class ActivityConfig {

	public static String getTitle(Activity activity) {
		CharSequence title = activity.getTitle();
		return title == null ? null : title.toString();
	}

	public static boolean isFullscreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public static boolean isPortrait(Activity activity) {
		return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
}
