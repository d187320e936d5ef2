package com.renretec.mag.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * 图片查看器中的图片：按视图大小居中显示，可缩放和拖动
 */
public class ScaleImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private final int mImageWidth;

	private final int mImageHeight;

	private final Matrix mMatrix = new Matrix();

	/** 相对于适应视图大小时的缩放倍数 */
	private float mScale = 1f;

	public ScaleImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed && mImageWidth > 0 && mImageHeight > 0) {
			float fit = Math.min((float) (r - l) / mImageWidth, (float) (b - t) / mImageHeight);
			mMatrix.setScale(fit, fit);
			mMatrix.postTranslate((r - l - mImageWidth * fit) / 2, (b - t - mImageHeight * fit) / 2);
			mScale = 1f;
			setImageMatrix(mMatrix);
		}
		return changed;
	}

	public float getScale() {
		return mScale;
	}

	/**
	 * 以(cx, cy)为中心缩放到scale倍，限于1到MAX_SCALE之间
	 */
	public void zoomTo(float scale, float cx, float cy) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		float factor = scale / mScale;
		mScale = scale;
		mMatrix.postScale(factor, factor, cx, cy);
		setImageMatrix(mMatrix);
	}

	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
