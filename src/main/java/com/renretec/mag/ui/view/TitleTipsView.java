package com.renretec.mag.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 标题栏下方的提示条，显示一会儿后自动隐藏
 */
public class TitleTipsView extends TextView {

	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.GONE);
		}
	};

	public TitleTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		removeCallbacks(mHide);
		setVisibility(View.VISIBLE);
		postDelayed(mHide, 2000);
	}
}
