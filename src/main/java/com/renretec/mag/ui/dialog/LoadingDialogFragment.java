/*
 * Wraps LoadingDialog in a DialogFragment registered under one fixed tag. The static show replaces
 * any fragment already under that tag within the same transaction, and the static dismiss removes
 * it. The message and close-button flag travel in the argument bundle, while the click listener is
 * set only on the instance.
 */
package com.renretec.mag.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renretec.mag.lady.R;

/**
 * Loading dialog fragment
 */
public class LoadingDialogFragment extends DialogFragment {

    public final static String DIALOG_TAG = "loading_dialog";

    /**
     * Not stored in the arguments, so a fragment recreated from its arguments alone has no
     * listener.
     */
    private LoadingDialog.OnClickListener mOnClickListener;

    public static LoadingDialogFragment newInstance(CharSequence message,
            boolean showCloseButton) {
        LoadingDialogFragment f = new LoadingDialogFragment();

        Bundle args = new Bundle();
        args.putCharSequence("message", message);
        args.putBoolean("show_close_button", showCloseButton);
        f.setArguments(args);

        return f;
    }

    public static LoadingDialogFragment show(Context context, FragmentManager fm,
            CharSequence message) {
        return show(context, fm, message, false, null);
    }

    public static LoadingDialogFragment show(Context context, FragmentManager fm,
            CharSequence message, boolean showCloseButton, LoadingDialog.OnClickListener listener) {
        // A null or empty message falls back to the default loading string.
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.dialog_loading_message);
        }
        // Synchronizing on the class serializes show and dismiss calls that run on different
        // threads.
        synchronized (LoadingDialogFragment.class) {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag(DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
            }

            LoadingDialogFragment f = LoadingDialogFragment.newInstance(message,
                    showCloseButton);
            f.setOnClickListener(listener);
            f.show(ft, DIALOG_TAG);
            return f;
        }
    }

    public static void dismiss(FragmentManager fm) {
        synchronized (LoadingDialogFragment.class) {
            try {
                Fragment dialogFragment = fm.findFragmentByTag(DIALOG_TAG);
                if (dialogFragment != null) {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state. Any exception thrown here is swallowed.
                    fm.beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public void setOnClickListener(LoadingDialog.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setMessage(args.getCharSequence("message"));
        dialog.setCloseButton(args.getBoolean("show_close_button"), mOnClickListener);
        // Because the dialog is not cancelable, back does not close it. Instead the key listener
        // reports a back press to the listener with which = 0.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(null, 0);
                }

                // Returning false leaves the key event unconsumed.
                return false;
            }
        });
        return dialog;
    }
}
