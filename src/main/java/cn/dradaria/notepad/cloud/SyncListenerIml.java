/*
 * Process-wide singleton that tracks whether a sync run is in progress and whether it has failed,
 * and turns the framework callbacks into handler messages for the UI. The adapter sets mStart at
 * each stage, while progress and exception callbacks set mFail. onComplete then reports success
 * with 1004 or failure with 1000 and resets both flags. Every message except the start message
 * 1002 is held back until at least two seconds after Util.getLastSyncTime.
 */
package cn.dradaria.notepad.cloud;

import android.os.Handler;

import cn.dradaria.cloud.sync.common.SyncListener;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;

import java.util.Date;

public final class SyncListenerIml implements SyncListener {

    private static final String TAG = "SyncListenerIml";
    private static SyncListenerIml mSyncListener = null;
    private Handler mHandler;
    private boolean mStart = false;
    private boolean mFail = false;
    private final int ATTACH_UPLOAD_FAIL = 2;
    private final int ATTACH_DOWNLOAD_FAILED = 4;
    private final int CLOUD_ACCOUNT_NOT_LOGIN = -10004;
    private final int SYNC_MIN_INTERVAL_TIME = 2000;
    private final int CLOUD_TOO_FREQUENT = -2001;
    private final String KEY_SYNC_PROGRESS_INFO = "sync_progress_info";


    private SyncListenerIml() {
    }

    public synchronized static SyncListenerIml getInstance() {
        if (mSyncListener == null) {
            mSyncListener = new SyncListenerIml();
        }
        return mSyncListener;
    }

    /**
     * Registering a new handler also resets both flags, so state left from an earlier run is not
     * reported to it.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
        mStart = false;
        mFail = false;
    }

    public void setStart(boolean start, boolean isSend) {
        mStart = start;
        if (isSend) {
            sendEmptyMessage(1002);
        }
    }

    public boolean getStartStatus() {
        return mStart;
    }

    public void setFail(boolean fail) {
        mFail = fail;
    }

    @Override
    public void onProgress(SyncStatus status) {
        Logs.i(TAG, "onProgress " + status.getInt(KEY_SYNC_PROGRESS_INFO, -100));
        // -100 is the default when the status lacks the progress key and counts as no failure.
        // Codes 2 and 4 mark an attachment failure, and any other code leaves mFail unchanged.
        switch (status.getInt(KEY_SYNC_PROGRESS_INFO, -100)) {
            case -100:
                mFail = false;
                break;
            case ATTACH_UPLOAD_FAIL:
                mFail = true;
                break;
            case ATTACH_DOWNLOAD_FAILED:
                mFail = true;
                break;
            default:
                break;
        }

    }

    @Override
    public void onException(int errorCode, String message) {
        Logs.i(TAG, "onException " + errorCode + " " + message);
        mFail = true;
        NotePadCloudDbManager.deleteUnuploadFile();

        // The not-logged-in and too-frequent errors keep mStart true, so a following onComplete
        // still sends the failure message 1000 after the specific one.
        switch (errorCode) {
            case CLOUD_ACCOUNT_NOT_LOGIN:
                sendEmptyMessage(1003);
                break;
            case CLOUD_TOO_FREQUENT:
                sendEmptyMessage(-2001);
                break;
            default:
                mStart = false;
                sendEmptyMessage(1000);
                break;
        }
    }

    @Override
    public void onComplete(SyncStatus status) {
        Logs.i(TAG, "onComplete mStart={}， mFail={}, status={}", mStart, mFail, status.toString());
        NotePadCloudDbManager.deleteUnuploadFile();
        // When no run has been started, the callback does nothing beyond the file cleanup.
        if (!mStart) {
            return;
        }

        if (!mFail) {
            sendEmptyMessage(1004);
        } else {
            sendEmptyMessage(1000);
        }
        mStart = false;
        mFail = false;
    }

    @Override
    public long progressInterval() {
        return 1 * 1000;
    }

    private void sendEmptyMessage(int msg) {
        if (mHandler == null) {
            return;
        }
        // The start message goes out at once; others keep a minimum gap after the last sync
        if (msg == 1002) {
            mHandler.sendEmptyMessage(msg);
            return;
        }
        // Example: if the last sync ended 500 ms ago, diff is 500 and the message is delayed 1500
        // ms; at 3000 ms it is sent at once.
        long diff = new Date().getTime() - Util.getLastSyncTime();
        if (diff < SYNC_MIN_INTERVAL_TIME) {
            mHandler.sendEmptyMessageDelayed(msg, SYNC_MIN_INTERVAL_TIME - diff);
        }else{
            mHandler.sendEmptyMessage(msg);
        }
    }

}
