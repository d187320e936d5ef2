package com.renretec.mag.ui.util;

import android.app.ActivityManager;
import android.content.Context;

import com.renretec.mag.model.Offline;
import com.renretec.mag.service.OfflineService;

import java.util.List;

/**
 * 离线下载的辅助方法
 */
public final class OfflineHelpers {

	private OfflineHelpers() {
	}

	/**
	 * 是否已选择下载（等待、下载中、成功或失败）
	 */
	public static boolean isDownloadEnable(int status) {
		return status != Offline.STATUS_DOWNLOAD_CLOSE && status != Offline.STATUS_CANCEL;
	}

	/**
	 * 是否已下载结束（成功或失败）
	 */
	public static boolean isDownloadComplete(int status) {
		return status == Offline.STATUS_DOWNLOAD_SUCCESS || status == Offline.STATUS_DOWNLOAD_ERROR;
	}

	public static boolean isDownloadCancel(int status) {
		return status == Offline.STATUS_CANCEL;
	}

	public static boolean isOfflineServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (OfflineService.class.getName().equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 将服务广播的下载状态同步到界面的列表中
	 */
	public static void sync(List<Offline> from, List<Offline> to) {
		if (from == null || to == null) {
			return;
		}
		for (Offline src : from) {
			for (Offline dst : to) {
				if (dst.mId.equals(src.mId)) {
					dst.mStatus = src.mStatus;
					break;
				}
			}
		}
	}
}
