/*
 * Wraps runtime permission checks for one Activity. requestPermissions calls onGranted at once
 * when everything is already granted; otherwise it maps the group name to a request code and asks
 * the system. The result is delivered to the activity's onRequestPermissionsResult under that code
 * and is not handled here. showWarningDialog lists the permissions still missing and offers to
 * open this app's system settings page. The dialog reference is kept so a later call can dismiss
 * an earlier dialog.
 */
package cn.dradaria.notepad.engine.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.CtaPermissionUtils;
import cn.dradaria.notepad.utils.Logs;

import com.talletia.mifavor.widget.AlertDialog;

public class PermissionInspector {
    private static final String IS_FIRST_LAUNCH = "isFirstLaunch";
    /**
     * Request codes identify the group when the result comes back; 12 also serves as the fallback
     * for unknown groups.
     */
    public static final int REQUSET_PERMISSOM_ALL = 12;
    public static final int REQUSET_PERMISSOM_STORAGE = 13;
    public static final int REQUSET_PERMISSOM_RECORDRAIDO = 15;
    public static final int REQUSET_PERMISSOM_CONTACTSANDPHONESTATE = 16;
    private Activity context;
    private static final String TAG = "PermissionInspector";
    /**
     * Overwritten by every requestPermissions call, so only the latest caller's listener is kept.
     */
    private CtaPermissionUtils.OnRequestPermissionsListener onRequestPermissionsListener;
    private AlertDialog mAlerDialog = null;

    public PermissionInspector(Activity context) {
        this.context = context;
    }

    public void requestPermissions(String group, String[] permissions,
                                   CtaPermissionUtils.OnRequestPermissionsListener onRequestPermissionsListener) {
        this.onRequestPermissionsListener = onRequestPermissionsListener;

        // Fast path: nothing is requested from the system, and the listener is told at once.
        if (isPermissionGranted(permissions)) {
            Logs.i(TAG, "onRequestPermissionsListener.onGranted");
            this.onRequestPermissionsListener.onGranted();
            return;
        }
        shouldShowRequestPermissionRationale(permissions);
        int requestCode = REQUSET_PERMISSOM_ALL;
        // Case-sensitive match; for example, "Storage" gives 13, while "all" and any other text,
        // including "storage", give 12. A null group throws NullPointerException here.
        switch (group) {
            case "PhoneStateAndContacts":
                requestCode = REQUSET_PERMISSOM_CONTACTSANDPHONESTATE;
                break;
            case "RecordRadio":
                requestCode = REQUSET_PERMISSOM_RECORDRAIDO;
                break;
            case "Storage":
                requestCode = REQUSET_PERMISSOM_STORAGE;
                break;
            case "all":
            default:
                requestCode = REQUSET_PERMISSOM_ALL;
                break;
        }
        // Asynchronous: this returns before the user answers the system prompt.
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }

    public boolean isPermissionGranted(String[] permissions) {
        // Before API 23 permissions are granted at install time, so the per-permission check is
        // skipped there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || allPermissionsGranted(permissions);
    }

    // 是否有任一权限需要向用户说明申请理由
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        // Stops at the first permission that needs a rationale; an empty array gives false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty array passes, so requestPermissions with no permissions goes straight to onGranted.
     */
    private boolean allPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean isFirstLaunch() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to true and is written as false straight away, so this returns true
        // only on its first call for the app's stored data.
        boolean isFirstStart = sharedPreferences.getBoolean(IS_FIRST_LAUNCH, true);
        sharedPreferences.edit().putBoolean(IS_FIRST_LAUNCH, false).apply();
        return isFirstStart;
    }

    public void showWarningDialog() {
        // Dismisses any dialog still showing, so repeated calls never stack dialogs.
        hideDialog();
        View viewContent = LayoutInflater.from(context).inflate(R.layout.notepad_cts_warning_permission, null);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            viewContent.findViewById(R.id.notepad_cts_storage).setVisibility(View.VISIBLE);
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            viewContent.findViewById(R.id.notepad_cts_record).setVisibility(View.VISIBLE);
        }
        // CALL_PHONE and READ_PHONE_STATE both reveal the same phone section, so it appears if
        // either one is missing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            viewContent.findViewById(R.id.notepad_cts_phone).setVisibility(View.VISIBLE);
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            viewContent.findViewById(R.id.notepad_cts_phone).setVisibility(View.VISIBLE);
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            viewContent.findViewById(R.id.notepad_cts_contact).setVisibility(View.VISIBLE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so only the two buttons can close the dialog.
        builder.setCancelable(false);
        builder.setView(viewContent);
        builder.setPositiveButton(R.string.notepad_tip_enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startPermissionSettingActicity();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.notepad_tip_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        mAlerDialog = builder.create();
        mAlerDialog.show();
    }

    private void hideDialog() {
        // The field is cleared only when the dialog was still showing; a dialog that was already
        // dismissed stays referenced until the next create replaces it.
        if (mAlerDialog != null && mAlerDialog.isShowing()) {
            mAlerDialog.dismiss();
            mAlerDialog = null;
        }
    }

    private void startPermissionSettingActicity() {
        // This action is the application details settings page, and the "package:" URI points it
        // at this app.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" +
                context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
