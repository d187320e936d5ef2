package cn.evranex.update;

import android.content.Context;

/**
 * Registers the app's package name and the phone's imei with the ad network.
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
	}
}
