/*
 * When an animation ends, posts a SwapRunnable to the ad view's queue, so that the old and new
 * content views are later passed to showWithFade. Repeat and start events are ignored.
 */
package cn.evranex.adsdk;

import android.view.animation.Animation;

class SwapAnimationListener implements Animation.AnimationListener {
	final CaseeAdView view;
	private final AdContentView oldView, newView;

	SwapAnimationListener(CaseeAdView view, AdContentView oldView,
			AdContentView newView) {
		this.view = view;
		this.oldView = oldView;
		this.newView = newView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.post(new SwapRunnable(this, oldView, newView));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
