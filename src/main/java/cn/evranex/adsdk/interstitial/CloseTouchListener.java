/*
 * Finishes the interstitial Activity when a touch is released inside closeArea while closeButton
 * is visible.
 */
package cn.evranex.adsdk.interstitial;

import android.view.MotionEvent;
import android.view.View;

class CloseTouchListener implements View.OnTouchListener {
	final InterstitialActivity activity;
	CloseTouchListener(InterstitialActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (activity.closeArea.contains(x, y)) {
				if(activity.closeButton.getVisibility() == View.VISIBLE){
					activity.finish();
					return true;
				}
				// Before the close button is shown, releases in its area are not consumed, so the
				// view's own touch handling still runs.
				return false;
			}
			break;
		}
		return false;
	}
}
