package com.renretec.mag.third;

import android.content.Context;

import com.renretec.mag.util.PreferenceManager;

import stub.sns.SnsService;

/**
 * 第三方平台（新浪微博、腾讯、人人、微信）
 * <p>
 * 绑定的账号即平台授权后发回的令牌，保存在偏好设置中。
 */
public interface Third {

	/**
	 * 授权、分享结果的回调
	 */
	public static class ThirdAdapter {
		public void onSuccess(Object... result) {
		}

		public void onFail(Object... fail) {
		}
	}

	/**
	 * 以绑定账号的令牌分享文字
	 */
	static void share(Context context, SnsService service, String key, String text, ThirdAdapter adapter) {
		if (service.post(PreferenceManager.getInstance(context).getSharedString(key, null), text)) {
			adapter.onSuccess();
		} else {
			adapter.onFail();
		}
	}
}
