package cn.evranex.update;

import android.content.Context;

import org.json.JSONObject;

import cn.evranex.adsdk.common.AdRequestBase;

/**
 * Registers the app's package name and the phone's imei with the ad network, then asks the ad server
 * for the update of this package.
 */
public class PackageNameUploader extends Thread {
	private final Context context;
	private final String imei;

	public PackageNameUploader(Context context, String imei) {
		this.context = context;
		this.imei = imei;
	}

	@Override
	public void run() {
		DownloadUtils.checkNetwork(context, "?imei=" + imei + "&pacname=" + context.getPackageName());
		UpdateListener listener = new UpdateMessageListener(context);
		try {
			JSONObject update = new JSONObject(new AdRequestBase() {
				@Override
				public String buildParams(Context context) {
					return "act=update&pacname=" + context.getPackageName();
				}
			}.fetchResponse(context));
			UpdateApp.downloadUrl = update.getString("url");
			listener.onUpdateMessageReceived(update.optString("message"), UpdateApp.downloadUrl);
		} catch (Exception e) {
			// no update, an error answer, or no server
			listener.onUpdateMessageFailed(e.toString());
		}
	}
}
