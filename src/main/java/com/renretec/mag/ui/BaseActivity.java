/*
 * Base for the app's activities. onCreate runs dependency injection and fetches the shared cache,
 * preference and account instances; onDestroy unregisters from the cache manager. Login runs
 * through startActivityForResult, and an OK result reaches doExecutory, which reruns setupData.
 * API cache failures switch the screen to the error view. The loading, error and content views are
 * toggled through getContentViews, which subclasses override. Analytics sessions follow onResume
 * and onPause.
 */
package com.renretec.mag.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renretec.mag.Account;
import com.renretec.mag.Constants;
import com.renretec.mag.LehoApplication;
import com.renretec.mag.cache.CacheManager;
import com.renretec.mag.cache.OnCacheListener;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.ResType;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.lady.R;
import com.renretec.mag.ui.util.DialogManager;
import com.renretec.mag.ui.util.Injector;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.PreferenceManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements IBaseActivity, OnCacheListener, UIConstants, Constants {

	/**
	 * Created in onCreate and cleared in onDestroy, so onCreateDialog must not run after
	 * destruction.
	 */
	private DialogManager mDialogManager;
	
	private CacheManager mCacheManager;
	private PreferenceManager mPreferenceManager;
	private Account mAccount;
	
	protected View mLoadingView;
	/**
	 * 请求错误时的视图
	 */
	protected View mErrorView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 执行依赖注入
		Injector.get(this).inject();
		
		// The application context is used so that the singletons do not hold on to this activity.
		mCacheManager = CacheManager.getInstance(getApplicationContext());
		mPreferenceManager = PreferenceManager.getInstance(getApplicationContext());
		mDialogManager = new DialogManager(this);
		mAccount = Account.getInstance(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		// Removes this activity as a cache listener before the platform teardown runs.
		mCacheManager.unregister(this);
		// 清理对话框资源对象
		mDialogManager = null;
		super.onDestroy();
	}
	
	/**
	 * 初始化视图
	 */
	protected void setupViews() {
		mLoadingView = findViewById(R.id.fullscreen_loading_root);
		mErrorView = findViewById(R.id.fullscreen_error_root);
	}
	
	/**
	 * 初始化数据的监听
	 */
	protected void setupData() {
		
	}

	public CacheManager getCacheManager() {
		return mCacheManager;
	}
	
	public PreferenceManager getPreferenceManager()	{
		return mPreferenceManager;
	}
	
	public Account getAccount() {
		return mAccount;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// DialogManager gets the first chance; an id it does not know falls back to the platform
		// default.
		Dialog dialog = mDialogManager.createDialog(id);
		if(dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public LehoApplication getLehoApplication() {
		return (LehoApplication) getApplication();
	}
	
	/**
	 * 转向登陆界面
	 * 当登陆成功后有两种处理方式：1、notify the opener activity 2、finish current activity
	 * <p>
	 * <tt>completeFinish</tt>值为真时表示使用第二种方式
	 * @param completeFinish
	 */
	@Override
	public void startLoginActivity(boolean completeFinish)	{
		Bundle args = new Bundle();
		// The flag goes into the args bundle under the completion key; BaseFragment puts the same
		// key directly on its intent.
		args.putBoolean("com.renretec.mag.extra.login_complete_finish", completeFinish);
		GlobalUtil.startActivityForResult(this, LoginActivity.class, 40961, args);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 40961：登陆界面的请求码
		if(requestCode == 40961) {
			if(resultCode == Activity.RESULT_OK) {
				// Passes one of the two codes that doExecutory accepts, so a successful login
				// reloads the data through setupData.
				doExecutory(1241513985);
			}
		} else {
			// Other request codes go to the default handling; a cancelled login does nothing.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	public void doExecutory(int resultCode) {
		// 执行更新数据操作者2种，即登陆&未登录
		if(resultCode == 1241513985
				|| resultCode == 1241513986) {
			// Both accepted codes rerun setupData, which is empty in this base; any other code is
			// ignored.
			setupData();
		}
	}
	
	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
		
	}
 
	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
		// Only failures of API requests show the error view; failures of other resource types
		// leave the screen unchanged.
		if(requestInfo.mType == ResType.api) {
			changeErrorViewState(false);
		}
	}
	
	/**
	 * 切换进度视图和内容视图的状态
	 * 
	 * @param hideLoading <p>true 显示内容视图</p>
	 * <p>false 显示进度视图</p>
	 */
	protected void changeLoadingViewState(boolean hideLoading) {
		// The error view is not touched here, so a screen coming back from an error also needs
		// changeErrorViewState(true).
		if(hideLoading) {
			changeViewState(View.GONE, mLoadingView);
			changeViewState(View.VISIBLE, getContentViews());
		} else {
			changeViewState(View.VISIBLE, mLoadingView);
			changeViewState(View.GONE, getContentViews());
		}
	}
	
	/**
	 * 切换错误视图和内容视图的状态
	 * 
	 * @param hideError <p>true 显示内容视图</p>
	 * <p>false 显示错误视图</p>
	 */
	protected void changeErrorViewState(boolean hideError) {
		if(hideError) {
			changeViewState(View.GONE, mErrorView);
			changeViewState(View.GONE, mLoadingView);
			changeViewState(View.VISIBLE, getContentViews());
		} else {
			changeViewState(View.VISIBLE, mErrorView);
			changeViewState(View.GONE, mLoadingView);
			changeViewState(View.GONE, getContentViews());
		}
	}

	/**
	 * 切换视图的状态；如果<tt>views</tt>为空或空元素视为不执行
	 * @param visibility 视图状态
	 * @param views 要执行视图
	 */
	private void changeViewState(int visibility, View... views) {
		// getContentViews returns null in the base class, which arrives here as a null array, so
		// that case and null entries are both skipped.
		if(views != null) {
			for(View v : views) {
				if(v != null) v.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * 当正常的请求响应发生异常时的回调方法
	 * @param requestId
	 * @param requestInfo 当前的请求信息类
	 * @param e 返回的具体异常信息
	 * @return 是否由本方法完全处理，若是则无需UI执行进一步的处理
	 */
	public boolean handleRequestException(int requestId, RequestInfo requestInfo, CacheException e) {
		// Returning false in the base class means the exception is left for the caller to handle.
		return false;
	}

	/**
	 * 获取正常显示的内容视图
	 * @return
	 */
	public View[] getContentViews() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // The analytics agent is called after super so that each resume is paired with the pause
	    // below.
	    MobclickAgent.onResume(this);       
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
