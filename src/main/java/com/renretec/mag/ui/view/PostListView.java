/*
 * A ListView that turns horizontal swipes into "previous" and "next" callbacks. Every touch event,
 * both while the list decides whether to intercept and in its own handling, goes first to a
 * SimpleDirectionGestureDetector. A right swipe calls onPrevious and a left swipe calls onNext on
 * the registered OnPostSwitchListener. Vertical directions are left to the normal ListView
 * behaviour.
 */
package com.renretec.mag.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** 
 * 自定义PostListView，用于处理列表手势切换页面的效果。
 * 例如：在当前Post列表页，向左滑动需要跳转到下一个列表，
 * 在PostListView中对手势进行了处理
 */
public class PostListView extends ListView {

	/** 手势相关的监听 */
	private SimpleDirectionGestureDetector mGestureDetector;
	
	/** 上一个/下一个Post的监听器 */
	private OnPostSwitchListener mListener;
	
	public PostListView(Context context) {
		this(context, null);
	}
	
	public PostListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here, so every instance gets its gesture detector.
	 */
	public PostListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initPostListView();
	}
	
	/** 初始化Post ListView的列表手势监听器 */
	private void initPostListView() {
		mGestureDetector = new SimpleDirectionGestureDetector(
				this.getContext(), mOnDirectionListener);
	}
	
	/** 
	 * 设置PostListView跳转监听器
	 * @param listener 
	 */
	public void setOnPostSwitchListener(OnPostSwitchListener listener) {
		mListener = listener;
	}
	
	/** Post List View的切换手势功能监听器 */
	private SimpleDirectionGestureDetector.OnDirectionListener mOnDirectionListener = 
	    new SimpleDirectionGestureDetector.OnDirectionListener() {
		@Override
		public boolean onUp() {
			// Vertical directions return false and are not claimed as a switch gesture.
			return false;
		}
		
		@Override
		public boolean onRight() {
			// The listener is optional, but the swipe is still reported as handled when none is
			// set.
			if (mListener != null) {
				mListener.onPrevious();
			}
			return true;
		}
		
		@Override
		public boolean onLeft() {
			if (mListener != null) {
				mListener.onNext();
			}
			return true;
		}
		
		@Override
		public boolean onDown() {
			return false;
		}
	};

	/**
	 * When the detector reports the event handled, returning true takes the gesture away from the
	 * item views; otherwise the normal ListView interception applies.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean flag = mGestureDetector.onTouchEvent(event);
		if(flag){
			return true;
		}
	    return super.onInterceptTouchEvent(event);
	}
	
	/**
	 * A handled event skips super, so the list neither scrolls nor clicks for that event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = mGestureDetector.onTouchEvent(event);
		if(flag){
			return true;
		}
	    return super.onTouchEvent(event);

	}

    /***
     * Post页面切换自定义事件
     */
	public interface OnPostSwitchListener {
		/**
		 * 切换到上一个Post页面的事件
		 */
		public void onPrevious();
		
		/***
		 * 切换到下一个Post页面的事件
		 */
		public void onNext();
	}
}
