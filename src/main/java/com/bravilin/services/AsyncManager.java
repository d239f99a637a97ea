/*
 * Supplies two process-wide fixed thread pools: seven threads for disk work and eight shared by
 * execute and qxlibIO.
 */
package com.bravilin.services;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncManager {
    private final Executor mDiskIO;
    private final Executor mNetworkIO;

    /**
     * The holder class is initialized only on the first getInstance call, so the pools are created
     * lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final AsyncManager INSTANCE = new AsyncManager();
    }

    public static AsyncManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AsyncManager() {
        mDiskIO = Executors.newFixedThreadPool(7);
        mNetworkIO = Executors.newFixedThreadPool(8);
    }

    public Executor diskIO() {
        return mDiskIO;
    }

    public void execute(Runnable runnable) {
        mNetworkIO.execute(runnable);
    }

    public Executor qxlibIO() {
        return mNetworkIO;
    }
}
