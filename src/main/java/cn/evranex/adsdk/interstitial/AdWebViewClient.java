package cn.evranex.adsdk.interstitial;

import android.webkit.WebViewClient;

/**
 * Keeps the links of the interstitial's page in its web view.
 */
class AdWebViewClient extends WebViewClient {
	final InterstitialActivity activity;

	AdWebViewClient(InterstitialActivity activity) {
		this.activity = activity;
	}
}
