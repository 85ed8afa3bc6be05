package cn.dradaria.cloud.sync.common;

import android.text.TextUtils;
import android.util.Base64;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * SyncItem is the read representation pushed or pulled from server.
 *
 * <p>
 * 1) For pull data from server, SyncItem instance creator only need
 * to provide a ParcelableJson in the constructor, SyncItem will
 * pick up which key it cares, and preserve other part.<br />
 *
 * 2) For push data, the application layer should perform the
 * <code>toJson()</code> method which will delegate the logic to
 * implementation class.
 * </p>
 *
 */
public abstract class SyncItem implements Jsonable {
    /**
     * Construct a SyncItem with required parameter items.
     *
     * @param localId
     *            the primary key of item in local storage, always use by
     *            storage module.
     * @param serverId
     *            the unique id from server.
     * @param deleted
     *            delete flag for the sync item.
     */
    public SyncItem(long localId, long serverId, int deleted) {
        mLocalID = localId;
        mServerID = serverId;
        mDeleted = deleted;

        // Starts empty, so toJson writes is_attachment 0 until an attachment is added.
        mAttachmentJson = new JSONArray();

        try {
            mRawJsonData = new ParcelableJson();
            // The ids are mirrored into the raw json that toJson returns; a JSONException here is
            // only printed.
            mRawJsonData.put(LOCAL_ID, localId);
            mRawJsonData.put(SERVER_ID, serverId);
            mRawJsonData.put(DELETED, deleted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Construct a SyncItem with ParcelableJson between two process.
     *
     * @param source
     *            ParcelableJson from another process.
     */
    public SyncItem(ParcelableJson source) throws JSONException {
        mRawJsonData = source;

        if (mRawJsonData.has(LOCAL_ID)) {
            // local_id is dropped from the pulled json, and mLocalID stays 0 for pulled items.
            mRawJsonData.remove(LOCAL_ID);
        }
        // server_id is required: without it getLong throws JSONException and the item is not
        // built.
        mServerID = mRawJsonData.getLong(SERVER_ID);

        // A missing deleted flag counts as not deleted.
        mDeleted = mRawJsonData.getInt(DELETED, 0);
        initContent();
    }

    private void initContent() throws JSONException {
        // Deleted items carry no content, so they get an empty object and skip decoding.
        if (isDeleted()) {
            mContentJson = new ParcelableJson();
            return;
        }

        String encodeContent = mRawJsonData.getString(KEY_CONTENT);
        if (!TextUtils.isEmpty(encodeContent)) {
            // Reverses toJson: NO_WRAP Base64 decoded with the platform default charset, which
            // must match the charset used when encoding.
            byte[] decodeContent = Base64.decode(encodeContent, Base64.NO_WRAP);
            String decode = new String(decodeContent);
            mContentJson = new ParcelableJson(decode);
        }

        // A live item with missing, empty or "{}" content is rejected with JSONException.
        if (mContentJson == null || mContentJson.length() == 0) {
            if (LogUtil.DEBUG) {
                LogUtil.e("pull content is null, serverid: " + mServerID);
            }

            throw new JSONException("pull content is null, serverid: " + mServerID);
        }
    }

    /**
     * Add local file to push into server. When no cache path is given,
     * the file is copied into the attachment cache first.
     *
     * @param key
     *            the key name at the server side, the value will
     *            be used by server to query the item, and sync
     *            lib will use this key to retrieve item from
     *            attachment cache module.
     * @param localPath
     *            the absolute path of local file system, must not be null.
     * @param cachePath
     *            the cache path of the file, or empty to copy the file.
     */
    public void addAttachment(String key, String localPath, String cachePath) {
        // localPath must be non-null; cachePath may be null or empty.
        Objects.requireNonNull(localPath);

        if (TextUtils.isEmpty(cachePath)) {
            // An empty cache path triggers a copy into the module's attachment cache, and the
            // copy's path is stored instead.
            cachePath = copyToCachePath(localPath);
            if (cachePath == null) {
                return;
            }
        }

        try {
            ParcelableJson attachment = new ParcelableJson();
            attachment.put(KEY_LOCAL_PATH, localPath);
            attachment.put(KEY_CACHE_PATH, cachePath);
            attachment.put(KEY, key);

            mAttachmentJson.put(attachment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add a readable local file as attachment, using the local path as the
     * cache path too.
     *
     * @param key
     *            the key name at the server side, the value will
     *            be used by server to query the item, and sync
     *            lib will use this key to retrieve item from
     *            attachment cache module.
     * @param localPath
     *            the absolute path of local file system, which must be
     *            readable.
     */
    public void addAttachment(String key, String localPath) {
        File source = new File(localPath);
        // An unreadable file throws NullPointerException before any attachment is recorded.
        if (!source.canRead()) {
            Objects.requireNonNull(null);
        }

        // Here the original file doubles as its cached copy.
        addAttachment(key, localPath, localPath);
    }

    private String copyToCachePath(String originalPath) {
        String token = getModuleToken();

        // The copy gets a unique name ending with the file's name inside the module token's upload folder.
        File cacheDir = new File(SyncUtils.getAttachmentCachePath(token, SyncUtils.UPLOAD));
        cacheDir.mkdirs();
        String cachePath = null;

        int data;
        try {
            cachePath = File.createTempFile("att", "_" + new File(originalPath).getName(), cacheDir)
                    .getAbsolutePath();
            FileInputStream input = new FileInputStream(originalPath);
            BufferedInputStream bis = new BufferedInputStream(input);

            FileOutputStream out = new FileOutputStream(cachePath);
            BufferedOutputStream bos = new BufferedOutputStream(out);

            // Copies one byte at a time through buffered streams.
            while ((data = bis.read()) != -1) {
                bos.write(data);
            }
            bis.close();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return discardCache(cachePath);
        } catch (IOException e) {
            e.printStackTrace();
            return discardCache(cachePath);
        }

        return cachePath;
    }

    private static String discardCache(String cachePath) {
        if (cachePath != null) {
            new File(cachePath).delete();
        }
        return null;
    }

    /**
     * Provide implementation version of module token.
     *
     * @return the token used for identification in cloud server.
     */
    protected abstract String getModuleToken();

    /**
     * Get local id for current sync item, the id is primary key
     * in the table. So storage module can use this id to
     * perform update or delete operation.
     *
     * @return primary key in local storage.
     */
    public long getLocalID() {
        return mLocalID;
    }

    /**
     * Get server id(is unique).
     *
     * @return unique id for this module.
     */
    public long getServerID() {
        return mServerID;
    }

    /**
     * Query if current item has been marked as delete.
     * @return true deleted, otherwise false.
     */
    public boolean isDeleted() {
        // Only the value 1 means deleted; any other value counts as live.
        return mDeleted == 1;
    }

    /**
     * SyncItem wrapper the content as ParcelableJson format, thus server-operation
     * can easily transfer to server and retrieve it from server.
     *
     * @return get content if exist, or null if there is no data.
     */
    protected final ParcelableJson getContent() {
        return mContentJson;
    }

    /**
     * Provide default implementations of <code>toJson()</code> method.
     *
     * <p>
     * The content is produced by <code>onToJson()</code>. For an item that is
     * not deleted, the content is Base64 encoded into the raw json together
     * with the attachments added by <code>addAttachment()</code>.
     * </p>
     *
     * @see #addAttachment(String, String)
     */
    @Override
    public final ParcelableJson toJson() throws JSONException {
        // A null result from onToJson throws NullPointerException; each call replaces the content.
        mContentJson = Objects.requireNonNull(onToJson());

        // Deleted items are sent with only ids and flag, without content or attachments.
        if (!isDeleted()) {
            if (mContentJson == null || mContentJson.length() <= 0) {
                if (LogUtil.DEBUG) {
                    LogUtil.e("push content is null, localID: " + mLocalID);
                }
                throw new JSONException("push content is null, localID: " + mLocalID);
            }

            // Content is Base64 of its json text: {"a":1} becomes "eyJhIjoxfQ==". NO_WRAP keeps
            // the value on one line.
            String encodeContent = Base64.encodeToString(mContentJson.toString().getBytes(), Base64.NO_WRAP);
            mRawJsonData.put(KEY_CONTENT, encodeContent);

            // is_attachment is 1 with the array when attachments exist, else 0; the raw json is
            // changed in place, so repeated calls overwrite the same keys.
            if (mAttachmentJson != null && mAttachmentJson.length() != 0) {
                mRawJsonData.put(KEY_IS_ATTACHMENT, 1);
                mRawJsonData.put(KEY_ATTACHMENT, mAttachmentJson);
            } else {
                mRawJsonData.put(KEY_IS_ATTACHMENT, 0);
            }
        }

        return mRawJsonData;
    }

    /**
     * Implementation version of generate {@link #mContentJson} according to specific module.
     *
     * <p> As the data would be directly used in server api, so we have to make sure
     * the data name and value type is match the server, otherwise you would have to
     * spend effort to find the nested json structure. </p>
     *
     * @return ParcelableJson that will be added in content part.
     */
    protected abstract ParcelableJson onToJson();

    /**
     * Call ParcelableJson api directly. Just supply more convenient access.
     *
     * @param key name corresponding to the value.
     * @param value original value in json.
     *
     * @see ParcelableJson#putData
     */
    public void putData(String key, String value) {
        mRawJsonData.putData(key, value);
    }

    /**
     * Call ParcelableJson api directly. Just supply more convenient access, will
     * get nothing.
     *
     * @param key name corresponding to the value.
     *
     * @see ParcelableJson#getString(String)
     */
    public void getString(String key) {
        mRawJsonData.getString(key);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(64);
        builder.append("serverId:").append(mServerID).append(" localId:")
                .append(mLocalID).append(" deleted:").append(mDeleted)
                .append(" deleted:").append(mDeleted)
                .append(" content:").append(mContentJson);
        return builder.toString();
    }

    /* The variables are for both push and pull. */
    private ParcelableJson mRawJsonData;
    /**
     * Null for a locally built item until toJson runs; for a pulled item it is set by initContent.
     */
    private ParcelableJson mContentJson;

    /** Primary key for item row. */
    private long mLocalID;
    /** Unique Id from server. */
    private long mServerID;
    /** Flag for indicates a deleted item. */
    private int mDeleted;

    /** All attachment files that to be uploaded. */
    private JSONArray mAttachmentJson;

    /*
     * The keys are for generating a push contentJson; or parsing a pulled
     * item.
     */
    private static final String KEY_CONTENT = "content";

    /**
     * These key names are shared with the server and the other process; renaming one breaks
     * parsing on the receiving side.
     */
    public static final String KEY = "key";

    public static final String LOCAL_ID = "local_id";
    public static final String SERVER_ID = "server_id";
    public static final String DELETED = "deleted";
    public static final String KEY_IS_ATTACHMENT = "is_attachment";
    public static final String KEY_ATTACHMENT = "attachments";
    public static final String KEY_LOCAL_PATH = "local_path";
    public static final String KEY_CACHE_PATH = "cache_path";
}
