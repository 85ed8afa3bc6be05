/*
 * Gates permission requests behind a one-time consent dialog that is needed only while the system
 * property reads 0 and the default shared preferences hold no agreement flag. Each public entry
 * method first stores the caller's listener, then either shows the dialog or goes straight on:
 * showCtaWarningRequestPermissions requests the given permission group, while
 * firstShowCtaWarningRequestPermissions reports onGranted at once. Accepting the dialog saves the
 * agreement, requests storage access and the "all" permission list, then calls onAgree; rejecting
 * calls onDenied. The dialog is kept in a field so onDestroyDialogDismiss can close it when the
 * activity goes away.
 */
package cn.dradaria.notepad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.notepad.engine.permission.PermissionInspector;
import cn.dradaria.notepad.preset.R;

import com.talletia.mifavor.widget.AlertDialog;

public class CtaPermissionUtils {
    private static final String TAG = "CtaPermissionUtils";
    /**
     * Read with a default of 0, so a device without this property counts as needing the consent
     * dialog.
     */
    private static final String PROPERTIES_CTA_DISABLE = "persist.sys.cta.disable";
    private static final int CTA_ENABLE = 0;
    /**
     * Preference key written as true on acceptance; nothing in this class ever clears it, so
     * consent is asked once per app data.
     */
    private static final String CTA_WARNING_AGREE = "cta_warning_agree";
    /**
     * Shared by the entry methods and the dialog button callbacks; each entry call overwrites it,
     * so the latest caller receives the result.
     */
    private OnRequestPermissionsListener onRequestPermissionsListener;
    private Activity context;
    /**
     * Set only when the dialog is built, and null until then, which onDestroyDialogDismiss checks.
     */
    private AlertDialog dialog;

    public CtaPermissionUtils(Activity context) {
        this.context = context;
    }

    /**
     * 判断是否是cta版本
     * @return
     */
    private static boolean isCtaEnable() {
        // For example, a property value of 1 gives false here, so shouldShowCtaDialog is false
        // whatever the stored preference holds.
        return SystemProperties.getInt(PROPERTIES_CTA_DISABLE, 0) == CTA_ENABLE;
    }

    /**
     * 是两个条件都满足的，才返回true
     * @param context
     * @return
     */
    public static boolean shouldShowCtaDialog(Context context) {
        return isCtaEnable() && !isCtaWarningAgree(context);
    }

    /**
     * cta弹窗是否同意的方法
     * @param context
     * @return
     */
    private static boolean isCtaWarningAgree(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CTA_WARNING_AGREE, false);
    }

    /**
     * 设置cta弹窗同意的方法
     * @param context
     */
    private static void setCtaWarningAgree(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(CTA_WARNING_AGREE, true).apply();
    }

    /**
     * 对权限申请的回调接口
     */
    public interface OnRequestPermissionsListener {

        void onGranted();

        void onDenied();

        void onAgree();

    }

    /**
     * 弹出cta同意弹窗
     */
    public void showCtaWarningRequestPermissions(final String permissionGroup, OnRequestPermissionsListener onRequestPermissionsListener) {
        this.onRequestPermissionsListener = onRequestPermissionsListener;
        if (shouldShowCtaDialog(context)) {
            // In retail mode with consent still needed, no dialog is shown and no listener method
            // is called.
            if (!LocalFeature.getBoolean(LocalFeature.ZTE_FEATURE_RETAIL_MODE, false)) {
                showCtaWarning(Util.isShowNetworkAndCloud());
            }
        }else {
            // Consent is already stored or not required, so only the requested group is asked for.
            new PermissionInspector(context).requestPermissions(permissionGroup,
                   PermissionList.getPermissionList(permissionGroup), onRequestPermissionsListener);
        }

    }

    /**
     * 弹出cta同意弹窗
     */
    public void firstShowCtaWarningRequestPermissions(final String permissionGroup, OnRequestPermissionsListener onRequestPermissionsListener) {
        this.onRequestPermissionsListener = onRequestPermissionsListener;
        if (shouldShowCtaDialog(context)) {
            if (!LocalFeature.getBoolean(LocalFeature.ZTE_FEATURE_RETAIL_MODE, false)) {
                showCtaWarning(Util.isShowNetworkAndCloud());
            }
        } else {
            // Reports granted without checking any permission state; the caller decides what to
            // request next.
            this.onRequestPermissionsListener.onGranted();
        }
    }

    /**
     * 弹出cta同意弹窗，同意后申请存储相关权限
     * RequestPermission() --- 存储权限
     * requestExternalStorageManagerPermission() --- 存储的其他权限
     * @param showNetworkAndCloud
     */
    private void showCtaWarning(boolean showNetworkAndCloud) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View customView = LayoutInflater.from(builder.getContext()).inflate(R.layout.notepad_cta_permission, null);
        TextView tvPermission = customView.findViewById(R.id.tv_permission);
        // The extra permission text is shown only on three hard-coded Build.MODEL values and
        // hidden on every other device.
        if ("NX666J".equals(Build.MODEL) || "NX659J".equals(Build.MODEL) || "NX651J".equals(Build.MODEL)) {
            tvPermission.setVisibility(View.VISIBLE);
        } else {
            tvPermission.setVisibility(View.GONE);
        }
        if (null != customView) {
            View linearLayout = customView.findViewById(R.id.ll_phone_contacts);
            if (null != linearLayout) {
                // The network-and-cloud row follows the flag from Util.isShowNetworkAndCloud,
                // passed in by the callers.
                linearLayout.setVisibility(showNetworkAndCloud ? View.VISIBLE : View.GONE);
            }
            builder.setView(customView);
            TextView textView1 = customView.findViewById(R.id.cta_accept_terms);
            textView1.setText(R.string.notepad_description_5);
            // LinkMovementMethod makes the links inside the terms string clickable.
            textView1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Not cancelable, so back or an outside tap cannot close it; the user must press reject or
        // accept.
        builder.setCancelable(false).setRecommendButtonBackground(true);
        builder.setTitle(R.string.notepad_service_and_permissions);
        builder.setNegativeButton(R.string.notepad_reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onRequestPermissionsListener != null) {
                    onRequestPermissionsListener.onDenied();
                }
            }
        });
        builder.setPositiveButton(R.string.notepad_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Agreement is saved before any request, so shouldShowCtaDialog returns false from
                // now on even if the requests that follow are refused.
                setCtaWarningAgree(context);
                //请求外部文件管理权限
                requestExternalStorageManagerPermission();
                // RequestPermission may call onGranted, or start the inspector flow, before
                // onAgree below runs, so listeners see those callbacks in that order.
                RequestPermission();
                onRequestPermissionsListener.onAgree();
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        // The animation style has to be set on the window before show for it to apply to the
        // opening animation.
        dialog.getWindow().getAttributes().windowAnimations = com.talletia.extres.R.style.AnimationDialog;
        dialog.show();
    }

    /**
     * 请求外部文件管理权限的的方法
     */
    private void requestExternalStorageManagerPermission() {
        Util.reflectSetModeForAppOps(92, 0);
    }

    /**
     * 权限申请的方法
     */
    private void RequestPermission() {
        // When requestPackagePermission returns true, the listener gets onGranted at once;
        // otherwise the whole "all" list goes through PermissionInspector with the same listener.
        if (PermissionRequestUtil.requestPackagePermission(context,
                PermissionList.getPermissionList("all"))) {
            if (null != onRequestPermissionsListener) {
                onRequestPermissionsListener.onGranted();
            }
        }else {
            new PermissionInspector(context).requestPermissions("all",
                    PermissionList.getPermissionList("all"), onRequestPermissionsListener);
        }
    }

    /**
     * 结束弹窗
     */
    public void onDestroyDialogDismiss() {
        Logs.i(TAG, "onDestroyDialogDismiss  >>>>>>>>");
        // Safe to call whether or not a dialog was ever created or is still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
