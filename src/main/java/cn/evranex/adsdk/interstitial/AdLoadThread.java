/*
 * Fetches ad data off the calling thread, stores it in the ad's adData field, then reports success
 * or a no-ad error to the ad's listener.
 */
package cn.evranex.adsdk.interstitial;

import cn.evranex.adsdk.common.ErrorCode;

class AdLoadThread extends Thread {
	final CaseeInterstitialAd ad;
    
    AdLoadThread(CaseeInterstitialAd ad){
    	this.ad = ad;
    }
    
	@Override
	public void run() {
		ad.adData = new AdRequest().fetchAdData(ad.getActivity());
		if(ad.adData != null){
			ad.listener.notifyReceiveAd();
		}else{
			if(ad.listener != null){
				ad.listener.notifyFailedToReceiveAd(new ErrorCode("There's no ad in the server side temporarily!"));
			}
		}
	}

}
