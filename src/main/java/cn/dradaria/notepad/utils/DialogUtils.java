/*
 * Shows a single-choice dialog titled by resId1 that lists the string array resId2 with
 * checkedItem preselected; listener1 receives every item click, and the cancel button only
 * dismisses.
 */
package cn.dradaria.notepad.utils;

import android.content.Context;
import android.content.DialogInterface;

import cn.dradaria.notepad.preset.R;

import com.talletia.mifavor.widget.AlertDialog;

public class DialogUtils {
    public static void showSingleChoiceAlertDialog(Context context, final int resId1, 
            final int resId2,final int checkedItem, DialogInterface.OnClickListener listener1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(context.getResources().getStringArray(resId2), 
                checkedItem, listener1);
        builder.setTitle(resId1);
        builder.setNegativeButton(R.string.notepad_alert_dialog_cancel, 
                (dialog, which) -> dialog.dismiss());
        // Nothing is returned, so callers cannot close this dialog themselves.
        builder.show();
    }
}
