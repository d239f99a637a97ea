/*
 * Shown when a Visit Path alarm fires, with the alarm id in the ALARM_ID extra. It lights the
 * screen over the lock screen, hides that alarm's notification, chooses the clock-out or end-visit
 * text by id, and loops the alarm sound. Dismiss only finishes. Snooze first re-arms the alarm
 * through SnoozeService.snooze and then finishes. A posted timeout also calls finish, and
 * onDestroy cancels that timeout and stops and releases the player, so the sound ends with the
 * screen.
 */
package com.bravilin.ui.qliqconnect.visitpath.ui.reminder;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.bravilin.R;
import com.bravilin.databinding.ActivityReminderBinding;
import com.bravilin.ui.qliqconnect.visitpath.ConstantsKt;
import com.bravilin.ui.qliqconnect.visitpath.extensions.ContextKt;
import com.bravilin.utils.Log;

/**
 * Full-screen Visit Path reminder (clock out, or end the visit): rings the alarm sound until the
 * user dismisses or snoozes it, or for at most DEFAULT_MAX_ALARM_REMINDER_SECS.
 */
public class ReminderActivity extends Activity {

    private static final String TAG = ReminderActivity.class.getSimpleName();

    private ActivityReminderBinding binding;
    private MediaPlayer mPlayer;
    private int mAlarmId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = this::finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowWhenLocked and setTurnScreenOn exist from API 27. Older releases need the
        // equivalent window flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // The screen stays lit for as long as the reminder is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        binding = ActivityReminderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The id is -1 when the extra is missing. Every id except CLOCK_OUT_ALARM_ID gets the
        // end-visit text.
        mAlarmId = getIntent().getIntExtra(ConstantsKt.ALARM_ID, -1);
        // The notification of this reminder is replaced by the screen.
        ContextKt.hideNotification(this, mAlarmId);
        binding.reminderTitle.setText(R.string.time_expired);
        binding.reminderText.setText(mAlarmId == ConstantsKt.CLOCK_OUT_ALARM_ID
                ? R.string.TrackerClockOutReminder : R.string.TrackerEndVisitReminder);
        binding.reminderDismiss.setOnClickListener(v -> finish());
        binding.reminderSnooze.setOnClickListener(v -> {
            SnoozeService.snooze(this, mAlarmId);
            finish();
        });
        startSound();
        // The limit is in seconds, so it is converted to milliseconds as a long; a limit of 60
        // gives 60000 ms.
        mHandler.postDelayed(mTimeout, ConstantsKt.DEFAULT_MAX_ALARM_REMINDER_SECS * 1000L);
    }

    /**
     * If any step throws, the error is logged and the screen stays up without sound. mPlayer may
     * then hold an unstarted player, which onDestroy handles.
     */
    private void startSound() {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(this, ContextKt.getDefaultAlarmUri(ConstantsKt.ALARM_SOUND_TYPE_ALARM));
            mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            mPlayer.setLooping(true);
            // prepare() loads the source synchronously, and start() is only valid after it.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Throwable e) {
            Log.e(TAG, "Cannot play the reminder sound", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This keeps the timeout from calling finish on an activity that is already destroyed.
        mHandler.removeCallbacks(mTimeout);
        if (mPlayer != null) {
            try {
                // stop() throws IllegalStateException on a player that never reached the prepared
                // state, which is why the call is wrapped.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
