package cn.evranex.adsdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import cn.evranex.adsdk.common.AdRequestBase;
import cn.evranex.adsdk.common.DeviceInfo;
import cn.evranex.adsdk.common.ScreenInfo;

/**
 * Requests the banner's ads from the ad server.
 */
final class AdRequester extends AdRequestBase {
	private final CaseeAdView adView;

	private AdRequester(CaseeAdView adView) {
		this.adView = adView;
	}

	@Override
	public String buildParams(Context context) {
		return buildParams(context, adView);
	}

	/** The next ad for the view, or null when the server has none or can't be reached. */
	static AdInfo requestAd(Context context, CaseeAdView adView) {
		try {
			return AdInfo.fromJson(context, new AdRequester(adView).fetchResponse(context));
		} catch (Exception e) {
			Log.e("ADKIT-AD", "cannot request ad: " + e);
			return null;
		}
	}

	static String getImei(Context context) {
		return DeviceInfo.getImei(context);
	}

	/** The device's and the app's parameters, and the view's size and orientation when given. */
	static String buildParams(Context context, CaseeAdView adView) {
		StringBuilder sb = new StringBuilder();
		sb.append("imei=").append(getImei(context));
		sb.append("&cid=").append(CaseeAdView.getCidOrDefault());
		sb.append("&imsi=").append(DeviceInfo.getImsi(context));
		sb.append("&ll=").append(CaseeAdView.loader != null ? CaseeAdView.loader.getLatLng() : "");
		sb.append("&v=").append(CaseeAdView.getCaseeSDKVersion());
		sb.append("&osv=").append(DeviceInfo.getOsVersion());
		sb.append("&ml=").append(DeviceInfo.getModel());
		sb.append("&bid=").append(DeviceInfo.getBrand());
		sb.append("&nt=").append(ScreenInfo.getNetworkType(context));
		sb.append("&pa=").append(context.getPackageName());
		sb.append("&aid=").append(CaseeAdView.getAppId());
		sb.append("&m=").append(CaseeAdView.isTesting());
		if (adView != null) {
			sb.append("&w=").append(adView.getAdWidth());
			sb.append("&h=").append(adView.getAdHeight());
			sb.append("&o=").append(adView.getOrientation());
		}
		return sb.toString();
	}

	/** A POST connection to the url, through the WAP proxy on such networks. */
	static HttpURLConnection openConnection(Context context, String url) throws IOException {
		CaseeAdView.applyProxy(context);
		return AdRequestBase.openConnection(url);
	}
}
