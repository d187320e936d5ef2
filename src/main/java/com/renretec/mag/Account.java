package com.renretec.mag;

import android.content.Context;
import android.text.TextUtils;

import com.renretec.mag.api.LoginResult;
import com.renretec.mag.util.PreferenceManager;

/**
 * 登录用户的帐号信息，保存在偏好设置中
 */
public final class Account {

	private static final String KEY_USER_ID = "account_user_id";

	private static final String KEY_USER_NAME = "account_user_name";

	private static final String KEY_SESSION = "account_session";

	private static Account sInstance;

	private final Context mContext;

	private Account(Context context) {
		mContext = context;
	}

	public static synchronized Account getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new Account(app);
		}
		return sInstance;
	}

	private PreferenceManager getPreferences() {
		return PreferenceManager.getInstance(mContext);
	}

	public boolean isLogin() {
		return !TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getSession());
	}

	public void login(LoginResult result) {
		PreferenceManager pm = getPreferences();
		pm.putSharedString(KEY_USER_ID, result.data.userid);
		pm.putSharedString(KEY_USER_NAME, result.data.username);
		pm.putSharedString(KEY_SESSION, result.data.youasession);
	}

	public void logout() {
		PreferenceManager pm = getPreferences();
		pm.putSharedString(KEY_USER_ID, null);
		pm.putSharedString(KEY_USER_NAME, null);
		pm.putSharedString(KEY_SESSION, null);
	}

	public String getUserId() {
		return getPreferences().getSharedString(KEY_USER_ID, null);
	}

	public String getSession() {
		return getPreferences().getSharedString(KEY_SESSION, null);
	}

	public String getNikeName() {
		return getPreferences().getSharedString(KEY_USER_NAME, null);
	}
}
