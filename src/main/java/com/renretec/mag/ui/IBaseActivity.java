package com.renretec.mag.ui;

import android.app.Activity;

import com.renretec.mag.LehoApplication;

public interface IBaseActivity {

	public LehoApplication getLehoApplication();
	/**
	 * 转向登陆界面
	 * 当登陆成功后有二种处理方式：1、notify the opener activity 2、finish current activity
	 * <p>
	 * <tt>completeFinish</tt>值为真时表示使用第二种方式
	 * @param completeFinish
	 */
	public void startLoginActivity(boolean completeFinish);
	
	/**
	 * 根据结果码执行数据更新
	 */
	public void doExecutory(int resultCode);
	
	public Activity getActivity();
}
