/*
 * Shows the welcome screen, fetches one category with its tags through the cache manager, and uses
 * the result to keep the stored subscriptions in step before moving on to MainActivity. On first
 * start every fetched tag is saved as a subscription; on later starts the stored rows are compared
 * with the fetched ones and then deleted or overwritten. A successful fetch leaves for the main
 * screen after a two-second pause on a background thread. A failure that the base class does not
 * handle leaves at once and shows a no-network toast. Creation also starts SyncService when the
 * user is logged in, the network is up and likes are stored.
 */
package com.renretec.mag.ui;

import android.content.Intent;
import android.os.Bundle;

import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.api.ApiResult;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.db.LikeDao;
import com.renretec.mag.db.SubscriptionDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Category;
import com.renretec.mag.model.Subscription;
import com.renretec.mag.model.Tag;
import com.renretec.mag.service.SyncService;
import com.renretec.mag.third.Weixin;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.NetworkUtil;
import com.renretec.mag.util.PreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Preference flag read in onCacheSuccess; a missing key counts as first start because the read
	 * defaults to true.
	 */
	private static final String KEY_IS_FIRST_START = "key_is_first_start";
	
	/**
	 * Passed to register and matched in both cache callbacks to tell this request apart from
	 * others.
	 */
	private final int REQUEST_ID_GET_TAGS = 2;
	
	private SubscriptionDao mDao;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(getApplicationContext());
		setContentView(R.layout.activity_welcome);
		// Built before setupData registers the request whose callbacks write subscriptions through
		// it.
		mDao = new SubscriptionDao(this);
		setupViews();
		setupData();
		
		// Sync runs only when all three hold: logged in, network available, and LikeDao reports
		// stored likes.
		if (getAccount().isLogin() && NetworkUtil.isNetworkAvailable(this) && new LikeDao(this).hasLike()) {
			Intent i = new Intent(Intent.ACTION_SYNC, null, getActivity(), SyncService.class);
			startService(i);
		}
		
		Weixin.simpleRegisterToWX(this);
	}
	
	/**
	 * Back presses are swallowed, so the screen is left only through startMainActivity.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
	}

	@Override
	protected void setupData() {
		// This activity is the listener, so the outcome arrives in onCacheSuccess or
		// onCacheFailed.
		getCacheManager().register(REQUEST_ID_GET_TAGS, ApiRequest.getCategoryAndTagByCategoryRequest("1b3888ebc0eac5dbbde000fa"), this);
	}

	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
		if (requestId == REQUEST_ID_GET_TAGS) {
			final Category category = ApiResult.getCategoryAndTag((String) response);
			PreferenceManager sp = PreferenceManager.getInstance(getActivity());
			boolean isFirst = sp.getSharedBoolean(KEY_IS_FIRST_START, true);
			if (isFirst) {
				addDefaultSubs(category);
			} else {
				updateSubs(category);
			}
			
			// The main screen opens only after a 2000 ms sleep on a separate thread; an interrupt
			// skips the move and only prints the trace.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						startMainActivity();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			
		}
	}
	
	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo,
			CacheException error) {
		// The base class gets the first chance; only failures it leaves unhandled reach the
		// fallback below.
		boolean hasHandled = handleRequestException(requestId, requestInfo, error);
		if (!hasHandled) {
			if (requestId == REQUEST_ID_GET_TAGS) {
				startMainActivity();
				GlobalUtil.shortToast(this, R.string.toast_not_network);
			} else {
				super.onCacheFailed(requestId, requestInfo, error);
			}
		}
	}
	
	private void startMainActivity() {
		GlobalUtil.startActivity(this, MainActivity.class);
		// Finishing removes the welcome screen from the back stack.
		finish();
		overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top);
	}
	
	/**
	 * 添加默认标签到订阅中
	 */
	private void addDefaultSubs(Category category) {
		// A null or childless category adds nothing.
		if (category == null) return;
		if (category.mChildren == null || category.mChildren.isEmpty()) return;
		List<Subscription> subs = new ArrayList<Subscription>();
		for (Category subC : category.mChildren) {
			for (Tag tag : subC.mTagList) {
				// One row per tag per child category, all carrying the top category id; e.g.
				// children with 3 and 1 tags give 4 rows.
				subs.add(new Subscription(category.mId, subC.mId, tag.mId, subC.mName, tag.mName));
			}
		}
		mDao.addSubscriptions(subs);
	}
	
	/**
	 * 当订阅有变化时,更新用户的订阅信息 
	 */
	private void updateSubs(Category category) {
		List<Subscription> subsList = new ArrayList<Subscription>();
		
		ArrayList<Subscription> subs = mDao.getAllSubscriptions();
		
		if (category != null && category.mChildren != null && !category.mChildren.isEmpty()){
			for (Category subC : category.mChildren) {
				for (Tag tag : subC.mTagList) {
					subsList.add(new Subscription(category.mId, subC.mId, tag.mId, subC.mName, tag.mName));
				}
			}
		}
		
		// Each stored row is either deleted when isTagIdEqual rejects it or overwritten by every
		// fetched entry with the same mId; fetched entries with no stored match are not added
		// here.
		if (subs != null && subs.size() > 0) {
			for (int i = 0; i < subs.size(); i++) {
				Subscription sub = subs.get(i);
				boolean isEqual = mDao.isTagIdEqual(sub, subsList);
				if (!isEqual){
					mDao.deleteSubscriptionsByTagId(sub.mId);
				} else {
					for (int j = 0; j < subsList.size(); j++){
						if (sub.mId.equals(subsList.get(j).mId)){
							mDao.updateSubscription(subsList.get(j));
						}
					}
				}
			}
		}
	}
}
