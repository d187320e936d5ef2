package com.renretec.mag.util;

import android.text.Html;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isEmptyOrWhitespace(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 去掉首尾空白
	 */
	public static String strip(String str) {
		return str == null ? null : str.trim();
	}

	/**
	 * 还原HTML转义字符，如&amp;amp;
	 */
	public static String unescapeHTML(String str) {
		return str == null ? null : Html.fromHtml(str).toString();
	}
}
