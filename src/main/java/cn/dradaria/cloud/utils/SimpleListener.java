package cn.dradaria.cloud.utils;

/**
 * Receives the result of one asynchronous request, or the error that ended it.
 */
public interface SimpleListener<T> {

    void onComplete(T result);

    void onException(int code, String msg);
}
