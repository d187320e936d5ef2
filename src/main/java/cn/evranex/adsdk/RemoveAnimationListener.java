/*
 * Waits for an exit animation to finish, then posts a RemoveViewRunnable to the ad view's handler,
 * which hides the given content view and detaches it.
 */
package cn.evranex.adsdk;

import android.view.animation.Animation;

class RemoveAnimationListener implements Animation.AnimationListener {
	final CaseeAdView view;
	private final AdContentView removedView;

	RemoveAnimationListener(CaseeAdView view, AdContentView removedView) {
		this.view = view;
		this.removedView = removedView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.handler.post(new RemoveViewRunnable(this, removedView));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
