/*
 * Connects the notepad to the cloud sync framework: each callback forwards to NotePadCloudSync,
 * and the last synced version is kept in the notapad_sync_config preferences. A run starts with
 * getLastSyncVersion, which resets state for a new account. The framework then asks for dirty
 * data, pushes server data and attachments, and ends with onSyncComplete. Each callback marks the
 * shared SyncListenerIml as started, but only getLastSyncVersion also sends the start message.
 */
package cn.dradaria.notepad.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import cn.dradaria.cloud.sync.common.AbsCloudSyncAdapter;
import cn.dradaria.cloud.sync.common.AttachmentInfo;
import cn.dradaria.cloud.sync.common.IDMap;
import cn.dradaria.cloud.sync.common.SyncDataIterator;
import cn.dradaria.notepad.utils.FileHelper;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;

public class NotePadSyncAdapter extends AbsCloudSyncAdapter<NotePadSyncItem> {

    private static final String TAG = "NotePadSyncAdapter";
    private SharedPreferences mSharedPreferences;
    private NotePadCloudSync mNotePadClodSync;
    /**
     * Holds the version read in getLastSyncVersion; onSyncComplete may save it again instead of
     * the version it is given.
     */
    private long version = 0;
    private final String ARG_ANIM_ONLY_ONCE = "anim_only_once";
    private final String EXTRA_PACKAGE_NAME = "packageName";
    private final String EXTRA_CLASS_NAME = "className";
    private final String EXTRA_IS_END = "end";
    private final String METHOD_FANCY_ICON = "fancyIcon";
    private final String NOTEPAD_START_CLS = "cn.dradaria.notepad.NoteListActivity";
    private static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String KEY_LAST_SYNC_VERSION = "last_sync_version_2";
    private final Uri FANCY_ICON_URI = Uri.parse("content://cn.dradaria.launcher.unreadMark");
    private Context mContext;

    public NotePadSyncAdapter(Context context) {
        super(NotePadSyncItem.CREATOR);
        mContext = context;
        mNotePadClodSync = new NotePadCloudSync(mContext);
        mSharedPreferences = mContext.getSharedPreferences(
                "notapad_sync_config", Context.MODE_PRIVATE);
    }

    @Override
    public long getLastSyncVersion(String account) throws RemoteException {
        SyncListenerIml.getInstance().setStart(true, true);
        NotePadCloudDbManager.deleteUnuploadFile();
        mNotePadClodSync.mPullStatus = false;
        // A different account, or none stored yet, wipes the stored settings including the sync
        // version and clears the cloud marks. The next line then reads version 0, so the sync
        // starts from scratch.
        if (!mSharedPreferences.getString(KEY_ACCOUNT_NAME, "").equals(account)) {
            mSharedPreferences.edit().clear().apply();
            // Applied after the clear, so the new account name is what remains stored.
            mSharedPreferences.edit().putString(KEY_ACCOUNT_NAME, account).apply();
            NotePadCloudDbManager.clearCloudMark(mContext);
        }
        Logs.i(TAG, "getLastSyncVersion " + mSharedPreferences.getLong(KEY_LAST_SYNC_VERSION, 0));
        version = mSharedPreferences.getLong(KEY_LAST_SYNC_VERSION, 0);
        // Version 0 means a full sync, so the local cloud attachment records are dropped first.
        if (version == 0) {
            NotePadCloudDbManager.deleteCloudAttachmentDB(mContext);
        }
        return version;
    }

    @Override
    protected SyncDataIterator<NotePadSyncItem> onQueryDirtyData() {
        Logs.i(TAG, "onQueryDirtyData");
        SyncListenerIml.getInstance().setStart(true, false);
        return mNotePadClodSync.queryDirtyData();
    }

    @Override
    protected void onSyncComplete(long version, SyncDataIterator<IDMap> result) {
        Logs.i(TAG, "onSyncComplete " + version);
        SyncListenerIml.getInstance().setStart(true, false);
        mNotePadClodSync.updateSyncStatus(result);
        // mPullStatus is cleared in getLastSyncVersion. If it is set again by completion time, the
        // start version is rewritten instead of advancing to the version just received.
        if (mNotePadClodSync.mPullStatus) {
            Logs.i(TAG, "onSyncComplete version= " + this.version);
            saveSyncVersion(this.version);
        } else {
            saveSyncVersion(version);
        }
        // Closed only after updateSyncStatus has read the mappings.
        result.close();
        Util.updateWidget(mContext);
        notifyCloundCompleteIconAnim(false);
    }

    @Override
    protected SyncDataIterator<AttachmentInfo> onUpdateAttachment(
            SyncDataIterator<AttachmentInfo> listData) {
        Logs.i("Constants", "onUpdateAttachment");
        SyncListenerIml.getInstance().setStart(true, false);
        return new NotePadAttachmentIterator(mNotePadClodSync.updateAttachData(listData));
    }

    @Override
    protected void onUpdateData(long version, SyncDataIterator<NotePadSyncItem> listData) {
        Logs.i("Constants", "onUpdateData " + version);
        SyncListenerIml.getInstance().setStart(true, false);
        FileHelper.createDefaultFolders(mContext);
        mNotePadClodSync.updateNotesData(listData);
        // The version is saved only after the data is applied, so an exception from
        // updateNotesData leaves the older version for the next run.
        saveSyncVersion(version);
        listData.close();
    }

    private void saveSyncVersion(long version) {
        mSharedPreferences.edit().putLong(KEY_LAST_SYNC_VERSION, version).apply();
    }

    /**
     * Asks the launcher's unread-mark provider to run its fancyIcon method for the list activity,
     * passing isEnd under the key end. Any exception from the call is only printed.
     */
    private void notifyCloundCompleteIconAnim(boolean isEnd) {
        Bundle b = new Bundle();
        b.putString(EXTRA_PACKAGE_NAME, mContext.getPackageName());
        b.putString(EXTRA_CLASS_NAME, NOTEPAD_START_CLS);
        b.putBoolean(EXTRA_IS_END, isEnd);
        try {
            mContext.getContentResolver().call(FANCY_ICON_URI, METHOD_FANCY_ICON,
                    ARG_ANIM_ONLY_ONCE, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
