/*
 * Process-wide singleton that tracks whether network traffic is in progress and announces each
 * idle/active change as a local broadcast carrying EXTRA_IS_ACTIVE. Traffic counts as active while
 * at least one web request tag is outstanding or SIP activity was seen within the last 500 ms. The
 * SIP window expires through a TimerTask that rechecks the state and broadcasts false. State
 * changes and the timer task lock on mOutstandingWebRequestIds, so each transition is decided and
 * broadcast under that lock.
 */
package com.bravilin.utils;

import android.content.Intent;

import com.bravilin.QliqApplication;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkActiviyIndicator {
    public static final String ACTION_NETWORK_ACTIVITY_CHANGED = "com.bravilin.utils.NetworkActiviyIndicator.ACTION_NETWORK_ACTIVITY_CHANGED";
    public static final String EXTRA_IS_ACTIVE = "is_active";
    private static final long ACTIVITY_TRESHOLD_MS = 500;

    private static NetworkActiviyIndicator mInstance = new NetworkActiviyIndicator();
    private long mWebRequestsCount;
    private long mLastActivityTime;
    private final HashSet<Object> mOutstandingWebRequestIds = new HashSet<>();
    private long mChangeNotificationCount;
    private Timer mTimer = new Timer();
    private TimerTask mUpdateStatusTask;

    private void broadcastChange(boolean isActive) {
        Intent intent = new Intent(ACTION_NETWORK_ACTIVITY_CHANGED);
        intent.putExtra(EXTRA_IS_ACTIVE, isActive);
        QliqApplication.sendLocalBroadcast(intent);
    }

    public static NetworkActiviyIndicator getInstance() {
        return mInstance;
    }

    public long getChangeNotificationCount() {
        return mChangeNotificationCount;
    }

    public long getWebRequestsCount() {
        return mWebRequestsCount;
    }

    public boolean isActive() {
        synchronized (mOutstandingWebRequestIds) {
            return !mOutstandingWebRequestIds.isEmpty() || (System.currentTimeMillis() - mLastActivityTime < ACTIVITY_TRESHOLD_MS);
        }
    }

    public void registerChangeNotification() {
        ++mChangeNotificationCount;
    }

    /**
     * Each call pushes the idle check back by cancelling the pending task and scheduling a new one
     * 500 ms later. purge drops the cancelled task from the timer queue. For example, activity at
     * t=0 and t=300 gives one true broadcast and, with no web requests outstanding, a false
     * broadcast near t=800.
     */
    public void registerSipActivity() {
        synchronized (mOutstandingWebRequestIds) {
            final boolean wasActive = isActive();

            mLastActivityTime = System.currentTimeMillis();

            if (!wasActive) {
                broadcastChange(true);
            }

            if (mUpdateStatusTask != null) {
                mUpdateStatusTask.cancel();
                mTimer.purge();
            }

            mUpdateStatusTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (mOutstandingWebRequestIds) {
                        if (!isActive()) {
                            broadcastChange(false);
                        }
                    }
                }
            };

            mTimer.schedule(mUpdateStatusTask, ACTIVITY_TRESHOLD_MS);
        }
    }

    public void registerWebRequestFinished(Object requestTag) {
        synchronized (mOutstandingWebRequestIds) {
            // Unknown or already-finished tags are ignored, so a duplicate finish cannot trigger a
            // second idle broadcast.
            if (mOutstandingWebRequestIds.contains(requestTag)) {
                mOutstandingWebRequestIds.remove(requestTag);

                if (!isActive()) {
                    broadcastChange(false);
                }
            }
        }
    }

    public void registerWebRequestStarted(Object requestTag) {
        synchronized (mOutstandingWebRequestIds) {
            final boolean wasActive = isActive();

            // A tag already in the set is not added twice, but mWebRequestsCount still increments,
            // so the count tallies starts rather than distinct tags.
            mOutstandingWebRequestIds.add(requestTag);
            ++mWebRequestsCount;

            if (!wasActive) {
                broadcastChange(true);
            }
        }
    }

    /**
     * Clears state without broadcasting and without cancelling a scheduled status task.
     */
    public void reset() {
        synchronized (mOutstandingWebRequestIds) {
            mLastActivityTime = 0;
            mOutstandingWebRequestIds.clear();
            mChangeNotificationCount = 0;
            mWebRequestsCount = 0;
        }
    }
}
