package cn.dradaria.cloud.utils.ipcclient;

import android.content.Context;
import android.os.RemoteException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the clients of the cloud services. It binds the service on first use of getService (on
 * a worker thread) and runs submitted tasks on a single background thread.
 */
public class IPCClient<T> implements StatuMonitor<T> {

    private final ConnectionManager<T> mConnectionManager;
    private ExecutorService mExecutor;

    public IPCClient(Context context, IServiceHandler<T> serviceHandler) {
        mConnectionManager = new ConnectionManagerIml<>(context, serviceHandler, this);
    }

    /**
     * Returns the bound service, binding it first if needed. Must not be called on the main
     * thread.
     */
    public T getService() throws RemoteException {
        return mConnectionManager.getService();
    }

    /**
     * Unbinds the service.
     */
    public void close() {
        mConnectionManager.close();
    }

    /**
     * Runs the task on this client's background thread.
     */
    protected void summitTask(Runnable task) {
        synchronized (this) {
            if (mExecutor == null) {
                mExecutor = Executors.newSingleThreadExecutor();
            }
        }
        mExecutor.execute(task);
    }

    /**
     * Called when a call to the service failed, before the caller rethrows. A dead binding is
     * dropped by the connection's disconnect callback, so this only logs.
     */
    protected void onRemoteExceptionOccurred(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onServiceConnected(T service) {
    }

    @Override
    public void onServiceDisconnected() {
    }
}
