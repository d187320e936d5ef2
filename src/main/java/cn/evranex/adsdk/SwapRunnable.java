/*
 * Runs from the ad view's queue and hands both content views to showWithFade; unlike the switch
 * and replace tasks, it removes nothing itself.
 */
package cn.evranex.adsdk;

class SwapRunnable implements Runnable {
	final SwapAnimationListener listener;
	private final AdContentView oldView, newView;

	SwapRunnable(SwapAnimationListener listener, AdContentView oldView,
			AdContentView newView) {
		this.listener = listener;
		this.oldView = oldView;
		this.newView = newView;
	}

	@Override
	public void run() {
		listener.view.showWithFade(oldView, newView);
	}
}
