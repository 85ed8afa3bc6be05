package cn.dradaria.cloud.utils.ipcclient;

import android.content.Intent;
import android.os.IBinder;

/**
 * Tells an IPCClient which service to bind and how to turn the bound binder into its interface.
 */
public interface IServiceHandler<T> {

    T onTransact(IBinder binder);

    Intent onServiceIntent();
}
