package cn.dradaria.cloud.utils.ipcclient;

import android.os.RemoteException;

/**
 * Holds one binding to a service.
 */
interface ConnectionManager<T> {

    T getService() throws RemoteException;

    void close();
}
