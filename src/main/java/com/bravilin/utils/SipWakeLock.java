package com.bravilin.utils;

import android.os.PowerManager;

import java.util.HashSet;

/**
 * Every public method is synchronized on the instance, so calls from different threads run one at
 * a time.
 */
public class SipWakeLock {

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private PowerManager.WakeLock mTimerWakeLock;
    private HashSet<Object> mHolders = new HashSet<>();
    private static final String THIS_FILE = "SipWakeLock";

    public SipWakeLock(PowerManager pm) {
        mPowerManager = pm;
    }

    synchronized public void acquire(Object holder) {
    }// END public void acquire(Object holder)

    synchronized public void release(Object holder) {
    }// END public void release(Object holder)

    synchronized public void reset() {
    }// END public void reset()

    synchronized public void acquire(long timeout) {
    }// END synchronized public void acquire(long timeout)

}// END public class SipWakeLock
