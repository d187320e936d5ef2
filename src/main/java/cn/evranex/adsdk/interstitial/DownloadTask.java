/*
 * Runnable that downloads a file through UpdateDownloader with the Activity's application context.
 * It downloads only when the Activity reports a non-null storage path.
 */
package cn.evranex.adsdk.interstitial;

import cn.evranex.update.UpdateDownloader;

class DownloadTask implements Runnable{
	final InterstitialActivity activity;
	private final String url;
	private final String fileName;
	
	DownloadTask(InterstitialActivity activity,String fileName,String url){
		this.activity = activity;
		this.url = url;
		this.fileName = fileName;
	}
	@Override
	public void run() {
		try {
			if(activity.getStoragePath() != null){
				// Each of the three strings passed here is the file name or a fixed label, joined
				// by a tab. setInstallText then receives the bare file name.
				UpdateDownloader ud = new UpdateDownloader(activity.appContext,fileName+"\t开始下载",fileName+"\t正在下载","已经下载了"+"\t");
				ud.setInstallText(fileName);
				ud.downloadFile(url);
                Thread.sleep(200);
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
