/*
 * Queues tracking events on one background HandlerThread and forwards each one as a Message to an
 * external data-collection service, reached through a bound Messenger. sendEvent puts pkgName, and
 * usually the event and an optional value, into a Bundle. It then posts the Bundle and re-arms a
 * delayed unbind, so the binding stays open until TIEMOUT ms pass without new events. The worker
 * binds on demand and waits on sTrackThread until the connection callbacks notify it; that same
 * monitor guards mService and isConn. init must run before any send, because it creates the thread
 * and the handler.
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

public class NubiaTrackManager {

    private static final String TAG = "NubiaTrackManager";
    /**
     * Used twice: as the longest wait for a connection after binding, and as the idle delay before
     * the service is unbound (3000 ms).
     */
    private static final long TIEMOUT = 3000;
    /**
     * Static and created once by init; its monitor guards mService and isConn and carries the
     * wait/notify handshake with mConn.
     */
    static HandlerThread sTrackThread;
    static TrackHandler sTrackHandler;
    private Messenger mService;
    private Context mContext;
    private boolean isConn;

    /**
     * Holder class: the JVM creates the instance when getInstance first touches it.
     */
    private static class SingleInstance {
        static NubiaTrackManager instance = new NubiaTrackManager();
    }

    private NubiaTrackManager() {

    }

    public static NubiaTrackManager getInstance() {
        return SingleInstance.instance;
    }

    /**
     * Callbacks arrive on the app's main thread; each updates state under the sTrackThread lock
     * and notifies the worker blocked in handleMessage.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (sTrackThread) {
                mService = null;
                isConn = false;
                sTrackThread.notify();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (sTrackThread) {
                mService = new Messenger(service);
                isConn = true;
                sTrackThread.notify();
            }
        }
    };

    private void bindServiceInvoked() {
        Intent intent = new Intent();
        intent.setComponent(
                new ComponentName("cn.dradaria.owlsystem", "cn.dradaria.applearning.datacollection.DataCollectionService"));
        if (mContext != null) {
            // BIND_AUTO_CREATE starts the service if needed; without a stored context nothing is
            // bound and the worker's wait simply times out.
            mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        }
    }

    public void init(Context context) {
        mContext = context;
        // Only the first call builds the thread and handler; later calls just replace the stored
        // context.
        if (sTrackHandler == null) {
            sTrackThread = new HandlerThread("NubiaTrackEvent", Process.THREAD_PRIORITY_BACKGROUND);
            sTrackThread.start();
            sTrackHandler = new TrackHandler(sTrackThread.getLooper());
        }
    }

    /**
     * Same unbind sequence as UNBIND_SERVICE_MSG, but on the caller's thread; unbindService is
     * called outside the lock.
     */
    public void unbindServiceInvoked() {
        synchronized (sTrackThread) {
            if (!isConn) {
                return;
            }
        }
        if (mContext != null) {
            mContext.unbindService(mConn);
        }
        synchronized (sTrackThread) {
            mService = null;
            isConn = false;
        }
    }

    final class TrackHandler extends Handler {
        static final int TRACK_EVENT_MSG = 1;
        static final int UNBIND_SERVICE_MSG = 2;

        public TrackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logs.i(TAG,"handleMessage " + msg.what);
            switch (msg.what) {
                case TRACK_EVENT_MSG:
                    Logs.i(TAG,"sendToService start.");
                    // Events are dropped while a monkey test drives the UI.
                    if (ActivityManager.isUserAMonkey()) {
                        Logs.i(TAG,"isUserAMonkey, not sendToService");
                        break;
                    }
                    try {
                        synchronized(sTrackThread) {
                            // wait releases the monitor so onServiceConnected can take it and
                            // notify; if no callback comes within TIEMOUT ms, the recheck below
                            // fails and the event is dropped.
                            if (!isConn || mService == null) {
                                Logs.i(TAG,"need bindServiceInvoked");
                                bindServiceInvoked();
                                sTrackThread.wait(TIEMOUT);
                            }
                            if (isConn && mService != null) {
                                Logs.i(TAG,"success sendToService " + msg.getData());
                                // Forwards the queued Message itself to the service, with what = 1
                                // and the event Bundle as its data.
                                mService.send(msg);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case UNBIND_SERVICE_MSG:
                    // Skips if not connected; otherwise unbinding drops the connection, so the
                    // next event must bind again.
                    synchronized (sTrackThread) {
                        if (!isConn) {
                            break;
                        }
                    }
                    if (mContext != null) {
                        mContext.unbindService(mConn);
                    }
                    synchronized (sTrackThread) {
                        mService = null;
                        isConn = false;
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    public void sendEvent(String app_name,String event){
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", app_name);
        bundle.putString("event", event);
        // Cancelling the pending unbind and posting a new one acts as a debounce: events at 0 and
        // 2000 ms keep the service bound until 5000 ms.
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);
        Message msg = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        msg.setData(bundle);
        sTrackHandler.sendMessage(msg);
        sTrackHandler.sendMessageDelayed(sTrackHandler.obtainMessage(TrackHandler.UNBIND_SERVICE_MSG), TIEMOUT);
    }

    public void sendEvent(String app_name,String event,String value_key,String value){
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", app_name);
        bundle.putString("event", event);
        bundle.putString(value_key,value);
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);
        Message msg = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        msg.setData(bundle);
        sTrackHandler.sendMessage(msg);
        sTrackHandler.sendMessageDelayed(sTrackHandler.obtainMessage(TrackHandler.UNBIND_SERVICE_MSG), TIEMOUT);
    }

    public void sendEvent(String app_name,String event,String value_key,boolean value){
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", app_name);
        bundle.putString("event", event);
        bundle.putBoolean(value_key,value);
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);
        Message msg = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        msg.setData(bundle);
        sTrackHandler.sendMessage(msg);
        sTrackHandler.sendMessageDelayed(sTrackHandler.obtainMessage(TrackHandler.UNBIND_SERVICE_MSG), TIEMOUT);
    }

    public void sendEvent(String app_name,String event,String value_key,int value){
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", app_name);
        bundle.putString("event", event);
        bundle.putInt(value_key,value);
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);
        Message msg = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        msg.setData(bundle);
        sTrackHandler.sendMessage(msg);
        sTrackHandler.sendMessageDelayed(sTrackHandler.obtainMessage(TrackHandler.UNBIND_SERVICE_MSG), TIEMOUT);
    }

    /**
     * Writes pkgName into the caller's Bundle, which then becomes the message data; no event key
     * is added here.
     */
    public void sendEvent(String app_name, Bundle bundle){
        bundle.putString("pkgName", app_name);
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);
        Message msg = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        msg.setData(bundle);
        sTrackHandler.sendMessage(msg);
        sTrackHandler.sendMessageDelayed(sTrackHandler.obtainMessage(TrackHandler.UNBIND_SERVICE_MSG), TIEMOUT);
    }


    public void sendEvent(String app_name, String event, Bundle extra) {
        // Only this overload checks for a missing handler; the others need init to have run.
        if(sTrackHandler == null){
            Logs.w(TAG,"sTrackHandler is null , can not sendEvent");
             return;
        }
        // Mutates the caller's extra Bundle by adding pkgName and event.
        extra.putString("pkgName", app_name);
        extra.putString("event", event);
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);
        Message msg = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        msg.setData(extra);
        sTrackHandler.sendMessage(msg);
        sTrackHandler.sendMessageDelayed(sTrackHandler.obtainMessage(TrackHandler.UNBIND_SERVICE_MSG), TIEMOUT);
    }
}
