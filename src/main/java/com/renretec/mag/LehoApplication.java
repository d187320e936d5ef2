package com.renretec.mag;

import android.app.Application;
import android.util.DisplayMetrics;

import com.renretec.mag.cache.CacheManager;
import com.renretec.mag.cache.impl.DataTranslatorImpl;
import com.renretec.mag.cache.impl.UrlTranslatorImpl;
import com.renretec.mag.ui.UIConstants;

import java.util.HashMap;

public class LehoApplication extends Application implements UIConstants {

	/**
	 * 帖子列表加载完成的监听
	 */
	public interface OnPostLoadCompleteListener {
		public void onLoadComplete(boolean success);
	}

	private final HashMap<String, Object> mData = new HashMap<String, Object>();

	private OnPostLoadCompleteListener mOnPostLoadCompleteListener;

	private int mListImageWidth;

	private int mListImageHeight;

	private int mContentImageWidth;

	private int mContentImageHeight;

	private int mHeaderImageSize;

	@Override
	public void onCreate() {
		super.onCreate();
		CacheManager cacheManager = CacheManager.getInstance(this);
		cacheManager.setDataTranslator(new DataTranslatorImpl());
		cacheManager.setUrlTranslator(new UrlTranslatorImpl());

		int dpi = getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			mListImageWidth = LIST_IMAGE_WIDTH_LDPI;
			mListImageHeight = LIST_IMAGE_HEIGHT_LDPI;
			mContentImageWidth = CONTENT_IMAGE_WIDTH_LDPI;
			mContentImageHeight = CONTENT_IMAGE_HEIGHT_LDPI;
			mHeaderImageSize = HEADER_IMAGE_SIZE_MDPI;
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			mListImageWidth = LIST_IMAGE_WIDTH_MDPI;
			mListImageHeight = LIST_IMAGE_HEIGHT_MDPI;
			mContentImageWidth = CONTENT_IMAGE_WIDTH_MDPI;
			mContentImageHeight = CONTENT_IMAGE_HEIGHT_MDPI;
			mHeaderImageSize = HEADER_IMAGE_SIZE_MDPI;
		} else {
			mListImageWidth = LIST_IMAGE_WIDTH_HDPI;
			mListImageHeight = LIST_IMAGE_HEIGHT_HDPI;
			mContentImageWidth = CONTENT_IMAGE_WIDTH_HDPI;
			mContentImageHeight = CONTENT_IMAGE_HEIGHT_HDPI;
			mHeaderImageSize = HEADER_IMAGE_SIZE_HDPI;
		}
	}

	public int getListImageWidth() {
		return mListImageWidth;
	}

	public int getListImageHeight() {
		return mListImageHeight;
	}

	public int getContentImageWidth() {
		return mContentImageWidth;
	}

	public int getContentImageHeight() {
		return mContentImageHeight;
	}

	public int getHeaderImageSize() {
		return mHeaderImageSize;
	}

	public void putData(String key, Object value) {
		mData.put(key, value);
	}

	public Object getData(String key) {
		return mData.get(key);
	}

	public Object removeData(String key) {
		return mData.remove(key);
	}

	public void setOnPostLoadCompleteListener(OnPostLoadCompleteListener listener) {
		mOnPostLoadCompleteListener = listener;
	}

	public void notifyPostLoadComplete(boolean success) {
		if (mOnPostLoadCompleteListener != null) {
			mOnPostLoadCompleteListener.onLoadComplete(success);
		}
	}
}
