/*
 * Stand-in for the vendor UI library cn.dradaria.commonui (app.AlertDialog), written from its
 * callers in this project. Its builder takes the same calls as the stand-in of the widget
 * library's AlertDialog (com.talletia.mifavor.widget.AlertDialog), which hands them on to an
 * androidx AlertDialog; create() makes a dialog of this type.
 */
package cn.dradaria.commonui.app;

import android.content.Context;

/**
 * An androidx-based alert dialog under the library's name.
 */
public class AlertDialog extends com.talletia.mifavor.widget.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    /**
     * Collects what the caller sets and builds the dialog in {@link #create()}.
     */
    public static class Builder extends com.talletia.mifavor.widget.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(getContext());
            apply(dialog);
            return dialog;
        }
    }
}
