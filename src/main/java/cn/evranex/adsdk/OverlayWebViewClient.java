package cn.evranex.adsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the overlay's loading icon while its page loads, then its back and forward buttons' state.
 */
class OverlayWebViewClient extends WebViewClient {
	final AdClickOverlay overlay;

	OverlayWebViewClient(AdClickOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		overlay.loadingIcon.setVisibility(View.VISIBLE);
		overlay.startLoadingRotation();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		overlay.loadingIcon.clearAnimation();
		overlay.loadingIcon.setVisibility(View.GONE);
		overlay.updateNavButtons();
	}
}
