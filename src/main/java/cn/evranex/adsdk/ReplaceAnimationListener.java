/*
 * When an animation ends, posts a ReplaceRunnable to the ad view's message queue with the old and
 * new content views and the index, so the replacement runs after this callback returns.
 */
package cn.evranex.adsdk;

import android.view.animation.Animation;

class ReplaceAnimationListener implements Animation.AnimationListener {
	final CaseeAdView view;
	private final AdContentView oldView, newView;
	private final int index;

	ReplaceAnimationListener(CaseeAdView view, AdContentView oldView, AdContentView newView, int index) {
		this.view=view;
		this.oldView = oldView;
		this.newView = newView;
		this.index = index;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.post(new ReplaceRunnable(this, oldView, newView, index));
	} 

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
