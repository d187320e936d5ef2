/*
 * Adds a title bar to BaseActivity. setupViews first finds the base loading and error views, then
 * the title text, the left and right image buttons and their divider lines, and routes the button
 * clicks to the overridable hooks onHeaderLeftButtonClick and onHeaderRightButtonClick. The
 * setters and visibility methods use these fields without null checks, so they require setupViews
 * to have run on a layout that contains the title bar.
 */
package com.renretec.mag.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renretec.mag.lady.R;

/**
 * 带有标题栏的Activity的基类 
 */
public abstract class BaseHeaderActivity extends BaseActivity {

	private TextView mTitleTextView;
	private ImageButton mTitleLeftButton;
	private View mTitleLeftButtonLine;
	private ImageButton mTitleRightButton;
	private View mTitleRightButtonLine;

	@Override
	protected void setupViews() {
		// Calls super first so the loading and error views are also found.
		super.setupViews();
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleLeftButton = (ImageButton) findViewById(R.id.button_title_left);
		mTitleLeftButtonLine = findViewById(R.id.button_title_left_line);
		mTitleRightButton = (ImageButton) findViewById(R.id.button_title_right);
		mTitleRightButtonLine = findViewById(R.id.button_title_right_line);
		// 初始化标题栏按钮的监听器
		if (mTitleLeftButton != null) {
			mTitleLeftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onHeaderLeftButtonClick(v);
				}
			});
		}
		if (mTitleRightButton != null) {
			mTitleRightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onHeaderRightButtonClick(v);
				}
			});
		}
	}

	/**
	 * 标题栏左侧按钮的点击回调，子类可重写此方法
	 * @param v
	 */
	public void onHeaderLeftButtonClick(View v) {

	}

	/**
	 * 标题栏右侧按钮的点击回调，子类可重写此方法
	 * @param v
	 */
	public void onHeaderRightButtonClick(View v) {

	}

	public void setHeaderTitle(CharSequence text) {
		mTitleTextView.setText(text);
	}

	public void setHeaderTitle(int resId) {
		mTitleTextView.setText(resId);
	}

	/**
	 * 
	 * 设置标题栏左侧按钮的可视模式。
	 * 其取值如下：
	 * <ul>
	 * <li>{@value android.view.View#VISIBLE View.VISIBLE}</li>
	 * <li>{@value android.view.View#INVISIBLE View.INVISIBLE}</li>
	 * <li>{@value android.view.View#GONE View.GONE}</li>
	 * </ul>
	 * @param visibility
	 */
	public void setHeaderLeftButtonVisibility(int visibility) {
		// The button and its divider line always change visibility together; the same holds on the
		// right side.
		mTitleLeftButton.setVisibility(visibility);
		mTitleLeftButtonLine.setVisibility(visibility);
	}

	/**
	 * 
	 * 获取标题栏左侧的按钮
	 * @return
	 */
	public ImageButton getHeaderLeftButton() {
		return mTitleLeftButton;
	}

	/**
	 * 
	 * 设置标题栏右侧按钮的可视模式。
	 * 其取值如下：
	 * <ul>
	 * <li>{@value android.view.View#VISIBLE View.VISIBLE}</li>
	 * <li>{@value android.view.View#INVISIBLE View.INVISIBLE}</li>
	 * <li>{@value android.view.View#GONE View.GONE}</li>
	 * </ul>
	 * @param visibility
	 */
	public void setHeaderRightButtonVisibility(int visibility) {
		mTitleRightButton.setVisibility(visibility);
		mTitleRightButtonLine.setVisibility(visibility);
	}

	/**
	 * 
	 * 获取标题栏右侧的按钮
	 * @return
	 */
	public ImageButton getHeaderRightButton() {
		return mTitleRightButton;
	}

	/**
	 * 
	 * 获取标题栏的标题文本控件
	 * @return
	 */
	public TextView getHeaderTitleView() {
		return mTitleTextView;
	}

	@Override
	public View[] getContentViews() {
		// Returning null makes the view-toggling helpers skip content views unless a subclass
		// overrides this method.
		return null;
	}
}
