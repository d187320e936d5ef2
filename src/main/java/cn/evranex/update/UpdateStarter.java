package cn.evranex.update;

import android.content.Context;

/**
 * Downloads an update in the background, with its notification.
 */
final class UpdateStarter {

	static void start(final Context context, final String url) {
		new Thread() {
			@Override
			public void run() {
				new UpdateDownloader(context, "开始下载", "正在下载", "已经下载了\t").downloadFile(url);
			}
		}.start();
	}
}
