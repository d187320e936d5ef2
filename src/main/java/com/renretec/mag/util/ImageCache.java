package com.renretec.mag.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.cache.CacheFiles;
import com.renretec.mag.cache.CacheManager;
import com.renretec.mag.cache.OnCacheListener;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 图片的内存缓存；没有缓存的图片通过CacheManager加载，加载完成后回调监听
 */
public final class ImageCache {

	private static final int REQUEST_ID_IMAGE = 0x1000;

	private static final HashMap<String, SoftReference<Drawable>> sCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * 图片加载完成的监听
	 */
	public interface OnIconLoadCompleteListener {
		public void onLoadComplete(String url, boolean success, Drawable result);
	}

	private ImageCache() {
	}

	/**
	 * 图片的名称（_getimage的imname），包含所需的宽和高；没有图片ID时为null
	 */
	public static String genImageFileName(String id, int width, int height) {
		if (StringUtil.isEmptyOrWhitespace(id)) {
			return null;
		}
		return id + "_" + width + "x" + height;
	}

	public static Drawable get(Context context, String id, int width, int height, OnIconLoadCompleteListener listener) {
		return get(context, genImageFileName(id, width, height), listener);
	}

	/**
	 * @return 已缓存的图片；未缓存时返回null，开始加载，完成后回调listener
	 */
	public static Drawable get(Context context, final String name, final OnIconLoadCompleteListener listener) {
		if (name == null) {
			return null;
		}
		synchronized (sCache) {
			SoftReference<Drawable> ref = sCache.get(name);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		CacheManager.getInstance(context.getApplicationContext()).register(REQUEST_ID_IMAGE,
				ApiRequest.getImageRequest(name), new OnCacheListener() {
					@Override
					public void onCacheSuccess(int status, RequestInfo reqInfo, Object result) {
						boolean success = result instanceof Drawable;
						if (success) {
							synchronized (sCache) {
								sCache.put(name, new SoftReference<Drawable>((Drawable) result));
							}
						}
						if (listener != null) {
							listener.onLoadComplete(name, success, success ? (Drawable) result : null);
						}
					}

					@Override
					public void onCacheFailed(int status, RequestInfo reqInfo, CacheException error) {
						if (listener != null) {
							listener.onLoadComplete(name, false, null);
						}
					}
				});
		return null;
	}

	public static void remove(Context context, String name) {
		synchronized (sCache) {
			sCache.remove(name);
		}
	}

	/**
	 * @return 图片在缓存中的文件，没有时为null
	 */
	public static File getImageFile(Context context, String id, int width, int height) {
		String name = genImageFileName(id, width, height);
		if (name == null) {
			return null;
		}
		return CacheFiles.getCacheFile(context, CacheManager.getInstance(context.getApplicationContext()),
				ApiRequest.getImageRequest(name));
	}
}
