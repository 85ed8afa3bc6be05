/*
 * A platform AlertDialog subclass with a builder that collects a title, a message and up to two
 * buttons and applies them in create(). Each create() call makes a fresh dialog from the builder's
 * current fields, so one builder can make several dialogs.
 */
package com.talletia.aigccommonui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The module's dialog base: a platform AlertDialog that the AI dialog extends and whose Builder
 * makes the confirmation dialogs.
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * Passes a null cancel listener to the platform constructor, so only the flag decides whether
     * the dialog can be cancelled.
     */
    protected AlertDialog(Context context, boolean cancelable) {
        super(context, cancelable, null);
    }

    /**
     * Builds a module AlertDialog with a title, a message and up to two buttons.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertDialog create() {
            // Builder-made dialogs are always cancelable, and the title and message are set even
            // when they were never given and are null.
            AlertDialog dialog = new AlertDialog(context, true);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // A button is added only when its text was set. A null listener still adds the button,
            // which then only dismisses the dialog as platform buttons do.
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            return dialog;
        }
    }
}
