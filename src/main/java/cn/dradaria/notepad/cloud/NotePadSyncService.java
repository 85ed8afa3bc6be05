/*
 * Hosts the notepad sync adapter for the cloud framework: one adapter is created per service
 * instance and its binder is returned on every bind. Teardown removes unuploaded files and
 * refreshes the widget.
 */
package cn.dradaria.notepad.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.notepad.utils.Util;

public class NotePadSyncService extends Service {
    private IBinder mIBinder;
    @Override
    public void onCreate() {
        super.onCreate();
        mIBinder = new NotePadSyncAdapter(this).asBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public void onDestroy() {
        NotePadCloudDbManager.deleteUnuploadFile();
        Util.updateWidget(NotePadSyncService.this);
        super.onDestroy();
    }
}
