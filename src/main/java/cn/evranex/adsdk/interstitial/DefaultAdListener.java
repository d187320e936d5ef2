/*
 * All five overridden callbacks have empty bodies, so any event delivered to this listener has no
 * effect. It also holds a reference to its ad.
 */
package cn.evranex.adsdk.interstitial;

import cn.evranex.adsdk.common.ErrorCode;

class DefaultAdListener extends InterstitialAdListener {
	
	final CaseeInterstitialAd ad;
	
	DefaultAdListener(CaseeInterstitialAd ad){
		this.ad = ad;
	}
	
	@Override
	public void onReceiveAd() {
	}

	@Override
	public void onFailedToReceiveAd(ErrorCode errorCode) {
	}

	@Override
	public void onPresentScreen() {
	}

	@Override
	public void onDismissScreen() {
	}

	@Override
	public void onLeaveApplication() {
	}

}
