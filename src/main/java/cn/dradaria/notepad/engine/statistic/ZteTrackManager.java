/*
 * Forwards analytics event bundles to a service in another package through a Messenger, doing all
 * binding and sending on one background HandlerThread. init must run first: it stores the context
 * and creates the thread and handler, and until then sendEvent drops events. Each sendEvent queues
 * a track message and reschedules an unbind message TIEMOUT later, so the binding stays up while
 * events keep coming and is released after 3 s without any. The connection callbacks and the
 * handler thread share mService and isConn under the sTrackThread monitor, and the connect
 * callback wakes a sender waiting for the bind. A flag read once by reflection can switch the
 * whole path off.
 */
package cn.dradaria.notepad.engine.statistic;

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

import cn.dradaria.notepad.utils.Logs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ZteTrackManager {
    private static final String TAG = "ZteTrackManager";
    private static final boolean DEBUG = true;

    /**
     * Package and class of the bound service; together they form the explicit component used by
     * bindServiceInvoked.
     */
    private static final String PKG = "com.talletia.analytics";
    private static final String CLS = "com.talletia.analytics.datacollection.DataCollectionService";

    /**
     * 3000 ms, used twice: the longest wait for a bind to connect in sendToService, and the idle
     * delay before the scheduled unbind.
     */
    private static final long TIEMOUT = 3L * 1000;

    // Analytics switch read from the system feature flags
    private static final boolean ENABLE = getBoolean("ZTE_FEATURE_MINDSYNC_ANALYTICS", true);

    /**
     * Bind callbacks come on the main thread, so they change the shared state under the
     * sTrackThread monitor and notify it, letting a sendToService blocked in wait resume at once
     * instead of after the full timeout.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ZLog.d(TAG, "onServiceConnected " + className);
            synchronized (sTrackThread) {
                mService = new Messenger(service);
                isConn = true;
                sTrackThread.notify();
            }
        }

        // Clearing the messenger makes the next track message bind again.
        public void onServiceDisconnected(ComponentName className) {
            ZLog.d(TAG, "onServiceDisconnected " + className);
            synchronized (sTrackThread) {
                mService = null;
                isConn = false;
                sTrackThread.notify();
            }
        }
    };


    private ZteTrackManager() {}

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class ZteTrackManagerInstance {
        private static final ZteTrackManager INSTANCE = new ZteTrackManager();
    }

    public static ZteTrackManager getInstance() {
        return ZteTrackManagerInstance.INSTANCE;
    }

    /**
     * Set by init; while null, bind and unbind are skipped.
     */
    private Context mContext;
    /**
     * True only between onServiceConnected and a disconnect or unbind; read and written under the
     * sTrackThread monitor.
     */
    private boolean isConn;
    private Messenger mService;

    /**
     * Static, and created only by the first init that finds no handler.
     */
    static HandlerThread sTrackThread = null;
    static TrackHandler sTrackHandler = null;

    /**
     * Runs on sTrackThread and handles one message at a time, so sends and unbinds never overlap
     * and keep their posting order.
     */
    final class TrackHandler extends Handler {
        static final int TRACK_EVENT_MSG = 1;
        static final int UNBIND_SERVICE_MSG = 2;

        public TrackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ZLog.d(TAG, "handleMessage " + msg.what);
            switch (msg.what) {
                case TRACK_EVENT_MSG:
                    // May block for up to TIEMOUT while a bind connects, which also holds back
                    // later queued messages.
                    sendToService(msg);
                    break;
                case UNBIND_SERVICE_MSG:
                    unbindServiceInvoked();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; a thrown exception is only logged,
     * and sendToService then finds no connection after its wait.
     */
    private void bindServiceInvoked() {
        ZLog.d(TAG, "bindServiceInvoked");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PKG, CLS));

        if (mContext != null) {
            try {
                mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                ZLog.d(TAG, "bindServiceInvoked failed: " + e);
            }
        }
    }

    /**
     * The state is cleared under the lock before unbinding, and the isConn check makes an unbind
     * return early when nothing is connected.
     */
    private void unbindServiceInvoked() {
        ZLog.d(TAG, "unbindServiceInvoked");
        synchronized (sTrackThread) {
            if (!isConn) {
                return;
            }

            mService = null;
            isConn = false;
        }
        if (mContext != null) {
            mContext.unbindService(mConn);
        }
    }

    private void sendToService(Message msg) {
        ZLog.d(TAG, "sendToService start.");
        // Events are dropped while the monkey test harness drives the device.
        if (ActivityManager.isUserAMonkey()) {
            ZLog.d(TAG, "isUserAMonkey, not sendToService");
            return;
        }

        try {
            synchronized (sTrackThread) {
                // wait releases the monitor taken here, which lets onServiceConnected take it and
                // notify.
                if (!isConn || mService == null) {
                    ZLog.d(TAG, "need bindServiceInvoked");
                    bindServiceInvoked();
                    sTrackThread.wait(TIEMOUT);
                }

                // Checked again after the wait: on a timeout or a failed bind the event is
                // dropped, not retried.
                if (!isConn || mService == null) {
                    return;
                }

                ZLog.d(TAG, "success sendToService " + msg.getData());
                // Forwards the message with the bundle set in sendEvent; a RemoteException is
                // printed and the event is lost.
                mService.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a static getBoolean by reflection on a class that may be absent; any of the caught
     * failures leaves defValue, so a missing class gives true for ENABLE.
     */
    private static boolean getBoolean(String feature, boolean defValue) throws IllegalArgumentException {
        boolean active = defValue;
        try {
            Class<?> cls = Class.forName("com.talletia.feature.Feature");
            Method getBooleanMethod = cls.getDeclaredMethod("getBoolean", new Class[]{String.class, boolean.class});
            getBooleanMethod.setAccessible(true);
            Object pluginStatus = getBooleanMethod.invoke(cls, new Object[]{feature, defValue});
            active = ((Boolean) pluginStatus).booleanValue();
            ZLog.d(TAG, "getBoolean() isAnalyticeEnabled = " + active);
        } catch (InvocationTargetException e) {
            ZLog.d(TAG, "Failed to invoke FeatureClass.getBoolean()" + e);
        } catch (IllegalAccessException e) {
            ZLog.d(TAG, "Failed to invoke FeatureClass.getBoolean()" + e);
        } catch (NoSuchMethodException e) {
            ZLog.d(TAG, "Failed to invoke FeatureClass.getBoolean()" + e);
        } catch (ClassNotFoundException e) {
            ZLog.d(TAG, "Failed to invoke FeatureClass.getBoolean()" + e);
        }
        return active;
    }

    /**
     * When disabled it returns before creating the handler, so every later sendEvent returns early
     * too; repeated calls only replace the context.
     */
    public void init(Context context) {
        ZLog.d(TAG, "init");
        if (!ENABLE) {
            ZLog.d(TAG, "ZTE_FEATURE_MINDSYNC_ANALYTICS is false, init return.");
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
     * bundle must be non-null, since the log line dereferences it before any check.
     */
    public void sendEvent(Bundle bundle) {
        ZLog.d(TAG, "sendEvent " + bundle.toString());
        if (!ENABLE) {
            ZLog.d(TAG, "ZTE_FEATURE_MINDSYNC_ANALYTICS is false, sendEvent return.");
            return;
        }

        if (sTrackHandler == null) {
            ZLog.d(TAG, "sTrackHandler is null , can not sendEvent");
            return;
        }

        //remove previous scheduled UNBIND_SERVICE_MSG if any
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);

        // The track message is queued before the new unbind, so it is sent first.
        Message msg = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        msg.setData(bundle);
        sTrackHandler.sendMessage(msg);

        // Example: events at 0 s and 2 s; the second removes the pending unbind, so the unbind
        // runs at 5 s.
        sTrackHandler.sendMessageDelayed(sTrackHandler.obtainMessage(TrackHandler.UNBIND_SERVICE_MSG), TIEMOUT);
    }

    /**
     * Builds a fresh bundle with the keys owner_name and event_name.
     */
    public void sendEvent(String owner_name, String event_name) {
        Bundle bundle = new Bundle();
        bundle.putString("owner_name", owner_name);
        bundle.putString("event_name", event_name);
        sendEvent(bundle);
    }

    /**
     * Adds one extra pair; the overloads below differ only in the value type, and a skey of
     * owner_name or event_name overwrites that field.
     */
    public void sendEvent(String owner_name, String event_name, String skey, String svalue) {
        Bundle bundle = new Bundle();
        bundle.putString("owner_name", owner_name);
        bundle.putString("event_name", event_name);
        bundle.putString(skey, svalue);
        sendEvent(bundle);
    }

    public void sendEvent(String owner_name, String event_name, String skey, boolean svalue) {
        Bundle bundle = new Bundle();
        bundle.putString("owner_name", owner_name);
        bundle.putString("event_name", event_name);
        bundle.putBoolean(skey, svalue);
        sendEvent(bundle);
    }

    public void sendEvent(String owner_name, String event_name, String skey, int svalue) {
        Bundle bundle = new Bundle();
        bundle.putString("owner_name", owner_name);
        bundle.putString("event_name", event_name);
        bundle.putInt(skey, svalue);
        sendEvent(bundle);
    }

    /**
     * Changes the caller's bundle, renaming the key event to event_name; without event the bundle
     * goes out with no event_name.
     */
    public void sendEvent(String owner_name, Bundle bundle) {
        bundle.putString("owner_name", owner_name);
        String event_name = bundle.getString("event");
        if (event_name != null) {
            bundle.putString("event_name", event_name);
            bundle.remove("event");
        }
        sendEvent(bundle);
    }

    /**
     * Overwrites any owner_name and event_name already in the caller's bundle.
     */
    public void sendEvent(String owner_name, String event_name, Bundle bundle) {
        bundle.putString("owner_name", owner_name);
        bundle.putString("event_name", event_name);
        sendEvent(bundle);
    }

    /**
     * Forwards every message to Logs.i, whatever DEBUG holds.
     */
    static class ZLog {
        static void d(String tag, String msg) {
            Logs.i(tag, msg);
        }
    }
}
