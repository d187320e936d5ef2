package com.renretec.mag.ui.util;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * 依赖注入：将Activity中标注了{@link InjectView}的字段设为对应ID的视图
 */
public final class Injector {

	private final Activity mActivity;

	private Injector(Activity activity) {
		mActivity = activity;
	}

	public static Injector get(Activity activity) {
		return new Injector(activity);
	}

	public void inject() {
		for (Class<?> c = mActivity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView injectView = field.getAnnotation(InjectView.class);
				if (injectView != null) {
					try {
						field.setAccessible(true);
						field.set(mActivity, mActivity.findViewById(injectView.value()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
