/*
 * Lets the user choose which tags under one category to subscribe to. It requests that category's
 * subcategories and tags through the cache manager, builds one page of per-subcategory toggles and
 * tag buttons, and marks tags already stored locally. Taps on tags and toggles queue changes in
 * two lists, additions and cancellations, rather than writing at once. The header's right button
 * writes both lists on a background task, then closes the screen on success or rolls the marks
 * back on failure.
 */
package com.renretec.mag.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.api.ApiResult;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.db.SubscriptionDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Category;
import com.renretec.mag.model.Subscription;
import com.renretec.mag.model.Tag;
import com.renretec.mag.ui.dialog.LoadingDialog;
import com.renretec.mag.ui.util.InjectView;
import com.renretec.mag.ui.view.FlowLayout;
import com.renretec.mag.util.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubsManagementActivity extends BaseHeaderActivity {

	@InjectView(R.id.msubs_animator)
	private ViewAnimator mAnimator;

	private LayoutInflater mInflater;
	/**
	 * Tags selected in this session that were not stored before; they are added on save.
	 */
	private List<Subscription> mNewSubs;
	/**
	 * Tags deselected in this session; they are deleted on save. Neither handler adds a tag to one
	 * list while it sits in the other, because each removes it from the opposite list first.
	 */
	private List<Subscription> mCancelSubs;
	/**
	 * Subscription IDs stored when setupData ran; they set the initial selection and keep the
	 * toggle handler from queuing stored tags as new.
	 */
	private List<String> mSubsIds;
	private SubscriptionDao.SubscriptionGrand mSubGrand;
	private SubscriptionDao mDao;
	/**
	 * Maps a category ID to the index of its page inside mAnimator.
	 */
	private Map<String, Integer> mCategoryChildIndexMap;

	/**
	 * Raised while initTags checks a toggle itself, so the checked-change listener does nothing
	 * during that call.
	 */
	private boolean mIgnoreToggleChange = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_subs_management);
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		mDao = new SubscriptionDao(this);
		mSubGrand = mDao.new SubscriptionGrand();
		mNewSubs = new ArrayList<Subscription>();
		mCancelSubs = new ArrayList<Subscription>();
		mCategoryChildIndexMap = new HashMap<String, Integer>();
		setupViews();
		setupData();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Only the wait dialog is customised: a "save" tag in args swaps in the saving message,
		// and any other tag leaves the message unchanged.
		if (id == DIALOG_WAIT) {
			String tag = args.getString("com.renretec.mag.extra.dialog_tag");
			if (tag != null) {
				LoadingDialog promptDialog = (LoadingDialog) dialog;
				if (tag.equals("save")) {
					promptDialog.setMessage(R.string.saving);
				}
			}
		} else {
			super.onPrepareDialog(id, dialog, args);
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setHeaderRightButtonVisibility(View.VISIBLE);
		setHeaderTitle(R.string.subs_management);
	}

	@Override
	public void onHeaderRightButtonClick(View v) {
		GlobalUtil.safeShowDialog(this, DIALOG_WAIT,
				"save");
		new AsyncTask<Object, Object, Integer>() {

			@Override
			protected Integer doInBackground(Object... params) {
				// i counts failed writes: each non-empty list adds one and a successful write
				// takes it back, so 0 means every attempted write worked, e.g. delete succeeds and
				// add fails gives 1.
				int i = 0;
				if (!mCancelSubs.isEmpty()) {
					i++;
					List<String> ids = new ArrayList<String>();
					for (Subscription sub : mCancelSubs) {
						ids.add(sub.mId);
					}
					if (ids.size() > 0
							&& mDao.deleteSubscriptions(ids)) {
						i--;
					}
				}
				if (!mNewSubs.isEmpty()) {
					i++;
					if (mDao.addSubscriptions(mNewSubs)) {
						i--;
					}
				}
				return i;
			}

			@Override
			protected void onPostExecute(Integer result) {
				GlobalUtil.safeDismissDialog(SubsManagementActivity.this,
						DIALOG_WAIT);
				if (result == 0) {
					GlobalUtil.shortToastYes(getActivity(),
							R.string.success_to_subs);
					setResult(RESULT_OK);
					finish();
				} else {
					GlobalUtil.shortToast(getActivity(),
							R.string.fail_to_subs);
					// On failure the screen is rolled back: queued cancellations are shown
					// selected again in their group colour, queued additions are shown unselected,
					// and both lists are emptied so nothing stays queued.
					if (!mCancelSubs.isEmpty()) {
						for (Subscription sub : mCancelSubs) {
							mAnimator.findViewWithTag(sub).setSelected(true);
							((Button) mAnimator.findViewWithTag(sub)).setTextColor(getResources().getColor(mSubGrand.TAG_TEXT_COLOR_MAP.get(sub.mGrandId)));
						}
						mCancelSubs.clear();
					}
					if (!mNewSubs.isEmpty()) {
						for (Subscription sub : mNewSubs) {
							mAnimator.findViewWithTag(sub).setSelected(false);
							((Button) mAnimator.findViewWithTag(sub)).setTextColor(getResources().getColor(R.color.msubs_normal));
						}
						mNewSubs.clear();
					}
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	protected void setupData() {
		// Stored IDs are read before the request so initTags can mark them when the response
		// arrives.
		mSubsIds = mDao.getAllSubscriptionIds();
		getCacheManager().register(704643089,
				ApiRequest.getCategoryAndTagByCategoryRequest("1b3888ebc0eac5dbbde000fa"),
				this);
	}

	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo,
			Object response) {
		GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
		if (requestId == 704643089) {
			Category c = ApiResult.getCategoryAndTag((String) response);
			// A response with no parsed category or no children counts as a failure and closes the
			// screen.
			if (c == null || c.mChildren == null || c.mChildren.isEmpty()) {
				GlobalUtil
						.shortToast(this, R.string.fail_to_get_subs);
				finish();
			} else {
				initTags(c);
			}
		} else {
			super.onCacheSuccess(requestId, requestInfo, response);
		}
	}

	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo,
			CacheException error) {
		GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
		if (requestId == 704643089) {
			GlobalUtil
					.shortToast(this, R.string.fail_to_get_subs);
		} else {
			GlobalUtil.shortToast(this,
					R.string.toast_not_network);
			super.onCacheFailed(requestId, requestInfo, error);
		}
		// Every failure, for this request or any other, ends the activity.
		finish();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v instanceof Button) {
				Subscription subs = (Subscription) v.getTag();
				if (subs != null) {
					((Button) v).setTextColor((!v.isSelected())? getResources().getColor(mSubGrand.TAG_TEXT_COLOR_MAP.get(subs.mGrandId)): getResources().getColor(R.color.msubs_normal));
					// Deselecting cancels a pending addition if there is one, else queues a
					// cancellation; selecting does the reverse. Tapping a stored tag twice queues
					// and then removes its cancellation, leaving nothing to save.
					if (v.isSelected()) {
						v.setSelected(false);
						if (mNewSubs.contains(subs)) {
							mNewSubs.remove(subs);
						} else if (!mCancelSubs.contains(subs)) {
							mCancelSubs.add(subs);
						}
					} else {
						v.setSelected(true);
						if (mCancelSubs.contains(subs)) {
							mCancelSubs.remove(subs);
						} else if (!mNewSubs.contains(subs)) {
							mNewSubs.add(subs);
						}
					}
				}
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (!mIgnoreToggleChange) {
				// The FlowLayout's tag is the msubs_right_divider view set in initTags, so this
				// lookup works only while the toggle's parent is that view.
				FlowLayout layout = (FlowLayout) mAnimator.findViewWithTag(buttonView.getParent());
				int count = layout.getChildCount();
				for (int i=0; i < count; i++) {
					Subscription sub = (Subscription) layout.getChildAt(i).getTag();
					if (sub != null) {
						((Button) layout.getChildAt(i)).setTextColor(getResources().getColor((isChecked)? mSubGrand.TAG_TEXT_COLOR_MAP.get(sub.mGrandId): R.color.msubs_normal));
						if (isChecked) {
							if (mCancelSubs.contains(sub)) {
								mCancelSubs.remove(sub);
							} else if (!mNewSubs.contains(sub) && !mSubsIds.contains(sub.mId)) {
								mNewSubs.add(sub);
							}
						} else {
							if (mNewSubs.contains(sub)) {
								mNewSubs.remove(sub);
							} else if (!mCancelSubs.contains(sub)){
								mCancelSubs.add(sub);
							}
						}
						layout.getChildAt(i).setSelected(isChecked);
					}
				}
				layout.setSelected(isChecked);
				// The toggle keeps its own last state as a Boolean tag.
				buttonView.setTag(isChecked);
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	public void initTags(Category category) {
		ScrollView rScrollView = new ScrollView(this);
		LinearLayout rChild = new LinearLayout(this);
		rChild.setOrientation(LinearLayout.VERTICAL);
		for (Category subCategory : category.mChildren) {
			// Null subcategories and those without a tag list get no row.
			if (subCategory != null && subCategory.mTagList != null) {
				View rChildItem = mInflater.inflate(R.layout.include_msubs_right_item, null);
				((TextView) rChildItem.findViewById(R.id.msubs_right_parent_text)).setText(subCategory.mName);
				((ToggleButton) rChildItem.findViewById(R.id.toggle_auto_sync)).setOnCheckedChangeListener(mCheckedChangeListener);
				FlowLayout layout = (FlowLayout) rChildItem.findViewById(R.id.msubs_flow);
				layout.setTag(rChildItem.findViewById(R.id.msubs_right_divider));
				// isOk stays true only when every tag in the row is already stored.
				boolean isOk = true;
				int selectedCount = 0;
				for (Tag tag : subCategory.mTagList) {
					Subscription sub = new Subscription(category.mId,
							subCategory.mId, tag.mId, subCategory.mName,
							tag.mName);
					Button btn = (Button) mInflater.inflate(
							R.layout.view_tag_btn, null);
					btn.setTag(sub);
					btn.setBackgroundResource(mSubGrand.TAG_BG_MAP
							.get(category.mId));
					btn.setText(sub.mName);
					// When no IDs were loaded, every tag starts unselected.
					boolean isSelect = (mSubsIds != null && mSubsIds.contains(sub.mId));
					btn.setSelected(isSelect);
					if (isSelect) {
						selectedCount += 1;
						btn.setTextColor(getResources().getColor(mSubGrand.TAG_TEXT_COLOR_MAP.get(category.mId)));
					} else {
						isOk = false;
						btn.setTextColor(getResources().getColor(R.color.msubs_normal));
					}
					btn.setOnClickListener(mOnClickListener);
					layout.addView(btn);
				}
				// An empty tag list also passes this test, since 0 equals 0, so its toggle is
				// checked.
				if (selectedCount == subCategory.mTagList.size()) {
					// Check the toggle without letting the listener re-mark every tag
					mIgnoreToggleChange = true;
					((ToggleButton) rChildItem.findViewById(R.id.toggle_auto_sync)).setChecked(true);
					mIgnoreToggleChange = false;
				}
				// The divider carries whether the whole row was already subscribed.
				rChildItem.findViewById(R.id.msubs_right_divider).setTag(isOk);
				rChild.addView(rChildItem);
			}
		}
		// The child count is read before the page is added, so it equals the new page's index;
		// with no pages yet, the page gets index 0 and is then shown.
		mCategoryChildIndexMap.put(category.mId, mAnimator.getChildCount());
		rScrollView.addView(rChild);
		mAnimator.addView(rScrollView);
		mAnimator.setDisplayedChild(mCategoryChildIndexMap.get(category.mId));
	}

}
