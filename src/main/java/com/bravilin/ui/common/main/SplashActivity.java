/*
 * Shows the launch screen and picks what to show from flags in the default shared preferences. The
 * choices are a delayed jump to login, a first-run panel, a wiped-device notice, a device-lock
 * notice or a lock-out countdown. onResume reads these flags every time the screen comes back. The
 * countdown runnable, the device-status broadcast receiver and the unlock button's server check
 * clear the stored lock flags before posting a runnable that reports the device unlocked and opens
 * LoginActivity. onPause cancels the pending timer and login callbacks and unregisters the
 * receiver, so the next resume rebuilds everything from the stored flags.
 */
package com.bravilin.ui.common.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.services.web.DeviceStatusManager;
import com.bravilin.services.web.GetDeviceStatusService;
import com.bravilin.services.web.SetDeviceStatusService;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;

import kotlin.Unit;

public class SplashActivity extends AppCompatActivity
        implements View.OnClickListener {

    public static final String TAG = "SplashActivity";

    public static final String LOCK_TIMER_SPLASH_SCREEN_KEY = "lock_splash_screen";
    public static final String LOCKING_TIME_KEY = "locking_time";
    public static final String IS_FIRST_TIME_KEY = "isFirstTime";
    public static final String LOCK_DEVICE_SPLASH_SCREEN = "lock_device_splash_screen";
    public static final String WIPE_DEVICE_SPLASH_SCREEN = "wipe_device_splash_screen";
    /**
     * Loaded in onCreate from the saved SecuritySettings and inserted into the lock-out message
     * that mTimerTask shows.
     */
    private int max_login_attempts;

    /**
     * Set only when onResume registers the receiver, so onPause unregisters it at most once per
     * registration.
     */
    private boolean mDeviceStatusChangedBroadcastReceiverIsRegistered;

    /**
     * Clears listeners and drawable callbacks on the view and, for a ViewGroup, on its whole
     * subtree. Every Throwable is swallowed, so a failure partway through leaves the rest of the
     * tree untouched.
     */
    public static void unbindReferences(Activity activity, View view) {
        try
        {
            if (view != null)
            {
                unbindViewReferences(view);

                if (view instanceof ViewGroup)
                {
                    unbindViewGroupReferences((ViewGroup) view);

                }
            }
        }
        catch (Throwable e)
        {

        }
    }

    /**
     * Walks depth-first: each child is cleared and its own subtree handled before the next child.
     * Only after all the children are handled does the group drop them with removeAllViews.
     */
    private static void unbindViewGroupReferences(ViewGroup viewGroup) {
        int nrOfChildren = viewGroup.getChildCount();
        for (int i = 0; i < nrOfChildren; i++) {
            View view = viewGroup.getChildAt(i);
            unbindViewReferences(view);
            if (view instanceof ViewGroup) {
                unbindViewGroupReferences((ViewGroup) view);
            }
        }
        // Wrapped on its own so that a failure while removing children does not escape after the
        // subtree has already been cleared.
        try {
            viewGroup.removeAllViews();
        } catch (Throwable e) {
        }
    }

    /**
     * Each listener reset has its own try block, so one failing setter does not stop the later
     * ones from running.
     */
    private static void unbindViewReferences(View view) {
        try {
            view.setOnClickListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnKeyListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnClickListener(null);
        } catch (Throwable e) {
        }
        // Setting the callback to null detaches the background drawable from this view, so it no
        // longer reports invalidations back to it.
        Drawable drawable = view.getBackground();

        if (drawable != null)
        {
            drawable.setCallback(null);
        }
        // An ImageView also holds a foreground drawable, which is detached and then cleared
        // together with the background.
        if (view instanceof ImageView)
        {
            ImageView imageView = (ImageView) view;
            drawable = imageView.getDrawable();
            if (drawable != null)
            {
                drawable.setCallback(null);
            }
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }
        // A WebView keeps its own native resources, so it is destroyed outright instead of only
        // having references cleared.
        if (view instanceof WebView)
        {
            view.destroyDrawingCache();
            ((WebView) view).destroy();
        }
    }

    /**
     * Converted to milliseconds in onResume, giving a 3000 ms delay before the login screen opens
     * when no panel is needed.
     */
    private static final int SPLASH_DISPLAY_LENGTH_SECONDS = 3;

    /**
     * Static, so all instances share one queue; onPause removes only mTimerTask and mShowLogin.
     */
    private static final Handler mHandler = new Handler();

    private TextView mTimeLabel;

    private TextView mDeviceLockLabel;

    private TextView mPrivatePolicyLabel;

    private Button mLoginButton;

    private Button mUnlockButton;

    /**
     * Epoch milliseconds read from LOCKING_TIME_KEY; mTimerTask measures elapsed lock-out time
     * from here.
     */
    private long mStartTime;

    /**
     * Lock-out length taken from SecuritySettings.lockOutTime; mTimerTask subtracts the elapsed
     * seconds from it.
     */
    private int mBlockingTimeSeconds;

    private final Runnable mShowLogin = this::showLoginScreen;

    /**
     * Reports the unlocked status through SetDeviceStatusService, then runs mShowLogin directly on
     * the same pass instead of posting it again.
     */
    private final Runnable mUnlockDeviceAndShowLogin = () -> {
        SetDeviceStatusService.setDeviceLockStatus(getApplicationContext(), false);
        mShowLogin.run();
    };

    private final BroadcastReceiver mDeviceStatusChangedBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null &&
                    "com.bravilin.services.web.DEVICE_STATUS_CHANGED".equals(intent.getAction()))
            {
                // The extra defaults to true, so a broadcast without it keeps the screen locked;
                // only an explicit false clears both locks.
                boolean lock = intent.getBooleanExtra("force_lock", true);

                if (lock)
                {
                    return;
                }
                clearTimeLock();
                clearDeviceLock();
                mHandler.post(mUnlockDeviceAndShowLogin);
            }
        }
    };
    
    // Updates the remaining lock-out time every second and unlocks when it runs out
    private final Runnable mTimerTask = new Runnable()
    {
        // Builds the text from largest unit down and uses the singular resource when a count is 1
        // or less. For example, 3725 gives hour with "1", leaving 125; then minutes with "2",
        // leaving 5; then a space and seconds with "5".
        private String formatTime(int t) {
            StringBuilder sb = new StringBuilder();
            if (t > 3600)
            {
                int hours = t / 60 / 60;
                t -= hours * 60 * 60;
                int resId = hours > 1 ? R.string.time_hours : R.string.time_hour;
                sb.append(getString(resId, Integer.toString(hours)));
            }
            if (t > 60)
            {
                int mins = t / 60;
                t -= mins * 60;
                int resId = mins > 1 ? R.string.time_minutes : R.string.time_minute;
                sb.append(getString(resId, Integer.toString(mins)));
            }
            if (sb.length() > 0) sb.append(' ');
            int resId = t > 1 ? R.string.time_seconds : R.string.time_second;
            sb.append(getString(resId, Integer.toString(t)));
            return sb.toString();
        }
        @Override
        public void run() {
            // Selects the PIN wording instead of the login/password wording when the launching
            // intent carries via_pin=true.
            boolean via_pin = false;
            if (getIntent() != null) {
                via_pin = getIntent().getBooleanExtra("via_pin", false);
            }
            // Remaining seconds are the lock-out length minus whole seconds elapsed. For example,
            // lockOutTime 300 and 120500 ms elapsed gives 120, so 180 remain.
            long delta = System.currentTimeMillis() - mStartTime;
            int t = (int)(delta / 1000);
            t = mBlockingTimeSeconds - t;
            int resId = via_pin ? R.string.entered_pin_incorrectly
                    : R.string.entered_login_or_password_incorrectly;
            mTimeLabel.setText(getString(resId,
                    Integer.toString(max_login_attempts), formatTime(t)));
            // Once the time is used up, the stored lock is cleared and the unlock runnable posted.
            // Otherwise the task reschedules itself, ticking roughly once per second until onPause
            // removes it.
            if (t <= 0)
            {
                clearTimeLock();
                mHandler.post(mUnlockDeviceAndShowLogin);
            }
            else
            {
                mHandler.postDelayed(this, 1000);
            }
        }
    };
    
    /**
     * Hides the device-lock views, stores the lock flag as false and resets the static
     * LoginActivity.loginAttempts counter to 0, so login starts counting failures afresh.
     */
    private void clearDeviceLock()
    {
        mUnlockButton.setVisibility(View.GONE);
        mDeviceLockLabel.setVisibility(View.GONE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean(LOCK_DEVICE_SPLASH_SCREEN, false);
        preferencesEditor.apply();
        LoginActivity.loginAttempts = 0;
    }

    private void clearDeviceWipe()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean(WIPE_DEVICE_SPLASH_SCREEN, false);
        preferencesEditor.apply();
    }

    /**
     * Zeroing LOCKING_TIME_KEY alongside the flag means a later countdown cannot start from a
     * stale start time.
     */
    private void clearTimeLock()
    {
        mTimeLabel.setVisibility(View.GONE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean(LOCK_TIMER_SPLASH_SCREEN_KEY, false);
        preferencesEditor.putLong(LOCKING_TIME_KEY, 0);
        preferencesEditor.apply();
    }
    
    private void displayRootPanel()
    {
        findViewById(R.id.base_parent).setVisibility(View.VISIBLE);
    }
    
    /**
     * Stays locked and shows an error both when the server did not answer and when it reports the
     * device locked. Only a received "not locked" answer clears the locks and opens login.
     */
    private void handleDeviceStatus(GetDeviceStatusService.DeviceStatus deviceStatus)
    {
        if (!deviceStatus.receivedDataFromServer || deviceStatus.lock)
        {
            UIUtils.showMessage(this,
                    getString(R.string.error),
                    getString(R.string.splash_device_lock_message));
        }
        else
        {
            clearTimeLock();
            clearDeviceLock();
            mHandler.post(mUnlockDeviceAndShowLogin);
        }
    }

    private void showLoginScreen() {
        Log.i(TAG, "starting LoginActivity");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Clearing the first-time flag keeps later resumes from showing the first-run panel again.
        preferences.edit().putBoolean(IS_FIRST_TIME_KEY, false).apply();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish removes the splash screen, so going back from the login screen does not return
        // here.
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == mLoginButton) {
                clearDeviceWipe();
                showLoginScreen();
            } else if (v == mPrivatePolicyLabel) {
                // Opens the privacy policy in an external app. ActivityNotFoundException is caught
                // below for the case where no app can handle the link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.privacy-host.example/app-privacy-policy/")));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On OutOfMemoryError the layout is inflated once more after a garbage-collection request
        // and a two-second pause. A second failure is only logged.
        try
        {
            setContentView(R.layout.splash);
        }
        catch(OutOfMemoryError e)
        {
            Log.e(TAG, e.toString(),e);
            System.gc();
            try
            {
                Thread.sleep(2000);
                setContentView(R.layout.splash);
            }
            catch(Throwable e1)
            {
                Log.e(TAG, e1.toString(),e1);
            }
        }

        mLoginButton = findViewById(R.id.splash_login_button);
        mLoginButton.setOnClickListener(this);

        mPrivatePolicyLabel = findViewById(R.id.privacy_policy);
        mPrivatePolicyLabel.setOnClickListener(this);
        mPrivatePolicyLabel.setPaintFlags(mPrivatePolicyLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTimeLabel = findViewById(R.id.splash_time_to_unlock_text);
        mDeviceLockLabel = findViewById(R.id.splash_device_lock_text);
        mUnlockButton = findViewById(R.id.splash_unlock_button);
        // Tints the existing button background with the accent colour instead of replacing the
        // drawable.
        mUnlockButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.color_accent), PorterDuff.Mode.SRC_ATOP);
        mUnlockButton.setOnClickListener(view -> {
            String userNameOnDevice = QliqPreferences.getDeviceLockedUserName();
            String passwordOnDevice = QliqPreferences.getDeviceLockedPassword();

            // Falls back to the general stored password when no password was saved at device-lock
            // time.
            if (TextUtils.isEmpty(passwordOnDevice))
            {
                passwordOnDevice = QliqPreferences.getPassword();
            }
            // Spaces in the user name are percent-encoded before the name is handed to
            // DeviceStatusManager.
            String urlEncodedUserName = userNameOnDevice.replace(" ", "%20");
            // The dialog is made non-cancelable and passed to the manager, so the user cannot
            // dismiss it while the status request is running.
            ProgressDialog progressDialog = ProgressDialog.show(this, null, this.getString(R.string.checking_device_status));
            progressDialog.setCancelable(false);
            DeviceStatusManager.INSTANCE.getDeviceStatus(
                    this,
                    progressDialog,
                    urlEncodedUserName,
                    passwordOnDevice,
                    deviceStatus -> {
                        handleDeviceStatus(deviceStatus);
                        // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
                        return Unit.INSTANCE;
                    });
        });
        max_login_attempts = SecuritySettings.getSaved(this).maxLoginAttempts;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The shared static handler is cleared of this screen's timer and delayed login, so
        // neither fires after the screen leaves the foreground.
        mHandler.removeCallbacks(mTimerTask);
        mHandler.removeCallbacks(mShowLogin);

        if (mDeviceStatusChangedBroadcastReceiverIsRegistered)
        {
            QliqApplication.unregisterLocalReceiver(mDeviceStatusChangedBroadcastReceiver);
            mDeviceStatusChangedBroadcastReceiverIsRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean isLockDeviceTimer = preferences.getBoolean(LOCK_DEVICE_SPLASH_SCREEN, false);
        boolean isLockLoginTimer = preferences.getBoolean(LOCK_TIMER_SPLASH_SCREEN_KEY, false);
        boolean isWipeDevice = preferences.getBoolean(WIPE_DEVICE_SPLASH_SCREEN, false);

        // The receiver is registered whenever either lock flag is set, so a remote unlock
        // broadcast can end either kind of lock.
        if (isLockDeviceTimer || isLockLoginTimer)
        {
            displayRootPanel();
            mUnlockButton.setVisibility(View.VISIBLE);
            QliqApplication.registerLocalReceiver(mDeviceStatusChangedBroadcastReceiver,
                    new IntentFilter("com.bravilin.services.web.DEVICE_STATUS_CHANGED"));
            mDeviceStatusChangedBroadcastReceiverIsRegistered = true;
        }

        // Branch order sets priority: device lock, then wipe notice, then first run, then lock-out
        // countdown, then the default delayed login.
        if (isLockDeviceTimer)
        {
            displayRootPanel();
            mUnlockButton.setVisibility(View.VISIBLE);
            mDeviceLockLabel.setVisibility(View.VISIBLE);
            findViewById(R.id.splash_login_buttons_panel).setVisibility(View.GONE);
        }
        else if (isWipeDevice)
        {
            displayRootPanel();
            mUnlockButton.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.VISIBLE);
            mLoginButton.setText(R.string.continue_login);
            mDeviceLockLabel.setVisibility(View.VISIBLE);
            mDeviceLockLabel.setText(R.string.wiped_description);
            findViewById(R.id.splash_login_buttons_panel).setVisibility(View.GONE);
        }
        else if (preferences.getBoolean(IS_FIRST_TIME_KEY, true))
        {
            displayRootPanel();
            findViewById(R.id.splash_login_buttons_panel).setVisibility(View.VISIBLE);
        }
        else if (isLockLoginTimer) {
            displayRootPanel();
            mTimeLabel.setVisibility(View.VISIBLE);
            mStartTime = preferences.getLong(LOCKING_TIME_KEY, 0);
            mBlockingTimeSeconds = SecuritySettings.getSaved(this).lockOutTime;
            // Removing any earlier copy first keeps a repeated resume from running two countdown
            // chains at once. The 100 ms delay fills in the label almost at once.
            mHandler.removeCallbacks(mTimerTask);
            mHandler.postDelayed(mTimerTask, 100);
            findViewById(R.id.splash_login_buttons_panel).setVisibility(View.GONE);
        }
        else
        {
            // With no flag set, the screen simply waits SPLASH_DISPLAY_LENGTH_SECONDS and then
            // opens the login screen.
            mHandler.postDelayed(mShowLogin, SPLASH_DISPLAY_LENGTH_SECONDS * 1000);
        }
    }
}
