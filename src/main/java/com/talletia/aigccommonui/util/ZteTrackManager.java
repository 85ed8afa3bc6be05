/*
 * Forwards analytics events, as Bundles, to a separate service over a Messenger, doing all binding
 * and sending on one background HandlerThread. Callers must call init with a Context first. Each
 * sendEvent overload builds or tags a Bundle, queues it as a track message and reschedules a
 * delayed unbind. On the worker thread, sendToService binds on demand and waits on the thread
 * object's monitor until the ServiceConnection callbacks publish mService and isConn. A flag read
 * once at class load can turn init and sendEvent into no-ops.
 */
package com.talletia.aigccommonui.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ZteTrackManager {

    private static final String TAG = "ZteTrackManager";

    private static final String PKG = "com.talletia.analytics";

    private static final String CLS = "com.talletia.analytics.datacollection.DataCollectionService";

    /**
     * In milliseconds, used both as the longest wait for a connection callback and as the idle
     * delay before unbinding.
     */
    private static final long TIEMOUT = 3000;

    /**
     * Read once when the class loads; stays true when the reflective lookup fails.
     */
    private final static boolean ENABLE = getBoolean("ZTE_FEATURE_MINDSYNC_ANALYTICS", true);

    /**
     * Besides hosting the looper, its object monitor guards mService and isConn and carries the
     * connection wait and notify.
     */
    static HandlerThread sTrackThread = null;

    static TrackHandler sTrackHandler = null;

    /**
     * Non-static so it can call the singleton's private methods; all its work runs one message at
     * a time on sTrackThread.
     */
    final class TrackHandler extends Handler {
        static final int TRACK_EVENT_MSG = 1;
        static final int UNBIND_SERVICE_MSG = 2;

        public TrackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logs.i(TAG, "handleMessage " + msg.what);
            switch (msg.what) {
                case TRACK_EVENT_MSG:
                    ZteTrackManager.this.sendToService(msg);
                    break;
                case UNBIND_SERVICE_MSG:
                    ZteTrackManager.this.unbindServiceInvoked();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * The JVM builds INSTANCE once, on the first getInstance call.
     */
    private static class ZteTrackManagerInstance {
        private static final ZteTrackManager INSTANCE = new ZteTrackManager();
    }

    public static ZteTrackManager getInstance() {
        return ZteTrackManagerInstance.INSTANCE;
    }

    private Context mContext;

    private Messenger mService;

    private boolean isConn;

    /**
     * Callbacks arrive on the main thread; each updates the shared state under the sTrackThread
     * lock and wakes the worker waiting in sendToService.
     */
    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logs.i(TAG, "onServiceConnected " + name);
            synchronized (sTrackThread) {
                mService = new Messenger(service);
                isConn = true;
                sTrackThread.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logs.i(TAG, "onServiceDisconnected " + name);
            synchronized (sTrackThread) {
                mService = null;
                isConn = false;
                sTrackThread.notify();
            }
        }

    };

    private ZteTrackManager() {
    }

    /**
     * Only starts an asynchronous bind, whose result arrives later through mConn; an exception is
     * logged and swallowed, so the caller's wait simply times out.
     */
    private void bindServiceInvoked() {
        Logs.i(TAG, "bindServiceInvoked");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PKG, CLS));
        try {
            if (mContext != null) {
                mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            Logs.i(TAG, "bindServiceInvoked failed: " + e);
        }
    }

    /**
     * Runs after TIEMOUT with no new event; state is cleared under the lock and unbindService is
     * called after releasing it.
     */
    private void unbindServiceInvoked() {
        Logs.i(TAG, "unbindServiceInvoked");
        synchronized (sTrackThread) {
            if (!isConn)
                return;
            mService = null;
            isConn = false;
        }
        if (mContext != null) {
            mContext.unbindService(mConn);
        }
    }

    /**
     * Example: with no connection the first event binds and waits up to 3000 ms; if
     * onServiceConnected arrives at 200 ms the same Message is sent, but if no callback comes in
     * time the event is dropped without retry.
     */
    private void sendToService(Message msg) {
        Logs.i(TAG, "sendToService start.");
        if (ActivityManager.isUserAMonkey()) {
            Logs.i(TAG, "isUserAMonkey, not sendToService");
            return;
        }
        try {
            synchronized (sTrackThread) {
                if (!isConn || mService == null) {
                    Logs.i(TAG, "need bindServiceInvoked");
                    bindServiceInvoked();
                    // wait releases the lock so the connection callbacks can take it. This thread,
                    // and every queued event behind it, blocks until a callback notifies or
                    // TIEMOUT passes.
                    sTrackThread.wait(TIEMOUT);
                }
                // Rechecked because the wait may have timed out or been ended by
                // onServiceDisconnected.
                if (isConn && mService != null) {
                    Logs.i(TAG, "success sendToService " + msg.getData());
                    mService.send(msg);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls a static getBoolean(String, boolean) found by reflection, passing the default through;
     * the listed reflection failures, including an absent class, yield value.
     */
    private static boolean getBoolean(String key, boolean value) throws IllegalArgumentException {
        try {
            Class<?> FeatureClass = Class.forName("com.talletia.feature.Feature");
            Method method = FeatureClass.getDeclaredMethod("getBoolean", String.class, boolean.class);
            method.setAccessible(true);
            boolean ret = (Boolean) method.invoke(FeatureClass, key, value);
            Logs.i(TAG, "getBoolean() isAnalyticeEnabled = " + ret);
            return ret;
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException
            | ClassNotFoundException e) {
            Logs.i(TAG, "Failed to invoke FeatureClass.getBoolean()" + e);
        }
        return value;
    }

    /**
     * synchronized so concurrent calls cannot each start a worker thread; later calls only replace
     * mContext.
     */
    public synchronized void init(Context context) {
        Logs.i(TAG, "init");
        if (!ENABLE) {
            Logs.i(TAG, "ZTE_FEATURE_MINDSYNC_ANALYTICS is false, init return.");
            return;
        }
        mContext = context;
        if (sTrackHandler == null) {
            sTrackThread = new HandlerThread("ZteTrackEvent", Process.THREAD_PRIORITY_BACKGROUND);
            sTrackThread.start();
            sTrackHandler = new TrackHandler(sTrackThread.getLooper());
        }
    }

    /**
     * data must be non-null, since toString runs before any check.
     */
    public void sendEvent(Bundle data) {
        Logs.i(TAG, "sendEvent " + data.toString());
        if (!ENABLE) {
            Logs.i(TAG, "ZTE_FEATURE_MINDSYNC_ANALYTICS is false, sendEvent return.");
            return;
        }
        if (sTrackHandler == null) {
            Logs.i(TAG, "sTrackHandler is null , can not sendEvent");
            return;
        }
        // Cancelling the pending unbind and reposting it after the event keeps the binding alive
        // while events keep coming: events at 0 and 2000 ms move the unbind from 3000 to 5000 ms.
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);
        Message msg = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        msg.setData(data);
        sTrackHandler.sendMessage(msg);
        sTrackHandler.sendMessageDelayed(sTrackHandler.obtainMessage(TrackHandler.UNBIND_SERVICE_MSG),
            TIEMOUT);
    }

    public void sendEvent(String owner, String event) {
        Bundle bundle = new Bundle();
        bundle.putString("owner_name", owner);
        bundle.putString("event_name", event);
        sendEvent(bundle);
    }

    public void sendEvent(String owner, String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("owner_name", owner);
        bundle.putString("event_name", event);
        bundle.putString(key, value);
        sendEvent(bundle);
    }

    public void sendEvent(String owner, String event, String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putString("owner_name", owner);
        bundle.putString("event_name", event);
        bundle.putBoolean(key, value);
        sendEvent(bundle);
    }

    public void sendEvent(String owner, String event, String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("owner_name", owner);
        bundle.putString("event_name", event);
        bundle.putInt(key, value);
        sendEvent(bundle);
    }

    /**
     * Mutates the caller's Bundle: {event=open} becomes {owner_name=owner, event_name=open}.
     */
    public void sendEvent(String owner, Bundle extras) {

        extras.putString("owner_name", owner);
        String event = extras.getString("event");
        if (event != null) {
            extras.putString("event_name", event);
            extras.remove("event");
        }
        sendEvent(extras);
    }

    /**
     * Also mutates extras, overwriting any existing owner_name and event_name.
     */
    public void sendEvent(String owner, String event, Bundle extras) {
        extras.putString("owner_name", owner);
        extras.putString("event_name", event);
        sendEvent(extras);
    }
}
