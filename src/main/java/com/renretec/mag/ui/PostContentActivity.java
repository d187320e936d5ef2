/*
 * Shows one post, chosen by page and item index from a paged post list kept in the application's
 * shared data, as a scrolling list of images, extra details, author, parsed text and comments,
 * with a comment box and like and share buttons. onCreate reads the indices and looks the post up,
 * finishing at once if it is out of range; then setupViews wires the buttons, comment box and
 * list, and setupData parses the text, resolves the like state and requests the first comment
 * page. Comment responses arrive in onCacheSuccess or onCacheFailed, which build the row list on
 * first load or splice further comments in before the trailing CommentMore row. Swiping opens a
 * new instance of this activity at the neighbouring indices and closes this one through
 * onBackPressed, which evicts cached images and writes the page index back to the shared data.
 */
package com.renretec.mag.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;

import com.renretec.mag.LehoApplication;
import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.api.ApiResult;
import com.renretec.mag.api.SendCommentResult;
import com.renretec.mag.api.parser.PostElementParser;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.db.LikeDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Comment;
import com.renretec.mag.model.Post;
import com.renretec.mag.model.PostElement;
import com.renretec.mag.model.PostWrapper;
import com.renretec.mag.ui.adapter.PostContentAdapter;
import com.renretec.mag.ui.dialog.LoadingDialog;
import com.renretec.mag.ui.util.GuideHelper;
import com.renretec.mag.ui.view.PostListView;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.ImageCache;
import com.renretec.mag.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子内容
 */
public final class PostContentActivity extends BaseActivity {

	/**
	 * 图片详情请求码
	 */
	public static final int REQUEST_CODE_IMAGE = 1;
	
	/**
	 * Request ids given to the cache manager; onCacheSuccess and onCacheFailed branch on them to
	 * tell comment paging from comment sending.
	 */
	private final int REQUEST_ID_GET_COMMENT_LIST = 1;
	
	private final int REQUEST_ID_SEND_COMMENT = 2;

	private Post mPost;

	private PostListView mListView;
	
	private PostContentAdapter mAdapter;

	private Button mLikeButton;
	
	/**
	 * Id of the last comment received, sent as the paging cursor so each request continues after
	 * it; stays null until a non-empty page arrives.
	 */
	private String mLastCommentId;
	
	/**
	 * Shared page list from the application data; each entry's mPostList holds the posts of one
	 * page, addressed by mPageIndex and mItemIndex.
	 */
	private ArrayList<PostWrapper> mPostList;
	
	private PostListFragment mPostListFragment;
	
	/**
	 * Set from the intent by reloadFromIntent, -1 when the extra is absent, which getPost treats
	 * as out of range.
	 */
	private int mPageIndex;
	
	private int mItemIndex;
	
	private View mCommentInputRoot, mCommentHintView;
	
	private EditText mCommentEditText;
	
	private Button mCommentSendBtn;
	
	/**
	 * Unsent comment text, restored from the saved state in onCreate and applied to the edit box
	 * in setupCommentInputView.
	 */
	private String mCommentInput;
	
	//评论输入框开始显示的列表位置
	private int mCommentInputShowPosition;
	
	/**
	 * Fade-in and fade-out animations played when the comment bar is shown or hidden while
	 * scrolling.
	 */
	private Animation mCommentInputInAnim, mCommentInputOutAnim;
	
	/**
	 * 文本类型 {@link #mContent}
	 */
	public static final class Content {

		/**
		 * 内容
		 */
		public String mText;
	}
	
	/**
	 * 其他信息类型，如商家地址
	 */
	public static final class Extra {

		/**
		 * 商家地址
		 */
		public String mPlace;
		
		/**
		 * 价格
		 */
		public String mPrice;
		
		/**
		 * 外部连接
		 */
		public String mUrl;
	}
	
	/**
	 * Marker row kept as the last item of mList while more comments may follow; its listener asks
	 * for the next comment page.
	 */
	public static final class CommentMore {

		public OnClickListener mOnClickListener;
	}
	
	//列表数据
	private ArrayList<Object> mList;
	
	/**
	 * Parsed post text; stays null when the post has no text, so no Content row is added and the
	 * comment box shows from the top.
	 */
	private Content mContent;
	
	private LikeDao mLikeDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_post_content);
		
		super.onCreate(savedInstanceState);
		
		GuideHelper.showGuide("guide_post_content", this);
		
		// The indices must be read before getPost runs a few lines below, because it depends on
		// them.
		reloadFromIntent();
		
		// Drops any next-page listener left registered on the application, so it cannot call back
		// into a closed instance.
		getLehoApplication().setOnPostLoadCompleteListener(null);
		
		mPostList = (ArrayList<PostWrapper>) getLehoApplication().getData("post_list");
		mPostListFragment = (PostListFragment) getLehoApplication().getData(PostListFragment.class.getSimpleName());
		mPost = getPost();
		
		// A missing list or out-of-range index finishes the page; the return keeps setupViews from
		// reading a null post.
		if (mPost == null) {
			finish();
			return;
		}
		
		if (savedInstanceState != null) {
			// Restored before setupViews so setupCommentInputView can put the draft back into the
			// edit box.
			mCommentInput = savedInstanceState.getString("comment_input");
		}
		
		mCommentInputInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		mCommentInputOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		mLikeDao = new LikeDao(this);
		
		// Wait dialog tagged "post_comment"; it stays up until setupListData dismisses it after
		// the first comment request succeeds or fails.
		GlobalUtil.safeShowDialog(this, DIALOG_WAIT, "post_comment");
	
		setupViews();
		setupData();
	}
	
	
	
	public void reloadFromIntent() {
		Intent intent = getIntent();
		mPageIndex = intent.getIntExtra("com.renretec.mag.extra.page_index", -1);
		mItemIndex = intent.getIntExtra("com.renretec.mag.extra.item_index", -1);
	}
	
	//刷新列表
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Only a non-empty draft is saved, so onCreate restores nothing for an empty box.
		mCommentInput = mCommentEditText.getText().toString();
		if (!TextUtils.isEmpty(mCommentInput)) {
			outState.putString("comment_input", mCommentInput);
		}
		
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == DIALOG_WAIT) {
			
			// The dialog tag chooses the close button action: "post_comment" leaves the page,
			// "send_comment" cancels the pending send request, and "next_page" gets a close button
			// with no listener.
			String name = args.getString("com.renretec.mag.extra.dialog_tag");
			
			if (name != null) {
				LoadingDialog promptDialog = (LoadingDialog)dialog;
				
				if (name.equals("post_comment")) {
					promptDialog.setCloseButton(true, new LoadingDialog.OnClickListener() {

						@Override
						public void onClick(DialogFragment dialog, int which) {
							//关闭页面
							onBackPressed();
						}
					});
				}
				
				else if (name.equals("send_comment")) {
					
					promptDialog.setCloseButton(true, new LoadingDialog.OnClickListener() {

						@Override
						public void onClick(DialogFragment dialog, int which) {
							getCacheManager().unregister(REQUEST_ID_SEND_COMMENT, PostContentActivity.this, true);
						}
					});
				}
				
				//next page
				else if (name.equals("next_page")) {
					promptDialog.setCloseButton(true, null);
				}
			}
		}
		
		else {
			super.onPrepareDialog(id, dialog, args);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 40961) {
			//empty
		}
		
		else if (requestCode == REQUEST_CODE_IMAGE) {
			//来自图片详情
			if (resultCode == RESULT_OK) {
				if (data != null) {
					//喜欢状态
					boolean isLike = data.getBooleanExtra("is_like", mPost.mIsLike);
					if (mPost.mIsLike != isLike) {
						mPost.mIsLike = isLike;
						changeLikeButton();
					}
				}
			}
		}
		
		// The base class sees every result, including the two codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		findViewById(R.id.button_forward).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onForwardButtonClick();
			}
		});
		
		mLikeButton = (Button) findViewById(R.id.button_like);
		mLikeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onLikeButtonClick(v);
			}
		});
		mLikeButton.setText(String.valueOf(mPost.mLikeCount));
		
		setupCommentInputView();
		setupListView();
	}

	private void setupCommentInputView() {
		mCommentInputRoot = findViewById(R.id.comment_input_root);
		// The comment bar starts hidden; the scroll listener reveals it once the text row is
		// reached.
		mCommentInputRoot.setVisibility(View.GONE);
		
		OnClickListener onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A logged-out user is sent to login and nothing is posted; the draft stays in the
				// box.
				if (!getAccount().isLogin()) {
					startLoginActivity(true);
				}
				
				else {
					GlobalUtil.safeShowDialog(PostContentActivity.this, DIALOG_WAIT, "send_comment");
					
					// Surrounding whitespace is stripped before sending; onCacheSuccess reads and
					// strips the same box again to build the local comment, so the box must keep
					// the text until then.
					String content = StringUtil.strip(mCommentEditText.getText().toString());
					RequestInfo requestInfo = ApiRequest.getCommentRequest(PostContentActivity.this, mPost.mId, content);
					getCacheManager().register(REQUEST_ID_SEND_COMMENT, requestInfo, PostContentActivity.this);
				}
			}
		};
		
		mCommentSendBtn = (Button) findViewById(R.id.button_comment_send);
		mCommentSendBtn.setOnClickListener(onClickListener);
		
		mCommentHintView = findViewById(R.id.comment_hint);
		
		mCommentEditText = (EditText) findViewById(R.id.comment_edit);
		if (!TextUtils.isEmpty(mCommentInput)) {
			mCommentEditText.setText(mCommentInput);
		}
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The send button is visible only while the box has text, so an empty comment
				// cannot be sent from it.
				if (s != null && s.length() > 0) {
					mCommentHintView.setVisibility(View.GONE);
					mCommentSendBtn.setVisibility(View.VISIBLE);
				}
				
				else {
					mCommentHintView.setVisibility(View.VISIBLE);
					mCommentSendBtn.setVisibility(View.GONE);
				}
			}
		};
		mCommentEditText.addTextChangedListener(textWatcher);
	}

	private void setupListView() {
		
		mListView = (PostListView) findViewById(android.R.id.list);
		
		//header
		View headerView = new View(this);
		// Blank header and footer reserve room for the title bar and the comment bar so neither
		// covers list rows.
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.header_common_height)));
		mListView.addHeaderView(headerView, null, false);
		
		//footer
		View footerView = new View(this);
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.post_content_comment_height)));
		mListView.addFooterView(footerView, null, false);
		
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on touch down; returning false lets the list still scroll and
				// handle clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					GlobalUtil.hideKeyboard(PostContentActivity.this);
				}
				
				return false;
			}
		});
		
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				boolean showCommentInput = false;
				// mCommentInputShowPosition is a row index in mList, compared with a list view
				// position that also counts the header view, so the bar appears once the row just
				// before the text is on screen.
				if (mListView.getLastVisiblePosition() >= mCommentInputShowPosition) {
					showCommentInput = true;
				}
				
				toggleCommentInput(showCommentInput);
			}
			
			private void toggleCommentInput(boolean showCommentInput) {
				
				if (showCommentInput) {
					// The visibility checks keep the animation from restarting on every scroll
					// callback while the state is unchanged.
					if (mCommentInputRoot.getVisibility() != View.VISIBLE) {
						mCommentInputRoot.startAnimation(mCommentInputInAnim);
						mCommentInputRoot.setVisibility(View.VISIBLE);
					}
				}
				
				else {
					if (mCommentInputRoot.getVisibility() != View.GONE) {
						mCommentInputRoot.startAnimation(mCommentInputOutAnim);
						mCommentInputRoot.setVisibility(View.GONE);
					}
				}
			}
		});
		
		mListView.setOnPostSwitchListener(new PostListView.OnPostSwitchListener() {
			
			// Registered only while the next page is loading; when the load finishes it
			// unregisters itself, closes the dialog and calls onNext again, which now finds the
			// new page.
			private LehoApplication.OnPostLoadCompleteListener mOnPostLoadCompleteListener = new LehoApplication.OnPostLoadCompleteListener() {
				
				@Override
				public void onLoadComplete(boolean success) {
					getLehoApplication().setOnPostLoadCompleteListener(null);
					
					GlobalUtil.safeDismissDialog(PostContentActivity.this, DIALOG_WAIT);
					
					if (!success) {
						return;
					}
					
					onNext();
				}
			};
			
			@Override
			public void onPrevious() {
				// Steps back one item, or to the last item of the previous page; for example page
				// 2, item 0 becomes page 1 at its last index, while page 0, item 0 only shows a
				// toast.
				int pageIndex = -1, itemIndex = -1;
				
				if (mItemIndex > 0) {
					pageIndex = mPageIndex;
					itemIndex = mItemIndex - 1;
				}
				
				else if (mPageIndex > 0) {
					pageIndex = mPageIndex - 1;
					itemIndex = mPostList.get(pageIndex).mPostList.size() - 1;
				}
				
				else {
					GlobalUtil.shortToast(getActivity(), R.string.toast_first_item);
				}
				
				if (pageIndex != -1 && itemIndex != -1) {
					Bundle bundle = new Bundle();
					bundle.putInt("com.renretec.mag.extra.page_index", pageIndex);
					bundle.putInt("com.renretec.mag.extra.item_index", itemIndex);
					
					// Opens the neighbouring post as a new instance, then onBackPressed finishes
					// this one and evicts its cached images.
					GlobalUtil.startActivity(PostContentActivity.this, PostContentActivity.class, bundle, R.anim.slide_right_in, R.anim.slide_right_out);
					
					onBackPressed();
				}
			}
			
			@Override
			public void onNext() {
				// Without the list fragment the page count and loader are not known, so moving
				// forward does nothing.
				if (mPostListFragment == null) {
					return;
				}
				
				int pageIndex = -1, itemIndex = -1;
				
				// Example: on a page of 10 posts, items 0 to 8 step to the next item, while item 9
				// moves to item 0 of the next page if that page is loaded.
				if (mItemIndex < mPostList.get(mPageIndex).mPostList.size() - 1) {
					pageIndex = mPageIndex;
					itemIndex = mItemIndex + 1;
				}
				
				else if (mPageIndex < mPostListFragment.getPageCount() - 1) {
					pageIndex = mPageIndex + 1;
					itemIndex = 0;
				}
				
				else if (mPostListFragment.getAdapter().isFinished()) {
					GlobalUtil.shortToast(getActivity(), R.string.toast_last_item);
				}
				
				else {
					//get next page data
					getLehoApplication().setOnPostLoadCompleteListener(mOnPostLoadCompleteListener);
					
					GlobalUtil.safeShowDialog(PostContentActivity.this, DIALOG_WAIT, "next_page");
					
					mPostListFragment.setupData();
				}
				
				if (pageIndex != -1 && itemIndex != -1) {
					Bundle bundle = new Bundle();
					bundle.putInt("com.renretec.mag.extra.page_index", pageIndex);
					bundle.putInt("com.renretec.mag.extra.item_index", itemIndex);
					
					GlobalUtil.startActivity(PostContentActivity.this, PostContentActivity.class, bundle, R.anim.slide_left_in, R.anim.slide_left_out);
					
					onBackPressed();
				}
			}
		});
	}
	
	@Override
	protected void setupData() {
		
		// A post with no text leaves mContent null and adds no text row.
		if (mPost.mContent == null || TextUtils.isEmpty(mPost.mContent.mContent)) {
			//empty
		}
		
		else {
			//解析文本数据
			PostElementParser parser = PostElementParser.getParser();
			PostElement[] elementArray = parser.parser(mPost.mContent.mContent.toCharArray());
			mContent = new Content();
			mContent.mText = parser.joinPostElementText(elementArray);
		}
		
		// A post already marked liked only needs the button drawn; otherwise the local like store
		// decides the state.
		if (mPost.mIsLike) {
			mLikeButton.setTag(Boolean.valueOf(mPost.mIsLike));
			changeLikeButton();
		}
		
		else {
			mPost.mIsLike = mLikeDao.isLike(mPost.mId);
			if (mPost.mIsLike) {
				changeLikeButton();
			}
		}
		
		requestGetCommentList();
	}

	/**
	 * 请求评论列表
	 */
	private void requestGetCommentList() {
		// Asks for up to 10 comments after mLastCommentId; a null cursor gives the first page.
		getCacheManager().register(REQUEST_ID_GET_COMMENT_LIST, ApiRequest.getCommentByPostRequest(mPost.mId, mLastCommentId, 10), this);
	}
	
	/**
	 * 评论列表数据
	 * 
	 * @param commentList
	 */
	private void setupListData(List<Comment> commentList) {
		
		// Rows are added in a fixed order: images, extra details, author, text, comments, then the
		// CommentMore marker.
		mList = new ArrayList<Object>();
		
		//图片列表
		if (mPost.mImageArray != null) {
			for (Post.PostImage image : mPost.mImageArray) {
				mList.add(image);
			}
		}
		
		//extra
		Extra extra = null;
		// One Extra row is created when any of its sources exists; a field whose source is missing
		// stays null.
		if (mPost.mContent != null) {
			if (extra == null) {
				extra = new Extra();
			}
			extra.mPrice = mPost.mContent.mPrice;
		}
		if (mPost.mAddress != null) {
			if (extra == null) {
				extra = new Extra();
			}
			extra.mPlace = mPost.mAddress.mName;
		}
		if (StringUtil.isNotEmpty(mPost.mRefUrl)) {
			if (extra == null) {
				extra = new Extra();
			}
			extra.mUrl = mPost.mRefUrl;
		}
		if (extra != null) {
			mList.add(extra);
		}
		
		//user
		if (mPost.mUser != null) {
			mList.add(mPost.mUser);
		}
		
		//content
		if (mContent != null) {
			mList.add(mContent);
		}
		
		//comment list
		if (commentList != null && commentList.size() > 0) {
			mList.addAll(commentList);
			mList.add(newCommentMore());
		}
		
		// Finds the text row to set where the comment bar first appears; without one the value
		// stays 0.
		final int size = mList.size();
		for (int i = 0; i < size; ++i) {
			Object obj = mList.get(i);
			if (obj instanceof Content) {
				mCommentInputShowPosition = i;
				break;
			}
		}
		
		mAdapter = new PostContentAdapter(this, mList, mPost);
		mListView.setAdapter(mAdapter);
		
		// Closes the wait dialog shown in onCreate, on both the success and the failure path.
		GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
	}
	
	/**
	 * 查看更多评论按钮
	 * 
	 * @return
	 */
	private CommentMore newCommentMore() {
		CommentMore commentMore = new CommentMore();
		commentMore.mOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disables the tapped view so repeated taps do not queue duplicate page requests.
				v.setEnabled(false);
				requestGetCommentList();
			}
		};
		return commentMore;
	}
	
	private void onForwardButtonClick() {
		Intent intent = new Intent(this, SharePostToActivity.class);
		intent.putExtra("com.renretec.mag.extra.post", mPost);
		startActivity(intent);
		overridePendingTransition(R.anim.share_fade_in, R.anim.do_nothing);
	}
	
	/**
	 * 喜欢
	 * 
	 * @param v 被点击的喜欢按钮
	 */
	public void onLikeButtonClick(View v) {
		
		// The branches treat 1 as newly liked, 2 as unliked, and any other value as a failure.
		int result = mLikeDao.addLikeOr(mPost);
		
		if (result == 1) {
			mPost.mIsLike = true;
			changeLikeButton();
			GlobalUtil.shortToastYes(this, R.string.success_to_like);
		}
		else if (result == 2) {
			mPost.mIsLike = false;
			changeLikeButton();
			GlobalUtil.shortToastYes(this, R.string.success_to_unlike);
		}
		else {
			GlobalUtil.shortToast(this, R.string.fail_to_like);
		}
	}
	
	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo,
			Object response) {

		if (requestId == REQUEST_ID_GET_COMMENT_LIST) {
			
			List<Comment> list = ApiResult.getCommentList((String) response);
			
			if (list != null && list.size() > 0) {
				mLastCommentId = list.get(list.size() - 1).mId;
			}

			//首次加载
			if (mList == null) {
				setupListData(list);
			}
			
			//加载更多
			else {
				
				Object obj = getListLastItem(mList);
				// Only when the marker is last: new comments go in just before it, and an empty
				// page removes it to end paging. For example, with 8 rows and the marker at index
				// 7, three comments take 7 to 9 and the marker moves to 10.
				if (obj != null && obj instanceof CommentMore) {
					if (list != null && list.size() > 0) {
						mList.addAll(mList.size() - 1, list);
					}
					
					else {
						mList.remove(mList.size() - 1);
					}
				}
				
				mAdapter.notifyDataSetChanged();
			}
		}
		
		else if (requestId == REQUEST_ID_SEND_COMMENT) {
			
			GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
			
			SendCommentResult result = ApiResult.getSendCommentResult((String) response);
			
			// The new comment is built locally and placed directly after the text row; if the post
			// has no text row it is not added, though the success toast still shows.
			if (result != null && result.data != null && mList != null) {
				final int size = mList.size();
				for (int i = 0; i < size; ++i) {
					Object obj = mList.get(i);
					if (obj instanceof Content) {
						Comment comment = new Comment();
						
						comment.mContent = StringUtil.strip(mCommentEditText.getText().toString());
						
						comment.mUserId = result.data.mUserId;
						comment.mUserName = result.data.mUserName;
						comment.mUserHeaderImageId = result.data.mUserHeaderImageId;
						
						comment.setTime(System.currentTimeMillis());
						
						mList.add(i + 1, comment);
						
						mAdapter.notifyDataSetChanged();
						
						//滚动到新评论
						mListView.setSelection(Math.min(size, i + 1));
						
						break;
					}
				}
				
				GlobalUtil.shortToastYes(this, R.string.toast_send_comment_success);
				// Cleared only after the comment above has copied the text out of the box.
				mCommentEditText.setText(null);
			}
			
			else {
				GlobalUtil.shortToast(this, R.string.toast_send_comment_failure);
			}
		}
		
		else {
			super.onCacheSuccess(requestId, requestInfo, response);
		}
	}
	
	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo,
			CacheException exception) {
		
		if (requestId == REQUEST_ID_GET_COMMENT_LIST) {
			// A failed first load still builds the list with no comments, so the post shows and
			// the wait dialog closes.
			if (mList == null) {
				setupListData(null);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
		
		else if (requestId == REQUEST_ID_SEND_COMMENT) {
			GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
			GlobalUtil.shortToast(this, R.string.toast_send_comment_failure);
		}
		
		else {
			// Requests this page does not handle report a network toast before the base class
			// handles them.
			GlobalUtil.shortToast(this, R.string.toast_not_network);
			super.onCacheFailed(requestId, requestInfo, exception);
		}
	}
	
	private void changeLikeButton() {
		if (mPost.mIsLike) {
			mLikeButton.setBackgroundResource(R.drawable.btn_title_like);
			mLikeButton.setTextColor(getResources().getColor(R.color.post_like_yes_text));
		}
		else {
			mLikeButton.setBackgroundResource(R.drawable.btn_title_unlike);
			mLikeButton.setTextColor(getResources().getColor(R.color.post_like_no_text));
		}
	}
	
	private Object getListLastItem(List list) {
		return list != null && list.size() > 0 ? list.get(list.size() - 1) : null;
	}

	@Override
	public void onBackPressed() {
		
		// Evicts the cached image files this page used: post images at content size, then author
		// and commenter avatars at header size, each named from its id and size.
		int width = getLehoApplication().getContentImageWidth(), height = getLehoApplication().getContentImageHeight();
		
		//清除缓存图片
		if (mPost.mImageArray != null) {
			for (int size = mPost.mImageArray.length, i = 0; i < size; ++i) {
				Post.PostImage image = mPost.mImageArray[i];
				ImageCache.remove(this, ImageCache.genImageFileName(image.mId, width, height));
			}
		}
		
		width = height = getLehoApplication().getHeaderImageSize();
		//user
		if (mPost.mUser != null) {
			ImageCache.remove(this, ImageCache.genImageFileName(mPost.mUser.mHeaderImageId, width, height));
		}
		//comment
		if (mList != null) {
			
			for (Object obj : mList) {
				if (obj instanceof Comment) {
					ImageCache.remove(this, ImageCache.genImageFileName(((Comment)obj).mUserHeaderImageId, width, height));
				}
			}
			
			mList = null;
		}
		
		mAdapter = null;
		
		// Stores the page index in the application's shared data before finishing.
		getLehoApplication().putData("com.renretec.mag.extra.page_index", mPageIndex);
		
		finish();
	}
	
	private Post getPost() {
		// Returns a post only when both indices are non-negative and inside the shared list;
		// otherwise null, which makes onCreate finish.
		return (mPageIndex >= 0 && mItemIndex >= 0 && mPostList != null && mPageIndex < mPostList.size() && mItemIndex < mPostList.get(mPageIndex).mPostList.size()) ? 
				mPostList.get(mPageIndex).mPostList.get(mItemIndex) : null;
	}

	@Override
	public View[] getContentViews() {
		// Returns null, so this page reports no content views.
		return null;
	}
}
