/*
 * Fragment counterpart of BaseActivity. onCreate fetches the shared cache manager and account
 * through the host activity's application context, and onDestroy unregisters from the cache. Login
 * is started for a result under request code 40961; on an OK result, onLoginSuccess is posted to a
 * Handler rather than called directly. Also provides view-visibility and back-stack helpers.
 */
package com.renretec.mag.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.renretec.mag.Account;
import com.renretec.mag.Constants;
import com.renretec.mag.LehoApplication;
import com.renretec.mag.cache.CacheManager;
import com.renretec.mag.cache.OnCacheListener;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;

public abstract class BaseFragment extends Fragment implements OnCacheListener, UIConstants, Constants {

	private CacheManager mCacheManager;
	private Account mAccount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is non-null at onCreate because the fragment is already attached to its
		// host.
		mCacheManager = CacheManager.getInstance(getActivity().getApplicationContext());
		mAccount = Account.getInstance(getActivity().getApplicationContext());
	}
	
	public CacheManager getCacheManager() {
		return mCacheManager;
	}
	
	public Account getAccount() {
		return mAccount;
	}
	
	/**
	 * 如果当前Fragment依赖当前Activity对象执行处理，需要判断其是否为null
	 * @return
	 */
	public LehoApplication getLehoApplication() {
		Activity activity = getActivity();
		// Returns null when the fragment is detached, so callers must check for it.
		return (LehoApplication) (activity != null ? activity.getApplication() : null);
	}
	
	/**
	 * 转向登陆界面
	 * 当登陆成功后有二种处理方式：1、notify the opener activity 2、finish current activity
	 * <p>
	 * <tt>completeFinish</tt>值为真时表示使用第二种方式
	 * @param completeFinish
	 */
	public void startLoginActivity(boolean completeFinish)	{
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("com.renretec.mag.extra.login_complete_finish", completeFinish);
		// Uses the fragment's own startActivityForResult so that the result comes back to this
		// onActivityResult.
		startActivityForResult(intent, 40961);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 40961：登陆界面的请求码
		if(requestCode == 40961) {
			if(resultCode == Activity.RESULT_OK) {
				// 为确保在所有监听当前操作者的方法执行后进行数据更新
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						// The base onLoginSuccess is empty; subclasses override it to reload their
						// data.
						onLoginSuccess();
					}
				});
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 登陆成功后执行的方法，默认不做处理
	 */
	public void onLoginSuccess() {
	}
	
	protected void setupData() {
	}

	/**
	 * 获取正常显示的内容视图
	 * @return
	 */
	public View[] getContentViews() {
		return null;
	}
	
	/**
	 * 切换视图的状态；如果<tt>views</tt>为空或空元素视为不执行
	 * @param visibility 视图状态
	 * @param views 要执行视图
	 */
	public void changeViewState(int visibility, View ...views) {
		// A null array or null entries are skipped, so a null from getContentViews is harmless.
		if(views != null) {
			for(View v : views) {
				if(v != null) v.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * 清空Fragment回退栈，立即逐个弹出
	 * @param fm
	 */
	protected void clearBackStack(FragmentManager fm) {
		// Each immediate pop lowers the count synchronously, so the loop ends; with an empty stack
		// it does nothing.
		while(fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate();
		}
	}

	@Override
	public void onDestroy() {
		// Stops cache callbacks before the platform teardown runs.
		mCacheManager.unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
		
	}

	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
		
	}
	
	/**
	 * 当正常的请求响应发生异常时的回调方法
	 * @param requestId
	 * @param requestInfo 当前的请求信息类
	 * @param e 返回的具体异常信息
	 * @return 是否由本方法完全处理，若是则无需UI执行进一步的处理
	 */
	public boolean handleRequestException(int requestId, RequestInfo requestInfo, CacheException e) {
		return false;
	}
}
