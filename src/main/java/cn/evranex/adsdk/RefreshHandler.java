/*
 * Passes REFRESH messages to AdContentView.scrollStep on the handler's thread. ACTIVE messages are
 * received and do nothing.
 */
package cn.evranex.adsdk;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	 final AdContentView adView;

	 RefreshHandler(AdContentView adView) {
		this.adView = adView;
	}
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case AdContentView.REFRESH:
			adView.scrollStep();
			break;
		case AdContentView.ACTIVE:
		}
	}

}
