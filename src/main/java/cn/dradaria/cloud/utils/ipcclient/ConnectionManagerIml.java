package cn.dradaria.cloud.utils.ipcclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

final class ConnectionManagerIml<T> implements ConnectionManager<T> {

	private final Context mContext;
	private final Object mLock = new Object();
	private final IServiceHandler<T> mServiceHandler;
	private final StatuMonitor<T> mStatuMonitor;
	private T mService;
	// True from an accepted bindService until unbind, even while no connection has arrived.
	private volatile boolean mBound;

	ConnectionManagerIml(Context context, IServiceHandler<T> serviceHandler,
			StatuMonitor<T> statuMonitor) {
		// Binding to the application context lets the connection outlive the context that was
		// passed in.
		this.mContext = context.getApplicationContext();
		this.mServiceHandler = serviceHandler;
		this.mStatuMonitor = statuMonitor;
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			disconnect();
			mStatuMonitor.onServiceDisconnected();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (mLock) {
				mService = mServiceHandler.onTransact(binder);
				mStatuMonitor.onServiceConnected(mService);
				// Wakes threads blocked in synchronizedLock now that mService is set.
				mLock.notifyAll();
			}
		}
	};

	private boolean bindService() {
		Intent intent = mServiceHandler.onServiceIntent();
		if (intent != null) {
			boolean bound = mContext.bindService(intent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
			if (bound) {
				mBound = true;
			}
			return bound;
		}
		return false;
	}

	private void unbindService() {
		try {
			mContext.unbindService(mServiceConnection);
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}

	/**
	 * The check outside the lock skips locking when the service is not bound. The check inside the
	 * lock stops two callers from both unbinding. A bind that was accepted but has not connected
	 * yet is unbound too.
	 */
	final void disconnect() {
		if (mBound) {
			synchronized (mLock) {
				if (mBound) {
					unbindService();
					mBound = false;
					mService = null;
				}
			}
		}
	}

	/**
	 * Waits at most 5000 ms, and only if the bind was accepted. wait releases mLock, so
	 * onServiceConnected can take the lock and set the service.
	 */
	private void synchronizedLock() throws InterruptedException {
		if (mService == null) {
			synchronized (mLock) {
				if (mService == null) {
					if (bindService())
						mLock.wait(5000);
				}
			}
		}
	}

	@Override
	public final T getService() throws RemoteException {
		// Service connection callbacks arrive on the main thread, so blocking here would stop the
		// wait from ever being woken, and the caller would also stall for up to 5 seconds.
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException(
					"can not be called from main thread");
		try {
			synchronizedLock();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Read once so a concurrent disconnect cannot null it between check and return
		T service = mService;
		if (service == null) throw new RemoteException("can't get service");
		return service;
	}

	@Override
	public void close() {
		disconnect();
	}

}
