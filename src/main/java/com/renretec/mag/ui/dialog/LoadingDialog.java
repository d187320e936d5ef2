/*
 * Shows a themed dialog with a message, an optional progress indicator and an optional close
 * button. The setters may be called before or after onCreate. They store their values in fields,
 * and the private setMessage and setCloseButton apply them only once the views exist. onCreate
 * looks up the views and then applies the stored values again, so settings made earlier take
 * effect.
 */
package com.renretec.mag.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renretec.mag.lady.R;

/**
 * This class display a loading dialog
 */
public class LoadingDialog extends Dialog {

    private CharSequence mMessage = null;
    private boolean mShowProgress = true;
    private boolean mShowCloseButton = false;
    private View mButtonRoot;
    private ImageButton mCloseButton;
    private TextView mMessageTextView;
    private OnClickListener mOnClickListener;

    public interface OnClickListener {
        /**
         * The dialog passes null as the DialogFragment argument.
         */
        public void onClick(DialogFragment dialog, int which);
    }

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog_Loading);
    }

    public void setMessage(CharSequence text) {
        mMessage = text;
        setMessage();
    }

    public void setMessage(int res) {
        mMessage = getContext().getResources().getText(res);
        setMessage();
    }

    /**
     * Read only in onCreate, so changing it after the dialog has been created has no visible
     * effect.
     */
    public void setShowProgress(boolean show) {
        mShowProgress = show;
    }

    public void setCloseButton(boolean show, OnClickListener listener) {
        mShowCloseButton = show;
        mOnClickListener = listener;
        setCloseButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        mMessageTextView = (TextView) findViewById(R.id.message);
        setMessage();

        if (mShowProgress) {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progress).setVisibility(View.GONE);
        }

        mButtonRoot = findViewById(R.id.button_root);
        mCloseButton = (ImageButton) findViewById(R.id.button1);

        setCloseButton();
    }

    /**
     * Does nothing until onCreate has found both views. The values set before then are applied
     * when onCreate calls this.
     */
    private void setCloseButton() {
        if (mButtonRoot != null && mCloseButton != null) {
            if (mShowCloseButton) {
                mButtonRoot.setVisibility(View.VISIBLE);
                mCloseButton.setImageResource(R.drawable.btn_dialog_no);
                mCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs. The listener receives
                        // null and BUTTON_POSITIVE.
                        dismiss();
                        if (mOnClickListener != null)
                            mOnClickListener.onClick(null, Dialog.BUTTON_POSITIVE);
                    }
                });
            } else {
                mButtonRoot.setVisibility(View.GONE);
            }
        }
    }

    private void setMessage() {
        // Before onCreate the text field is null, so the message is only stored.
        if (mMessageTextView != null)
            mMessageTextView.setText(mMessage);
    }
}
