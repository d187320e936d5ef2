package cn.evranex.adsdk.interstitial;

import cn.evranex.adsdk.common.ErrorCode;

/**
 * Delivers onFailedToReceiveAd on the thread that owns the listener's Handler.
 */
class FailureNotifier implements Runnable {
	final InterstitialAdListener listener;
	private final ErrorCode errorCode;
	
	FailureNotifier(InterstitialAdListener listener, ErrorCode errorCode){
		this.listener = listener;
		this.errorCode = errorCode;
	}
	
	@Override
	public void run() {
		listener.onFailedToReceiveAd(errorCode);
	}
}
