/*
 * Shows the user's subscriptions as a paged grid and swaps each tile's placeholder for an image
 * from that subscription's newest post. initSubscriptions splits the DAO's subscriptions into page
 * wrappers. SubscriptionPagerAdapter inflates tiles from those wrappers and registers a one-post
 * cache request for each subscription id that has no tile yet. onCacheSuccess routes results by
 * tag: the bulk request feeds images into the first page's SubscriptionLayout, and the per-id
 * requests go through checkIfNeedAnim. Shared maps from subscription id to tile view and to
 * drawable, plus the set of already-animated pages, let onPageSelected decide whether to animate
 * tiles or just set images; all are cleared when subscriptions are edited.
 */
package com.renretec.mag.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.api.ApiResult;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.db.SubscriptionDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Category;
import com.renretec.mag.model.Post;
import com.renretec.mag.model.Subscription;
import com.renretec.mag.model.SubscriptionWrapper;
import com.renretec.mag.model.Tag;
import com.renretec.mag.ui.util.GuideHelper;
import com.renretec.mag.ui.util.Helpers;
import com.renretec.mag.ui.view.GridLayout;
import com.renretec.mag.ui.view.SubscriptionLayout;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.ImageCache;
import com.renretec.mag.util.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SubstituteFragment extends BaseFragment {
	/**
	 * Single key under which mSubLayoutMap keeps the current first-page SubscriptionLayout.
	 */
	private static final String KEY_SUB_LAYOUT = "key_sub_layout";

	/**
	 * Preference flag that reads true until the first onActivityCreated writes false.
	 */
	private static final String KEY_IS_FIRST_START = "key_is_first_start";

	/**
	 * Request code for SubsManagementActivity; onActivityResult rebuilds the pages only for this
	 * code together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_SUBS_MANAGE = 0;
	
	/**
	 * Static, so it is shared by every instance and outlives the fragment; initSubscriptions reads
	 * it to decide whether page 0 counts as already animated.
	 */
	public static int CURR_SUBS_PAGE = 0; // 全局变量：订阅页号
	
    private SubscriptionPagerAdapter mPagerAdapter;
    /**
     * Starts as the full DAO list and is narrowed by subList during pagination, so after
     * initSubscriptions it may hold only the last page's remainder.
     */
    private List<Subscription> mSubsList;
    private SubscriptionDao.SubscriptionGrand mSubGrand;
    
    private SubscriptionDao mDao;
    
    private int mImageWidth;
    private int mImageHeight;
    
    /**
     * Holds at most one entry, the first page's SubscriptionLayout; an empty map means page 0 has
     * not been built since the last reset.
     */
    private Map<String, SubscriptionLayout> mSubLayoutMap;

    /**
     * One wrapper per pager page, holding its subscriptions and layout resource; getCount and
     * onPageSelected index into it.
     */
    private List<SubscriptionWrapper> mItems;
    private ViewPager mViewPager;
    private TextView mPageTip; // 页码
    private Random mRandom;
    /**
     * Cleared by initSubscriptions so that the next onResume skips restarting the layout
     * animations, then set back to true by that onResume.
     */
    private boolean mNeedRestartAnim = true;
    
    private Map<String, View> mIdViewMap; // subscription id 与 view 的映射
    private Map<Object, Drawable> mIdDrawableMap; // subscription id 与 drawable的映射
    private Set<Integer> mHasAnimSet; // 已经有动画的页码
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_substitute, null);
        root.findViewById(R.id.title_line).setBackgroundColor(getResources().getColor(R.color.menu_substitute));
        
        root.findViewById(R.id.button_title_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.startActivity(getActivity(), SettingsActivity.class);
            }
        });
        
        root.findViewById(R.id.button_title_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.startActivity(v.getContext(), OfflineActivity.class);
            }
        });
        
        final View titleAdd = root.findViewById(R.id.button_title_add);
        titleAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking add marks the guide as accepted, which hides the guide marker that
                // getAddTagView puts on add tiles built afterwards.
                GuideHelper.setAcceptedGuide("guide_substitute", getActivity());
                startActivityForResult(new Intent(getActivity(), SubsManagementActivity.class), REQUEST_CODE_SUBS_MANAGE);
            }
        });
        
        root.findViewById(R.id.button_title_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PostListActivity.class);
                intent.putExtra("com.renretec.mag.extra.type", 436207619);
                intent.putExtra("com.renretec.mag.extra.title_line_color", R.color.menu_like);
                intent.putExtra("com.renretec.mag.extra.title", getString(R.string.menu_like));
                v.getContext().startActivity(intent);
            }
        });
        
        // These collections are created here, before onActivityCreated sets the adapter and calls
        // initSubscriptions, both of which read them.
        mIdViewMap = new HashMap<String, View>();
        mIdDrawableMap = new HashMap<Object, Drawable>();
        mHasAnimSet = new HashSet<Integer>();
        mSubLayoutMap = new HashMap<String, SubscriptionLayout>();
        mItems = new ArrayList<SubscriptionWrapper>();
        mRandom = new Random();
        
        mPageTip = (TextView) root.findViewById(R.id.page_tip);
        mViewPager = (ViewPager) root.findViewById(R.id.subscription_pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(final int pos) {
				
				// Records the selection globally so that a later rebuild can tell whether the user
				// is on page 0.
				CURR_SUBS_PAGE = pos;
				
				// 设置页码
				mPageTip.setText(pos + 1 + "/" + mItems.size());
				
				SubscriptionWrapper wrapper = mItems.get(pos);
				
				// Pages seen before only get their known drawables reapplied, so revisiting a page
				// does not replay the swap animation.
				if (mHasAnimSet.contains(pos)) {
					// 当这一页已经被选中过后直接使用Drawable设置，不需要再做动画
					for (Subscription subs : wrapper.mSubsList) {
						if (mIdDrawableMap.containsKey(subs.mId)) {
							View view = mIdViewMap.get(subs.mId);
							if (view != null) {
								((ImageView) view.findViewById(R.id.sub_item_img)).setImageDrawable(mIdDrawableMap.get(subs.mId));
								view.findViewById(R.id.sub_item).setVisibility(View.VISIBLE);
								view.findViewById(R.id.sub_item_original).setVisibility(View.GONE);
							}
						}
					}
				} else {
					// 设置新一页的Drawable，且添加动画效果
					for (Subscription subs : wrapper.mSubsList) {
						if (mIdDrawableMap.containsKey(subs.mId)) {
							final View view = mIdViewMap.get(subs.mId);
							if (view != null) {
								view.postDelayed(new Runnable() {
									@Override
									public void run() {
										view.findViewById(R.id.sub_item_original).startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.sub_item_exit));
										view.findViewById(R.id.sub_item).startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.sub_item_enter));
										view.findViewById(R.id.sub_item_original).setVisibility(View.GONE);
										view.findViewById(R.id.sub_item).setVisibility(View.VISIBLE);
									}
								}, mRandom.nextInt(1000));
							}
						}
					}
					// The page is marked even if some tiles had no drawable yet; those tiles get
					// their image through checkIfNeedAnim.
					mHasAnimSet.add(pos);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    	FragmentManager fm = getFragmentManager();
        // Any PostListFragment left in the fragment manager is removed before this screen builds
        // its pages.
        PostListFragment fragment = (PostListFragment) fm.findFragmentByTag(PostListFragment.TAG);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }

        // Target size passed to ImageCache for every image this fragment loads.
        mImageWidth = getLehoApplication().getListImageWidth();
        mImageHeight = getLehoApplication().getListImageHeight();
        
    	mSubsList = new ArrayList<Subscription>();
    	mDao = new SubscriptionDao(getActivity());
    	// Inner instance of the DAO; its SUBS_ITEM_BG_MAP and SUBS_ITEM_ICON_MAP supply each
    	// tile's placeholder, keyed by mGrandId.
    	mSubGrand = mDao.new SubscriptionGrand();
        
        // On the first start only, hasSubscription is called once before the flag is cleared; its
        // result is not used here.
        boolean isFirstStart = PreferenceManager.getInstance(getActivity()).getSharedBoolean(KEY_IS_FIRST_START, true);
        if(isFirstStart){
        	mDao.hasSubscription();
        }
        PreferenceManager.getInstance(getActivity()).putSharedBoolean(KEY_IS_FIRST_START, false);
        
        // The adapter must be set before initSubscriptions, which calls notifyDataSetChanged on
        // it.
        mPagerAdapter = new SubscriptionPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        initSubscriptions();
        
        
        // 获取随机订阅动画图片
        String[] ids = mDao.getAllSubsIdsAsStringArray();
        // The bulk request for posts of all subscribed ids is sent only when at least one id
        // exists; onCacheSuccess passes its images to the SubscriptionLayout.
        if (ids != null && ids.length > 0) {
	        getCacheManager().register(704643090, 
	        		ApiRequest.getPostRequest(ids, 0, PAGE_SIZE), 
	        		SubstituteFragment.this);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from subscription management rebuilds; the id-keyed caches are
		// cleared so tiles are re-created, their images re-requested, and the first page gets a
		// fresh SubscriptionLayout.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SUBS_MANAGE) {
			// 更新完毕
			mIdViewMap.clear();
			mIdDrawableMap.clear();
			mHasAnimSet.clear();
			mSubLayoutMap.clear();
			// This runs before onResume, and initSubscriptions clears mNeedRestartAnim, so the
			// resume that follows does not restart animations on the new layout.
			initSubscriptions();
			
		    // 获取随机订阅动画图片
		    String[] ids = mDao.getAllSubsIdsAsStringArray();
		    // Same bulk image request as in onActivityCreated, now for the edited set of
		    // subscriptions.
		    if (ids != null && ids.length > 0) {
			    getCacheManager().register(704643090, 
			    		ApiRequest.getPostRequest(mDao.getAllSubsIdsAsStringArray(), 0, PAGE_SIZE), 
			    		this);
		    }
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
    public void onPause() {
    	// Stops the first page's layout animations while the fragment is paused; onResume restarts
    	// them.
    	if (mSubLayoutMap != null && !mSubLayoutMap.isEmpty()) {
    		SubscriptionLayout layout = mSubLayoutMap.get(KEY_SUB_LAYOUT);
    		if (layout != null) {
    			layout.stopAnims();
    		}
    	}
    	super.onPause();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Skipped for the first resume after initSubscriptions; every later resume restarts the
    	// animations that onPause stopped.
    	if (mNeedRestartAnim) {
	    	if (mSubLayoutMap != null && !mSubLayoutMap.isEmpty()) {
	    		SubscriptionLayout layout = mSubLayoutMap.get(KEY_SUB_LAYOUT);
	    		if (layout != null) {
	    			layout.restartAnims();
	    		}
	    	}
    	}
    	mNeedRestartAnim = true;
    }
    
    /**
     * Rebuilds mItems from the DAO: the first page holds up to 6 subscriptions and each later page
     * up to 8, and a full final page is followed by an empty page so an add tile still fits.
     * Example: 20 subscriptions give pages of 6, 8 and 6; 14 give 6, 8 and an empty page; 6 give 6
     * and an empty page; none gives one empty first page.
     */
    private void initSubscriptions() {
    	mNeedRestartAnim = false;
    	
    	mSubsList.clear();
        mSubsList = mDao.getAllThirdSubs(); // 获取所有的订阅
        
        mItems.clear();
        if(mSubsList == null){ // 无订阅
            mSubsList = new ArrayList<Subscription>();
		}
        if (mSubsList.size() > 6) {
        	// 第一页放6项
        	mItems.add(new SubscriptionWrapper(mSubsList.subList(0, 6), R.layout.item_subscription_first));
        	// mSubsList is narrowed to the remainder after each page, so subList(0, 8) always
        	// takes the next page.
        	mSubsList = mSubsList.subList(6, mSubsList.size());
        	// 其它页每页放8项
        	int count = mSubsList.size();
        	// i only counts how many subscriptions have been paged; the slicing itself works on
        	// the shrinking mSubsList.
        	for (int i = 0; i < count; i = i + 8) {
        		if(count - i > 8){ // 还剩超过 8
        			mItems.add(new SubscriptionWrapper(mSubsList.subList(0, 8), R.layout.item_subscription_other));
        			mSubsList = mSubsList.subList(8, mSubsList.size());
        		}else if(count - i == 8){ // 刚好剩 8
        			mItems.add(new SubscriptionWrapper(mSubsList.subList(0, 8), R.layout.item_subscription_other));
        			mItems.add(new SubscriptionWrapper(new ArrayList<Subscription>(), R.layout.item_subscription_other));
        		}else{ //还剩少于8
        			// Fewer than 8 left: the remainder forms the last page, which still has room
        			// for the add tile.
        			mItems.add(new SubscriptionWrapper(mSubsList, R.layout.item_subscription_other));
        		}
			}
        } else {
        	mItems.add(new SubscriptionWrapper(mSubsList, R.layout.item_subscription_first));
        	if (mSubsList.size() == 6) {
        		mItems.add(new SubscriptionWrapper(new ArrayList<Subscription>(), R.layout.item_subscription_other));
        	}
        }
        // getItemPosition returns POSITION_NONE, so this makes the pager re-instantiate every page
        // from the new mItems.
        mPagerAdapter.notifyDataSetChanged();
        
        // 当前在第0页时把第0页加到动画标记中
        if (CURR_SUBS_PAGE == 0) {
            // Page 0's tiles are animated by checkIfNeedAnim as their images arrive, so marking
            // page 0 here makes a later return to it reapply drawables instead of animating again.
            mHasAnimSet.add(Integer.valueOf(0));
        }
        // 设置页码
        mPageTip.setText((mViewPager.getCurrentItem() + 1) + "/" + mItems.size());
    }
    
    /**
     * Shared by every tile, with the view's tag picking the action. The add tile's "to_add_subs"
     * opens subscription management. A Subscription tag opens that subscription's post list with
     * its grand background. Anything else, such as the first page's SubscriptionLayout tagged with
     * an empty string, opens a general post list titled with the app name.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if("to_add_subs".equals(v.getTag())){
            	GuideHelper.setAcceptedGuide("guide_substitute", getActivity());
            	startActivityForResult(new Intent(getActivity(), SubsManagementActivity.class), REQUEST_CODE_SUBS_MANAGE);
            }else if(v.getTag() != null && v.getTag() instanceof Subscription){
                Subscription sub = (Subscription) v.getTag();
                Helpers.startPostListActivity((BaseFragmentActivity)getActivity(), true, 
                		sub.mName, mSubGrand.SUBS_ITEM_BG_MAP.get(sub.mGrandId), 
                		436207621, sub.mId, sub.mId);
            }else{
                Helpers.startPostListActivity((BaseFragmentActivity) getActivity(), true, 
                		getString(R.string.app_name), 0, 
                		436207618, "1b3888ebc0eac5dbbde000fa", null);
            }
        }
    };

	/**
	 * Counts retries of the bulk image request; nothing in this class resets it, so at most
	 * REQUEST_NUM retries happen over the fragment's life.
	 */
	private int mRequestNum = 0;
	private static final int REQUEST_NUM = 3;
	
    @Override
    public void onCacheSuccess(int tag, final RequestInfo requestInfo, Object data) {
        // Bulk result: for each post whose first image has an id, that image is fed to the first
        // page's SubscriptionLayout.
        if (tag == 704643090) {
        	final List<Post> posts = ApiResult.getPostList((String) data);
        	
        	if (posts != null) {
                // 当获取订阅对应post成功后做后续处理 
        		for (Post post : posts) {
        			if (post.mImageArray != null && post.mImageArray.length > 0 && !TextUtils.isEmpty(post.mImageArray[0].mId)) {
                        // The code handles a drawable returned directly and one delivered later to
                        // the listener; both paths add it to the layout.
                        Drawable drawable = ImageCache.get(getActivity(), post.mImageArray[0].mId,
                        		mImageWidth, mImageHeight, new ImageCache.OnIconLoadCompleteListener() {
                            
        					@Override
        					public void onLoadComplete(String url, boolean succeed, Drawable drawable) {
        						if(succeed && drawable != null){
        							// No layout is registered until page 0 has been instantiated,
        							// so images arriving earlier are not added.
        							if (!mSubLayoutMap.isEmpty()) {
        								SubscriptionLayout layout = mSubLayoutMap.get(KEY_SUB_LAYOUT);
        								layout.addDrawable(drawable);
        							}
        						}
        						if (drawable != null) {
        							// Clears the drawable's callback once it has been handed on,
        							// so the drawable keeps no reference to a callback.
        							drawable.setCallback(null);
        						}
        					}
        				});	
                        if(drawable != null){
                            if (!mSubLayoutMap.isEmpty()) {
                            	SubscriptionLayout layout = mSubLayoutMap.get(KEY_SUB_LAYOUT);
                            	layout.addDrawable(drawable);
                            }
                        }
        			}
        		}
        	}
        } else if (tag == 704643091) {
        	final List<Post> posts = ApiResult.getPostList((String) data);
        	if (posts != null && posts.size() > 0) {
        		final Post post = posts.get(0);
        		if (post.mImageArray != null && post.mImageArray.length > 0 && !TextUtils.isEmpty(post.mImageArray[0].mId)) {
                    Drawable drawable = ImageCache.get(getActivity(), post.mImageArray[0].mId,
                    		mImageWidth, mImageHeight, new ImageCache.OnIconLoadCompleteListener() {
        					@Override
        					public void onLoadComplete(String url, boolean succeed, Drawable drawable) {
        						if(succeed && drawable != null){
        							// An empty mIdViewMap means no tiles exist, for example right
        							// after a rebuild cleared it, so the image is discarded.
        							if (!mIdViewMap.isEmpty()) {
        								checkIfNeedAnim(requestInfo.mObject, drawable);
        							}
        						}
        						if (drawable != null) {
        							drawable.setCallback(null);
        						}
        					}
        				});
                    
                    if (drawable != null) {
            			if (!mIdViewMap.isEmpty()) {
            				checkIfNeedAnim(requestInfo.mObject, drawable);
            			}
            		}
        		}
        	}
        } else {
            super.onCacheSuccess(tag, requestInfo, data);
        }
    }

	@Override
    public void onCacheFailed(int tag, RequestInfo requestInfo, CacheException e) {
		if (tag == 704643090) {
			// Post-increment means a retry happens while the counter is 0, 1 or 2, so there are
			// three retries after the first failure.
			if (mRequestNum++ < REQUEST_NUM) {
				getCacheManager().register(704643090,
						ApiRequest.getPostRequest(mDao.getAllSubsIdsAsStringArray(), 0, PAGE_SIZE),
						SubstituteFragment.this);
			}
		}else {
            super.onCacheFailed(tag, requestInfo, e);
		}
	}
	
	/**
	 * Applies a per-subscription image to its tile and records it in mIdDrawableMap so that
	 * recreated tiles and onPageSelected can reuse it. If the subscription is on the current page,
	 * the tile animates from placeholder to image after a random delay under 500 ms. Otherwise the
	 * image is only set, and the tile stays in its placeholder state until onPageSelected reveals
	 * it.
	 */
	private void checkIfNeedAnim(Object parentId, Drawable drawable) {
		SubscriptionWrapper wrapper = mItems.get(mViewPager.getCurrentItem());
		
		boolean add = true;
		for (Subscription subscription : wrapper.mSubsList) {
			if (subscription.mId.equals(parentId)) {
				add = false;
				final View view = mIdViewMap.get(parentId);
				if (view != null) {
					((ImageView) view.findViewById(R.id.sub_item_img)).setImageDrawable(drawable);
					
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The delayed runnable may run after the fragment is detached, when
							// getActivity would no longer supply a context for loading animations.
							if (SubstituteFragment.this.isAdded()) {
								view.findViewById(R.id.sub_item_original).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.sub_item_exit));
								view.findViewById(R.id.sub_item).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.sub_item_enter));
								view.findViewById(R.id.sub_item_original).setVisibility(View.GONE);
								view.findViewById(R.id.sub_item).setVisibility(View.VISIBLE);
							}
						}
					}, mRandom.nextInt(500));

					mIdDrawableMap.put(parentId, drawable);
				}
			}
		}
		// 当view不在当前页时直接设置图片，不做动画
		if (add) {
			// 添加到drawable列表中
			final View view = mIdViewMap.get(parentId);
			// Tiles on other pages get the image without any animation; onPageSelected later shows
			// or animates them.
			if (view != null) {
				((ImageView) view.findViewById(R.id.sub_item_img)).setImageDrawable(drawable);
				mIdDrawableMap.put(parentId, drawable);
			}
		}
	}

	// 从raw资源读取默认分类并保存为订阅
	private void addDefaultSubs() {
		// Reads the raw default categories into a buffer sized by available(), closing the stream
		// in the finally block.
		InputStream is = getResources().openRawResource(R.raw.default_parent_categories);
		byte[] buffer = null;
		try {
			buffer = new byte[is.available()];
			is.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String json = new String(buffer);
		if (!TextUtils.isEmpty(json)) {
			Category category = ApiResult.getCategoryAndTag(json);
			if (category != null && category.mChildren != null && !category.mChildren.isEmpty()) {
				// Each tag of each child category becomes one Subscription, named from the child
				// category and tag, and all are saved in one DAO call.
				List<Subscription> subs = new ArrayList<Subscription>();
				for (Category subCategory : category.mChildren) {
					for (Tag tag : subCategory.mTagList) {
						subs.add(new Subscription(category.mId, subCategory.mId, tag.mId, subCategory.mName, tag.mName));
					}
				}
				mDao.addSubscriptions(subs);
			}
		}
	}

    /**
     * Builds pager pages from mItems; because getItemPosition returns POSITION_NONE, each
     * notifyDataSetChanged discards and rebuilds every page.
     */
    class SubscriptionPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;
        
        public SubscriptionPagerAdapter() {
        	mInflater = LayoutInflater.from(getActivity());
        }
        
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SubscriptionWrapper wrapper = mItems.get(position);
            View view = mInflater.inflate(wrapper.mLayoutResId, null);
            // Each tile shows its grand's placeholder background and icon plus the subscription
            // name until an image arrives.
            for (Subscription subs: wrapper.mSubsList) {
                View item = mInflater.inflate(R.layout.item_subscription_subview, null);
                ((ImageView) item.findViewById(R.id.sub_item_original_bg)).setImageResource(mSubGrand.SUBS_ITEM_BG_MAP.get(subs.mGrandId));
                ((ImageView) item.findViewById(R.id.sub_item_img_original)).setImageResource(mSubGrand.SUBS_ITEM_ICON_MAP.get(subs.mGrandId));
                ((TextView) item.findViewById(R.id.sub_item_text_original)).setText(subs.mName);
                ((TextView) item.findViewById(R.id.sub_item_text)).setText(subs.mName);
                // The Subscription tag is what mListener reads on click.
                item.setTag(subs);
                item.setOnClickListener(mListener);
                
                ((GridLayout) view.findViewById(R.id.subscription_item)).addView(item);
                // A known drawable is reused; otherwise a request for a single post is sent, but
                // only when the id has no tile yet, so recreating a page does not request again.
                if (mIdDrawableMap.containsKey(subs.mId)) {
                	((ImageView) item.findViewById(R.id.sub_item_img)).setImageDrawable(mIdDrawableMap.get(subs.mId));
                } else {
                	if (!mIdViewMap.containsKey(subs.mId)) {
                        RequestInfo info = ApiRequest.getPostRequest(new String[]{subs.mId}, 0, 1);
                        info.mObject = subs.mId;
                		getCacheManager().register(704643091, info, SubstituteFragment.this);     			
            		}
                }
                // The newest tile replaces any earlier one for this id, so later images go to the
                // view currently in the pager.
                mIdViewMap.put(subs.mId, item);
            }
            
            if (position == 0) {
            	final SubscriptionLayout subscriptionLayout = (SubscriptionLayout) view.findViewById(R.id.subscription_layout);
                // initWidget needs the laid-out height, so the runnable re-posts itself every 300
                // ms until the height is non-zero.
                subscriptionLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (subscriptionLayout.getHeight() == 0) {
							subscriptionLayout.postDelayed(this, 300);
						} else {
		                	subscriptionLayout.initWidget(subscriptionLayout.getHeight());
						}
					}
				}, 300);
                
                // When page 0 is rebuilt and subscriptions exist, the images collected by the
                // previous layout are carried over before that layout is replaced.
                if (!mSubLayoutMap.isEmpty() && mDao.hasSubscription()) {
                		subscriptionLayout.setDrawables(mSubLayoutMap.get(KEY_SUB_LAYOUT).getDrawables());
                		mSubLayoutMap.clear();
                }
                mSubLayoutMap.put(KEY_SUB_LAYOUT, subscriptionLayout);                        	
                // The first page holds 6 tiles, so an add tile is appended when fewer are present;
                // later pages use a limit of 8.
                if (wrapper.mSubsList.size() < 6) { // 不足6个时加入添加订阅入口
                	((GridLayout) view.findViewById(R.id.subscription_item)).addView(getAddTagView());
                }
                // The empty-string tag sends clicks on the layout to the listener's last branch.
                subscriptionLayout.setTag("");
                subscriptionLayout.setOnClickListener(mListener);
            } else {
                if (wrapper.mSubsList == null || wrapper.mSubsList.size() < 8) {
                	((GridLayout) view.findViewById(R.id.subscription_item)).addView(getAddTagView());
                }
            }            
            container.addView(view);
            return view;
        }
        
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        
        private View getAddTagView(){
            View addSubsView = mInflater.inflate(R.layout.item_subscription_subview, null);
            ((ImageView) addSubsView.findViewById(R.id.sub_item_original_bg)).setImageResource(R.color.post_image_bg);
            // The guide marker stays on add tiles until the add action has been used once, which
            // calls setAcceptedGuide.
            if (!GuideHelper.hasAcceptedGuide("guide_substitute", getActivity())) {
				(addSubsView.findViewById(R.id.subscription_subview_img_guide)).setVisibility(View.VISIBLE);
			}
			addSubsView.findViewById(R.id.sub_item_linear).setBackgroundResource(R.drawable.ic_subs_add);
			addSubsView.setTag("to_add_subs");
			addSubsView.setOnClickListener(mListener);
			return  addSubsView;
		}
    }
}
