/*
 * Builds a new AdContentView from the owner's current adInfo, makes it the owner's contentView,
 * adds it at the owner's ad size, and hands the old and new views to swapAd for the transition.
 */
package cn.evranex.adsdk;

import android.view.View;
import android.widget.RelativeLayout;

class AddNewViewRunnable implements Runnable {
	final CaseeAdView.AdFetchThread parent;
	
	AddNewViewRunnable(CaseeAdView.AdFetchThread parent) {
		this.parent=parent;
	}

	@Override
	public void run() {
		// add a new AdContentView with the new AdInfo
		final AdContentView newContentView = new AdContentView(
				parent.owner.getContext(), parent.owner.adInfo, parent.owner);
		// The new view starts hidden.
		newContentView.setVisibility(View.GONE);
		// Read before the next line overwrites the field, or the outgoing view would be lost.
		final AdContentView oldContentView = parent.owner.contentView;
		parent.owner.contentView = newContentView;
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				parent.owner.adWidth, parent.owner.adHeight);
		params.setMargins(0, 0, 0, 0);
		parent.owner.addView(newContentView, params);

		parent.owner.swapAd(oldContentView, newContentView);

		// Only the old view's webView reference is cleared here; nothing else on the WebView is
		// called.
		if (oldContentView != null && oldContentView.webView != null) {
			oldContentView.webView = null;
		}
	}
}
