/*
 * A ViewPager that also passes touch events to a SimpleDirectionGestureDetector. Up and down
 * swipes go to OnGestureDirectionListener unless the pager is being dragged, and those swipes are
 * consumed. Right swipes are reported without being consumed. A left swipe on the last page of an
 * unfinished PostListAdapter triggers OnLoadMoreListener. An internal page-change listener stays
 * registered with the superclass to track the scroll state, and it forwards every event to the
 * caller's listener. Interception is skipped for touches inside a chosen child view of the current
 * page or inside a given touch view.
 */
package com.renretec.mag.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renretec.mag.ui.adapter.PostListAdapter;

/** 
 * PostViewPager，在ViewPager的基础上增加方向手势处理和加载更多的回调。
 * 
 * 注意事项：
 * 1. 通过setChildTouchViewId/setTouchView指定的View区域内的触摸事件不会被拦截。
 */
public class PostViewPager extends ViewPager {

    private SimpleDirectionGestureDetector mGestureDetector;

    private OnGestureDirectionListener mOnGestureDirectionListener;

    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * This id is looked up inside the current page's view; a value of 0 or below turns that lookup
     * off.
     */
    private int mChildId;

    /**
     * This holds the last state reported to the internal listener, and onUp/onDown read it to
     * ignore vertical gestures during a horizontal drag.
     */
    private int mScrollState;

    /**
     * This is the caller's listener, which is only stored here and called by
     * mInternalPageChangeListener.
     */
    private OnPageChangeListener mOnPageChangeListener;

    private View mTouchView;

    public PostViewPager(Context context) {
        this(context, null);
    }

    public PostViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPostViewPager();
    }

    private void initPostViewPager() {
        mGestureDetector = new SimpleDirectionGestureDetector(
                this.getContext(), mOnDirectionListener);
        // This calls super directly because the overridden setter only stores the listener.
        super.setOnPageChangeListener(mInternalPageChangeListener);
    }

    /**
     * 设置ViewPager向上/下/右的手势监听器
     * 
     * @param listener
     */
    public void setOnGestureDirectionListener(
            OnGestureDirectionListener listener) {
        mOnGestureDirectionListener = listener;
    }

    /**
     * 设置ViewPager在最后一个item继续向左滑动时的监听事件
     * 
     * @param listener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // This does not call super, which would replace the internal listener and stop
        // mScrollState from updating.
        mOnPageChangeListener = listener;
    }

    private OnPageChangeListener mInternalPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The state is recorded before forwarding, so it is tracked even when no caller
            // listener is set.
            mScrollState = state;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    private SimpleDirectionGestureDetector.OnDirectionListener mOnDirectionListener = new SimpleDirectionGestureDetector.OnDirectionListener() {

        @Override
        public boolean onUp() {
            // While the user drags between pages, vertical gestures are not claimed; at any other
            // time they are consumed even if no listener is set.
            if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                if (mOnGestureDirectionListener != null) {
                    mOnGestureDirectionListener.onUp();
                }
                return true;
            }

            return false;
        }

        @Override
        public boolean onRight() {
            if (mOnGestureDirectionListener != null) {
                mOnGestureDirectionListener.onRight();
            }
            // This returns false so the ViewPager still performs its own paging for the swipe.
            return false;
        }

        @Override
        public boolean onLeft() {
            // The adapter must be a PostListAdapter, or this cast throws ClassCastException.
            PostListAdapter adapter = (PostListAdapter) 
                    PostViewPager.this.getAdapter();
            if (adapter != null && !adapter.isFinished()) {
                // For example, with 5 pages, only current item 4 triggers load-more, and only
                // while the adapter is not finished.
                if (PostViewPager.this.getCurrentItem() == (
                        PostViewPager.this.getAdapter().getCount()-1)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onDown() {
            if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                if (mOnGestureDirectionListener != null) {
                    mOnGestureDirectionListener.onDown();
                }
                return true;
            }
            return false;
        }
    };

    public boolean onInterceptTouchEvent(MotionEvent event) {

        // The page view is found by its tag, so current item 2 looks for "page2". A touch inside
        // the visible child's hit rect returns false before the detector sees it, leaving the
        // gesture to that child.
        if (mChildId > 0) {
            View v = this.findViewWithTag("page" + this.getCurrentItem());
            if (v != null) {
                View child_view = v
                        .findViewById(mChildId);
                if (child_view != null
                        && child_view.getVisibility() == View.VISIBLE) {
                    Rect rect = new Rect();
                    child_view.getHitRect(rect);
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        return false;
                    }
                }
            }
        }

        // This applies the same exclusion for a view given directly, without any lookup of the
        // current page.
        if (mTouchView != null && mTouchView.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            mTouchView.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }

        // The detector runs only for touches outside the excluded areas.
        boolean flag = mGestureDetector.onTouchEvent(event);
        if (flag) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // No exclusion areas are checked here; touches that reach the pager itself always go to
        // the detector first.
        boolean flag = mGestureDetector.onTouchEvent(event);
        if (flag) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Set this before touches arrive; it is read on every interception check.
     */
    public void setChildTouchViewId(int id) {
        mChildId = id;
    }
    
    public void setTouchView(View v) {
        mTouchView = v;
    }

    /**
     * Post关联手势
     */
    public interface OnGestureDirectionListener {
        /**
         * 向上的手势事件
         */
        public void onUp();

        /**
         * 向下的手势事件
         */
        public void onDown();

        /**
         * 向右滑屏的手势
         */
        public void onRight();
    }
    
    /**
     * 加载更多的手势监听器 
     */
    public interface OnLoadMoreListener {
        /** 加载更多 */
        public void onLoadMore();
    }
}
