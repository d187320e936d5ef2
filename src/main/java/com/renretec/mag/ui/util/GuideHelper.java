package com.renretec.mag.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renretec.mag.lady.R;
import com.renretec.mag.ui.guide.PostContentGuideActivity;
import com.renretec.mag.ui.guide.PostImageGuideActivity;
import com.renretec.mag.ui.guide.PostListGuideActivity;
import com.renretec.mag.ui.guide.SubstituteGuideActivity;
import com.renretec.mag.util.PreferenceManager;

/**
 * 引导页：每个引导在用户接受（点击关闭）之前显示
 */
public final class GuideHelper {

	/**
	 * 未接受过引导时显示引导页
	 * @return 是否显示了引导页
	 */
	public static boolean showGuide(String guide, Activity activity) {
		if (hasAcceptedGuide(guide, activity)) {
			return false;
		}
		Class<?> guideClass;
		if ("guide_post_list".equals(guide)) {
			guideClass = PostListGuideActivity.class;
		} else if ("guide_post_content".equals(guide)) {
			guideClass = PostContentGuideActivity.class;
		} else if ("guide_post_image".equals(guide)) {
			guideClass = PostImageGuideActivity.class;
		} else {
			guideClass = SubstituteGuideActivity.class;
		}
		activity.startActivity(new Intent(activity, guideClass));
		activity.overridePendingTransition(android.R.anim.fade_in, R.anim.no_anim);
		return true;
	}

	public static boolean hasAcceptedGuide(String guide, Context context) {
		return PreferenceManager.getInstance(context).getSharedBoolean(guide, false);
	}

	public static void setAcceptedGuide(String guide, Context context) {
		PreferenceManager.getInstance(context).putSharedBoolean(guide, true);
	}
}
