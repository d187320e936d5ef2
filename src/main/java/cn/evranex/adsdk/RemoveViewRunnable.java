/*
 * Hides a content view and detaches it from the ad view. It reaches that ad view through the
 * listener that scheduled this task.
 */
package cn.evranex.adsdk;

import android.view.View;

class RemoveViewRunnable implements Runnable {
    final RemoveAnimationListener listener;
    private final AdContentView removedView;

    RemoveViewRunnable(RemoveAnimationListener listener, AdContentView removedView) {
        this.listener = listener;
        this.removedView = removedView;
    }

    @Override
    public void run() {
        removedView.setVisibility(View.GONE);
        listener.view.removeView(removedView);
    }
}
