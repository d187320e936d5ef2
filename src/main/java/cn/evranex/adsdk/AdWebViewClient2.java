package cn.evranex.adsdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient2 extends WebViewClient {
	final AdContentView adView;

	AdWebViewClient2(AdContentView adView) {
		this.adView = adView;
	}
	
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		this.adView.clickHandler.onAdClick(url);
		return true;
	}

}
