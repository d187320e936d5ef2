package cn.evranex.adsdk;

import android.content.Context;
import android.os.Environment;

/**
 * When the SDK last refreshed its local params, kept in its preferences.
 */
final class LocalParamsRefresh {
	private static final String LAST_REQUEST = "lastRequestTime";

	static String getSdCardPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/** Whether the local params are older than thirty minutes. */
	static boolean shouldRequest(Context context) {
		long last = Long.parseLong(PrefsStore.getInstance(context).read(LAST_REQUEST, "0"));
		return System.currentTimeMillis() - last >= Config.thirtyMinutesMillis;
	}

	/** Fetches the local params again when they are due. */
	static void refreshIfDue(Context context) {
		if (shouldRequest(context)) {
			PrefsStore.getInstance(context).write(LAST_REQUEST, String.valueOf(System.currentTimeMillis()));
			CaseeAdView.updateLocalParams(context, CaseeAdView.getAppId(), CaseeAdView.getCidOrDefault());
		}
	}
}
