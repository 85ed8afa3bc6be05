package cn.dradaria.cloud.utils;

/**
 * Follows a long-running task such as a file transfer. Used as a map key, so implementations
 * keep the identity equals/hashCode unless they mean otherwise.
 */
public interface ProgressListener<T> {

    void onProgress(T task);
}
