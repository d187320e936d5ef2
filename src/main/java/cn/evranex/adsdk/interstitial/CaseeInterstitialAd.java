package cn.evranex.adsdk.interstitial;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.evranex.adsdk.AdInitThread;

/**
 * appId, cid and testing are static, so the last instance constructed sets them for every instance
 * and for AdRequest.
 */
public final class CaseeInterstitialAd{
	private static String appId;
	private static String cid;
	private Activity activity;
	private static boolean testing = false;
	
	AdData adData;
	
	InterstitialAdListener listener;
	
	public  static AdInitThread sdkThread;


	
	/**
	 * Reads the app id, cid and testing flag from manifest meta-data. cid defaults to "casee_cid".
	 * If the package lookup fails, appId stays null, so the 32-character check throws.
	 */
	public CaseeInterstitialAd(Activity activity) {
		ApplicationInfo ai = null;
		PackageManager pm = activity.getPackageManager();
		try {
			ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String appId = null;
		String cid = null;
		if(ai != null){
			appId = ai.metaData.getString("cn.evranex.adsdk.appid");
			cid = ai.metaData.getString("cn.evranex.adsdk.cid");
			if(cid == null || cid.trim().equals("")){
				cid = "casee_cid";
			}
			boolean istesting = ai.metaData.getBoolean("cn.evranex.adsdk.istesting", false);
			setTesting(istesting);
		}
		
		if(appId == null || appId.length() != 32){
			throw new IllegalArgumentException("Site ID must be a string which contains 32 chars.");
		}
		
		initialize(activity,appId,cid);
	}
	
	/**
	 * Unlike the meta-data constructor, these do not check the app id length.
	 */
	public CaseeInterstitialAd(Activity activity, String appId) {
		initialize(activity, appId,"casee_cid");
	}
	
	public CaseeInterstitialAd(Activity activity, String appId, String cid){
		initialize(activity, appId, cid);
	}
	
	public static String getAppId(){
		return appId;
	}
	
	private void initialize(Activity activity, String appId, String cid){
		setActivity(activity);
		setAppId(appId);
		setCid(cid);
		// Only one AdInitThread is started per process; later instances keep it, even though it
		// was built with an earlier activity.
		if(sdkThread == null){
			sdkThread = new AdInitThread(getActivity());
			sdkThread.start();
		}
	}
	
	public static String getCid(){
		return cid;
	}
	
	public static boolean isTesting(){
		return testing;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setAppId(String appId) {
		CaseeInterstitialAd.appId = appId;
	}
	
	
	public void setCid(String cid) {
		CaseeInterstitialAd.cid = cid;
	}

	public Activity getActivity() {
		return activity;
	}

	public boolean isReady(){
		return listener != null && listener.isLoaded();
	}
	
	/**
	 * A default listener is created only when none was registered, and after that
	 * registerInterstitialAdListener throws.
	 */
	public void loadAd() {
		if(listener == null){
			listener = new DefaultAdListener(this);
		}
		new AdLoadThread(this).start();
	}
	
	/**
	 * At most one listener, and it must be registered before loadAd.
	 */
	public void registInterstitialAdListener(InterstitialAdListener listener){
		if(this.listener != null){
			throw new IllegalArgumentException("casee sdk : you must registInterstitialAdListener before load，or you maybe regist more than one Listener!");
		}
		if(listener == null){
			throw new IllegalArgumentException("casee sdk : params is null, you must a no null listener!");
		}
		this.listener = listener;
	}
	
	public void setTesting(boolean testing) {
		CaseeInterstitialAd.testing = testing;
	}

	/**
	 * Does nothing until adData has been set.
	 */
	public void show(){
		if(activity != null && adData != null){
			InterstitialActivity.launch(activity, adData,listener);
		}
	}

}
