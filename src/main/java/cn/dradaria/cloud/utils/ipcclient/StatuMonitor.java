package cn.dradaria.cloud.utils.ipcclient;

/**
 * Hears when the bound service connects or goes away.
 */
interface StatuMonitor<T> {

    void onServiceConnected(T service);

    void onServiceDisconnected();
}
