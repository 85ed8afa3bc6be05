/*
 * Decides whether the notepad's usage statistics may be sent, and sends them to one of two
 * tracking backends: ZteTrackManager on ZTE China builds and NubiaTrackManager elsewhere. init()
 * must run first. It picks and starts the backend on API 26 and up, resolves the enabled switch,
 * and sets mInit only when statistics are on and the CTA dialog is no longer pending.
 * checkReportEnabled() reads that state. Note contents are reduced to per-note counts, then to a
 * maximum and an integer average that go out in one Bundle. The custom-event, behaviour and
 * sendEvent paths also require isOpenOldTrack(), which returns false as written, so only
 * trackStatusEvent can reach a backend.
 */
package cn.dradaria.notepad.engine.statistic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import cn.dradaria.notepad.utils.CtaPermissionUtils;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.NubiaFeatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NotePadReportUtils {

    private static final String TAG = "NotePadReportUtils";
    /**
     * Tri-state cache of the feature switch: null until first read, then reused by init and
     * checkReportEnabled; the ZTE branch in init overwrites it with true.
     */
    private Boolean mEnabled = null;
    /**
     * Set only at the end of init when statistics are enabled and the CTA dialog is not pending;
     * checkReportEnabled returns false until then.
     */
    private boolean mInit = false; //是否初始化
    private static NotePadReportUtils mReYunStatistic;
    /**
     * True once init ran on API 26 or later; every send path checks it, so on older releases, or
     * before init, nothing reaches a backend.
     */
    private boolean mIsAndroidO = false;

    private static final String PROJECT = "project";
    private static final String VERSION = "version";

    /**
     * Value key paired with the fixed string "1" in trackCustomEvent, so each call sends one
     * count-style event.
     */
    private static final String DATA_STATISTICS_TYPE_COUNT = "count";

    // 用户最大值，平均值，文本 录音 照片次数
    private static final String DATA_STATISTICS_MAX_RECORD = "notepad_max_record"; // 单页笔记录音的最大数量
    private static final String DATA_STATISTICS_AVER_RECORD = "notepad_aver_record"; // 单页笔记录音的平均数量
    private static final String DATA_STATISTICS_MAX_IMAGE = "notepad_max_image"; // 单页笔记录图片的最大数量
    private static final String DATA_STATISTICS_AVER_IMAGE = "notepad_aver_image"; // 单页笔记录图片的平均数量
    private static final String DATA_STATISTICS_MAX_TEXT = "notepad_max_text"; // 单页笔记录文本的最大长度
    private static final String DATA_STATISTICS_AVR_TEXT = "notepad_aver_text"; // 单页笔记录文本的平均长度

    // 信息
    private static final String APP_NAME = "cn.dradaria.notepad.preset";

    // 自定义事件
    public static final String NOTEPAD_USER_BEHAVIOR = "notepad_user_behavior"; // 用户行为数据
    public static final String NOTEPAD_MENU_RECORD = "notepad_menu_record"; // 录音次数
    public static final String NOTEPAD_MENU_IMAGE = "notepad_menu_image"; // 照片次数
    public static final String NOTEPAD_MENU_REMID = "notepad_menu_remind"; // 设置提醒的次数
    public static final String NOTEPAD_MENU_SHARE = "notepad_menu_share"; // 分享次数
    public static final String NOTAPAD_MENU_SHARE_TEXT = "notepad_menu_share_text"; // 按文字分享的次数
    public static final String NOTEPAD_MENU_SHARE_IMAGE = "notepad_menu_share_image"; // 按图片分享的次数

    public static final String NOTEPAD_LABEL_NEW = "notepad_label_new"; // 新建标签
    public static final String NOTEPAD_LABEL_EDIT = "notepad_label_edit"; // 编辑标签

    public static final String NOTEPAD_LIST_LABEL_CLICK = "notepad_list_label_click"; // 正文界面标签点击
    public static final String NOTEPAD_EDIT_LABEL = "notepad_edit_label";// 选择标签
    public static final String NOTEPAD_EDIT_LABEL_ITEM = "notepad_edit_label_item";// 选择编辑标签

    public static final String NOTEPAD_LIST_SEARCH = "notepad_list_search"; // 搜索
    public static final String NOTEPAD_FORMAT_SUBJECT = "notepad_format_subject"; // 标题
    public static final String NOTEPAD_FORMAT_LIST = "notepad_format_list"; // 圆点
    public static final String NOTEPAD_FORMAT_NUMBER = "notepad_format_number"; // 数字序号
    public static final String NOTEPAD_FORMAT_DASHED_LINE = "notepad_format_dashed_line"; // 横线

    // 云同步
    public static final String NOTEPAD_CLOUD_SYNC = "notepad_cloud_sync"; // 云同步
    public static final String NOTEPAD_CLOUD_SYNC_UN_LOGIN = "notepad_cloud_sync_un_login"; // 未登录账号不能使用云同步
    public static final String NOTEPAD_CLOUD_SYNC_UN_SWITCH = "notepad_cloud_sync_un_swtich"; // 未开启云同步开关
    public static final String NOTEPAD_CLOUD_SYNC_START = "notepad_cloud_sync_start"; // 点击手动同步
    public static final String NOTEPAD_CLOUD_SYNC_FAILED = "notepad_cloud_sync_failed"; // 手动同步失败

    // 应用上报状态
    private static final String NOTEPAD_ACTIVATION_STATUS = "notepad_activation_status";

    // 支持3DTouch
    public static final String NOTEPAD_FORCE_TOUCH_NEW_EVENT = "notepad_force_touch_new_event"; // 桌面快捷方式，新建日程
    public static final String NOTEPAD_FORCE_TOUCH_SEARCH = "notepad_force_touch_search"; // 桌面快捷方式，搜索

    private NotePadReportUtils() {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized NotePadReportUtils getInstance() {
        if (mReYunStatistic == null) {
            mReYunStatistic = new NotePadReportUtils();
        }
        return mReYunStatistic;
    }

    public void init(Context context) {
        // Backends are initialised only from API 26 up; below that mIsAndroidO stays false and
        // later sends are skipped even if mInit becomes true.
        if (Build.VERSION.SDK_INT >= 26) {
            mIsAndroidO = true;
            if(isZteTrackManager()){
				ZteTrackManager.getInstance().init(context);
            }else{
				NubiaTrackManager.getInstance().init(context);
            }
        }
        Logs.i(TAG,"mIsAndroidO ={}, isZteTrackManager={}",mIsAndroidO,isZteTrackManager());
        // On ZTE China builds statistics are forced on; otherwise the feature switch is read once
        // and cached in mEnabled.
        if(isZteTrackManager()){
            mEnabled = true;
        }else{
            if (mEnabled == null) {
                mEnabled = NubiaFeatureUtils.isDataStatisticsEnabled();
            }
        }
        if (!mEnabled) {
            Logs.w(TAG, "data statistics not enabled");
            return;
        }
        Logs.i(TAG, "data statistics enabled");
        // CTA permission not agreed yet: reporting stays off
        if (CtaPermissionUtils.shouldShowCtaDialog(context)) {
            // Returning here leaves mInit false; nothing else sets it, so init must be called
            // again after consent before reporting starts.
            Logs.w(TAG, "shouldShowCtaDialog is true!");
            return;
        }
        mInit = true;
    }




    /**
     * 应用上报状态
     */
    public void trackStatusEvent() {
        // Gated only by checkReportEnabled and not by isOpenOldTrack, so as written this status
        // event is the one report that can reach a backend.
        if (!checkReportEnabled()) {
            Logs.i(TAG,"trackStatusEvent checkReportEnabled is false!");
            return;
        }
        try {
            Bundle status_info = new Bundle();
            // The bundle carries the device model under "project" and a fixed version string under
            // "version".
            status_info.putString(PROJECT, Build.MODEL);//ro.product.model
            status_info .putString(VERSION, "14.07.55.0862.2405291443");
            Logs.i(TAG,"trackStatusEvent: mIsAndroidO={}, bundle={}, isZteTrackManager={}",mIsAndroidO,status_info,isZteTrackManager());
            if (mIsAndroidO) {
                if(isZteTrackManager()){
                    ZteTrackManager.getInstance().sendEvent(APP_NAME,NOTEPAD_ACTIVATION_STATUS,status_info);
                }else{
                    NubiaTrackManager.getInstance().sendEvent(APP_NAME,NOTEPAD_ACTIVATION_STATUS,status_info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件
     *
     * @param eventName event
     */
    public void trackCustomEvent(String eventName) {
        // Always returns here, since isOpenOldTrack() is false.
        if (!isOpenOldTrack()) {
            return;
        }
        /**
         * 检查开关，init状态
         */
        if (!checkReportEnabled()) {
            return;
        }
        try {
            if (mIsAndroidO) {
                if (isZteTrackManager()) {
                    // Sends the event name with the value "1" under the "count" key.
                    ZteTrackManager.getInstance().sendEvent(APP_NAME, eventName, DATA_STATISTICS_TYPE_COUNT, "1");
                } else {
                    NubiaTrackManager.getInstance().sendEvent(APP_NAME, eventName, DATA_STATISTICS_TYPE_COUNT, "1");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void trackCustomBehavior(NotesData notesData) {

        if (!isOpenOldTrack()) {
            return;
        }
        /**
         * 开关，init
         */
        if (!checkReportEnabled()) {
            return;
        }
        long maxRecord = 0;
        long averRecord = 0;
        long maxImage = 0;
        long averImage = 0;
        long maxText = 0;
        long averText = 0;
        List<Long> lrecords = new ArrayList<Long>();
        List<Long> limages = new ArrayList<Long>();
        List<Long> ltexts = new ArrayList<Long>();
        // Loads the notes matched by getSelectionByType(0, 0); a null or empty result means
        // nothing is reported.
        ArrayList<NotesData.NOTES_DATA> notes_data = notesData.getNotesData(
                notesData.getSelectionByType(0, 0), false);
        if (notes_data != null && notes_data.size() != 0) {
            long records = 0;
            long images = 0;
            long texts = 0;
            // Each note adds one entry to each list: total text length, number of record items and
            // number of image items; other content types are ignored.
            for (NotesData.NOTES_DATA notes_item : notes_data) {
                // Counters restart for every note so each list entry describes a single note.
                records = 0;
                images = 0;
                texts = 0;
                for (int i = 0; i < notes_item.contentsData.size(); ++i) {
                    if (notes_item.contentsData.get(i).type.equals("text")) {
                        texts += notes_item.contentsData.get(i).content.length();
                    } else if (notes_item.contentsData.get(i).type.equals("record")) {
                        records += 1;
                    } else if (notes_item.contentsData.get(i).type.equals("image")) {
                        images += 1;
                    }
                }
                lrecords.add(records);
                limages.add(images);
                ltexts.add(texts);
            }
            // Example: notes with 2, 0 and 1 recordings give maxRecord 2 and averRecord 3 / 3 = 1;
            // text lengths 10 and 5 give maxText 10 and averText 7, because the average uses
            // integer division.
            maxRecord = getListMax(lrecords);
            averRecord = getListAver(lrecords);
            maxImage = getListMax(limages);
            averImage = getListAver(limages);
            maxText = getListMax(ltexts);
            averText = getListAver(ltexts);
            // Sent only when at least one note exists; with no notes no event goes out, rather
            // than zeros.
            trackCustomEvent(NOTEPAD_USER_BEHAVIOR, maxRecord, averRecord, maxImage, averImage, maxText, averText);
        }
    }

    /**
     * Public raw send that does not call checkReportEnabled, so the enabled switch and CTA state
     * are not consulted; it still needs isOpenOldTrack and mIsAndroidO.
     */
    public void sendEvent(String eventName) {
        if (!isOpenOldTrack()) {
            return;
        }
        if(mIsAndroidO){
            if(isZteTrackManager()){
                ZteTrackManager.getInstance().sendEvent(APP_NAME,eventName);
            }else{
                NubiaTrackManager.getInstance().sendEvent(APP_NAME,eventName);
            }
        }
    }

    /**
     * Session hooks with empty bodies; calling them has no effect.
     */
    public void trackSessionStart(String activityName) {
    }

    public void trackSessionEnd(String activityName) {
    }

    /**
     * 自定义行为
     */
    private void trackCustomEvent(String name, long maxRecord, long averRecord, long maxImage, long averImage,
                                 long maxText, long averText) {
        if (!isOpenOldTrack()) {
            return;
        }
        if (!checkReportEnabled()) {
            return;
        }
        HashMap<String, Long> params = new HashMap<String, Long>();
        params.put(DATA_STATISTICS_MAX_RECORD, maxRecord);
        params.put(DATA_STATISTICS_AVER_RECORD, averRecord);
        params.put(DATA_STATISTICS_MAX_IMAGE, maxImage);
        params.put(DATA_STATISTICS_AVER_IMAGE, averImage);
        params.put(DATA_STATISTICS_MAX_TEXT, maxText);
        params.put(DATA_STATISTICS_AVR_TEXT, averText);

        // All six figures travel as longs in one Bundle, keyed by the DATA_STATISTICS_* names.
        Bundle maxrecord_bundle = new Bundle();
        maxrecord_bundle.putLong(DATA_STATISTICS_MAX_RECORD, maxRecord);
        maxrecord_bundle.putLong(DATA_STATISTICS_AVER_RECORD, averRecord);
        maxrecord_bundle.putLong(DATA_STATISTICS_MAX_IMAGE, maxImage);
        maxrecord_bundle.putLong(DATA_STATISTICS_AVER_IMAGE, averImage);
        maxrecord_bundle.putLong(DATA_STATISTICS_MAX_TEXT, maxText);
        maxrecord_bundle.putLong(DATA_STATISTICS_AVR_TEXT, averText);

        try {
            if (mIsAndroidO) {
                if (isZteTrackManager()) {
                    ZteTrackManager.getInstance().sendEvent(APP_NAME, name);
                    ZteTrackManager.getInstance().sendEvent(APP_NAME, maxrecord_bundle);
                } else {
                    // The event name and the figures go out as two separate sends;
                    // NubiaTrackManager adds only pkgName to the Bundle, so the figures do not
                    // carry the event name.
                    NubiaTrackManager.getInstance().sendEvent(APP_NAME, name);
                    NubiaTrackManager.getInstance().sendEvent(APP_NAME, maxrecord_bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maximum starting from 0, so an empty or null list, or all-negative values, yields 0.
     */
    private long getListMax(List<Long> lists) {
        long max = 0;
        if (lists != null && lists.size() != 0) {
            for (Long count : lists) {
                if (count > max) {
                    max = count;
                }
            }
        }
        return max;
    }

    /**
     * Mean by long division, truncating toward zero: [3, 4] gives 7 / 2 = 3; an empty or null list
     * yields 0.
     */
    private long getListAver(List<Long> lists) {
        long aver = 0;
        if (lists != null && lists.size() != 0) {
            for (Long count : lists) {
                aver += count;
            }
            aver = aver / lists.size();
        }
        return aver;
    }

    public boolean checkReportEnabled(){
        // On ZTE China builds only initialisation matters, because init forced mEnabled to true.
        if (isZteTrackManager()) {
            return mInit;
        }

        // Covers calls made before init by reading and caching the feature switch on demand.
        if (mEnabled == null) {
            mEnabled = NubiaFeatureUtils.isDataStatisticsEnabled();
        }
        if (!mEnabled) {
            return false;
        }
        if (!mInit) {
            return false;
        }

        return true;
    }

    public static boolean isZteTrackManager(){
        // True only on a ZTE system with the China flavour; this result picks the backend in every
        // send.
        return NubiaFeatureUtils.getIsZteSystem() && NubiaFeatureUtils.isChinaFlavor();
    }

    public static boolean isOpenOldTrack(){
        // Hard-wired false, which makes trackCustomEvent, trackCustomBehavior and sendEvent return
        // before sending.
        return false;
    }
}
