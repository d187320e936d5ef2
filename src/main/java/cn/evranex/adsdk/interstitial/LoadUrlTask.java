/*
 * Loads the ad's H5 URL into the WebView and finishes the Activity if loading throws. It then
 * records lastShowTime, the point from which the Back-key timer measures.
 */
package cn.evranex.adsdk.interstitial;

class LoadUrlTask implements Runnable {
	
	final InterstitialActivity activity;
	
	LoadUrlTask(InterstitialActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try {
			activity.webView.loadUrl(InterstitialActivity.adData.getH5Url());
		} catch (Exception e) {
			activity.finish();
		}
		activity.lastShowTime = System.currentTimeMillis();
	}

}
