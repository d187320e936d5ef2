/*
 * Makes closeButton visible; after that, CloseTouchListener lets a release in closeArea finish the
 * Activity.
 */
package cn.evranex.adsdk.interstitial;

import android.view.View;

class ShowCloseButtonTask implements Runnable {
	final InterstitialActivity activity;
	ShowCloseButtonTask(InterstitialActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.closeButton.setVisibility(View.VISIBLE);
	}
}
