/*
 * Holds one ad parsed from a server JSON response and loads the media it points to. fromJson
 * builds the object through its setters, and setImageUrl also sets the gif and video flags from
 * the URL's extension. loadIcon and openGifStream fetch the image through AdImageCache using the
 * stored context, and loadDefaultIcon supplies the system app icon when that fails. Several
 * getters fall back to fixed defaults when the server sent nothing.
 */
package cn.evranex.adsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import cn.evranex.adsdk.gifview.GifView;
import cn.evranex.update.DebugLog;

/**
 * 
 * Represents ad information.<br>
 * Each AdInfo has several properties such as text, url, icon, etc.
 * 
 */
public class AdInfo {

	private String adName;
	private String richType;
	private String imageUrl;
	private String adText;
	private String adUrl;
	private String targetUrl;
	private String adId;
	private String adSource;
	private String ssqValue;
	private String asqValue;
	private int displayType;
	private String packageName;
	private String secondUrl;
	private String adType;

	private String h5Url;// h5 ad url
	
	private String clickTwice;
	private String tag;
	/**
	 * Cached result of loadIcon or loadDefaultIcon; once set, loadIcon returns it without touching
	 * the cache or network.
	 */
	private Drawable icon;
	/**
	 * Read and written only through synchronized accessors, so a value set on one thread is seen
	 * on another.
	 */
	private boolean ready;
	/**
	 * adunit type is video ?
	 */
	private boolean isVideo;
	/**
	 * is the image url a gif?
	 */
	private boolean isGif = false;

	/**
	 * The context passed to fromJson, used for the icon, the gif view and the default icon
	 * resource.
	 */
	private Context context;
	/**
	 * Stays -1 when the response had no usable "it" value.
	 */
	private int interval = -1;

	public String recommendLabel = "架势推荐";
	public String testStatus = "测试状态";

	private AdInfo(Context context) {
		this.context = context;
	}
  
	/**
	 * Parses ad information from a json string.
	 * 
	 * @param json
	 *            the json string to parse
	 * @return the AdInfo object parsed out from the json string, or null
	 */
	public static AdInfo fromJson(Context context, String json) {
		// Input without a '{' is rejected before parsing. The keys ulogo, adtext1, adurl, url,
		// adid, asq and ssq are read with getString, so a response missing any of them throws
		// JSONException and the method returns null; the rest use optString and may be absent.
		if (json == null || "".equals(json) || json.indexOf("{") == -1)
			return null;
		AdInfo ad = null;
		try {
			DebugLog.error("Ad", "getAd", json);
			ad = new AdInfo(context);
			JSONObject obj = new JSONObject(json);

			String ulogo = obj.getString("ulogo");// get img's url
			if (ulogo != null && !"".equals(ulogo)) {
				ad.setImageUrl(ulogo);
			}

			String text = obj.getString("adtext1");// get ad's show text
			if (text != null && !"".equals(text)) {
				ad.setAdText(text);
			}

			String adUrl = obj.getString("adurl");// advertiser website url
			if (adUrl != null && !"".equals(adUrl)) {
				ad.setAdUrl(adUrl);
			}

			String url = obj.getString("url");// jump url
			if (url != null && !"".equals(url)) {
				ad.setTargetUrl(url);
			}

			String adId = obj.getString("adid");// ad id
			if (adId != null && !"".equals(adId)) {
				ad.setAdId(adId);
			}

			String asq = obj.getString("asq");
			if (asq != null && !"".equals(asq)) {
				ad.setAsqValue(asq);
			}

			String ssq = obj.getString("ssq");
			if (ssq != null && !"".equals(ssq)) {
				ad.setSsqValue(ssq);
			}

			// type defaults to "0"; a non-numeric value raises NumberFormatException, which the
			// JSONException catch below does not handle, so it passes to the caller.
			String type = obj.optString("type", "0");// ad display style
			if (type != null && !"".equals(type)) {
				ad.setDisplayType(Integer.parseInt(type));
			}

			String packName = obj.optString("pName");// ad package name
			if (packName != null && !"".equals(packName)) {
				ad.setPackageName(packName);
			}

			String secondUrlStr = obj.optString("secondUrl");
			if (secondUrlStr != null && !"".equals(secondUrlStr)) {
				ad.setSecondUrl(secondUrlStr);
			}

			String richtypeStr = obj.optString("richtype");
			if (richtypeStr != null && !"".equals(richtypeStr)) {
				ad.setRichType(richtypeStr);
			}

			String adnameStr = obj.optString("adname");
			if (adnameStr != null && !"".equals(adnameStr)) {
				ad.setAdName(adnameStr);
			}

			// Unlike type, a bad "it" value is only logged and interval keeps -1.
			String intervalStr = obj.optString("it");
			if (intervalStr != null && !"".equals(intervalStr)) {
				try {
					ad.setInterval(Integer.parseInt(intervalStr));
				} catch (NumberFormatException e) {
					Log.e("ADNET-AD", e.getMessage(), e);
				}
			}
			ad.setAdSource(CaseeAdView.getAppId());

			String h5urlStr = obj.optString("h5url");// get h5 ad url
			// An h5url overrides whatever type gave, forcing display type 10.
			if (h5urlStr != null && !"".equals(h5urlStr)) {
				ad.setH5Url(h5urlStr);
				ad.setDisplayType(10);
			}

			// clickTwice is normalized: exactly "1" stays "1", and anything else, including
			// absent, becomes "0".
			String clicktwiceStr = obj.optString("clickTwice"); // get click
																// twice state
			if (clicktwiceStr != null && !"".equals(clicktwiceStr)
					&& clicktwiceStr.equals("1")) {
				DebugLog.error("Ad", "getAd",
						"get a new ad that setting click twice true!");
				ad.setClickTwice("1");

			} else {
				DebugLog.error("Ad", "getAd",
						"get a new ad that setting click twice false!");
				ad.setClickTwice("0");

			}

			// Only pageurl, tel, market and download are kept; any other value, or none, becomes
			// pageurl, so getAdType is never null after a successful parse.
			String adTypeStr = obj.optString("adType");// get ad type
			if (adTypeStr != null && !"".equals(adTypeStr)) {
				DebugLog.error("Ad", "getAd",
						"get a new ad that setting ad type =" + adTypeStr);
				if (adTypeStr.equals("pageurl")) {
					ad.setAdType(adTypeStr);
				} else if (adTypeStr.equals("tel")) {
					ad.setAdType(adTypeStr);
				} else if (adTypeStr.equals("market")) {
					ad.setAdType(adTypeStr);
				} else if (adTypeStr.equals("download")) {
					ad.setAdType(adTypeStr);
				} else {
					ad.setAdType("pageurl");
				}
				DebugLog.error("Ad", "getAd",
						"set a new ad that setting ad type =" + ad.getAdType());
			} else {
				ad.setAdType("pageurl");
			}

			
		} catch (JSONException e) {
			DebugLog.error("Ad", "getAd", "je" + e);
			Log.e("ADNET-AD", e.getMessage(), e);
			ad = null;
		}

		return ad;
	}

	
	public int getInterval() {
		return interval;
	}


	/**
	 * Picks the bundled image by screen density: 1.5 or above, e.g. 2.0, loads recommend240.png,
	 * and below it, e.g. 1.0, loads recommend160.png. Both are read as class-path resources beside
	 * AdInfo; any exception yields null.
	 */
	public Bitmap loadRecommendBitmap(float density) {
		Bitmap bitmap = null;
		try {
			if (density >= 1.5f) {
				bitmap = 
						BitmapFactory.decodeStream(AdInfo.class.getResourceAsStream("recommend240.png"));
			} else {
				bitmap = 
						BitmapFactory.decodeStream(AdInfo.class.getResourceAsStream("recommend160.png"));
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Creates a gif view from the image stream, or null.
	 */
	public GifView openGifStream(boolean isGifMode) { 
		// Returns null when there is no image URL or AdImageCache cannot open a stream; the stream
		// handed to the GifView comes from the cache or a fresh download.
		if (imageUrl != null) {
			GifView gif = new GifView(context);
			InputStream is = AdImageCache.openStream(context, imageUrl);
			if (is != null) {
				gif.setGifStream(is);
				return gif;
			}
		}
		return null;
	}

	/** The icon shown in place of a gif that can't be opened. */
	public Drawable getFallbackIcon() {
		// Also replaces the stored icon with the default, so later loadIcon calls return the
		// default too.
		return loadDefaultIcon();
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}


	public void setAdText(String adText) {
		this.adText = adText;
	}



	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	


	/**
	 * The extension is the text after the last dot, compared ignoring case: a name ending in .GIF
	 * sets isGif, and .mp4 or .3gp marks a video. A URL with no dot compares the whole string.
	 * isGif is only ever set to true here, never cleared.
	 */
	public void setImageUrl(String imageUrl) {
		if (imageUrl.substring(imageUrl.trim().lastIndexOf(".") + 1)
				.equalsIgnoreCase("gif"))
			isGif = true;
		if (imageUrl.substring(imageUrl.trim().lastIndexOf(".") + 1)
				.equalsIgnoreCase("mp4")
				|| imageUrl.substring(imageUrl.trim().lastIndexOf(".") + 1)
						.equalsIgnoreCase("3gp"))
			this.setVideo(true);
		this.imageUrl = imageUrl;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public String getTag() {
		return tag;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public synchronized void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Gets the ad text.
	 * 
	 * @return the ad text
	 */
	public String getAdText() {
		// Falls back to a fixed label when adtext1 was empty.
		return adText == null ? "Ads by adnet" : adText;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/**
	 * load Icon
	 */
	public Drawable loadIcon() {
		// After the first call the icon is returned from memory. Otherwise it tries the cache or
		// network, and if that yields null, loadDefaultIcon assigns the system icon to the same
		// field, which is what gets returned.
		if (icon != null) {
			return icon;
		} else {
			if (imageUrl != null) {
				icon = AdImageCache.loadDrawable(context, imageUrl);
			}
			if (icon == null)
				loadDefaultIcon();
			return icon;
		}
	}


	public void setAdId(String adId) {
		this.adId = adId;
	}

	/**
	 * if ad not iLoad remote img we show default show icon instead.
	 */
	public Drawable loadDefaultIcon() {
		// Sets icon as a side effect; on failure icon keeps its previous value, which may be null.
		try {
			icon = context.getResources().getDrawable(
					android.R.drawable.sym_def_app_icon);
		} catch (Exception e) {
			Log.e("ADNET-AD", e.getMessage(), e);
		}
		return icon;
	}

	public void setAdSource(String adSource) {
		this.adSource = adSource;
	}

	/**
	 * Gets the ad URL.
	 * 
	 * @return the ad URL
	 */
	public String getAdUrl() {
		// Returns a fixed default address when adurl was empty.
		return adUrl == null ? "http://www.adnet.example" : adUrl;
	}

	public void setSsqValue(String ssqValue) {
		this.ssqValue = ssqValue;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setAsqValue(String asqValue) {
		this.asqValue = asqValue;
	}

	public String getAdId() {
		return adId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAdSource() {
		return adSource;
	}

	public void setSecondUrl(String secondUrl) {
		this.secondUrl = secondUrl;
	}

	public String getSsqValue() {
		return ssqValue;
	}


	public void setRichType(String richType) {
		this.richType = richType;
	}


	public String getAsqValue() {
		return asqValue;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Sets H5 Url
	 */
	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	
	public String getSecondUrl() {
		return secondUrl;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public void setClickTwice(String clickTwice) {
		this.clickTwice = clickTwice;
	}

	public boolean isGif() {
		return isGif;
	}


	public String getAdName() {
		return adName;
	}

	public String getH5Url() {
		return h5Url;
	}

	public synchronized boolean isReady() {
		return ready;
	}

	public String getAdType() {
		return adType;
	}

	public String getClickTwice() {
		return clickTwice;
	}

}
