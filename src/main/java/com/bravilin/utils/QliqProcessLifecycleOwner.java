/*
 * Two counters track how many activities are started and resumed, and two flags record whether
 * ON_PAUSE and ON_STOP were the last events dispatched. Start and resume reach the registry at
 * once. The pause is posted to the main-thread handler as mDelayedPauseRunnable, which a quick
 * resume cancels, and the stop waits until that pause has gone out. Activity callbacks and this
 * handler all run on the main thread, so the counters are touched from one thread only.
 */
package com.bravilin.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Lifecycle of the whole app process, built from the activities' callbacks: ON_START and
 * ON_RESUME when the first activity starts or resumes, ON_PAUSE and ON_STOP once the last one has
 * paused or stopped. The pause and stop are sent after a short delay, so an activity recreated for
 * a configuration change does not count as the app leaving the foreground. init must be called
 * once, from Application.onCreate.
 */
public class QliqProcessLifecycleOwner implements LifecycleOwner {

    private static final long TIMEOUT_MS = 700;

    private static final QliqProcessLifecycleOwner sInstance = new QliqProcessLifecycleOwner();

    private final LifecycleRegistry mRegistry = new LifecycleRegistry(this);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mStartedCounter = 0;
    private int mResumedCounter = 0;
    /**
     * Both flags start true, so the very first start and resume are dispatched.
     */
    private boolean mPauseSent = true;
    private boolean mStopSent = true;

    private final Runnable mDelayedPauseRunnable = () -> {
        dispatchPauseIfNeeded();
        dispatchStopIfNeeded();
    };

    private QliqProcessLifecycleOwner() {
    }

    public static QliqProcessLifecycleOwner get() {
        return sInstance;
    }

    public static void init(Application application) {
        sInstance.attach(application);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mRegistry;
    }

    private void attach(Application application) {
        // ON_CREATE is sent once, before any activity callback can arrive.
        mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                mStartedCounter++;
                // Checking mStopSent keeps ON_START from going out twice when the process never
                // stopped, as when the old activity stops just before its replacement starts.
                if (mStartedCounter == 1 && mStopSent) {
                    mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                    mStopSent = false;
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                mResumedCounter++;
                if (mResumedCounter == 1) {
                    if (mPauseSent) {
                        mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                        mPauseSent = false;
                    } else {
                        // The process never left the resumed state, so the pending pause is
                        // cancelled and observers see nothing.
                        mHandler.removeCallbacks(mDelayedPauseRunnable);
                    }
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                mResumedCounter--;
                if (mResumedCounter == 0) {
                    // Example: on rotation the old activity pauses and stops, and the new one
                    // starts and resumes within 700 ms. That resume removes this runnable, and no
                    // event is sent.
                    mHandler.postDelayed(mDelayedPauseRunnable, TIMEOUT_MS);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                mStartedCounter--;
                // Sends ON_STOP now only if the delayed pause has already run; otherwise the
                // runnable sends it right after the pause.
                dispatchStopIfNeeded();
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    private void dispatchPauseIfNeeded() {
        if (mResumedCounter == 0) {
            mPauseSent = true;
            mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
    }

    private void dispatchStopIfNeeded() {
        // Requiring mPauseSent keeps ON_STOP from being sent while the process still counts as
        // resumed.
        if (mStartedCounter == 0 && mPauseSent) {
            mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            mStopSent = true;
        }
    }
}
