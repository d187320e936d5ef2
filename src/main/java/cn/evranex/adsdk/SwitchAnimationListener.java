/*
 * When an animation ends, posts a SwitchRunnable to the ad view's queue with the old and new
 * content views. That task removes the old view and flips to the new one.
 */
package cn.evranex.adsdk;

import android.view.animation.Animation;

class SwitchAnimationListener implements Animation.AnimationListener {
	final CaseeAdView view;
	private final AdContentView oldView,newView;

	SwitchAnimationListener(CaseeAdView view, AdContentView oldView,AdContentView newView) {
		this.view=view;
		this.oldView = oldView;
		this.newView = newView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.post(new SwitchRunnable(this, oldView, newView));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
}
