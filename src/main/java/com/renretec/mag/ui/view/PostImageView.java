/*
 * Wraps an ImageView and an optional label, both inflated from view_post_image_view into this
 * RelativeLayout. The label sits in a ViewStub that is inflated only when the showLabel attribute
 * or setShowLabel(true) asks for it, so the label TextView stays null until then. Each image
 * setter picks a scale type, sets the drawable and clears the drawable's callback.
 */
package com.renretec.mag.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretec.mag.lady.R;

/** 
 * 显示Post图片的区域，可选显示Label。
 * 
 * 使用说明：
 * 1. 布局文件中指定layout_width/layout_height/background等UI相关属性
 * 2. 使用itemlabel属性设置是否显示Label
 */
public class PostImageView extends RelativeLayout {
	/** Post图片设置为默认图片时的背景色*/
	private int mImageDefaultBgColor;
	
    /** 用于显示Post对应图片的ImageView */
    private ImageView mImageView = null;
    
    /** Label对应的TextView */
    private TextView mLabelTextView = null;
    
    /** Label的ViewStub，目的是当不显示Label时不需要初始化Label对应的View */
    private ViewStub mPostLabelViewStub = null;
    
    /** 标识是否显示Label */
    private boolean mShowLabel = false;
    
	public PostImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must run before the label is initialized, since initLabelTextView uses the ViewStub
		// found here.
		this.initPostImageView(attrs);
		
		TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.PostImageView);
		mShowLabel = a.getBoolean(R.styleable.PostImageView_showLabel, false);
		if (mShowLabel) {
			this.initLabelTextView();
		}
		a.recycle();
	}
	
	public PostImageView(Context context) {
		this(context, null);
	}
	
	public PostImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
    
	/**
	 * 初始化Post Image View相关控件
	 * @param attrs
	 */
	private void initPostImageView(AttributeSet attrs) {
		LayoutInflater.from(this.getContext()).inflate(R.layout.view_post_image_view, this, true);
		mImageView = (ImageView)this.findViewById(R.id.view_post_image);
		mPostLabelViewStub = (ViewStub)this.findViewById(R.id.viewstub_post_label);
		
		mImageDefaultBgColor = getContext().getResources().getColor(R.color.post_image_bg);
	}
	
	/** 
	 * 初始化Post Label控件对应的TextView控件
	 */
	private void initLabelTextView() {
		// The null check makes repeated calls harmless; a ViewStub can only be inflated once,
		// because it removes itself from the hierarchy.
		if (mLabelTextView == null) {
			mPostLabelViewStub.inflate();
			mLabelTextView = (TextView) this.findViewById(R.id.view_post_label);
		}
	}
    
	/** 
	 * 设置图像资源ID 
	 * @param resId
	 */
	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
		
        // 解除Drawable与View之间的回调关联
        Drawable d = mImageView.getDrawable();
        // With the callback cleared, the drawable's invalidations, such as animation frames, no
        // longer reach this view.
        if (d != null) {
        	d.setCallback(null);
        }
	}
	
	/** 
	 * 设置Drawable对象，按比例缩放填满，超出裁减 
	 * @param drawable
	 */
	public void setImageDrawable(Drawable drawable) {
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setImageDrawable(drawable);
		
        // 解除Drawable与View之间的回调关联
        if (drawable != null) {
        	drawable.setCallback(null);
        }
	}
	
	/** 
	 * 使用默认的一个图像对该ImageView进行填充
	 * @param drawable 作为Post图像的Drawable对象
	 */
	public void setDefaultDrawable(Drawable drawable) {
		// Unlike setImageDrawable, the default image is centered without scaling and drawn over
		// the post_image_bg color.
		mImageView.setScaleType(ImageView.ScaleType.CENTER);
		mImageView.setImageDrawable(drawable);
		mImageView.setBackgroundColor(mImageDefaultBgColor);
		
        // 解除Drawable与View之间的回调关联
        if (drawable != null) {
        	drawable.setCallback(null);
        }
	}

	/** 
	 * 设置Label内容，为指定资源ID的字符串
	 * @param resid 资源字符串的ID
	 */
	public void setLabel(int resid) {
		// Needs the label to be inflated first, through the showLabel attribute or
		// setShowLabel(true); before that mLabelTextView is null.
		mLabelTextView.setText(resid);
	}
	
	/**
	 * 设置Label内容为传入的字符串
	 * @param text
	 */
	public void setLabel(CharSequence text) {
		mLabelTextView.setText(text);
	}
	
	/** 
	 * 设置是否显示Label 
	 * @param showLabel 如果值为True，显示Label，否则不显示Label
	 */
	public void setShowLabel(boolean showLabel) {
		mShowLabel = showLabel;
		if (mShowLabel) {
			this.initLabelTextView();
		}
		// Turning the label off before it was ever inflated creates nothing; once it exists, it is
		// only hidden with GONE and not removed.
		if (mLabelTextView != null) {
			mLabelTextView.setVisibility(mShowLabel ? VISIBLE : GONE);
		}
	}

	/** 获取是否显示Label的状态 */
	public boolean isShowLabel() {
		return mShowLabel;
	}
}
