/*
 * Carries one note between the local database and the cloud sync framework as a JSON-backed
 * SyncItem. Outgoing items are built from an id, server id and deletion flag, filled through the
 * setters, and written by onToJson into mRawJsonData under the key constants declared here.
 * Incoming items come through CREATOR, which wraps the received ParcelableJson and records only
 * whether it holds an attachments array; the note fields keep their defaults until set.
 * getModuleToken ties every item to the notepad provider authority.
 */
package cn.dradaria.notepad.cloud;

import cn.dradaria.cloud.sync.common.SyncItem;
import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

public class NotePadSyncItem extends SyncItem implements Jsonable {

    /**
     * Throws when the JSON cannot be parsed, so the iterator drops the item.
     */
    public static final Jsonable.Creator<NotePadSyncItem> CREATOR = new Jsonable.Creator<NotePadSyncItem>() {
        public NotePadSyncItem createFromJson(ParcelableJson parcelableJson) throws JSONException {
            return new NotePadSyncItem(parcelableJson);
        }

        public NotePadSyncItem[] newArray(int size) {
            return new NotePadSyncItem[size];
        }
    };
    /**
     * Public keys written by onToJson; any reader of the item JSON must use the same names to find
     * these values.
     */
    public final static String TITLE = "title";
    public final static String CONTENT = "content";
    public final static String RESOURCE = "resource";
    public final static String MODIFIED_DATE = "modified_date";
    public final static String CREATE_DATE = "create_date";
    public final static String REMIND_TIME = "remindtime";
    public final static String CLASSIFY = "classify";
    public final static String REMIND = "remind";
    public final static String MODE = "mode";
    public final static String TOP = "top";
    public final static String SECOND_TITLE = "second_title";
    public final static String ATTACHMENT = "attachment";
    public final static String LABEL = "label";
    public static final String DELETE = "delete";
    /**
     * Key of the JSON array checked by the JSON constructor to set mHasAttach; it is separate from
     * ATTACHMENT, which holds the single attachment string.
     */
    private static final String KEY_ATTACHMENT = "attachments";
    private static final String AUTHORITY = "cn.dradaria.notepad.provider.NotePad";

    /**
     * Target of onToJson. For items built from JSON it is the received object itself, so
     * serializing writes the fields over it and leaves its other keys in place.
     */
    private ParcelableJson mRawJsonData;
    private String mTitele;
    private String mContent;
    private String mResource;
    private String mAttachment;
    private String mLabel;
    private String mSecondTitle;
    private long mCreatedDate;
    private long mModifiedDate;
    private long mRemindTime;
    private int mClassify;
    private int mRemind;
    private int mMode;
    private int mTop;
    private int mDelete;
    private boolean mHasAttach;

    /**
     * Used for outgoing rows; mRawJsonData starts empty and receives the fields only when onToJson
     * runs.
     */
    public NotePadSyncItem(long id, long serverId, int deleted) {
        super(id, serverId, deleted);
        mRawJsonData = new ParcelableJson();
    }

    public NotePadSyncItem(ParcelableJson json) throws JSONException {
        super(json);
        mRawJsonData = new ParcelableJson();
        mRawJsonData = json;
        try {
            // If this lookup throws, the exception is printed and mHasAttach keeps its default
            // false.
            if (json.getJSONArray(KEY_ATTACHMENT) == null) {
                mHasAttach = false;
            } else {
                mHasAttach = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ParcelableJson onToJson() {

        // Every field is written on each call, including unset ones with their null or 0 defaults.
        // An exception on one put skips the remaining keys and returns the object as far as it
        // got.
        try {
            mRawJsonData.put(TITLE, mTitele);
            mRawJsonData.put(CONTENT, mContent);
            mRawJsonData.put(RESOURCE, mResource);
            mRawJsonData.put(CREATE_DATE, mCreatedDate);
            mRawJsonData.put(MODIFIED_DATE, mModifiedDate);
            mRawJsonData.put(REMIND_TIME, mRemindTime);
            mRawJsonData.put(CLASSIFY, mClassify);
            mRawJsonData.put(REMIND, mRemind);
            mRawJsonData.put(MODE, mMode);
            mRawJsonData.put(TOP, mTop);
            mRawJsonData.put(ATTACHMENT, mAttachment);
            mRawJsonData.put(LABEL, mLabel);
            mRawJsonData.put(SECOND_TITLE, mSecondTitle);
            mRawJsonData.put(DELETE, mDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mRawJsonData;
    }

    /**
     * Both overrides only forward to SyncItem.
     */
    @Override
    public void addAttachment(String fileKey, String size, String fileType) {
        super.addAttachment(fileKey, size, fileType);
    }

    @Override
    public void addAttachment(String fileKey, String fileName) {
        super.addAttachment(fileKey, fileName);
    }

    public void setTitle(String title) {
        mTitele = title;
    }

    public String getTitle() {
        return mTitele;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getmContent() {
        return mContent;
    }

    public void setResource(String res) {
        mResource = res;
    }

    public String getResource() {
        return mResource;
    }

    public void setCreateDate(long date) {
        mCreatedDate = date;
    }

    public long getCreateData() {
        return mCreatedDate;
    }

    public void setModifiedDate(long date) {
        mModifiedDate = date;
    }

    public long getModifiedDate() {
        return mModifiedDate;
    }

    public void setRemind(int remind) {
        mRemind = remind;
    }

    public int getRemind() {
        return mRemind;
    }

    public void setRemindTime(long time) {
        mRemindTime = time;
    }

    public long getRemindTime() {
        return mRemindTime;
    }

    public void setTop(int top) {
        mTop = top;
    }

    public int getTop() {
        return mTop;
    }

    public void setClassify(int classify) {
        mClassify = classify;
    }

    public int getClassify() {
        return mClassify;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }
    
    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setAttachment(String attachment) {
        mAttachment = attachment;
    }

    public String getAttachment() {
        return mAttachment;
    }
    public void setSecondTitle(String title) {
        mSecondTitle = title;
    }

    public String getSecondTitle() {
        return mSecondTitle;
    }

    /**
     * Reflects only the attachments check made when built from JSON; items built from an id always
     * report false.
     */
    public boolean itemHasAttachMent() {
        return mHasAttach;
    }

    /**
     * Returns SyncItem's getContent(), not the note text held in mContent, which getmContent
     * returns.
     */
    public ParcelableJson getJsonContent() {
        return getContent();
    }

    @Override
    protected String getModuleToken() {
        return AUTHORITY;
    }

    /**
     * mDelete is its own field, written under the key delete; it is not the deleted value given to
     * the id constructor.
     */
    public int getDelete() {
        return mDelete;
    }

    public void setDelete(int delete) {
        mDelete = delete;
    }

    @Override
    public String toString() {
        return "NotePadSyncItem{" +
                "mRawJsonData=" + mRawJsonData +
                ", mTitele='" + mTitele + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mResource='" + mResource + '\'' +
                ", mAttachment='" + mAttachment + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mSecondTitle='" + mSecondTitle + '\'' +
                ", mCreatedDate=" + mCreatedDate +
                ", mModifiedDate=" + mModifiedDate +
                ", mRemindTime=" + mRemindTime +
                ", mClassify=" + mClassify +
                ", mRemind=" + mRemind +
                ", mMode=" + mMode +
                ", mTop=" + mTop +
                ", mHasAttach=" + mHasAttach +
                ", mDelete=" + mDelete +
                '}';
    }
}
