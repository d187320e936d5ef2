package com.renretec.mag.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;

/**
 * 图片查看器的图库：两指缩放当前图片，图片放大时拖动图片而不是翻页
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {

	private final ScaleGestureDetector mScaleDetector;

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				ScaleImageView image = getSelectedImage();
				if (image != null) {
					image.zoomTo(image.getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
	}

	private ScaleImageView getSelectedImage() {
		View v = getSelectedView();
		return v instanceof ScaleImageView ? (ScaleImageView) v : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ScaleImageView image = getSelectedImage();
		if (image != null && image.getScale() > 1f) {
			image.postTranslate(-distanceX, -distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
