/*
 * Maps a permission-group name to the array of Android runtime permissions to request for it. It
 * picks between pre-API-33 and API-33-and-later arrays for storage and for the full set. Callers
 * pass one of the public group-name constants to getPermissionList, and the arrays returned are
 * these shared static fields themselves.
 */
package cn.dradaria.notepad.utils;

import android.Manifest;
import android.os.Build;

public class PermissionList {

    public static final String PERMISSION_CONTACTSANDPHONESTATE =
            "PhoneStateAndContacts";
    public static final String PERMISSION_STORAGE = "Storage";
    public static final String PERMISSION_RECORDRAIDO = "RecordRadio";
    public static final String PERMISSION_ALL = "all";

    private static final String[] STORAGE_PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Used in place of the read/write external-storage pair when the device runs API 33 or later.
     */
    private static final String[] STORAGE_PERMISSION_33 = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES};

    private static final String[] RecordRadio =
            new String[]{Manifest.permission.RECORD_AUDIO};

    private static final String[] ContactsAndPhoneState = new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS};

    private static final String[] ALL_PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.POST_NOTIFICATIONS};

    private static final String[] ALL_PERMISSION_33 = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.POST_NOTIFICATIONS};

    public static String[] getPermissionList(String permissionName) {
        // Any unrecognised name gets ALL_PERMISSION without the SDK check. A null name throws
        // NullPointerException, since a switch on a String dereferences it.
        switch (permissionName) {
            case PERMISSION_CONTACTSANDPHONESTATE:
                return ContactsAndPhoneState;
            case PERMISSION_RECORDRAIDO:
                return RecordRadio;
            case PERMISSION_STORAGE:
                return Build.VERSION.SDK_INT >= 33 ? STORAGE_PERMISSION_33 :
                        STORAGE_PERMISSION;
            case PERMISSION_ALL:
                return Build.VERSION.SDK_INT >= 33 ? ALL_PERMISSION_33 :
                        ALL_PERMISSION;
            default:
                return ALL_PERMISSION;
        }
    }
}
