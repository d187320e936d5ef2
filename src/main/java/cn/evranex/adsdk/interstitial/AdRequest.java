package cn.evranex.adsdk.interstitial;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import cn.evranex.adsdk.common.AdRequestBase;
import cn.evranex.adsdk.common.DeviceInfo;
import cn.evranex.adsdk.common.ScreenInfo;

final class AdRequest extends AdRequestBase {
	
    /**
     * Returns null when json is null, empty or has no '{', or when any of "adurl", "url", "adid",
     * "asq", "ssq" or "ad_type" is missing, because getString throws JSONException for an absent
     * key. The other keys use optString, which gives "" when absent, so they are skipped.
     */
    public static AdData parseAdData(Context context,String json){
    	AdData ad = null;
    	if(json != null && !"".equals(json) && json.indexOf("{") != -1){
    		try {
    			ad = new AdData();
    			JSONObject results = new JSONObject(json);
    			String adUrl = results.getString("adurl");
				if(adUrl != null && !"".equals(adUrl)){
					ad.setAdUrl(adUrl);
				}

                String url = results.getString("url");
                if(url != null && !"".equals(url)){
                	ad.setUrl(url);
                }

                String adId = results.getString("adid");
                if(adId != null && !"".equals(adId)){
                	ad.setAdId(adId);
                }

                String asq = results.getString("asq");
                if(asq != null && !"".equals(asq)){
                	ad.setAsq(asq);
                }

                String ssq = results.getString("ssq");
                if(ssq != null && !"".equals(ssq)){
                	ad.setSsq(ssq);
                }
                String type = results.optString("type");
                if(type != null && !"".equals(type)){
                	// A non-numeric "type" throws NumberFormatException, which is not a
                	// JSONException and so leaves this method; fetchAdData catches it and returns
                	// null.
                	ad.setType(Integer.parseInt(type));
                }
                String pName = results.optString("pName");
                if(pName != null && !"".equals(pName)){
                	ad.setPName(pName);
                }
                String secondUrl = results.optString("secondUrl");
                if(secondUrl != null && !"".equals(secondUrl)){
                	ad.setSecondUrl(secondUrl);
                }
                String adName = results.optString("adname");
                if(adName != null && !"".equals(adName)){
                	ad.setAdName(adName);
                }
                
                String h5url = results.optString("h5url");
                if(h5url != null && !"".equals(h5url)){
                	ad.setH5Url(h5url);
                }
                
                String adTime = results.optString("ad_time");
                if(adTime != null && !"".equals(adTime)){
                	// A non-numeric "ad_time" falls back to 5; an absent one leaves the AdData
                	// value untouched.
                	try {
                		ad.setAdTime(Integer.parseInt(adTime));
					} catch (Exception e) {
						ad.setAdTime(5);// default 5s;
					}
                }
                
                String adType = results.getString("ad_type");
                if(adType != null && !"".equals(adType)){
                	// Only "interstitial" (any case) is stored; other values are ignored, but the
                	// ad is still returned.
                	if(adType.equalsIgnoreCase("interstitial")){
                		ad.setAdType(adType);
                	}
                }
                // Read from static state, so this is the app id of the most recently initialised
                // CaseeInterstitialAd.
                ad.setAppId(CaseeInterstitialAd.getAppId());
    		} catch (JSONException e) {
				ad = null;
			}
    	}
    	return ad;
    }
    
    @Override
    public String buildParams(Context context){
        StringBuilder sb = new StringBuilder();
        sb.append( "imei=" ).append(DeviceInfo.getImei(context));
        sb.append("&cid=").append(CaseeInterstitialAd.getCid());    /** 插屏广告对应频道id        */
        sb.append("&imsi=").append(DeviceInfo.getImsi(context));
        sb.append("&ll=");
        if(CaseeInterstitialAd.sdkThread != null){
        	sb.append(CaseeInterstitialAd.sdkThread.getLatLng());
        }
        sb.append("&v=").append("3.2.0");
        sb.append("&osv=").append(DeviceInfo.getOsVersion());/** Android操作系统版本  */
        sb.append("&ml=").append(DeviceInfo.getModel());
        sb.append("&bid=").append(DeviceInfo.getBrand());
        sb.append("&nt=").append(ScreenInfo.getNetworkType(context));    /** 网络类型 */
        sb.append("&l1n=").append(DeviceInfo.getLine1Number(context));
        sb.append("&so=").append(DeviceInfo.getSimOperator(context));
        sb.append("&pa=").append(context.getPackageName()); /** 包名*/
        sb.append("&aid=").append(CaseeInterstitialAd.getAppId());		/** 应用id */
        sb.append("&h=").append(ScreenInfo.getScreenHeight(context));
        sb.append("&w=").append(ScreenInfo.getScreenWidth(context));
        sb.append("&ds=").append(ScreenInfo.getDensity(context));
        sb.append("&ad_type=").append("interstitial");
        sb.append("&m=").append(CaseeInterstitialAd.isTesting());
        return sb.toString();
    }
	/**
	 * Any network or parse exception is logged under "CASEE-AD" and turns into null, so callers
	 * see every failure the same way.
	 */
	public AdData fetchAdData(Context context)  {
        AdData ad = null;
        try {
            ad = parseAdData(context, fetchResponse(context));
        } catch (Exception e) {
            Log.e("CASEE-AD",e.getMessage(), e);
        }
        return ad;
	}
}
