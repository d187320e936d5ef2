package cn.evranex.adsdk.interstitial;

class ReceiveAdNotifier implements Runnable {
	final InterstitialAdListener listener;
	
	ReceiveAdNotifier(InterstitialAdListener listener){
		this.listener = listener;
	}

	@Override
	public void run() {
	    // Set before onReceiveAd, so isReady is already true inside the callback.
	    listener.setLoaded(true);
		listener.onReceiveAd();
	}
}
