/*
 * Locks the app after a period without touches, timing inactivity from a timestamp in the default
 * SharedPreferences. handleLock, called for each shown activity, starts or restarts one static
 * Locker that polls on a Handler every sTimeForCheckMs and sends a local broadcast once the last
 * recorded touch is older than sTimeForLockMs. For fragment activities a LockFragment supplies a
 * TouchCatcher view that stamps the time on every touch, and it opens LockLoginActivity on the
 * broadcast or when started past the deadline. Other activities are locked directly from
 * handleLock. Polling stops while the lock screen is up and resumes from
 * LockFragment.onActivityResult.
 */
package com.bravilin.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravilin.QliqApplication;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.ui.common.login.LockLoginActivity;

/**
 * Util methods and classes for locking app
 */

public class LockerUtils {
    private static final String TAG = LockerUtils.class.getSimpleName();

    private static final String ACTION_LOCK = "com.bravilin.utils.LockerUtils.lock";

    private static final int DEFAULT_LOCK_INTERVAL_MIN = 15;
    /**
     * Both intervals default to 15 minutes (900000 ms) until init finds a valid inactivity
     * setting.
     */
    private static final int DEFAULT_LOCK_CHECK_INTEVAL_MIN = DEFAULT_LOCK_INTERVAL_MIN;

    /**
     * The single shared locker: handleLock or resetLock creates it and resetLastActivityTime drops
     * it; TouchCatcher and LockFragment only use it when present.
     */
    private static Locker sLocker;
    static int sTimeForCheckMs = DEFAULT_LOCK_CHECK_INTEVAL_MIN * 60 * 1000;
    static int sTimeForLockMs = DEFAULT_LOCK_INTERVAL_MIN * 60 * 1000;

    static Intent getLockActivityIntent(Activity activity) {
        Intent intent = new Intent(activity, LockLoginActivity.class);
        // NEW_TASK lets the intent start outside the caller's task, and CLEAR_TOP reuses an
        // existing LockLoginActivity by clearing what sits above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    public static synchronized void handleLock(Activity activity) {
        // The inactivity_lock preference defaults to true, so locking is on unless turned off
        // explicitly.
        if (!PreferenceManager
                .getDefaultSharedPreferences(activity)
                .getBoolean("inactivity_lock", true)) {

            Log.i(TAG, "inactivity_lock is set to false, so we are not starting the locker", new Object[0]);
            return;
        }

        Log.i(TAG, "inactivity_lock is set to true, so doing handleLock for " + activity.getClass().getSimpleName(), new Object[0]);

        if (sLocker == null) {
            Log.i(TAG, "sLocker == null", new Object[0]);
            sLocker = new Locker();
        } else {
            Log.i(TAG, "sLocker != null", new Object[0]);
            // Removing the pending check before scheduling again keeps at most one poll queued on
            // the handler.
            sLocker.deactivate();
        }
        // With a recorded last activity already past the deadline, check runs now and broadcasts;
        // otherwise polling simply restarts.
        if (PreferenceManager.getDefaultSharedPreferences(activity)
                .getLong(Locker.PREF_LAST_ACTIVITY, 0) > 0
                && Locker.isNeedLock()) {
            sLocker.check();
        } else {
            sLocker.activate();
        }

        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            String tag = "lock";
            Fragment fragment = fm.findFragmentByTag(tag);
            // Adds the fragment once per activity; the tag lookup stops repeated handleLock calls
            // from adding more TouchCatchers.
            if (fragment == null || !fragment.isAdded()) {
                Log.i(TAG, "[lock] add LockFragment", new Object[0]);
                fm.beginTransaction()
                        .replace(android.R.id.content, new LockFragment(),
                                tag)
                        .commit();
            } else {
                Log.i(TAG, "LockFragment already added", new Object[0]);
            }
        } else {
            // Activities without fragment support get no touch tracking or receiver, so they are
            // checked only here, when handleLock runs.
            if (Locker.isNeedLock()) {
                try {
                    Log.i(TAG, "[lock] show LockLoginActivity", new Object[0]);
                    sLocker.deactivate();
                    activity.startActivityForResult(getLockActivityIntent(activity), 1);
                } catch (Throwable t) {
                    Log.e(TAG, "error occurred while lock", t);
                }
            }
        }
    }

    public static synchronized void resetLastActivityTime(Context context) {
        Log.i(TAG, "resetLastActivityTime", new Object[0]);
        // A zero timestamp makes isNeedLock return false until the next touch stores a real time.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(Locker.PREF_LAST_ACTIVITY, 0) // setting last activity time to zero
                .apply();

        if (sLocker != null) {
            sLocker.deactivate();
            sLocker = null;
        }
    }

    /**
     * Records the current time as the last activity, creating the locker if needed; it schedules
     * no check.
     */
    public static synchronized void resetLock() {
        if (sLocker == null) {
           sLocker = new Locker();
        }
        sLocker.touch();
    }

    public static void updateSettings() {
        if (sLocker != null) {
            // Recomputes the intervals from saved settings; a check already posted keeps its old
            // delay.
            sLocker.init();
        }
    }

    public static class LockFragment extends Fragment {
        private BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast can arrive after the fragment detaches, when there is no activity
                // to lock.
                if (getActivity() != null) {
                    Log.i(TAG, "BroadcastReceiver - lock - " + getActivity().getClass().getSimpleName(), new Object[0]);
                    lock();
                }
            }
        };

        protected void lock() {
            try {
                Log.i(TAG, "[lock] show LockLoginActivity", new Object[0]);
                if (sLocker != null) {
                    // Polling pauses while LockLoginActivity is shown; onActivityResult with
                    // request code 1 resumes it.
                    sLocker.deactivate();
                }
                startActivityForResult(getLockActivityIntent(getActivity()), 1);
            } catch (Throwable t) {
                Log.e(TAG, "error occurred while lock", t);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1 && sLocker != null) {
                sLocker.activate();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TouchCatcher(inflater.getContext());
        }

        @Override
        public void onStart() {
            super.onStart();
            // Covers returning to a screen after the deadline passed while it was stopped and its
            // receiver was unregistered.
            if (sLocker != null && Locker.isNeedLock()) {
                lock();
            }
            // Registered in onStart and removed in onStop, so only started fragments react to the
            // lock broadcast.
            QliqApplication.registerLocalReceiver(mReceiver, new IntentFilter(LockerUtils.ACTION_LOCK));
        }

        @Override
        public void onStop() {
            super.onStop();

            QliqApplication.unregisterLocalReceiver(mReceiver);
        }
    }

    public static class Locker {
        /**
         * Key holding the last-touch time in epoch milliseconds; 0 means no activity is recorded.
         */
        private static final String PREF_LAST_ACTIVITY = "mTimeOfLastActivity";
        /**
         * Bound to the Looper of the thread that constructs the Locker, so checks run on that
         * thread and construction needs a Looper.
         */
        private Handler mHandler = new Handler();
        /**
         * One runnable instance, so removeCallbacks in deactivate finds every pending post.
         */
        private Runnable mCheckRunnable = this::check;

        Locker() {
            init();
        }

        static boolean isNeedLock() {
            return isNeedLock(QliqApplication.getApp());
        }

        public static boolean isNeedLock(Context context) {
            SecuritySettings settings = SecuritySettings.getSaved(context);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            boolean locked = sp.getBoolean("lock_device_splash_screen", false);
            boolean locked2 = sp.getBoolean("lock_splash_screen", false);
            // No lock when saved settings don't require one or either splash-screen lock flag is
            // set.
            if (!settings.isNeedLock(context) || locked || locked2) {
                return false;
            }

            long timeNow = System.currentTimeMillis();
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            long lastActivityTime = sharedPrefs.getLong(PREF_LAST_ACTIVITY, 0); //get last activity time from shared prefs
            if (lastActivityTime == 0) {
                return false;
            }

            long diffReady;
            // Milliseconds left before locking; with a 900000 ms limit and a last touch 1000000 ms
            // ago this is -100000, so a lock is needed.
            diffReady = sTimeForLockMs - (timeNow - lastActivityTime);

            //diffReady long type
            Log.i(TAG, "time before lock " + diffReady / 1000 + " second(s)", new Object[0]);

            boolean needLock;
            needLock = diffReady <= 0;
            if (needLock) {
                Log.i(TAG, "Lock required", new Object[0]);
            }
            return needLock;
        }

        void activate() {
            Log.i(TAG, "activate lock", new Object[0]);
            scheduleNextCheck();
        }

        protected void check() {
            // Either stops polling and broadcasts, or schedules itself again; activate restarts
            // polling after an unlock.
            if (isNeedLock()) {
                Log.i(TAG, "need lock, send broadcast", new Object[0]);
                deactivate();
                sendLockBroadcast();
            } else {
                Log.i(TAG, "doesn't need lock", new Object[0]);
                scheduleNextCheck();
            }
        }

        void deactivate() {
            Log.i(TAG, "deactivate lock", new Object[0]);
            mHandler.removeCallbacks(mCheckRunnable);
        }

        public void init() {
            SecuritySettings settings = SecuritySettings.getSaved(QliqApplication.getApp());
            // inactivityTime is divided by 60 to get minutes, so it is read as seconds; integer
            // division drops the rest, so 90 gives 1 and anything under 60 gives 0.
            int inactivityTimeMin = settings.inactivityTime / 60; // Returns time in min.

            //action take only if inactivityTime valid and if isNeedLock
            if (inactivityTimeMin > 0 && settings.isNeedLock(QliqApplication.getApp())) {
                // Only a positive minute count with locking required replaces the intervals;
                // checks then run at half the lock time, e.g. 10 minutes gives 600000 ms to lock
                // and a check every 300000 ms, so a lock comes up to about half the interval late.
                sTimeForLockMs = inactivityTimeMin * 60 * 1000;
                sTimeForCheckMs = sTimeForLockMs / 2;
            }
        }

        void scheduleNextCheck() {
            mHandler.postDelayed(mCheckRunnable, sTimeForCheckMs);
        }

        void sendLockBroadcast() {
            Log.i(TAG, "sendLockBroadcast", new Object[0]);
            // Picked up by the receiver of each started LockFragment, which opens the lock screen.
            QliqApplication.sendLocalBroadcast(new Intent(ACTION_LOCK));
        }

        public void touch() {
            Log.i(TAG, "track touch", new Object[0]);
            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(QliqApplication.getApp()).edit();
            // Overwrites the timestamp on every touch, so a check already posted reads the newer
            // time when it runs.
            sp.putLong(PREF_LAST_ACTIVITY, System.currentTimeMillis()).apply();
        }

    }
    /**
     * View in which everytime when user touches something
     * we reset locker
     */
    private static class TouchCatcher extends FrameLayout {
        public TouchCatcher(@NonNull Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Touches before any locker exists are not recorded.
            if (sLocker != null) {
                sLocker.touch();
            }
            // Delegating keeps normal dispatch, so recording a touch never consumes the event.
            return super.onInterceptTouchEvent(ev);
        }

    }
}
