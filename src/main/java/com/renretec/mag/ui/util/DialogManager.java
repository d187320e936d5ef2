package com.renretec.mag.ui.util;

import android.app.Activity;
import android.app.Dialog;

import com.renretec.mag.lady.R;
import com.renretec.mag.ui.UIConstants;
import com.renretec.mag.ui.dialog.LoadingDialog;

/**
 * 创建Activity托管的对话框
 */
public class DialogManager {

	private final Activity mActivity;

	public DialogManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @return 对应ID的对话框，无对应时为null
	 */
	public Dialog createDialog(int id) {
		if (id == UIConstants.DIALOG_WAIT) {
			LoadingDialog dialog = new LoadingDialog(mActivity);
			dialog.setMessage(R.string.dialog_loading_message);
			dialog.setCancelable(false);
			return dialog;
		}
		return null;
	}
}
