/*
 * Runs on the Timer's thread each period: refreshes local parameters when due, then resets the
 * lock-screen ad timers if a manager instance exists.
 */
package cn.evranex.adsdk;

import android.content.Context;

import java.util.TimerTask;

/**
 * 
 * Ads refresh task.
 * 
 */
class RefreshTimerTask extends TimerTask {
	final AdSdkManager manager;
	private final Context context;

	RefreshTimerTask(AdSdkManager manager, Context context) {
		super();
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void run() {
		LocalParamsRefresh.refreshIfDue(context);
		LockScreenAdManager mgr = LockScreenAdManager.getInstance(context);
		if (mgr != null) {
			mgr.resetTimers();
		}
	}
}
