package com.renretec.mag.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renretec.mag.LehoApplication;
import com.renretec.mag.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 承载Fragment的Activity的基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements IBaseActivity {

	/**
	 * 打开Intent对应的Activity；多窗格的子类可改为放入代替它的Fragment
	 */
	public void openActivityOrFragment(Intent intent) {
		startActivity(intent);
	}

	/**
	 * 将Intent的data和extras转为Fragment的参数
	 */
	public static Bundle intentToFragmentArguments(Intent intent) {
		Bundle arguments = new Bundle();
		if (intent == null) {
			return arguments;
		}
		if (intent.getData() != null) {
			arguments.putParcelable("_uri", intent.getData());
		}
		if (intent.getExtras() != null) {
			arguments.putAll(intent.getExtras());
		}
		return arguments;
	}

	/**
	 * 将Fragment的参数转回Intent
	 */
	public static Intent fragmentArgumentsToIntent(Bundle arguments) {
		Intent intent = new Intent();
		if (arguments == null) {
			return intent;
		}
		Uri data = arguments.getParcelable("_uri");
		if (data != null) {
			intent.setData(data);
		}
		intent.putExtras(arguments);
		intent.removeExtra("_uri");
		return intent;
	}

	@Override
	public LehoApplication getLehoApplication() {
		return (LehoApplication) getApplication();
	}

	@Override
	public void startLoginActivity(boolean completeFinish) {
		Bundle args = new Bundle();
		args.putBoolean("com.renretec.mag.extra.login_complete_finish", completeFinish);
		GlobalUtil.startActivityForResult(this, LoginActivity.class, 40961, args);
	}

	@Override
	public void doExecutory(int resultCode) {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
