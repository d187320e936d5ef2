/*
 * Handles Back presses on the interstitial view. The WebView goes back while it has history;
 * otherwise the key is consumed until the ad's display time has passed since lastShowTime.
 */
package cn.evranex.adsdk.interstitial;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
	final InterstitialActivity activity;
	
	BackKeyListener(InterstitialActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(activity.webView.canGoBack()){
                	activity.webView.goBack();
                }else{
                	long nowTime = System.currentTimeMillis();
                	/* 判断是否到时间了 */
                	if(nowTime - activity.lastShowTime >= InterstitialActivity.adData.getAdTimeMillis()){
                		// Returning false passes Back on to default handling. With a 5000 ms
                		// display time, a press 6000 ms after showing passes through, while one at
                		// 3000 ms is consumed.
                		return false;
                	}
                	return true;
                }
                return true;
            }
        }
		return false;
	}

}
