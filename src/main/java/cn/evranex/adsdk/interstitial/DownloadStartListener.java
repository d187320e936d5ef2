/*
 * Passes WebView download requests to the interstitial Activity, taking the file name from the
 * URL. Any exception from either call is caught and dropped.
 */
package cn.evranex.adsdk.interstitial;

import android.webkit.DownloadListener;

class DownloadStartListener implements DownloadListener{
	
	final InterstitialActivity activity;
	
	DownloadStartListener(InterstitialActivity activity){
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype,
			long contentLength) {
		try {
			activity.downloadFile(url,activity.getFileName(url));
		} catch (Exception e) {
		}
	}

}
