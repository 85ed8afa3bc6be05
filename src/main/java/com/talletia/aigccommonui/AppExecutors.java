/*
 * Process-wide holder of three executors. The single background thread runs store work one task at
 * a time in submission order, the fixed pool of three threads runs calls side by side, and the
 * main-thread executor posts to the main looper.
 */
package com.talletia.aigccommonui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors of the AI module: one thread for the message store, a small pool for the billing and
 * network calls, and the main thread.
 */
public class AppExecutors {
    private static volatile AppExecutors sInstance;
    private final ExecutorService mDiskIO = Executors.newSingleThreadExecutor();
    private final ExecutorService mNetworkIO = Executors.newFixedThreadPool(3);
    private final Executor mMainThread = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting always defers the command to a later turn of the main loop, even when
            // execute is called on the main thread.
            mHandler.post(command);
        }
    };

    public static AppExecutors getInstance() {
        // Double-checked lazy creation: the volatile field lets the unlocked first read see a
        // fully built instance, and the second check under the lock stops two racing threads from
        // each creating one.
        if (sInstance == null) {
            synchronized (AppExecutors.class) {
                if (sInstance == null) {
                    sInstance = new AppExecutors();
                }
            }
        }
        return sInstance;
    }

    public Executor diskIO() {
        return mDiskIO;
    }

    public Executor networkIO() {
        return mNetworkIO;
    }

    public Executor mainThread() {
        return mMainThread;
    }
}
