package com.renretec.mag.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renretec.mag.lady.R;
import com.renretec.mag.model.Post;
import com.renretec.mag.util.ImageCache;

/**
 * 图片查看器底部的缩略图条，可由代码滚动到指定图片
 */
public class ControlableHScrollView extends HorizontalScrollView {

	private LinearLayout mThumbLayout;

	private AdapterView.OnItemClickListener mOnItemClickListener;

	public ControlableHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * 为每张图片加入缩略图，图片按width/height大小加载
	 */
	public void initThumbs(Post.PostImage[] images, int width, int height) {
		mThumbLayout = (LinearLayout) findViewById(R.id.thumb_layout);
		mThumbLayout.removeAllViews();
		if (images == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < images.length; i++) {
			final int position = i;
			View item = inflater.inflate(R.layout.item_image_thumb_viewer, mThumbLayout, false);
			final ImageView thumb = (ImageView) item.findViewById(R.id.post_img_thumb);
			Drawable drawable = ImageCache.get(getContext(), images[i].mId, width, height,
					new ImageCache.OnIconLoadCompleteListener() {
						@Override
						public void onLoadComplete(String url, boolean success, Drawable drawable) {
							if (success) {
								thumb.setImageDrawable(drawable);
							}
						}
					});
			if (drawable != null) {
				thumb.setImageDrawable(drawable);
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(null, v, position, position);
					}
				}
			});
			mThumbLayout.addView(item);
		}
	}

	/**
	 * 选中第position张缩略图并将其滚动到中间
	 */
	public void scrollTo(int position) {
		for (int i = 0; i < mThumbLayout.getChildCount(); i++) {
			mThumbLayout.getChildAt(i).findViewById(R.id.post_img_thumb_fg)
					.setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
		}
		View thumb = mThumbLayout.getChildAt(position);
		if (thumb != null) {
			smoothScrollTo(thumb.getLeft() + thumb.getWidth() / 2 - getWidth() / 2, 0);
		}
	}
}
