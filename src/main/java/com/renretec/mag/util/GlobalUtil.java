package com.renretec.mag.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public final class GlobalUtil {

	private static final String TAG = "Leho";

	private GlobalUtil() {
	}

	public static void logE(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	public static void logE(Context context, String msg, Throwable tr) {
		Log.e(context.getClass().getSimpleName(), msg, tr);
	}

	public static void shortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 操作成功的提示
	 */
	public static void shortToastYes(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示对话框，参数tag放在com.renretec.mag.extra.dialog_tag中交给onPrepareDialog
	 */
	public static void safeShowDialog(Activity activity, int id, String tag) {
		if (activity.isFinishing()) {
			return;
		}
		Bundle args = new Bundle();
		args.putString("com.renretec.mag.extra.dialog_tag", tag);
		activity.showDialog(id, args);
	}

	public static void safeShowDialog(Activity activity, int id) {
		safeShowDialog(activity, id, null);
	}

	public static void safeDismissDialog(Activity activity, int id) {
		try {
			activity.dismissDialog(id);
		} catch (IllegalArgumentException e) {
			// 对话框未曾显示
		}
	}

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void startActivity(Activity activity, Class<?> cls, Bundle extras, int enterAnim, int exitAnim) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 本应用没有服务在运行时才能结束进程
	 */
	public static boolean canKillProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (context.getPackageName().equals(info.service.getPackageName())) {
				return false;
			}
		}
		return true;
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
