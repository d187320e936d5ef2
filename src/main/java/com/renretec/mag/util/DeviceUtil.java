package com.renretec.mag.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public final class DeviceUtil {

	private DeviceUtil() {
	}

	/**
	 * 屏幕的大小（像素）
	 */
	public static Rect getScreenRect(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}
}
