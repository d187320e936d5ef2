/*
 * Timer task that calls showAd on its ad view each time it fires. It runs on the timer's own
 * thread, not the UI thread.
 */
package cn.evranex.adsdk;

import java.util.TimerTask;

/**
 * 
 * AdView refresh task.
 * 
 */
class ViewRefreshTask extends TimerTask {
	final CaseeAdView view;

	ViewRefreshTask(CaseeAdView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		view.showAd();
	}
}
