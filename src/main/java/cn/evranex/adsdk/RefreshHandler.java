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
		case 0:
			adView.scrollStep();
			break;
		case 1:
		}
	}

}
