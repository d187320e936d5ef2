/*
 * Holds the fields of one fetched interstitial ad, filled through setters. Only the H5 URL, the
 * testing flag and the display time are read back here. The display time is returned in
 * milliseconds, which is the value the Back-key timing compares against.
 */
package cn.evranex.adsdk.interstitial;

final class AdData{
    
	private String url;  // advertisement url.
    private String adUrl;
    private String adId; // advertisement id.

    private String ssq;
    private String asq;
    
    private boolean testing;
    
    private String pName;
	private int type;
	private String secondUrl;
	private String adName; 
	private String h5Url;
	private int adTime;
	private String appId;
	private String adType;
    
    public String getH5Url() {
		return h5Url;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
    
	public void setAdTime(int time){
		adTime = time;
	}
	
	/**
	 * Display time in milliseconds, raised to at least five seconds.
	 */
	public long getAdTimeMillis(){
		// A stored value of 3 becomes 5 and the method returns 5000. The clamp writes back into
		// adTime, so later calls also see 5.
		if(adTime < 5){
			adTime = 5;
		}
		// The long literal makes the multiplication use long arithmetic, so a large seconds value
		// cannot overflow int.
		return adTime * 1000l;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}
    
    public final int MODE_DEFAULT = 0x00;
    public final int MODE_ALT = 0x01;
    
    public boolean isTesting(){
    	return testing;
    }

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setSsq(String ssq) {
		this.ssq = ssq;
	}

	public void setAsq(String asq) {
		this.asq = asq;
	}

	public void setPName(String pName) {
		this.pName = pName;
	}

	public void setSecondUrl(String secondUrl) {
		this.secondUrl = secondUrl;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}
}
