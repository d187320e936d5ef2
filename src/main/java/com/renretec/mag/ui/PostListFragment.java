/*
 * Shows a paged list of posts in a ViewPager, with each page holding a group of posts, loaded
 * either from the server or, for the like type, from a local store. The type read from the
 * arguments picks the data source; setupData then registers a request with the cache manager. The
 * result arrives in onCacheSuccess or onCacheFailed, or in setupLikeLocalData's task for local
 * data, and fillData groups the posts into PostWrapper pages. mPostList is the same list object
 * the adapter renders. mPageIndex, mReachEnd and mLikeState carry the paging state between calls,
 * and resetData clears them for a reload.
 */
package com.renretec.mag.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renretec.mag.LehoApplication;
import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.api.ApiResult;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.db.LikeDao;
import com.renretec.mag.db.SubscriptionDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Category;
import com.renretec.mag.model.Post;
import com.renretec.mag.model.PostWrapper;
import com.renretec.mag.model.Subscription;
import com.renretec.mag.model.Tag;
import com.renretec.mag.service.SyncService;
import com.renretec.mag.ui.adapter.PostListAdapter;
import com.renretec.mag.ui.dialog.LoadingDialogFragment;
import com.renretec.mag.ui.util.GuideHelper;
import com.renretec.mag.ui.util.Helpers;
import com.renretec.mag.ui.view.PostViewPager;
import com.renretec.mag.ui.view.TagScrollView;
import com.renretec.mag.ui.view.TitleTipsView;
import com.renretec.mag.util.DetachableResultReceiver;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.RandomUtil;
import com.renretec.mag.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文章列表界面
 */
public class PostListFragment extends BaseFragment {
    /**
     * The three request ids below let onCacheSuccess and onCacheFailed tell apart the responses
     * delivered to this fragment; other ids fall through to the base class.
     */
    public static final String TAG = PostListFragment.class.getSimpleName();

    /**
     * 获取文章列表请求
     */
    private final int REQUEST_ID_GET_POST_LIST = 1;
    /**
     * 获取收藏文章列表请求
     */
    private final int REQUEST_ID_GET_LIKE_LIST = 2;
    /**
     * 获取分类和标签请求
     */
    private final int REQUEST_ID_GET_TAG = 3;

    /**
     * 类型
     */
    private int mType;
    /**
     * 标题
     */
    private String mTitle;
    /**
     * 分类ID
     */
    private String mCategoryId;
    /**
     * 标签ID
     */
    private String[] mTagIdArray;
    /**
     * 来源
     */
    private String mFrom;

    /**
     * 收藏数据访问
     */
    private LikeDao mLikeDao;
    /**
     * 是否刷新收藏
     */
    private boolean mRefreshLike;
    /**
     * 请求收藏状态
     */
    private int mLikeState;

    /**
     * 所有文章
     */
    private ArrayList<PostWrapper> mPostList;
    /**
     * 是否已到最后一个
     */
    private boolean mReachEnd;
    /**
     * 下次页索引
     */
    private int mPageIndex;

    /**
     * 标题
     */
    private TextView mTitleTextView;
    /**
     * 加载中标题
     */
    private ProgressBar mTitleLoadingView;
    /**
     * 标题右按钮
     */
    private ImageButton mTitleRightButton;
    /**
     * 标题提示
     */
    private TitleTipsView mTitleTipsView;

    /**
     * 错误试图
     */
    private View mErrorView;
    /**
     * 空态视图容器
     */
    private ViewStub mEmptyViewStub;
    /**
     * 空态视图
     */
    private View mEmptyView;

    /**
     * 标签布局
     */
    private TagScrollView mTagScrollView;
    /**
     * 内容布局
     */
    private PostViewPager mContentViewPager;
    /**
     * 内容适配器
     */
    private PostListAdapter mAdapter;

    /**
     * 是否显示引导
     */
    private boolean mShowGuide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before anything else because isLikeType, used a few lines below,
        // depends on mType.
        super.onCreate(savedInstanceState);
        reloadFromArguments(getArguments());
        mPostList = new ArrayList<PostWrapper>();
        // Publishes the page list and this fragment in the application's data map under these two
        // keys; onDestroy removes the same keys. The list is the same object later handed to the
        // adapter, so anything reading it sees every change fillData makes.
        getLehoApplication().putData("post_list", mPostList);

        getLehoApplication().putData(PostListFragment.class.getSimpleName(),
                PostListFragment.this);

        if (isLikeType()) {
            // mLikeDao is only created for the like type, so every use of it sits on a like-type
            // path.
            mLikeDao = new LikeDao(getActivity());
        }

        mShowGuide = GuideHelper.showGuide("guide_post_list", getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only after onActivityCreated has built the adapter. For the like type, once local
        // likes have been loaded (mRefreshLike is true), the list is rebuilt to reflect likes
        // changed elsewhere; otherwise the pages are just rebound.
        if (mAdapter != null) {
            if (isLikeType() && mRefreshLike) {
                refreshLike();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            if (mShowGuide) {
                dismissWaitDialog();
            }
        }
    }

    @Override
    public void onPause() {
        collapseTagView(mContentViewPager.getCurrentItem());
        super.onPause();
    }

    /**
     * Copies the extras into fields; the type falls back to the default type value when absent,
     * and the category, tag array, title and source stay null if not supplied.
     */
    public void reloadFromArguments(Bundle arguments) {
        Intent intent = BaseFragmentActivity
                .fragmentArgumentsToIntent(getArguments());
        mType = intent.getIntExtra("com.renretec.mag.extra.type",
                436207617);
        mCategoryId = intent.getStringExtra("com.renretec.mag.extra.category_id");
        mTagIdArray = intent.getStringArrayExtra("com.renretec.mag.extra.tag_id_array");
        mTitle = intent.getStringExtra("com.renretec.mag.extra.title");
        mFrom = intent.getStringExtra("com.renretec.mag.extra.from");
    }

    @Override
    public void onDestroy() {
        getLehoApplication().removeData("post_list");
        getLehoApplication().removeData(PostListFragment.class.getSimpleName());

        dismissWaitDialog();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns paging to the first page and clears the loaded posts in place, so the adapter keeps
     * the same list; the adapter's finished flag is cleared so it stops treating the list as
     * complete.
     */
    private void resetData() {
        mPageIndex = 0;
        mReachEnd = false;
        mRefreshLike = false;
        mLikeState = 0;

        if (mPostList != null) {
            mPostList.clear();
        }

        if (mAdapter != null) {
            mAdapter.setFinished(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_post_list, null);

        // setupTitleViews must run before setTouchView below because it is what assigns
        // mTagScrollView; for types without the tag banner the field stays null.
        setupTitleViews(root);

        mEmptyViewStub = (ViewStub) root.findViewById(R.id.empty_view_stub);

        mErrorView = root.findViewById(R.id.fullscreen_error_root);
        View retryButton = root.findViewById(R.id.retry_button);
        // Retry hides the full-screen error and asks again for the same page, since a failed
        // request never advanced mPageIndex.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWaitDialog();
                changeErrorViewState(true);
                setupData();
            }
        });

        mContentViewPager = (PostViewPager) root
                .findViewById(R.id.content_viewpager);
        mContentViewPager.setTouchView(mTagScrollView);
        mContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Landing on the last page triggers the next page request. setupData does nothing
                // once mReachEnd is set, so in that case only the last-page toast appears.
                if (mAdapter != null && position == mAdapter.getCount() - 1) {
                    setupData();
                    if (mAdapter.isFinished()) {
                        GlobalUtil
                                .shortToast(getActivity(), R.string.toast_last_page);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Starting a drag folds the tag banner back so it does not stay open over the page
                // being swiped.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    collapseTagView(mContentViewPager.getCurrentItem());
                }
            }
        });
        mContentViewPager.setOnLoadMoreListener(new PostViewPager.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                setupData();
            }
        });
        mContentViewPager
                .setOnGestureDirectionListener(new PostViewPager.OnGestureDirectionListener() {

                    @Override
                    public void onUp() {
                        // Up and down gestures fold and unfold the tag banner, but only for the
                        // types that show it.
                        if (isShowTagBanner()) {
                            collapseTagView(mContentViewPager
                                    .getCurrentItem());
                        }
                    }

                    @Override
                    public void onRight() {
                        // A rightward gesture on page 0 means there is no earlier page, so the
                        // user is told so.
                        if (mContentViewPager.getCurrentItem() == 0) {
                            GlobalUtil.shortToast(getActivity(),
                                    R.string.toast_first_page);
                        }
                    }

                    @Override
                    public void onDown() {
                        if (isShowTagBanner()) {
                            expandTagView();
                        }
                    }
                });

        return root;
    }

    /**
     * 初始化标题栏
     */
    private void setupTitleViews(View root) {
        root.findViewById(R.id.button_title_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        activity.onBackPressed();
                    }
                });

        mTitleLoadingView = (ProgressBar) root.findViewById(R.id.title_progress);
        mTitleTextView = (TextView) root.findViewById(R.id.title);
        mTitleTextView.setText(mTitle);
        mTitleRightButton = (ImageButton) root
                .findViewById(R.id.button_title_right);
        // The arrow, the title click toggle and the tag view are only set up for the two type
        // values isShowTagBanner accepts.
        if (isShowTagBanner()) {
            changeTitleArrowDirection(false);
            mTitleTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mTagScrollView.isExpand()) {
                        collapseTagView(mContentViewPager.getCurrentItem());
                    } else {
                        expandTagView();
                    }
                }
            });

            mTagScrollView = (TagScrollView) root
                    .findViewById(R.id.post_tag_root);
            mTagScrollView.setOnTagClickListener(new TagScrollView.OnTagClickListener() {

                @Override
                public void onClick(Tag tag) {
                    if (tag != null) {
                        int type;
                        // Picks the type for the new list: the type tested by isSubstituteType is
                        // passed on unchanged, and every other type becomes the plain tag-list
                        // type value.
                        if (isSubstituteType()) {
                            type = 436207621;
                        } else {
                            type = 436207620;
                        }

                        Helpers.startPostListActivityForPostTag(
                                (BaseFragmentActivity) getActivity(), tag.mName,
                                0, type, mCategoryId, tag.mId);
                    }
                }
            });

            mTagScrollView.setCategoryId(mCategoryId);
            // When opened from a post's tag, the first id in mTagIdArray is marked as checked. If
            // no subscription exists for it, the title's right button becomes an add button.
            if (StringUtil.equals(mFrom, "click_post_tag")) {
                mTagScrollView.setCheckedTag(mTagIdArray[0]);

                // 没有订阅此标签
                if (!(new SubscriptionDao(getActivity())
                        .hasSubscriptionByTagId(mTagIdArray[0]))) {
                    mTitleTipsView = (TitleTipsView) root
                            .findViewById(R.id.title_tips);
                    mTitleTipsView.setBackgroundColor(getResources().getColor(
                            R.color.title_line_color));

                    mTitleRightButton
                            .setImageResource(R.drawable.btn_title_add_selector);
                    mTitleRightButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            addSubscription();
                        }
                    });
                    changeViewState(View.VISIBLE, mTitleRightButton);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built here, once the views exist, over the shared mPostList.
        mAdapter = new PostListAdapter(this, mContentViewPager, mPostList);
        mContentViewPager.setAdapter(mAdapter);

        // Like lists decide in setupLikeData whether to load anything and whether to show the wait
        // dialog. The other types always show the dialog and request the first page, plus the
        // category and tag data when the banner is shown.
        if (isLikeType()) {
            setupLikeData();
        } else {
            showWaitDialog();
            setupData();

            if (isShowTagBanner()) {
                setupTagData();
            }
        }

    }

    @Override
    public void setupData() {
        // Every load path runs through here, so once mReachEnd is set no further page is
        // requested.
        if (!mReachEnd) {
            if (isLikeType()) {
                // Like state 2 reads the next page from the local database, and state 3 requests
                // it from the server with the account's user id. Any other state loads nothing.
                if (mLikeState == 2) {
                    setupLikeLocalData();
                } else if (mLikeState == 3) {
                    getCacheManager().register(REQUEST_ID_GET_LIKE_LIST, ApiRequest.getLikeRequest(
                            getAccount().getUserId(), mPageIndex, PAGE_SIZE), this);
                }
            } else {
                RequestInfo requestInfo = null;

                // Each type value maps to a request. The default type asks for category "0" and
                // tag "0", the next uses mCategoryId with tag "0", and the two tag types pass the
                // whole mTagIdArray. An unknown type builds no request, so nothing is registered
                // and the title spinner is not shown.
                if (mType == 436207617) {
                    requestInfo = ApiRequest.getPostRequest("0", "0",
                            mPageIndex, PAGE_SIZE);
                } else if (mType == 436207618) {
                    requestInfo = ApiRequest.getPostRequest(mCategoryId, "0",
                            mPageIndex, PAGE_SIZE);
                } else if (mType == 436207620
                        || mType == 436207621) {
                    requestInfo = ApiRequest.getPostRequest(mTagIdArray,
                            mPageIndex, PAGE_SIZE);
                }

                if (requestInfo != null) {
                    getCacheManager().register(REQUEST_ID_GET_POST_LIST,
                            requestInfo, this);

                    // Shows the title spinner; onCacheSuccess and onCacheFailed hide it again.
                    changeLoadingViewState(false);
                }
            }
        }
    }

    /**
     * 设置收藏文章列表
     */
    private void setupLikeData() {
        // The like state is computed fresh from the account and the local store and kept in
        // mLikeState, which setupData and refreshLike read later. State 1 marks the list as
        // finished at once and shows the empty view without loading anything.
        mLikeState = Helpers.getPostLikeState(getAccount(), mLikeDao);
        if (mLikeState == 2
                || mLikeState == 3) {
            showWaitDialog();
            setupData();
        } else if (mLikeState == 1) {
            mReachEnd = true;
            mRefreshLike = false;
            dismissWaitDialog();
            changeEmptyViewState(false);
        }
    }

    /**
     * 设置标签数据
     */
    private void setupTagData() {
        // The category's tags go to the tag banner when the response arrives in onCacheSuccess.
        RequestInfo requestInfo = ApiRequest
                .getCategoryAndTagByCategoryRequest(mCategoryId);
        getCacheManager().register(REQUEST_ID_GET_TAG, requestInfo, this);
    }

    /**
     * 设置收藏文章列表本地数据
     */
    private void setupLikeLocalData() {
        AsyncTask<Void, Void, ArrayList<Post>> task = new AsyncTask<Void, Void, ArrayList<Post>>() {

            @Override
            protected ArrayList<Post> doInBackground(Void... params) {
                // mPageIndex is read on the background thread; it is only advanced in
                // onPostExecute, after the read has finished.
                ArrayList<Post> postList = mLikeDao.getLikesByPage(mPageIndex,
                        PAGE_SIZE);
                return postList;
            }

            @Override
            protected void onPostExecute(ArrayList<Post> result) {
                if (mPostList.size() == 0) {
                    // 直接从本地装载时应该消除进度对话框
                    dismissWaitDialog();
                }
                // Setting mRefreshLike makes onResume rebuild the list later. A page shorter than
                // PAGE_SIZE means the store holds no more rows, so the list is finished; a full
                // page advances mPageIndex. An empty or null result also finishes the list.
                if (result != null && result.size() > 0) {
                    mRefreshLike = true;
                    fillData(result);
                    if (result.size() < PAGE_SIZE) {
                        onEnd();
                    } else {
                        mPageIndex += 1;
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    onEnd();
                }
            }
        };
        task.execute();
    }

    /**
     * 刷新收藏列表
     */
    public void refreshLike() {
        // The new like state is compared with the stored one. State 1 clears everything and shows
        // the empty view. The same state as before only drops posts that are no longer liked. Any
        // other change to state 2 or 3 reloads from the first page.
        int state = Helpers.getPostLikeState(getAccount(), mLikeDao);

        if (state == 1) {
            resetData();
            changeEmptyViewState(false);
            changeViewState(View.GONE, mTitleRightButton);
        } else if (state == mLikeState) {
            showWaitDialog();
            // doInBackground does no work, so all the list changes below run in onPostExecute on
            // the UI thread.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // 从前往后查找，直到有一个不喜欢的
                    int deleteIndex = -1;
                    // Only the first wrapper that contains unliked posts is cleaned in place; the
                    // scan stops at it. Unliked posts in later wrappers are dropped by the
                    // liked-only filter below.
                    int size = mPostList.size();
                    for (int i = 0; i < size; i++) {
                        PostWrapper pw = mPostList.get(i);
                        Iterator<Post> iter = pw.mPostList.iterator();
                        while (iter.hasNext()) {
                            Post p = iter.next();
                            if (!p.mIsLike) {
                                iter.remove(); // 删除不喜欢
                                deleteIndex = i;
                            }
                        }
                        if (deleteIndex != -1) {
                            break;
                        }
                    }

                    // 删除并重新喜欢之后列表
                    if (deleteIndex != -1
                            && deleteIndex < mPostList.size() - 1) {
                        ArrayList<Post> likeList = new ArrayList<Post>();
                        size = mPostList.size();
                        for (int i = deleteIndex + 1; i < size; i++) {
                            PostWrapper pw = mPostList.get(i);
                            for (Post p : pw.mPostList) {
                                if (p.mIsLike) {
                                    likeList.add(p);
                                }
                            }
                        }
                        while (deleteIndex < mPostList.size() - 1) {
                            mPostList.remove(mPostList.size() - 1);
                        }
                        fillData(likeList);
                    }

                    mAdapter.notifyDataSetChanged();
                    dismissWaitDialog();
                }
            };
            task.execute();
        } else {
            if (state == 2
                    || state == 3) {
                resetData();
                setupLikeData();
                // The title's right button is shown only for state 2 and hidden for state 3.
                if (state == 2) {
                    changeViewState(View.VISIBLE, mTitleRightButton);
                } else {
                    changeViewState(View.GONE, mTitleRightButton);
                }
            }
        }
    }

    /**
     * 显示等待对话框
     */
    private void showWaitDialog() {
        LoadingDialogFragment.show(getActivity(), getFragmentManager(),
                getString(R.string.dialog_loading_message), true, null);
    }

    /**
     * 结束等待对话框
     */
    private void dismissWaitDialog() {
        LoadingDialogFragment.dismiss(getFragmentManager());
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo,
            Object response) {
        // Posts and liked posts share this path and differ only in how the response string is
        // parsed.
        if (requestId == REQUEST_ID_GET_POST_LIST || requestId == REQUEST_ID_GET_LIKE_LIST) {
            changeLoadingViewState(true);

            List<Post> postList;
            if (requestId == REQUEST_ID_GET_POST_LIST) {
                postList = ApiResult.getPostList((String) response);
            } else {
                postList = ApiResult.getPostLikeList((String) response);
            }

            dismissWaitDialog();

            if (postList != null && postList.size() > 0) {
                fillData(postList);
                // The page index only moves forward after a non-empty page. If the adapter still
                // reports no pages, for example because every post was already shown, the next
                // page is requested straight away.
                mPageIndex += 1;
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() == 0) {
                    setupData();
                }
            } else {
                // An empty or unparseable page finishes the list; a like list that ended with
                // nothing loaded shows the empty view instead of blank pages.
                onEnd();
                if (isLikeType() && mPostList.size() == 0) {
                    changeEmptyViewState(false);
                }
            }
            LehoApplication lehoApplication = getLehoApplication();
            // The application object is null-checked here and reported to in both outcomes, with
            // true on this success path.
            if (lehoApplication != null) {
                lehoApplication.notifyPostLoadComplete(true);
            }
        } else if (requestId == REQUEST_ID_GET_TAG) {
            Category category = ApiResult
                    .getCategoryAndTag((String) response);
            if (category != null) {
                mTagScrollView.setData(category);
            }
        } else {
            super.onCacheSuccess(requestId, requestInfo, response);
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo,
            CacheException error) {
        // The base class gets first chance at the error; only errors it leaves unhandled get the
        // list-specific handling below.
        boolean hasHandled = handleRequestException(requestId, requestInfo,
                error);

        if (!hasHandled) {
            if (requestId == REQUEST_ID_GET_POST_LIST || requestId == REQUEST_ID_GET_LIKE_LIST) {
                if (requestId == REQUEST_ID_GET_POST_LIST) {
                    LehoApplication lehoApplication = getLehoApplication();
                    if (lehoApplication != null) {
                        lehoApplication.notifyPostLoadComplete(false);
                    }
                }

                dismissWaitDialog();

                // With nothing loaded yet, the full-screen error with its retry button replaces
                // the pager. Otherwise the loaded pages stay visible and only a network toast is
                // shown.
                if (mPostList.size() == 0) {
                    changeErrorViewState(false);
                } else {
                    changeLoadingViewState(true);
                    GlobalUtil.shortToast(getActivity(), R.string.toast_not_network);
                }
            } else {
                super.onCacheFailed(requestId, requestInfo, error);
            }
        }
    }

    /**
     * 处理已加载到最后一个的情况
     */
    private void onEnd() {
        // Besides stopping further requests through setupData, this marks the adapter finished and
        // rebinds it.
        mReachEnd = true;
        mAdapter.setFinished(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 将解析出来的文章加入到当前页的布局数据中
     */
    private void fillData(List<Post> list) {
        PostWrapper pw;

        // 先删掉已经存在列表的数据
        if (mPostList.size() > 0) {
            // Walks the existing wrappers from last to first, removing from the incoming list,
            // which the caller owns, any post already shown, as judged by Post equality. It stops
            // early once nothing is left to check.
            for (int i = mPostList.size() - 1; i >= 0; i--) {
                pw = mPostList.get(i);
                for (Post post : pw.mPostList) {
                    list.remove(post);
                }
                if (list.isEmpty()) {
                    break;
                }
            }
        }
        pw = null;

        // The last wrapper is reused only while it has room; a full one makes fillData start a new
        // wrapper.
        if (mPostList.size() > 0) {
            pw = mPostList.get(mPostList.size() - 1);
            if (pw.mPostList.size() == pw.mLayoutItemCount) {
                pw = null;
            }
        }
        if (pw == null) {
            pw = newPostWrapper();
            mPostList.add(pw);
        }
        // Posts fill the current wrapper up to mLayoutItemCount. The next post then sorts the full
        // wrapper and opens a new one. Example: with 2 of 4 slots used and 5 new posts, 2 complete
        // that wrapper and 3 go into a new one.
        for (Post p : list) {
            if (pw.mPostList.size() < pw.mLayoutItemCount) {
                pw.mPostList.add(p);
            } else {
                pw.sort();
                pw = newPostWrapper();
                pw.mPostList.add(p);
                mPostList.add(pw);
            }
        }

        // A final wrapper left short of its count is switched to the last-page layout and its item
        // count, then sorted. A final wrapper that is exactly full is left as it is.
        if (pw.mPostList.size() != pw.mLayoutItemCount) {
            pw.mLayoutItemCount = POST_LAYOUT_LAST_ITEM_COUNT;
            pw.mLayoutResId = POST_LAYOUT_LAST_RES_ID;
            pw.sort();
        }
    }

    /**
     * 新创建一组
     */
    private PostWrapper newPostWrapper() {
        PostWrapper pw = new PostWrapper();
        // Picks a random column of POST_LAYOUT_ARRAY: row 0 gives the item count and row 1 the
        // layout resource for the same column. For example, with 3 columns and a random value of
        // 10, column 1 is chosen.
        int layoutPos = RandomUtil.randomPositiveInt()
                % POST_LAYOUT_ARRAY[0].length;
        pw.mLayoutItemCount = POST_LAYOUT_ARRAY[0][layoutPos];
        pw.mLayoutResId = POST_LAYOUT_ARRAY[1][layoutPos];

        pw.mPostList = new ArrayList<Post>();

        return pw;
    }

    /**
     * A null check is needed because the spinner is only looked up in onCreateView.
     */
    private void changeLoadingViewState(boolean hideLoading) {
        if (mTitleLoadingView != null) {
            if (hideLoading) {
                changeViewState(View.GONE, mTitleLoadingView);
            } else {
                changeViewState(View.VISIBLE, mTitleLoadingView);
            }
        }
    }

    private void changeEmptyViewState(boolean hideEmpty) {
        // The stub is inflated at most once and only for the like type; other types never create
        // an empty view.
        if (mEmptyView == null) {
            if (mType == 436207619) {
                mEmptyViewStub.setLayoutResource(R.layout.include_empty_post_like_list);
                mEmptyView = mEmptyViewStub.inflate();
            }
        }

        if (hideEmpty) {
            changeViewState(View.GONE, mEmptyView);
            changeViewState(View.VISIBLE, getContentViews());
        } else {
            changeViewState(View.VISIBLE, mEmptyView);
            changeViewState(View.GONE, getContentViews());
        }
    }

    @Override
    public View[] getContentViews() {
        return new View[] { mContentViewPager };
    }

    protected void changeErrorViewState(boolean hideError) {
        // Both branches hide the title spinner, so an error or a retry never leaves it running.
        if (hideError) {
            changeViewState(View.GONE, mErrorView);
            changeViewState(View.GONE, mTitleLoadingView);
            changeViewState(View.VISIBLE, getContentViews());
        } else {
            changeViewState(View.VISIBLE, mErrorView);
            changeViewState(View.GONE, mTitleLoadingView);
            changeViewState(View.GONE, getContentViews());
        }
    }

    /**
     * 改变标题后面的箭头方向
     */
    public void changeTitleArrowDirection(boolean isExpand) {
        // An up arrow means the banner is open and a down arrow means it is closed; expandTagView
        // and collapseTagView keep it in step.
        if (isExpand) {
            mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.btn_title_up, 0);
        } else {
            mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.btn_title_down, 0);
        }
    }

    /**
     * 顶部布局展开
     */
    public void expandTagView() {
        // Does nothing when there is no banner or it is already open, so repeated gestures do not
        // restart the animation.
        if (mTagScrollView != null && !mTagScrollView.isExpand()) {
            mTagScrollView.expand();

            if (mAdapter != null) {
                mAdapter.contentViewStartToDown();
            }
            changeTitleArrowDirection(true);
        }
    }

    /**
     * 顶部布局收缩
     */
    public void collapseTagView(int position) {
        if (mTagScrollView != null && mTagScrollView.isExpand()) {
            mTagScrollView.collapse();

            if (mAdapter != null) {
                // The current page position is passed so the adapter can move that page's content
                // back up.
                mAdapter.contentViewStartToUp(position);
            }
            changeTitleArrowDirection(false);
        }
    }

    public PostListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Returns 0 before onActivityCreated has built the adapter.
     */
    public int getPageCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private boolean isLikeType() {
        return mType == 436207619;
    }

    private boolean isSubstituteType() {
        return mType == 436207621;
    }
    
    private boolean isShowTagBanner() {
        return mType == 436207618
                || mType == 436207620;
    }

    /**
     * 添加当前订阅
     */
    private void addSubscription() {
        boolean success = false;
        List<Category> categoryList = mTagScrollView.getData();
        if (categoryList != null && categoryList.size() > 0) {
            Category topCategory = categoryList.get(0);

            // Searches only the first top-level category's child categories for the tag whose id
            // is the first entry of mTagIdArray. The labelled break leaves both loops after the
            // first successful save.
            categoryLoop: for (Category secondCategory : topCategory.mChildren) {
                for (Tag tag : secondCategory.mTagList) {
                    if (StringUtil.equals(tag.mId, mTagIdArray[0])) {
                        Subscription subscription = new Subscription(
                                topCategory.mId, secondCategory.mId, tag.mId,
                                secondCategory.mName, tag.mName);

                        success = new SubscriptionDao(getActivity())
                                .addSubscription(subscription);

                        if (success) {
                            // On success the add button is hidden, the title tip is shown if it
                            // was set up, and the substitute guide is marked as accepted.
                            changeViewState(View.GONE, mTitleRightButton);

                            if (mTitleTipsView != null) {
                                mTitleTipsView.show();
                            }

                            if (!GuideHelper.hasAcceptedGuide("guide_substitute", getActivity())) {
                                GuideHelper.setAcceptedGuide("guide_substitute", getActivity());
                            }

                            break categoryLoop;
                        }
                    }
                }
            }
        }

        // Reached when the tag data is absent, the tag is not found, or the store refused the
        // subscription.
        if (!success) {
            GlobalUtil.shortToast(getActivity(), R.string.toast_add_subscription_failure);
        }
    }

    @Override
    public void onLoginSuccess() {
        // After login, likes are synced by SyncService; progress comes back through the receiver
        // below on a Handler, which binds it to the thread running this method.
        LoadingDialogFragment.show(getActivity(), getFragmentManager(),
                getString(R.string.dialog_syncing_message));

        DetachableResultReceiver receiver = new DetachableResultReceiver(
                new Handler());
        receiver.setReceiver(new DetachableResultReceiver.Receiver() {
            // Holds for this one sync: an error report earlier in the run suppresses the success
            // path when the finished status arrives.
            private boolean mIsError;

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                Activity activity = getActivity();
                // Results arriving after the fragment has left its activity are ignored.
                if (activity != null) {
                    switch (resultCode) {
                    case SyncService.STATUS_ERROR:
                        mIsError = true;
                        GlobalUtil.shortToast(getActivity(), R.string.toast_sync_failure);
                        break;
                    case SyncService.STATUS_FINISHED:
                        LoadingDialogFragment
                                .dismiss(getFragmentManager());
                        if (!mIsError) {
                            GlobalUtil.shortToastYes(getActivity(),
                                    R.string.toast_sync_success);
                            // After a clean sync the paging state is cleared and refreshLike
                            // recomputes the like state, which reloads or empties the list.
                            resetData();
                            refreshLike();
                        }
                        break;
                    }
                }
            }
        });

        Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(),
                SyncService.class);
        intent.putExtra("com.renretec.mag.extra.STATUS_RECEIVER", receiver);
        getActivity().startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PostListActivity.REQUEST_CODE_POST_CONTENT) {
            // The page index stored in the application's data map is taken and removed in one
            // call, so it is applied at most once; a missing value leaves the current page
            // unchanged.
            Integer pageIndex = (Integer) getLehoApplication().removeData(
                    "com.renretec.mag.extra.page_index");
            if (pageIndex != null) {
                mContentViewPager.setCurrentItem(pageIndex, false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
