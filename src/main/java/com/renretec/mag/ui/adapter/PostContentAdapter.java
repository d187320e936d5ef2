/*
 * Fills a list with the parts of one post, such as its images, author, text, extra details,
 * comments and a load-more button, choosing a builder in getView by the runtime type of each item.
 * Each builder reuses convertView only when its root id matches that builder's layout, and
 * otherwise inflates a new row. Images come through getImage: it checks a per-adapter map first,
 * then asks ImageCache with this adapter as listener. onLoadComplete stores each successful load
 * in the map and calls notifyDataSetChanged, so the rows rebind and now find the image. Automatic
 * change notification is off, so whoever edits the list must call notifyDataSetChanged.
 */
package com.renretec.mag.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretec.mag.LehoApplication;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Comment;
import com.renretec.mag.model.Post;
import com.renretec.mag.model.User;
import com.renretec.mag.ui.BaseActivity;
import com.renretec.mag.ui.PostContentActivity;
import com.renretec.mag.ui.PostImageActivity;
import com.renretec.mag.ui.WebActivity;
import com.renretec.mag.util.DateUtil;
import com.renretec.mag.util.DeviceUtil;
import com.renretec.mag.util.ImageCache;
import com.renretec.mag.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PostContentAdapter extends ArrayAdapter<Object> implements ImageCache.OnIconLoadCompleteListener {
	
    /**
     * Sent as an extra, together with the tapped image, when a post image is clicked.
     */
    private Post mPost;
    
	private LayoutInflater mInflater;
	
	/*
	 * 帖子图片宽度
	 */
	private int mContentImageWidth;
	
	/*
	 * 帖子图片高度
	 */
	private int mContentImageHeight;
	
	private Drawable mPostDefaultDrawable;

	private Drawable mHeaderDefaultDrawable;
	
	/**
	 * Keyed by the name from ImageCache.genImageFileName; filled only by successful loads in
	 * onLoadComplete and never emptied in this class.
	 */
	private ConcurrentHashMap<String, Drawable> mImageCache;
	
	private int mHeaderImageSize;
	
	/**
	 * The shorter screen side minus the padding on both sides, so it is the same in either
	 * orientation; e.g. a 1080x1920 screen with 16 px padding gives 1048.
	 */
	private int screenWidth;
	
	/**
	 * Fixed height of an image row while only the placeholder is shown.
	 */
	private final int IMAGE_HEIGHT;

	public PostContentAdapter(BaseActivity context, List<Object> list, Post post) {
		super(context, 0, list);
		// Calls to add or remove no longer refresh the list by themselves.
		this.setNotifyOnChange(false);
		mPost = post;
		LehoApplication app = context.getLehoApplication();
		mContentImageWidth = app.getContentImageWidth();
		mContentImageHeight = app.getContentImageHeight();
		mHeaderImageSize = ((LehoApplication)context.getApplicationContext()).getHeaderImageSize();
		mInflater = LayoutInflater.from(context);
		mImageCache = new ConcurrentHashMap<String, Drawable>();
		Resources resource = context.getResources();
		IMAGE_HEIGHT = resource.getDimensionPixelSize(R.dimen.post_image_min_height);
		mPostDefaultDrawable = resource.getDrawable(R.drawable.post_default);
		mHeaderDefaultDrawable = resource.getDrawable(R.drawable.header_default);
		Rect rect = DeviceUtil.getScreenRect(context);
		screenWidth = Math.min(rect.right, rect.bottom) 
				- 2 * resource.getDimensionPixelSize(R.dimen.post_content_padding);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object obj = getItem(position);
		View contentView = null;
		
		// Items of an unknown type get an empty View, so getView never returns null.
		if (obj instanceof Post.PostImage) {
			contentView = setupPostImage(convertView, (Post.PostImage)obj);
		} else if (obj instanceof User) {
			contentView = setupUser(convertView, (User)obj);
		} else if (obj instanceof PostContentActivity.Content) {
			contentView = setupPostContent(convertView, (PostContentActivity.Content)obj);
		} else if (obj instanceof PostContentActivity.Extra) {
			contentView = setupPostExtra(convertView, (PostContentActivity.Extra)obj);
		} else if (obj instanceof Comment) {
			contentView = setupComment(convertView, (Comment)obj);
		} else if (obj instanceof PostContentActivity.CommentMore) {
			// Ignores convertView and inflates a new button row on every call.
			contentView = setupCommentMore((PostContentActivity.CommentMore)obj);
		} else {
			contentView = new View(getContext());
		}
		
		return contentView;
	}

	private View setupPostImage(View convertView, final Post.PostImage image) {
		// The id check keeps a recycled row of another type from being reused; the inflated
		// layout's root must carry this id.
		if (convertView == null || convertView.getId() != R.id.post_image_root) {
			convertView = mInflater.inflate(R.layout.item_post_content_image, null);
		}
	
		ImageView postImageView = (ImageView) convertView.findViewById(R.id.post_image);
		
		// The key joins the image id with the content image size, so the same image at another
		// size is cached separately.
		String imageUrl = ImageCache.genImageFileName(image.mId, mContentImageWidth, mContentImageHeight);
		Drawable drawableImage = getImage(imageUrl);
		if (drawableImage == null){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IMAGE_HEIGHT);
			postImageView.setLayoutParams(params);
			postImageView.setScaleType(ImageView.ScaleType.CENTER);
			postImageView.setImageDrawable(mPostDefaultDrawable);
			// Clearing the callback keeps the shared drawable from holding a reference to this
			// view.
			mPostDefaultDrawable.setCallback(null);
		} else {
			// Scales the height to fill screenWidth while keeping the aspect ratio; e.g. an
			// 800x600 image at width 1048 gets 600 × 1.31 = 786 px.
			int imageHeight = (int) (drawableImage.getIntrinsicHeight() * ((float) screenWidth / drawableImage.getIntrinsicWidth()));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
			postImageView.setLayoutParams(params);
			postImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			postImageView.setImageDrawable(drawableImage);
			drawableImage.setCallback(null);
		}
		
		postImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PostImageActivity.class);
				// The result returns to the hosting activity under REQUEST_CODE_IMAGE; the cast
				// needs the context to be an Activity, which the BaseActivity constructor argument
				// gives.
				intent.putExtra("com.renretec.mag.extra.post", mPost);
				intent.putExtra("com.renretec.mag.extra.post_image", image);
				((Activity)getContext()).startActivityForResult(intent, PostContentActivity.REQUEST_CODE_IMAGE);
			}
		});
		
		View postImageDescRootView = convertView.findViewById(R.id.post_image_desc_root);
		TextView postImageDescTextView = (TextView) convertView.findViewById(R.id.post_image_desc);
		// Visibility is set in both branches, so a recycled row never keeps an old description.
		if (!TextUtils.isEmpty(image.mDesc)) {
			postImageDescTextView.setText(image.mDesc);
			postImageDescRootView.setVisibility(View.VISIBLE);
		} else {
			postImageDescRootView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * One listener shared by author and comment avatars; it reads the user id from the view tag,
	 * and an empty id does nothing.
	 */
	private View.OnClickListener mOnUserClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String userId = (String) v.getTag();
			if (!StringUtil.isEmpty(userId)){
				Intent intent = new Intent(v.getContext(), WebActivity.class);
				intent.setData(Uri.parse("http://profile.example/profile/" + userId));
				v.getContext().startActivity(intent);
			}
		}
	};
	
	private View setupUser(View convertView, User user) {
		if (convertView == null || convertView.getId() != R.id.post_user_root) {
			convertView = mInflater.inflate(R.layout.item_post_content_user, null);
		}
		
		ImageView userImageView = (ImageView) convertView.findViewById(R.id.user_image);
		userImageView.setOnClickListener(mOnUserClickListener);
		// The tag is the user id that mOnUserClickListener reads.
		userImageView.setTag(user.mId);
		String imageUrl = ImageCache.genImageFileName(user.mHeaderImageId, mHeaderImageSize, mHeaderImageSize);
		Drawable headerDrawable = getImage(imageUrl);
		if (headerDrawable == null) {
			setImageViewBackground(userImageView, R.drawable.header_default);
		} else {
			setImageViewBackground(userImageView, headerDrawable);
		}

		((TextView) convertView.findViewById(R.id.user_name)).setText(user.mNikename);

		return convertView;
	}
	
	private View setupComment(View convertView, Comment comment) {
		if (convertView == null || convertView.getId() != R.id.post_comment_root) {
			convertView = mInflater.inflate(R.layout.item_post_content_comment, null);
		}

		ImageView userImage = (ImageView) convertView.findViewById(R.id.user_image);
		userImage.setOnClickListener(mOnUserClickListener);
		userImage.setTag(comment.mUserId);
		String imageUrl = ImageCache.genImageFileName(comment.mUserHeaderImageId, mHeaderImageSize, mHeaderImageSize);
		Drawable headerDrawable = getImage(imageUrl);
		if (headerDrawable == null) {
			setImageViewBackground(userImage, mHeaderDefaultDrawable);
		} else {
			setImageViewBackground(userImage, headerDrawable);
		}

		((TextView) convertView.findViewById(R.id.user_name)).setText(comment.mUserName);
		((TextView) convertView.findViewById(R.id.content)).setText(comment.mContent);
		((TextView) convertView.findViewById(R.id.comment_time)).setText(formatCommentTime(comment.getTime()));

		return convertView;
	}
	
	private View setupCommentMore(PostContentActivity.CommentMore commentMore) {
		View buttonRoot = mInflater.inflate(R.layout.item_post_content_comment_more, null);
		View moreButton = buttonRoot.findViewById(R.id.button_more);
		moreButton.setOnClickListener(commentMore.mOnClickListener);
		return buttonRoot;
	}
	
	private View setupPostContent(View convertView, PostContentActivity.Content content) {
		if (convertView == null || convertView.getId() != R.id.post_content_root) {
			convertView = mInflater.inflate(R.layout.item_post_content_desc, null);
		}

		((TextView) convertView.findViewById(R.id.post_content)).setText(content.mText);
		
		return convertView;
	}
	
	private View setupPostExtra(View convertView, final PostContentActivity.Extra extra) {
		if (convertView == null || convertView.getId() != R.id.post_extra_root) {
			convertView = mInflater.inflate(R.layout.item_post_content_extra, null);
		}
		
		// Each extra field is shown only when it is non-empty; the price gets a per-person yuan
		// suffix.
		if (StringUtil.isNotEmpty(extra.mPlace)) {
			TextView tv = (TextView) convertView.findViewById(R.id.place);
			tv.setVisibility(View.VISIBLE);
			tv.setText(extra.mPlace);
		}
		
		if (StringUtil.isNotEmpty(extra.mPrice)) {
			TextView tv = (TextView) convertView.findViewById(R.id.price);
			tv.setVisibility(View.VISIBLE);
			tv.setText(extra.mPrice + " 元/人");
		}
		
		if (StringUtil.isNotEmpty(extra.mUrl)) {
			TextView tv = (TextView) convertView.findViewById(R.id.url);
			tv.setVisibility(View.VISIBLE);
			tv.setText(extra.mUrl);
			// The row opens extra.mUrl in WebActivity when tapped.
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(), WebActivity.class);
					i.setData(Uri.parse(extra.mUrl));
					v.getContext().startActivity(i);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Sets the background from a resource, then clears the callback of the drawable that was made
	 * from it.
	 */
	private void setImageViewBackground(ImageView imageView, int resId) {
		imageView.setBackgroundResource(resId);
		Drawable d = imageView.getBackground();
		if (d != null) {
			d.setCallback(null);
		}
	}
	
	private void setImageViewBackground(ImageView imageView, Drawable d) {
		imageView.setBackgroundDrawable(d);
		if (d != null) {
			d.setCallback(null);
		}
	}

    /**
     * Under one hour gives 刚刚 (just now), the same day gives 今天 HH:mm, and anything else gives
     * MM-dd HH:mm; e.g. 30 minutes ago shows 刚刚, and 09:15 earlier today shows 今天 09:15. Times in
     * the future also fall under the one-hour case.
     */
    private String formatCommentTime(long time) {
		Date currentTime = new Date();
		Date commentTime = new Date(time);
		
    	if (currentTime.getTime() - time < 3600000L) {
    		return "刚刚";
    	} else if (DateUtil.isSameDay(currentTime, commentTime)) {
    		return "今天 " + DateUtil.format(commentTime, "HH:mm");
    	} else {
    		return DateUtil.format(commentTime, "MM-dd HH:mm");
    	}
    	
    }

	/**
	 * An empty or whitespace key returns null with no load; a miss in the map goes to
	 * ImageCache.get with this adapter as listener, and a null from either path leaves callers on
	 * their placeholders.
	 */
	public Drawable getImage(String url){
		Drawable cachedImage;
		if(StringUtil.isEmptyOrWhitespace(url)){
			cachedImage = null;
		} else {
			cachedImage = mImageCache.get(url);
			if(cachedImage == null){
				cachedImage = ImageCache.get(getContext(), url, this);
			}
		}
		return cachedImage;
	}

	@Override
	public void onLoadComplete(String url, boolean succeed, Drawable result) {
		if(succeed){
			mImageCache.put(url, result);
			notifyDataSetChanged();
		}
		
	}

}
