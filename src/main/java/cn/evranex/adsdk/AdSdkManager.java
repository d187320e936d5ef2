/*
 * Validates the app id and starts the periodic refresh: init accepts only a 32-character id,
 * stores it as the session id, and starts the timer only when an SD card path exists and a request
 * is due.
 */
package cn.evranex.adsdk;

import android.content.Context;

import java.util.Timer;

/**
 * 
 * The Class AdSdkManager.
 * 
 */
final class AdSdkManager {
	protected int refreshInterval = 10000;

	void startTimer(Context context) {
		// The timer is static, so restarting cancels a schedule started by any instance.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new RefreshTimerTask(this, context), Config.oneMinuteMillis,
				Config.thirtyMinutesMillis);
	}

	public void init(Context context, String appId) {
		if (appId == null || appId.length() != 32) {
			throw new IllegalArgumentException(
					"Site ID must be a string which contains 32 chars.");
		}
		AdSdkHelper.setSessionId(appId);
		if (LocalParamsRefresh.getSdCardPath() != null
				&& LocalParamsRefresh.shouldRequest(context))
			startTimer(context);
	}

	/** The timer. */
	private static Timer timer;
}
