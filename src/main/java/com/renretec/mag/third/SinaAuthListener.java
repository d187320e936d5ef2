package com.renretec.mag.third;

import android.app.Activity;
import android.os.Bundle;

import com.renretec.mag.lady.R;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.PreferenceManager;

import stub.sns.SnsService;

/**
 * 新浪微博授权的回调：保存令牌，即绑定账号
 */
public class SinaAuthListener implements SnsService.AuthListener {

	private Activity mActivity;
	private Third.ThirdAdapter mAdapter;

	public SinaAuthListener(Activity activity, Third.ThirdAdapter adapter) {
		mActivity = activity;
		mAdapter = adapter;
	}

	@Override
	public void onComplete(Bundle values) {
		PreferenceManager.getInstance(mActivity).putSharedString(Sina.KEY_TOKEN, values.getString("access_token"));
		GlobalUtil.shortToastYes(mActivity, R.string.success_auth);
		mAdapter.onSuccess(values);
	}
}
