package cn.evranex.adsdk.interstitial;

import android.os.Handler;

import cn.evranex.adsdk.common.ErrorCode;

/**
 * Must be constructed on a thread with a Looper, because the Handler binds to the constructing
 * thread and every callback runs there.
 */
public abstract class InterstitialAdListener {
	
		
	private boolean loaded;
	private Handler handler = new Handler();
	
	/**
	 * These notify methods may be called from any thread; the callback is posted to the handler.
	 */
	public void notifyReceiveAd(){
		handler.post(new ReceiveAdNotifier(this));
	}
	
	public void notifyFailedToReceiveAd(ErrorCode errorCode){
		handler.post(new FailureNotifier(this,errorCode));
	}
	
	/**
	 * Called when an ad is ready to be displayed.
	 */
	public abstract void onReceiveAd();

	/**
	 * Called when no ad could be received.
	 */
	public abstract void onFailedToReceiveAd(ErrorCode errorCode);

	
	/**
	 * Called when an ad-driven activity is about to be launched.  Your application should pause
	 * when this method is invoked.
	 */
	public abstract void onPresentScreen();

	/**
	 * Called when an ad-driven activity is closed.
	 */
	public abstract void onDismissScreen();

	/**
	 * Called when an ad-driven activity is launched, and your application is about to go
	 * into 'pause' state.
	 */
	public abstract void onLeaveApplication();
	
	/**
	 * Set to true when an ad is received and to false when the interstitial is shown.
	 */
	public void setLoaded(boolean loaded){
		this.loaded = loaded;
	}
	
	public boolean isLoaded(){
		return loaded;
	}
	
}
