/*
 * Wraps one content-provider table of chat messages behind a ContentResolver taken from the
 * application context. Insert, update and delete each start a new AsyncTask and return at once,
 * with no callback; any RuntimeException inside a task is logged and dropped. The insert task
 * writes the provider-assigned id back into the passed AIGCMsgData, and update and delete match
 * rows by that id through SELECTION, so they only reach the right row once that write-back has
 * happened. getMessagesByTimeLime runs its query on the caller's thread and returns messages in
 * ascending creation order.
 */
package com.talletia.aigccommonui.repository;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.talletia.aigccommonui.bean.AIGCMsgData;
import com.talletia.aigccommonui.util.Logs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * @Desc 数据处理类
 **/
public class AIGCMessageRepository{

    //URI的authority定义
    public static final String AUTHORITY = "com.talletia.aigc.partner.record.RecordContentProvider";

    /**
     * Newest first, so the limit loop in getMessagesByTimeLime keeps the most recent rows before
     * the given time, not the oldest.
     */
    public static final String DEFAULT_SORT_ORDER = "CREATE_TIME DESC"; // 默认的排序方式
    /**
     * The id is bound as a selection argument, not pasted into the clause; update and delete both
     * use it.
     */
    public static final String SELECTION = "MESSAGE_ID = ?"; // 条件字段，用于更新和删除操作

    // 默认操作的URI（Uniform Resource Identifier）
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chat_messages_table");

    private static final String TAG = "AIGCMessageRepository";

    /**
     * Only the application context is kept, so holding this repository does not hold the Context
     * of the screen that created it.
     */
    private  final Context applicationContext;

    /**
     * Used only by the query, to select rows created strictly before the given time; a row whose
     * CREATE_TIME equals the argument is excluded.
     */
    public static final String DELETE_SELECTION =  "CREATE_TIME < ?";

    public AIGCMessageRepository(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * 异步插入消息，不返回结果
     */
    public void insertMessages(AIGCMsgData msgData) {
        Logs.i(TAG, "insertMessages data={}", msgData);

        ContentResolver resolver = applicationContext.getContentResolver();

        // A fresh task per call, since an AsyncTask instance can be executed only once.
        InsertAsyncTask task = new InsertAsyncTask(resolver);
        task.execute(msgData);
    }

    /**
     * Static nested class, so the task holds only the resolver and no reference to the repository.
     */
    static class InsertAsyncTask extends AsyncTask<AIGCMsgData,Void, Void> {

        private final ContentResolver contentResolver;

        public InsertAsyncTask(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        protected Void doInBackground(AIGCMsgData... message) {
            try {
                // The id column is left out so the provider assigns a new id.
                ContentValues values = message[0].toContentValuesNotContainId();
                Uri uri = contentResolver.insert(CONTENT_URI, values);
                Logs.i(TAG, "InsertAsyncTask insert Uri={}", uri);
                // parseId reads the last path segment of the returned Uri; a null Uri or a
                // non-numeric segment throws a RuntimeException, caught below, and the message id
                // is then left unchanged.
                long msgId = ContentUris.parseId(uri);
                message[0].setMessageId(msgId);

            }catch (RuntimeException e){
                Logs.e(TAG, "InsertAsyncTask insert data error!", e);
            }
            return null;
        }
    }

    /**
     * 更新消息
     */
    public void updataMessages(AIGCMsgData msgData) {
        Logs.i(TAG, "updataMessages data={}", msgData);

        ContentResolver resolver = applicationContext.getContentResolver();

        UpdataAsyncTask task = new UpdataAsyncTask(resolver);
        task.execute(msgData);
    }
    static class UpdataAsyncTask extends AsyncTask<AIGCMsgData,Void, Void> {

        private final ContentResolver contentResolver;

        public UpdataAsyncTask(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        protected Void doInBackground(AIGCMsgData... message) {
            try{
                // The same values as an insert, minus the id, overwrite every column of the row
                // matching the message's id.
                ContentValues values = message[0].toContentValuesNotContainId();
                String id = String.valueOf(message[0].getMessageId());
                String where = SELECTION;
                String[] selectionArgs = {id};
                // update returns the number of rows changed, 0 when no row has this id.
                int value = contentResolver.update(CONTENT_URI, values, where, selectionArgs);

                Logs.i(TAG, "UpdataAsyncTask update Uri={}, id={}", CONTENT_URI, value);
            }catch (RuntimeException e){
                Logs.e(TAG, "UpdataAsyncTask update data error!", e);
            }
            return null;
        }
    }


    /**
     * 删除消息
     */
    public void deleteMessages(AIGCMsgData msgData) {
        Logs.i(TAG, "deleteMessages data={}", msgData);

        ContentResolver resolver = applicationContext.getContentResolver();

        DeleteAsyncTask task = new DeleteAsyncTask(resolver);
        task.execute(msgData);
    }

    static class DeleteAsyncTask extends AsyncTask<AIGCMsgData,Void, Void> {

        private final ContentResolver contentResolver;

        public DeleteAsyncTask(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        protected Void doInBackground(AIGCMsgData... message) {
            try {
                // Uses whatever id the object holds at this point; a delete issued before the
                // insert task has set the id does not match the inserted row.
                String id = String.valueOf(message[0].getMessageId());
                String where = SELECTION;
                String[] selectionArgs = {id};
                // delete returns the number of rows removed; that count is what the log below
                // prints.
                int value = contentResolver.delete(CONTENT_URI, where, selectionArgs);

                Logs.i(TAG, "DeleteAsyncTask delete Uri={}, id={}", CONTENT_URI, value);
            }catch (RuntimeException e){
                Logs.e(TAG, "DeleteAsyncTask delete data error!", e);
            }
            return null;
        }
    }

    /**
     * 根据时间查询保存在数据库中的信息
     */
    public List<AIGCMsgData> getMessagesByTimeLime(long createTime, int limit){
        // Example: createTime=1000, limit=2 and stored times 700, 800, 900, 1000; the query yields
        // 900, 800, 700 (1000 is not strictly earlier), the loop keeps 900 and 800, and the sort
        // returns 800, 900.
        Logs.i(TAG, "getMessagesByTimeLime createTime={}, limit={}", createTime, limit);

        List<AIGCMsgData> messageList = new ArrayList<>();
        ContentResolver resolver = applicationContext.getContentResolver();

        // try-with-resources closes the cursor even when the loop breaks early or throws.
        try (Cursor cursor = resolver.query( // 查询数据源
                CONTENT_URI,
                null, // 查询出的列值，null为所有
                DELETE_SELECTION, // 条件值
                new String[]{ String.valueOf(createTime) }, // 条件参数
                DEFAULT_SORT_ORDER // 排序方式
        )) {
            if (cursor != null) {
                Logs.i(TAG, "getMessagesByTimeLime Count={}", cursor.getCount());
                // 循环遍历查询结果
                while (cursor.moveToNext()) {
                    AIGCMsgData msgData = AIGCMsgData.toMsgData(cursor);
                    // Rows that toMsgData turns into null are skipped and do not count toward the
                    // limit.
                    if (msgData != null){
                        messageList.add(msgData);
                        // The check runs after each add, so a limit of 0 or less still returns one
                        // message.
                        if (messageList.size() >= limit){
                            break;
                        }
                    }
                }
            }else {
                Logs.i(TAG, "getMessagesByTimeLime cursor is null!!!");
            }
        }catch (Exception e){
            // On failure the messages collected so far are kept, then sorted and returned.
            Logs.e(TAG, "getMessagesByTimeLime: ", e);
        }

        // 按照创建时间从小到大进行排序
        messageList.sort(Comparator.comparingLong(AIGCMsgData::getCreateTime));

        // Never null: empty when the cursor is null, the query fails or no rows match.
        return messageList;
    }
}
