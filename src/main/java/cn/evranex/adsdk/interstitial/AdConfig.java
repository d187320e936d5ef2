/*
 * Captures an Activity's title, fullscreen and portrait settings when constructed, reading each
 * through ActivityConfig, and keeps them in mutable fields that the setters can later override.
 */
package cn.evranex.adsdk.interstitial;

import android.app.Activity;

import cn.evranex.adsdk.common.ActivityConfig;

class AdConfig {
    private String title;
    private boolean fullscreen;
    private boolean portrait;
    
    /**
     * Each value is read once here, so later changes to the Activity are not seen unless a setter
     * is called.
     */
    AdConfig(Activity activity){
    	 setTitle(ActivityConfig.getTitle(activity));
    	 setFullscreen(ActivityConfig.isFullscreen(activity));
    	 setPortrait(ActivityConfig.isPortrait(activity));
    }
    
    public void setTitle(String title){
    	this.title = title;
    }
    
    public void setFullscreen(boolean fullscreen){
    	this.fullscreen = fullscreen;
    }
    
    public boolean isFullscreen(){
    	return fullscreen;
    }
    
    public String getTitle(){
    	return title;
    }

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}

	public boolean isPortrait() {
		return portrait;
	}
}
