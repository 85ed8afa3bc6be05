/*
 * Shared constants: string keys for extras and stored settings, activity request and result codes,
 * and integer status codes for cloud sync results.
 */
package cn.dradaria.notepad.utils;

public class Constants {
    public static final String TAG = "Constants";
    public static final String NOTEPAD_WIDGET_START = "notepad_widget_start";
    public static final String NOTEPAD_REVERT = "notepad_revert";
    public static final String NOTEPAD_IMAGE_COUNT = "notepad_image_count";
    public static final String NOTEPAD_SHARE_ID = "notepad_share_id";
    public static final int NOTEPAD_DEFAULT_IMAGE_WIDTH = 150;
    public static final int NOTEPAD_DEFAULT_IMAGE_HEIGHT = 150;
    /**
     * The request and result codes 1007, 1009, 1011 and 1012 do not collide with the sync status
     * codes 1000 to 1005 and 1008, so each value maps to one constant.
     */
    public static final int REQUEST_LABEL_EDIT_ACTIVITY = 1007;
    public static final int NOTEPAD_NAV_BAR_CHANGED = 1009;
    public static final String NOTEPAD_QUERY_TEXT = "notepad_query_text";
    public static final String NOTEPAD_CUR_LABEL = "current_label_id";
    public static final String NOTEPAD_DEL_LABEL_IDS = "delete_label_id";
    public static final String NOTEPAD_LABEL_NAME = "label_name";
    public static final String NOTEPAD_LABEL_CHANGED = "notepad_label_changed";
    public static final String NOTEPAD_LABEL_LIST = "LabelList";
    /**
     * Attachment presence is carried as the strings "yes" and "no", compared as text rather than
     * as a boolean.
     */
    public static final String SYNC_HAS_ATTACHMENT = "yes";
    public static final String SYNC_NO_ATTACHMENT = "no";
    /**
     * Where these literals name stored preference files or keys, changing one would leave values
     * saved under the old name unread.
     */
    public static final String SP_NAME_NOTEPAD_SYNC_CONFIG = "notapad_sync_config";
    public static final String SP_LABEL_CONFIG = "sp_notapad_label_config";
    public static final String SP_LABEL_NAME = "sp_label_name";
    public static final String BUCKET_ID = "bucket_id";
    public static final String CTA_PERMISSION = "cta_permission";
    public static final String SYNC_CONFIG_LISTENER = "sync_config_listener";
    public static final String EXIST_NOTEPAD_SYNC_TASK = "exist_notepad_task";

    public static final int REQUEST_NOTE_EDIT_ACTIVITY = 1011;
    public static final int RESULTCODE_NOTE_EDIT_ACTIVITY = 1012;
	/* Cloud sync status return */
    // Sync complete failed
    public static final int CLOUD_SYNC_COMPLETE_FAILED = 1000;
    // Sync failed
    public static final int CLOUD_SYNC_FAILED = 1001;
    // Syncing
    public static final int CLOUD_SYNC_ING = 1002;
    // Account no login
    public static final int CLOUD_ACCOUNT_NOT_LOGIN = 1003;
    // Sync complete success
    public static final int CLOUD_SYNC_COMPLETE_SUCCESS = 1004;
    // Sync exception
    public static final int CLOUD_SYNC_EXCEPTION = 1005;
    // Sync frequently Failed
    public static final int CLOUD_SYNC_FREQUENTLY_FAILED = -2001;
    /**
     * CLOUD_SYNC_FREQUENTLY_FAILED is -2001, outside the 1000 to 1008 band of the other sync
     * codes, so a range check over that band does not include it.
     */
    public static final int CLOUD_MOBILE_CONNECT = 1008;
}
