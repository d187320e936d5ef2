package com.renretec.mag.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renretec.mag.Account;
import com.renretec.mag.db.LikeDao;
import com.renretec.mag.ui.BaseFragmentActivity;
import com.renretec.mag.ui.PostListActivity;

public final class Helpers {

	public interface OnOptionListener {
		void onOK();

		void onCancel();
	}

	/**
	 * 显示确定/取消对话框
	 */
	public static void showOptionDialog(Activity activity, String title, String message, String ok, String cancel,
			final OnOptionListener listener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onOK();
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}

	/**
	 * 打开文章列表（多窗格时替换为列表Fragment）
	 * @param addToBackStack 替换Fragment时是否加入回退栈
	 * @param titleLineColor 标题线颜色资源
	 * @param type 列表类型
	 * @param tagId 标签ID，可为null
	 */
	public static void startPostListActivity(BaseFragmentActivity activity, boolean addToBackStack, String title,
			int titleLineColor, int type, String categoryId, String tagId) {
		activity.openActivityOrFragment(newPostListIntent(activity, addToBackStack, title, titleLineColor, type,
				categoryId, tagId));
	}

	/**
	 * 点击文章标签后打开该标签的文章列表
	 */
	public static void startPostListActivityForPostTag(BaseFragmentActivity activity, String title,
			int titleLineColor, int type, String categoryId, String tagId) {
		Intent intent = newPostListIntent(activity, true, title, titleLineColor, type, categoryId, tagId);
		intent.putExtra("com.renretec.mag.extra.from", "click_post_tag");
		activity.openActivityOrFragment(intent);
	}

	private static Intent newPostListIntent(Activity activity, boolean addToBackStack, String title,
			int titleLineColor, int type, String categoryId, String tagId) {
		Intent intent = new Intent(activity, PostListActivity.class);
		intent.putExtra("com.renretec.mag.extra.add_to_back_stack", addToBackStack);
		intent.putExtra("com.renretec.mag.extra.title", title);
		intent.putExtra("com.renretec.mag.extra.title_line_color", titleLineColor);
		intent.putExtra("com.renretec.mag.extra.type", type);
		intent.putExtra("com.renretec.mag.extra.category_id", categoryId);
		if (tagId != null) {
			intent.putExtra("com.renretec.mag.extra.tag_id_array", new String[] { tagId });
		}
		return intent;
	}

	/**
	 * 收藏列表的状态：1 无收藏，2 有本地收藏
	 */
	public static int getPostLikeState(Account account, LikeDao likeDao) {
		return likeDao.hasLike() ? 2 : 1;
	}
}
