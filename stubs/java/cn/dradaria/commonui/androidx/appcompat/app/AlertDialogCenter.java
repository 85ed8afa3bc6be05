/*
 * Stand-in for the vendor UI library cn.dradaria.commonui (androidx.appcompat.app.
 * AlertDialogCenter), written from its callers in this project. It is an androidx AlertDialog;
 * the builder hands the title, message and buttons on to it.
 */
package cn.dradaria.commonui.androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * An androidx alert dialog with a title, a message and two buttons.
 */
public class AlertDialogCenter extends androidx.appcompat.app.AlertDialog {
    protected AlertDialogCenter(Context context) {
        super(context);
    }

    /**
     * Collects what the caller sets and builds the dialog in {@link #create()}.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public AlertDialogCenter create() {
            AlertDialogCenter dialog = new AlertDialogCenter(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            return dialog;
        }
    }
}
