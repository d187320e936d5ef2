package cn.evranex.adsdk.common;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The phone's identity, sent with each ad request. A value the system withholds is sent empty.
 */
public final class DeviceInfo {

	private static TelephonyManager phone(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getImei(Context context) {
		try {
			return phone(context).getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			return phone(context).getSubscriberId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLine1Number(Context context) {
		try {
			return phone(context).getLine1Number();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSimOperator(Context context) {
		return phone(context).getSimOperator();
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
