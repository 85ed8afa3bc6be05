/*
 * Wraps one recycle-bin note entry from the cloud: a server id, delete date and cloud path held as
 * plain fields, plus a ParcelableJson whose keys are read on demand by typed getters that catch
 * lookup exceptions and return fixed defaults. The title getters build on the raw "title" or
 * "second_title" string. They cut it at a flag separator, and for "title" also strip one leading
 * '0', '1' or '2'. They then map built-in tip strings to help titles, with the set of tips chosen
 * by the China or non-China flavor. The "resource" string feeds the image, record and text list
 * parsers. Several derived values are computed on first call and cached in fields; mContent is
 * only assigned by the constructor, so those caches stay in step with it.
 */
package cn.dradaria.notepad.cloud.recyclebin;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.notepad.SysApplication;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NubiaFeatureUtils;
import cn.dradaria.notepad.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ChildItemInfo {
    private static final String TAG = "ChildItemInfo";
    private final long mServerId;
    private String mDeleteDate;
    /**
     * Backing JSON for every content getter; assigned once in the constructor and never replaced
     * here, which the lazily cached lists, flags and dateStr depend on.
     */
    private ParcelableJson mContent;
    private String mCloudPath;

    public String getmCloudPath() {
        return mCloudPath;
    }

    public String getmDeleteDate() {
        return mDeleteDate;
    }

    public void setmDeleteDate(String mDeleteDate) {
        this.mDeleteDate = mDeleteDate;
    }

    public long getmServerId() {
        return mServerId;
    }

    /**
     * Both a thrown lookup and a null result come back as "", so getTitledata and getRealTitle can
     * call String methods on the result without a null check.
     */
    public String getTitle() {
        String strTitle = null;

        try {
            strTitle = mContent.getString("title");

        } catch (Exception e) {
            e.printStackTrace();
            strTitle = "";
        }
        if (strTitle == null) {
            Logs.w(TAG, "getTitle is null!!!");
            strTitle = "";
        }
        return strTitle;
    }

    public int getClassify() {
        // Returns -1 whenever the lookup throws.
        int classify = -1;

        try {
            classify = mContent.getInt("classify");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classify;
    }

    public String getResource() {
        String strTitle = null;

        try {
            strTitle = mContent.getString("resource");
        } catch (Exception e) {
            e.printStackTrace();
            strTitle = "";
        }
        if (strTitle == null) {
            Logs.w(TAG, "getResource is null!!!");
            strTitle = "";
        }
        return strTitle;
    }

    public String getContent() {
        String strTitle = null;
        try {
            strTitle = mContent.getString("content");

        } catch (Exception e) {
            e.printStackTrace();
            strTitle = "";
        }
        if (strTitle == null) {
            Logs.w(TAG, "getContent is null!!!");
            strTitle = "";
        }
        return strTitle;
    }

    /**
     * Returns 0 whenever the lookup throws, as do getRemindTime, getModifyDate, getCreateDate and
     * getTop.
     */
    public int getRemind() {
        int remind = 0;
        try {
            remind = mContent.getInt("remind");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remind;
    }

    public long getRemindTime() {
        long remindtime = 0;

        try {
            remindtime = mContent.getLong("remindtime");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remindtime;
    }

    public int getMode() {
        int mode = -1;
        try {
            mode = mContent.getInt("mode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    public long getModifyDate() {
        long modifydate = 0;
        try {
            modifydate = mContent.getLong("modified_date");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modifydate;
    }

    /**
     * Translates the stored tip label for work, life or unclassified into its display label; any
     * other value is returned as stored. If the lookup yields null, isEmpty treats it as empty and
     * null is returned.
     */
    public String getLabel() {
        String label = "";
        try {
            label = mContent.getString("label");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(label)) {
            if (SysApplication.getInstance().getString(R.string.notepad_label_tip_work).equals(label)) {
                label = SysApplication.getInstance().getString(R.string.notepad_label_work);
            } else if (SysApplication.getInstance().getString(R.string.notepad_label_tip_life).equals(label)) {
                label = SysApplication.getInstance().getString(R.string.notepad_label_life);
            } else if (SysApplication.getInstance().getString(R.string.notepad_label_tip_unclassified).equals(label)) {
                label = SysApplication.getInstance().getString(R.string.notepad_label_unclassified);
            }
        }
        return label;
    }

    /**
     * Unlike getTitle, no null fallback is applied here; getBuildTitle handles a null by returning
     * "".
     */
    public String getSecondTitle() {
        String second_title = null;
        try {
            second_title = mContent.getString("second_title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return second_title;
    }

    public long getCreateDate() {
        long createdate = 0;
        try {
            createdate = mContent.getLong("create_date");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createdate;
    }

    public int getTop() {
        int top = 0;
        try {
            top = mContent.getInt("top");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return top;
    }

    /**
     * Prefers the text after the real-title marker; only when getRealTitle reports no marker
     * (null) does it fall back to the flag-cut, digit-stripped, tip-mapped form of the same title.
     */
    public String getTitledata() {

        String title = getRealTitle(getTitle());

        if (title == null) {
            title = getBuildTitleRemoveFlag(SysApplication.getInstance(), getTitle());
        }
        return title;
    }

    /**
     * Both branches follow the same steps; only the China branch also maps notepad_tip_6 to its
     * help title.
     */
    public String getBuildTitleRemoveFlag(Context context, String secondTitle) {
        if (!NubiaFeatureUtils.isChinaFlavor()) {
            return getBuildTitleRemoveFlagForOver(context, secondTitle);
        } else {
            return getBuildTitleRemoveFlagForChina(context, secondTitle);
        }
    }

    private String getBuildTitleRemoveFlagForChina(Context context, String secondTitle) {
        String title = secondTitle;
        if (title != null) {
            // Keeps only the text before the first separator, e.g. "1Meeting@#&%!%&#@xyz" becomes
            // "1Meeting".
            if (title.contains("@#&%!%&#@")) {
                String[] strFlag = title.split("@#&%!%&#@");
                title = strFlag[0];
            }
            // Reached for an empty title or one that begins with the separator; returning here
            // keeps charAt(0) from running on an empty string.
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            char head = title.charAt(0);
            // Removes exactly one leading character, so "1Meeting" becomes "Meeting" while
            // "12Meeting" becomes "2Meeting".
            if (head == '0' || head == '2' || head == '1') {
                title = title.substring(1);
            }

            // Only whole-string matches against the tip resources are replaced; any other title is
            // returned as it stands.
            if (title.equals(context.getString(R.string.notepad_tip_2))) {
                title = context.getString(R.string.notepad_help_title_2);
            } else if (title.equals(context.getString(R.string.notepad_tip_3))) {
                title = context.getString(R.string.notepad_help_title_3);
            } else if (title.equals(context.getString(R.string.notepad_tip_5))){
                title = context.getString(R.string.notepad_help_title_5);
            } else if (title.equals(context.getString(R.string.notepad_tip_6))){
                title = context.getString(R.string.notepad_help_title_6);
            }
        } else {
            return "";
        }
        return title;
    }

    /**
     * Same steps as the China variant, except that notepad_tip_6 is not mapped.
     */
    private String getBuildTitleRemoveFlagForOver(Context context, String secondTitle) {
        String title = secondTitle;
        if (title != null) {
            if (title.contains("@#&%!%&#@")) {
                String[] strFlag = title.split("@#&%!%&#@");
                title = strFlag[0];
            }
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            char head = title.charAt(0);
            if (head == '0' || head == '2' || head == '1') {
                title = title.substring(1);
            }

            if (title.equals(context.getString(R.string.notepad_tip_2))) {
                title = context.getString(R.string.notepad_help_title_2);
            } else if (title.equals(context.getString(R.string.notepad_tip_3))) {
                title = context.getString(R.string.notepad_help_title_3);
            } else if (title.equals(context.getString(R.string.notepad_tip_5))) {
                title = context.getString(R.string.notepad_help_title_5);
            }
        } else {
            return "";
        }
        return title;
    }

    public String getRealTitle(String ttl) {
        String realTtile = null;
        String title = ttl;
        // Returns the text between the first marker and the next one, e.g. "x@#&%-%&#@Trip" gives
        // "Trip". Null when the marker is absent is the signal getTitledata uses to fall back. The
        // ttl argument must not be null; getTitle guarantees that.
        if (title.contains("@#&%-%&#@")) {
            String[] strFlag = title.split("@#&%-%&#@");
            // A title ending in the marker has nothing after it; split then drops the empty tail.
            realTtile = strFlag.length > 1 ? strFlag[1] : "";
        }

        Logs.d(TAG, "getRealTitle: " + realTtile);
        return realTtile;
    }

    /**
     * Reads second_title rather than title, and unlike getBuildTitleRemoveFlag it keeps the first
     * character, so a leading digit survives into the result.
     */
    public String getBuildTitle() {
        if (!NubiaFeatureUtils.isChinaFlavor()) {
            return getBuildTitleForOver(SysApplication.getInstance(),
                    getSecondTitle());
        } else {
            return getBuildTitleForChina(SysApplication.getInstance(),
                    getSecondTitle());
        }
    }

    private String getBuildTitleForChina(Context context, String secondTitle) {
        String title = secondTitle;
        if (title != null) {
            if (title.contains("@#&%!%&#@")) {
                String[] strFlag = title.split("@#&%!%&#@");
                title = strFlag[0];
            }
            // Returns "" for an empty second title or for one that starts with the separator.
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            char head = title.charAt(0) ;

            if (title.equals(context.getString(R.string.notepad_tip_2))) {
                title = context.getString(R.string.notepad_help_title_2);
            } else if (title.equals(context.getString(R.string.notepad_tip_3))) {
                title = context.getString(R.string.notepad_help_title_3);
            } else if (title.equals(context.getString(R.string.notepad_tip_5))){
                title = context.getString(R.string.notepad_help_title_5);
            } else if (title.equals(context.getString(R.string.notepad_tip_6))){
                title = context.getString(R.string.notepad_help_title_6);
            }

        } else {
            return "";
        }
        return title;
    }

    /**
     * Same cutting and mapping as the China variant, without the notepad_tip_6 case.
     */
    private String getBuildTitleForOver(Context context, String secondTitle) {
        String title = secondTitle;
        if (title != null) {
            if (title.contains("@#&%!%&#@")) {
                String[] strFlag = title.split("@#&%!%&#@");
                title = strFlag[0];
            }
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            char head = title.charAt(0);

            if (title.equals(context.getString(R.string.notepad_tip_2))) {
                title = context.getString(R.string.notepad_help_title_2);
            } else if (title.equals(context.getString(R.string.notepad_tip_3))) {
                title = context.getString(R.string.notepad_help_title_3);
            } else if (title.equals(context.getString(R.string.notepad_tip_5))) {
                title = context.getString(R.string.notepad_help_title_5);
            }
        } else {
            return "";
        }
        return title;
    }

    /**
     * Lazily filled caches; null means the matching getter has not run yet.
     */
    private List<String> imageList;
    private List<String> recordList;
    private List<String> textList;
    /**
     * 标记是否为图片类型
     */
    private Boolean isImage;
    /**
     * 标记是否为录音类型
     */
    private Boolean isRecord;

    /**
     * 是否为图片类型
     */
    public boolean isImage() {
        // The Boolean wrapper gives a third state, null, meaning "not yet computed".
        if (isImage != null) {
            return isImage;
        }
        if (!TextUtils.isEmpty(getResource())) {
            // A substring test on the whole resource string, so any occurrence of "image" anywhere
            // in it sets the flag.
            isImage = getResource().contains("image");
        } else {
            isImage = false;
        }
        return isImage;
    }

    /**
     * 是否为录音类型
     */
    public boolean isRecord() {
        if (isRecord != null) {
            return isRecord;
        }
        if (!TextUtils.isEmpty(getResource())) {
            isRecord = getResource().contains("record");
        } else {
            isRecord = false;
        }
        return isRecord;
    }

    /**
     * 获取图片列表
     */
    public List<String> getImageList() {
        if (imageList != null) {
            return imageList;
        }
        List<String> resultList = new ArrayList<>();
        if (isImage() && getResource() != null ) {
            // Each ">"-separated piece that contains "image" yields the text from its second
            // character up to the character before the last "image". For example,
            // "<photo1.jpg:image" gives "photo1.jpg".
            String[] array = getResource().split(">");
            for (String string : array) {
                if (string.contains("image")) {
                    // A matching piece needs at least two characters before its last "image";
                    // otherwise the substring end index falls below its start.
                    resultList.add(string.substring(1,
                            string.lastIndexOf("image") - 1));
                }
            }
        }
        // The list is cached even when empty, and later calls return the same instance, so changes
        // a caller makes to it persist.
        imageList = resultList;
        return resultList;
    }

    /**
     * 获取音频录音列表
     */
    public List<String> getRecordList() {
        if (recordList != null) {
            return recordList;
        }
        List<String> resultList = new ArrayList<>();
        // Same piece parsing as getImageList, keyed on "record" and gated by isRecord.
        if (isRecord() && getResource() != null) {
            String[] array = getResource().split(">");
            for (String string : array) {
                if (string.contains("record")) {
                    // lastIndexOf is used here, as in the image and text lists, so the trailing
                    // keyword is the one matched.
                    resultList.add(string.substring(1,
                            string.lastIndexOf("record") - 1));
                }
            }
        }
        recordList = resultList;
        return resultList;
    }

    /**
     * 获取文字内容
     */
    public List<String> getTextList() {
        if (textList != null) {
            return textList;
        }
        List<String> resultList = new ArrayList<>();
        // Unlike the image and record lists, there is no type check, so every piece containing
        // "text" is collected, whatever else the resource holds.
        if (getResource() != null) {
            String[] array = getResource().split(">");
            for (String string : array) {
                if (string.contains("text")) {
                    resultList.add(string.substring(1, string.lastIndexOf("text") - 1));
                }
            }
        }
        textList = resultList;
        return resultList;
    }

    /**
     * Public cache for getDateStr; any non-null value assigned here is returned as is, without
     * recomputing.
     */
    public String dateStr;

    public String getDateStr() {
        if (dateStr != null) {
            return dateStr;
        }

        long modifyDate = getModifyDate();
        // A missing or unreadable modified date falls back to the current time. Because the result
        // is cached, that moment's time stays fixed for later calls.
        if (modifyDate == 0) {
            modifyDate = System.currentTimeMillis();
            Logs.w(TAG,
                    "getDateStr: getModifyDate is 0 date error! content={}",
                    mContent.toString());
        }

        dateStr = Util.getDateStr(SysApplication.getInstance(),
                modifyDate);

        // When the formatted date equals the "today" label, it is replaced by Util.getTimeStr's
        // text for the same instant.
        if (dateStr.equals(SysApplication.getInstance().getResources()
                .getString(R.string.notepad_today))) {
            dateStr = Util.getTimeStr(SysApplication.getInstance(),
                    modifyDate);
        }
        return dateStr;
    }


    /**
     * The content argument must be non-null, since the log call invokes toString on it right away.
     */
    public ChildItemInfo(long serverId, String deleteDate, String cloudPath, ParcelableJson content) {
        mServerId = serverId;
        this.mDeleteDate = deleteDate;
        this.mContent = content;
        this.mCloudPath = cloudPath;
        Logs.d(TAG, "mContent={}", content.toString());
    }

}
