/*
 * Shows an image that can be pinch-zoomed and panned by drawing through its own scale and
 * translation matrix in onDraw. setImageDrawable fits the drawable's intrinsic size to the size
 * from DeviceUtil.getScreenRect to get its aspect ratio and the largest zoom. One-finger touches
 * go to a GestureDetector that pans through transportTo or reports taps. Multi-finger touches go
 * to a ScaleGestureDetector that changes the zoom through scaleTo.
 */
package com.renretec.mag.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.renretec.mag.util.DeviceUtil;

public class ScalableImageView extends ImageView {
	/** 屏幕大小 */
	private int mSW, mSH;

	/** 缩放相关 */
	private float mScale = 1;
	private float dis_x = 0f, dis_y = 0f;
	private boolean mScalable = false;

	/** 图片宽高比 */
	private float mImgRatio = 1;
	
	/** 最大放大倍数 */
	private float max_scale = 1;

	/** 点击等事件的监听器 */
	private onScrollToEdgeListener mListener;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public interface onScrollToEdgeListener {
		public void toShowNext();

		public void toShowPrevious();

		public void onClick();
	}

	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Rect rect = DeviceUtil.getScreenRect(context);
		mSW = rect.width();
		mSH = rect.height();
		mScaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleListener());
		mGestureDetector = new GestureDetector(getContext(),
				new GestureListener());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		int dh = drawable != null ? drawable.getIntrinsicHeight() : 0;
		int dw = drawable != null ? drawable.getIntrinsicWidth() : 0;
		if (dh > 0 && dw > 0) {
			if ((float) dw / dh > (float) mSW / mSH) {
				// Example: with mSW x mSH of 1080x1920 and a 1000x500 image, the image is the
				// wider of the two, so dh = 1080*500/1000 = 540 and dw = 1080; mImgRatio is 2 and
				// max_scale is max(1, 1920/540), about 3.56.
				dh = mSW * dh / dw;
				dw = mSW;
			} else {
				dw = mSH * dw / dh;
				dh = mSH;
			}
			mImgRatio = (float) dw / dh;
			
			max_scale = Math.max((float)mSW/dw, (float)mSH/dh);
			mScalable = true;
		}
		super.setImageDrawable(drawable);
	}

	public void setScrollListener(onScrollToEdgeListener listener) {
		this.mListener = listener;
	}

	public float getCurrScale() {
		return mScale;
	}

	public void scaleTo(float delta) {
		mScale *= delta;
		if(max_scale > 0 && mScale > max_scale)
			mScale = max_scale;
		if (mScale < 1)
			mScale = 1;
		// Recentering on each scale discards any pan; at scale 2 with mSW 1080, dis_x is -540,
		// which keeps the view's center fixed.
		dis_x = (1 - mScale) * mSW / 2;
		dis_y = (1 - mScale) * mSH / 2;
		invalidate();
	}

	public boolean transportTo(float dx, float dy) {
		if (mScale <= 1)
			return false;
		dis_x += dx;
		dis_y += dy;
		// For a wide image only horizontal panning is kept, clamped so the scaled area still
		// covers 0..mSW; at scale 2 and mSW 1080, dis_x stays within [-1080, 0]. Taller images pan
		// vertically in the same way.
		if (mImgRatio > (float) mSW / mSH) {
			if (dis_x < (1 - mScale) * mSW)
				dis_x = (1 - mScale) * mSW;
			else if (dis_x > 0)
				dis_x = 0;
			dis_y = (1 - mScale) * mSH / 2;
		} else {
			if (dis_y > 0)
				dis_y = 0;
			else if (dis_y < (1 - mScale) * mSH)
				dis_y = (1 - mScale) * mSH;
			dis_x = (1 - mScale) * mSW / 2;
		}
		invalidate();
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Matrix matrix = new Matrix();
		// Row-major 3x3 matrix that scales by mScale and then translates by dis_x and dis_y;
		// setMatrix replaces the canvas's current matrix.
		float[] values = new float[] { mScale * 1.f, 0f, dis_x, 0f,
				mScale * 1.f, dis_y, 0f, 0f, 1f };

		matrix.setValues(values);
		canvas.setMatrix(matrix);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() == 1){
			return mGestureDetector.onTouchEvent(event);
		}else if (mScalable){
			return mScaleDetector.onTouchEvent(event);
		}else{
			return super.onTouchEvent(event);
		}
	}

	class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

		private float mLastFactor = 1;

		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor(); // 缩放因子
			// Each event scales by one plus the change in factor since the last event, so factors
			// of 1.1 and then 1.05 give scaleTo(1.1) and then scaleTo(0.95).
			float delta = factor - mLastFactor;
			scaleTo(1 + delta);
			mLastFactor = factor;
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true; // must return true, for we need process the gesture
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
			mLastFactor = 1;
		}
	}

	class GestureListener implements GestureDetector.OnGestureListener {

		public void onLongPress(MotionEvent e) {
			return;
		}

		public boolean onDown(MotionEvent e) {
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float vx, float vy) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
			return;
		}

		public boolean onSingleTapUp(MotionEvent e) {
			// setScrollListener must be called before a tap arrives.
			mListener.onClick();
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float dx, float dy) {
			// The detector reports distance as previous minus current position, so negating it
			// moves the image with the finger.
			return transportTo(-dx, -dy);
		}
	}
}
