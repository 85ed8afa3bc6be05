/*
 * Stand-in for the vendor widget library com.talletia.mifavor (widget.ProgressDialog), written
 * from its callers in this project. It is the platform ProgressDialog.
 */
package com.talletia.mifavor.widget;

import android.content.Context;

/**
 * The platform progress dialog under the vendor name.
 */
public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
