/*
 * Runnable that calls startShowing on the given CaseeAdView on whichever thread runs it.
 */
package cn.evranex.adsdk;

class AdRefreshTask implements Runnable {
	final CaseeAdView adView;

	AdRefreshTask(CaseeAdView adView) {
		this.adView = adView;
	}

	public void run() {
		this.adView.startShowing();
	}
}
