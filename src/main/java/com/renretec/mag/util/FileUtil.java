package com.renretec.mag.util;

import java.io.File;

public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * 删除文件或目录（包括其下所有文件）
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}
}
