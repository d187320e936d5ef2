package cn.evranex.adsdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Takes each link of the banner's page as a click on the ad.
 */
class BannerWebViewClient extends WebViewClient {
	final AdContentView adView;

	BannerWebViewClient(AdContentView adView) {
		this.adView = adView;
	}
	
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		this.adView.clickHandler.onAdClick(url);
		return true;
	}

}
