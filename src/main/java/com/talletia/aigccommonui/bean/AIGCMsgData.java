/*
 * Holds one chat message and maps it to and from a database row. toContentValuesNotContainId
 * builds the row to insert, and the content column depends on the message type: type 7 stores the
 * selected item bean as Gson JSON, type 4 stores the received reply bean as JSON, and any other
 * type stores the raw text. toMsgData reverses this for one cursor row. It returns null when a
 * type 4 row has empty msg text or any read or parse throws. Both constructors copy the user id
 * and name from Constant's static fields when the object is made.
 */
package com.talletia.aigccommonui.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talletia.aigccommonui.Constant;
import com.talletia.aigccommonui.util.Logs;

public class AIGCMsgData {
    private static final String TAG = "AIGCMsgData";
    /**
     * Column names shared by the row writer and the row reader; each must match the table's
     * columns.
     */
    private static final String UUID = "uuid";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_INFO = "user_info";
    private static final String USER_TYPE = "user_type";
    private static final String MESSAGE_ID = "message_id";
    private static final String MESSAGE_TYPE = "message_type";
    private static final String MESSAGE_CONTENT = "message_content";
    private static final String CREATE_TIME = "create_time";
    private static final String MODIFY_TIME = "modify_time";
    private static final String PACKAGE_NAME = "package_name";
    private static final String PACKAGE_INFO = "package_info";
    private static final String AI_MODULE_KEY = "ai_module_key";
    private static final String AI_MODULE_INFO = "ai_module_info";
    private static final String ATTACHMENT = "attachment";
    private static final String VERSION = "version";
    private static final String PARAMS = "params";
    private static final String STATUS = "status";
    private static final String EXTRA1 = "extra1";
    private static final String EXTRA2 = "extra2";
    private static final String EXTRA3 = "extra3";
    /**
     * Filled only from the message_id column in toMsgData; the insert values leave it out.
     */
    private long messageId;
    private String userId;
    private String userName;
    private int messageType;
    private String messageContent;
    /**
     * Both default to the time the object is built; toMsgData overwrites them with the stored
     * values.
     */
    private long createTime = System.currentTimeMillis();
    private long modifyTime = System.currentTimeMillis();
    private String packageName;
    /**
     * Not stored: the row writer puts an empty string in its column, and toMsgData does not read
     * it back.
     */
    public String aiModuleInfo;
    private String attachment;
    private String version;
    /**
     * Holds the reply for type 4 messages; for that type it replaces messageContent in the stored
     * row.
     */
    private ReceiveMsgBean receiveMsgBean;
    /**
     * Holds the chosen item for type 7 messages; for that type it replaces messageContent in the
     * stored row.
     */
    private AIGCItemDataBean selectItemBean;


    public AIGCMsgData() {
        userId = Constant.userId;
        userName = Constant.userName;
        // Every new object starts with this fixed version string; toMsgData later replaces it with
        // the stored one.
        version = "8.0.000";
    }

    /**
     * Leaves createTime and modifyTime at their defaults of the construction time.
     */
    public AIGCMsgData(int messageType, String messageContent, String packageName) {

        this.messageType = messageType;
        this.messageContent = messageContent;
        this.packageName = packageName;
        this.userId = Constant.userId;
        this.userName = Constant.userName;
        this.version = "8.0.000";
    }

    public ReceiveMsgBean getReceiveMsgBean() {
        return receiveMsgBean;
    }

    public void setReceiveMsgBean(ReceiveMsgBean receiveMsgBean) {
        this.receiveMsgBean = receiveMsgBean;
    }

    public AIGCItemDataBean getSelectItemBean() {
        return selectItemBean;
    }

    public void setSelectItemBean(AIGCItemDataBean selectItemBean) {
        this.selectItemBean = selectItemBean;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAiModuleInfo() {
        return aiModuleInfo;
    }

    public void setAiModuleInfo(String aiModuleInfo) {
        this.aiModuleInfo = aiModuleInfo;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 将当前 AIGCMsgData 对象的属性转换为 ContentValues，用于数据库插入或更新操作。
     *
     * @return ContentValues 对象，包含了当前 AIGCMsgData 对象的属性和对应的列名。
     */
    public ContentValues toContentValuesNotContainId() {
        ContentValues values = new ContentValues();
        // Columns this class keeps no value for are written as empty strings.
        values.put(UUID, "");
        values.put(USER_ID, userId);
        values.put(USER_NAME, userName);
        values.put(USER_INFO, "");
        values.put(USER_TYPE, "");
        values.put(MESSAGE_TYPE, messageType);
        values.put(CREATE_TIME, createTime);
        values.put(MODIFY_TIME, modifyTime);
        values.put(PACKAGE_NAME, packageName);
        values.put(PACKAGE_INFO, "");
        values.put(AI_MODULE_KEY, "");
        values.put(AI_MODULE_INFO, "");
        values.put(ATTACHMENT, "");
        values.put(VERSION, version);
        values.put(PARAMS, "");
        values.put(STATUS, "");
        values.put(EXTRA1, "");
        values.put(EXTRA2, "");
        values.put(EXTRA3, "");

        // For types 4 and 7, messageContent is ignored. For example, type 4 with a reply whose msg
        // is "hi" stores that bean as a JSON object. A null bean makes Gson write the text null,
        // which later reads back as a null bean.
        switch (messageType) {
            case 7: {
                values.put(MESSAGE_CONTENT, new Gson().toJson(getSelectItemBean()));
                break;
            }
            case 4: {
                // Gson skips the transient contenView and replacementSpan fields of
                // ReceiveMsgBean, so only its plain fields are stored.
                values.put(MESSAGE_CONTENT, new Gson().toJson(getReceiveMsgBean()));
                break;
            }
            default: {
                values.put(MESSAGE_CONTENT, messageContent);
                break;
            }
        }

        Logs.d(TAG, "toContentValuesNotContainId  ContentValues={}", values);
        return values;
    }


    /**
     * 将一行 SQL 查询结果转换为 AIGCMsgData 对象。
     *
     * @param cursor 游标，包含了从 SQL 查询中返回的结果集。
     * @return AIGCMsgData 对象，解析失败时返回 null。
     */
    public static AIGCMsgData toMsgData(Cursor cursor) {
        Logs.i(TAG, "toMsgData");
        // Stays null if anything in the try block throws.
        AIGCMsgData data = null;
        try {
            data = new AIGCMsgData();
            // Any exception while reading a column lands in the catch below, and the whole row
            // then comes back as null.
            data.setMessageId(cursor.getLong(cursor.getColumnIndex(MESSAGE_ID)));
            data.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
            data.setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
            data.setMessageType(cursor.getInt(cursor.getColumnIndex(MESSAGE_TYPE)));
            String content = cursor.getString(cursor.getColumnIndex(MESSAGE_CONTENT));
            Logs.d(TAG, "toMsgData  content={}", content);

            // Must match the switch in toContentValuesNotContainId, or stored content would be
            // parsed as the wrong type.
            switch (data.getMessageType()) {
                case 7: {
                    // Content that is not valid JSON makes Gson throw, and the row comes back as
                    // null.
                    AIGCItemDataBean aigcItemDataBean = new Gson().fromJson(content, AIGCItemDataBean.class);
                    Logs.d(TAG, "toMsgData  aigcItemDataBean={}", aigcItemDataBean);
                    data.setSelectItemBean(aigcItemDataBean);
                    break;
                }
                case 4: {
                    ReceiveMsgBean receiveMsgBean = new Gson().fromJson(content, ReceiveMsgBean.class);
                    Logs.d(TAG, "toMsgData  receiveMsgBean={}", receiveMsgBean);
                    // A null content makes fromJson return null, so reading msg throws and the
                    // catch returns null. A reply whose msg is empty is logged and also returns
                    // null.
                    if (TextUtils.isEmpty(receiveMsgBean.msg)){
                        Logs.w(TAG, "toMsgData msg is null!!!", content);
                        return null;
                    }
                    // Cleared on every load, so any stored value of this flag is discarded.
                    receiveMsgBean.isExecut = false;
                    data.setReceiveMsgBean(receiveMsgBean);
                    break;
                }
                default: {
                    data.setMessageContent(content);
                    break;
                }
            }


            // Read after the switch, so a type 4 row rejected above never reaches these reads.
            data.setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATE_TIME)));
            data.setModifyTime(cursor.getLong(cursor.getColumnIndex(MODIFY_TIME)));
            data.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
            data.setVersion(cursor.getString(cursor.getColumnIndex(VERSION)));
            Logs.i(TAG, "toMsgData={}", data);
        } catch (Exception e) {
            Logs.e(TAG, "toMsgData", e);
            // Callers get null for any failure and must check for it before use.
            data = null;
        }

        return data;
    }

    @Override
    public String toString() {
        return "AIGCMsgData{" +
                "messageId=" + messageId +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", messageType=" + messageType +
                ", messageContent='" + messageContent + '\'' +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", packageName='" + packageName + '\'' +
                ", aiModuleInfo='" + aiModuleInfo + '\'' +
                ", attachment='" + attachment + '\'' +
                ", version='" + version + '\'' +
                ", receiveMsgBean=" + receiveMsgBean +
                ", selectItemBean=" + selectItemBean +
                '}';
    }
}
