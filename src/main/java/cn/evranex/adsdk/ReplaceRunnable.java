/*
 * Detaches the old content view if there is one, then asks the ad view to show the new one through
 * showWithScale, passing the index through unchanged.
 */
package cn.evranex.adsdk;

import android.view.View;

class ReplaceRunnable implements Runnable {
    final ReplaceAnimationListener listener;
    private final AdContentView oldView, newView;
    private final int index;

    ReplaceRunnable(ReplaceAnimationListener listener, AdContentView oldView, AdContentView newView, int index) {
        this.listener = listener;
        this.oldView = oldView;
        this.newView = newView;
        this.index = index;
    }

    @Override
    public void run() {
        // A null old view skips removal but still reaches showWithScale.
        if (oldView != null) {
        	oldView.setVisibility(View.GONE);
        	listener.view.removeView(oldView);
        }
        listener.view.showWithScale(oldView, newView, index);
    }
}
