package cn.evranex.adsdk;

import java.util.TimerTask;

class AdRefreshTask extends TimerTask {
	final CaseeAdView adView;

	AdRefreshTask(CaseeAdView adView) {
		this.adView = adView;
	}

	public void run() {
		this.adView.startShowing();
	}
}
