package com.renretec.mag.util;

import android.os.Environment;

import java.io.File;

public final class IOUtils {

	private IOUtils() {
	}

	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部存储的图片目录，不存在时创建
	 */
	public static File getExternalDirForPictures() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return dir;
	}
}
