/*
 * Detaches the old content view when there is one, then asks the ad view to show the new view
 * through showWithFlip.
 */
package cn.evranex.adsdk;

import android.view.View;

class SwitchRunnable implements Runnable {
    final SwitchAnimationListener listener;
    private final AdContentView oldView, newView;

    SwitchRunnable(SwitchAnimationListener listener, AdContentView oldView, AdContentView newView) {
        this.listener = listener;
        this.oldView = oldView;
        this.newView = newView;
    }

    @Override
    public void run() {
        // showWithFlip still receives the old view, even after it has been removed here.
        if (oldView != null) {
        	oldView.setVisibility(View.GONE);
        	listener.view.removeView(oldView);
        }
        listener.view.showWithFlip(oldView, newView);
    }
}
