/*
 * Shows a lock screen over an existing session and unlocks it by PIN, fingerprint, or the stored
 * user name and password. handleIntent, run at creation and on each new intent, resets the failure
 * counter and picks the PIN or password fragment, and showPinFragment prefers the fingerprint
 * fragment when fingerprint logon is on. A correct entry calls unlocked, which resets the lock and
 * finishes; each wrong entry goes through handleFailedUnlockAttempt, which can start the locked
 * splash screen and logs out from the second failure. A local chat-message receiver and onResume
 * both refresh the unread count shown in the title.
 */
package com.bravilin.ui.common.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.SetDeviceStatusService;
import com.bravilin.ui.common.login.fragments.FingerprintFragment;
import com.bravilin.ui.common.login.fragments.LoginPasswordFragment;
import com.bravilin.ui.common.login.fragments.PinFragment;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.common.main.SplashActivity;
import com.bravilin.utils.Helper;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.LockerUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.SecurityUtils;
import com.bravilin.utils.StringUtils;
import com.bravilin.utils.UIUtils;
import com.bravilin.widget.AlphaDrawable;
import com.bravilin.widget.RoundedBackgroundSpan;

public class LockLoginActivity extends BaseActivity implements PinFragment.Listener,
        LoginPasswordFragment.Listener,
        FingerprintFragment.Listener {

    public static final String TAG = LockLoginActivity.class.getSimpleName();

    /**
     * Held so onDestroy can unregister the chat-message receiver created in
     * registerLocalReceivers.
     */
    private BroadcastReceiver mMessageListener;
    private TextView mSwitchToUserNameButton;
    /**
     * Failed unlocks since the last handleIntent; compared both against the saved maximum and
     * against the fixed logout threshold of two.
     */
    private int mUnlockAttempts;
    /**
     * Switch-user action, also reused when the PIN path cannot continue: unless
     * checkClockOutState(null) returns true, it logs the user out.
     */
    private final View.OnClickListener mActionListener = v -> {
        if (checkClockOutState(null))
            return;

        Log.i(TAG, "[logOut] mActionListener for Switch User View");
        QliqApplication.getApp().doLogout(true, LockLoginActivity.this, true);
    };

    /**
     * Works as a toggle: with no "pin" fragment present and PIN logon on, it calls
     * showPinFragment(false) and returns true; when the PIN fragment exists and fingerprint logon
     * is on, it switches to the fingerprint view. Every other case changes nothing and returns
     * false.
     */
    private boolean canShowPin() {
        if (getSupportFragmentManager().findFragmentByTag("pin") == null) {
            // pin
            if (isPinLogon()) {
                showPinFragment(false);
                return true;
            }
        } else {
            // fingerprint
            boolean isFingerprintOn = SecurityUtils.getFingerprintLogon(this);
            if (isFingerprintOn) {
                showFingerprintFragment();
                updateUserPanel();
            }
        }
        return false;
    }

    /**
     * The counter is incremented before comparing. With a saved maximum of 3, the first failure
     * does nothing and the second logs out before the lock is reached; with a maximum of 2, the
     * second failure both starts the locked splash screen and logs out; with a maximum of 1, the
     * first failure already locks.
     */
    private void handleFailedUnlockAttempt(boolean viaPin) {
        // check max lock attempts
        int maxAttempts = SecuritySettings.getSaved(this).maxLoginAttempts;
        if (++mUnlockAttempts >= maxAttempts) {
            showMaxLoginAttemptLock(viaPin);
        }
        // log out after the second failure
        if (mUnlockAttempts >= 2) {
            // Carries the failure count over to LoginActivity's static counter before logging out.
            LoginActivity.loginAttempts = 2;
            Log.i(TAG, "[logOut] handleFailedUnlockAttempt: logout after second failure");
            QliqApplication.getApp().doLogout(true, this);
        }
    }

    private boolean isPinLogon() {
        String myId = QliqPreferences.getQliqId();
        return QliqPreferences.isPinLogin(myId);
    }

    /**
     * The view changes match the PIN branch of showPinFragment; only the fragment differs, and its
     * "Fingerprint" tag keeps it from being found by the "pin" lookups.
     */
    private void showFingerprintFragment() {
        KeyboardListener.hideSoftInput(this);
        findViewById(R.id.buttons_lay).setVisibility(View.VISIBLE);
        findViewById(R.id.buttons_lay_holder).setVisibility(View.GONE);
        findViewById(R.id.qliq_back_button).setVisibility(View.GONE);
        findViewById(R.id.qliq_title).setVisibility(View.VISIBLE);
        findViewById(R.id.image_logo).setVisibility(View.VISIBLE);
        mSwitchToUserNameButton.setVisibility(View.VISIBLE);
        findViewById(R.id.login_user_layout).setVisibility(View.GONE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_content_placeholder, new FingerprintFragment(), "Fingerprint")
                .commitAllowingStateLoss();
    }

    /**
     * Persists the lock for the splash screen: a flag and the lock time go into default shared
     * preferences, and the current user name and password are copied into the device-locked slots.
     * NEW_TASK with CLEAR_TOP starts the splash screen, and this activity then finishes.
     */
    private void showMaxLoginAttemptLock(final boolean viaPin) {
        // mark device state as "locked".
        SetDeviceStatusService.setDeviceLockStatus(getApplicationContext(), true);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        Intent splashIntent = new Intent(this, SplashActivity.class);
        splashIntent.putExtra("via_pin", viaPin);
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("lock_splash_screen", true);
        editor.putLong("locking_time", System.currentTimeMillis());
        editor.apply();
        QliqPreferences.setDeviceLockedUserName(QliqPreferences.getUserName());
        QliqPreferences.setDeviceLockedPassword(QliqPreferences.getPassword());
        startActivity(splashIntent);
        finish();
    }

    /**
     * onShowPin passes true to force the PIN pad even when fingerprint logon is on; with false,
     * fingerprint takes precedence.
     */
    private void showPinFragment(boolean isUserShowPin) {
        KeyboardListener.hideSoftInput(this);
        if (!isUserShowPin && SecurityUtils.getFingerprintLogon(this)) {
            showFingerprintFragment();
        } else {
            findViewById(R.id.buttons_lay).setVisibility(View.VISIBLE);
            findViewById(R.id.buttons_lay_holder).setVisibility(View.GONE);
            findViewById(R.id.qliq_back_button).setVisibility(View.GONE);
            findViewById(R.id.qliq_title).setVisibility(View.VISIBLE);
            findViewById(R.id.image_logo).setVisibility(View.VISIBLE);
            mSwitchToUserNameButton.setVisibility(View.VISIBLE);
            findViewById(R.id.login_user_layout).setVisibility(View.GONE);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.login_content_placeholder, new PinFragment(), "pin")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Shared success path for PIN, fingerprint and password: the lock state is reset first, then
     * the screen finishes.
     */
    private void unlocked() {
        LockerUtils.resetLock();
        finish();
    }

    /**
     * Shows the stored user's email and a "last, first" name. If the id is set but no contact is
     * found, the screen finishes; a blank id leaves the panel untouched.
     */
    private void updateUserPanel() {
        String qliqId = QliqPreferences.getQliqId();
        if (StringUtils.isNotBlank(qliqId)) {
            Contact contact = QliqUserDAO.getUserWithId(qliqId);
            if (contact != null) {
                ((TextView) findViewById(R.id.user_profession)).setText(contact.email);
                ((TextView) findViewById(R.id.user_name)).setText(contact.lastName + ", " + contact.firstName);
                findViewById(R.id.login_user_layout).setVisibility(View.VISIBLE);
            } else
                finish();
        }
    }

    /**
     * Failures are reset for every new intent, so an intent arriving while the screen is open
     * gives a fresh attempt count.
     */
    public void handleIntent() {
        mUnlockAttempts = 0;
        if (isPinLogon()) {
            showPinFragment(false);
        } else {
            showPasswordFragment();
        }
        updateUserPanel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is already finishing after super.onCreate, setup stops, so no layout,
        // listeners or receiver are created.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.login);
        setMatchParent(findViewById(R.id.contentPanel));
        ((TextView) findViewById(R.id.qliq_title)).setText(getString(R.string.locker));
        mSwitchToUserNameButton = findViewById(R.id.switch_to_username_password);
        mSwitchToUserNameButton.setBackground(new AlphaDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.border_white)));
        int padding = Helper.convertDpToPixel(6.0F, getResources());
        mSwitchToUserNameButton.setPadding(padding, padding, padding, padding);
        mSwitchToUserNameButton.setOnClickListener(mActionListener);

        // Both this button and the back key go through canShowPin, whose result is ignored.
        findViewById(R.id.qliq_back_button).setOnClickListener(v -> {
            canShowPin();
        });
        handleIntent();
        registerLocalReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QliqApplication.unregisterLocalReceiver(mMessageListener);
    }

    @Override
    public void onFingerprintAuthenticated() {
        unlocked();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the key never dismisses the lock screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            canShowPin();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoginPasswordEntered(String userName, String password) {
        Log.i(TAG, "onLoginPasswordEntered");
        String storedUserName = QliqPreferences.getUserName();
        String storedPassword = QliqPreferences.getPassword();
        // The typed password is compared in its Base64 NO_WRAP form, so the stored password is
        // expected in that form; getBytes uses the platform default charset.
        String encodedPassword = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);

        // Empty stored values always fail, so an unset user name or password can never unlock; the
        // user name match is exact and case-sensitive.
        if (!TextUtils.isEmpty(storedUserName) && !TextUtils.isEmpty(storedPassword) &&
                storedUserName.equals(userName) && storedPassword.equals(encodedPassword)) {
            unlocked();
        } else {
            showError(getString(R.string.err_wrong_login));
            handleFailedUnlockAttempt(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent();
    }

    @Override
    public void onPinEntered(String pin) {
        try {
            Log.i(TAG, "onPinEntered");
            final String storedPin = QliqPreferences.getPin();
            // With no stored PIN, the screen finishes without resetting the lock.
            if (storedPin == null) {
                Log.i(TAG, "onPinEntered - no current pin");
                finish();
                return;
            }
            // Only a stored PIN of exactly four characters is compared; any other length goes
            // straight to the switch-user action.
            if (storedPin.length() == 4) {
                if (storedPin.equals(pin)) {
                    unlocked();
                } else {
                    final PinFragment pinFragment = (PinFragment) getSupportFragmentManager().findFragmentByTag("pin");
                    if (pinFragment == null) {
                        Log.i(TAG, "pin fragment not found");
                        mActionListener.onClick(null); // show password .
                    } else {
                        // The failure is counted only after the wrong-PIN animation ends, inside
                        // its callback, after the digits are cleared and a non-cancelable dialog
                        // whose listener runs the switch-user action is shown.
                        pinFragment.runWrongAnimation(() -> {
                            pinFragment.clearDigits();
                            UIUtils.showMessage(this, getString(R.string.forgot_pin), getString(R.string.try_password_login),
                                            R.string.try_password, R.string.retry_pin,
                                            (dialog, which) -> mActionListener.onClick(null)).
                                    setCancelable(false);
                            handleFailedUnlockAttempt(true);
                        });
                    }
                }
            } else {
                Log.i(TAG, "invalid current pin, show password login");
                mActionListener.onClick(null);
            }
        } catch (Throwable t) {
            Log.e(TAG, t.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the unread count each time the screen returns to the foreground.
        updateRecentCounter();
    }

    /**
     * Does nothing unless PIN logon is enabled; passing true bypasses the fingerprint preference.
     */
    @Override
    public void onShowPin() {
        if (isPinLogon()) {
            showPinFragment(true);
            updateUserPanel();
        }
    }

    /**
     * Refreshes the unread count for each received chat message while the activity is not
     * finishing; errors are printed and ignored.
     */
    protected void registerLocalReceivers() {
        IntentFilter chatMessageFilter = new IntentFilter();
        chatMessageFilter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED");
        QliqApplication.registerLocalReceiver(mMessageListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (!isFinishing()) {
                        updateRecentCounter();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, chatMessageFilter);
    }

    /**
     * The OK button only dismisses the dialog.
     */
    public void showError(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle(R.string.err_msg);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
            // do nothing
        });

        showDialog(builder);
    }

    /**
     * The fragment is added without a tag, so the "pin" lookups never find it. The back button is
     * shown only when PIN or fingerprint logon is on.
     */
    void showPasswordFragment() {
        LoginPasswordFragment fragment = new LoginPasswordFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_content_placeholder, fragment)
                .commitAllowingStateLoss();

        findViewById(R.id.buttons_lay).setVisibility(View.GONE);
        findViewById(R.id.buttons_lay_holder).setVisibility(View.VISIBLE);
        mSwitchToUserNameButton.setVisibility(View.INVISIBLE);
        findViewById(R.id.qliq_back_button).setVisibility(isPinLogon() || SecurityUtils.getFingerprintLogon(this) ?
                View.VISIBLE : View.GONE);
        findViewById(R.id.login_user_layout).setVisibility(View.GONE);
        findViewById(R.id.qliq_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.image_logo).setVisibility(View.INVISIBLE);

        String userName = QliqPreferences.getUserName();
        // A stored user name is filled in and made read-only, so only the password can be typed.
        if (!TextUtils.isEmpty(userName)) {
            fragment.setUsername(userName);
            fragment.disableUsernameEdit();
        }
    }

    /**
     * Nothing happens unless a session has started. The count is read on the disk IO executor, and
     * the title is then updated on the UI thread through a post on a view.
     */
    public void updateRecentCounter() {
        try {
            Session session = Session.getInstance();
            if (session.isSessionStarted()) {
                AsyncManager.getInstance().diskIO().execute(() -> {
                    final int count = ChatMessageDAO.getUnreadAllMessagesCount();
                    mSwitchToUserNameButton.post(() -> {
                        TextView textView = findViewById(R.id.qliq_title);
                        final String countedTitle = getString(R.string.locker);
                        if (count > 0) {
                            String countString = String.valueOf(count);
                            SpannableString stringBuilder = new SpannableString(getString(R.string.page_title_format, countedTitle, countString));
                            // The span covers just the count, assuming the formatted title puts it
                            // right after the title text and one separator character. Example: a
                            // 6-character title and a count of 12 give a span from 7 to 9.
                            stringBuilder.setSpan(new RoundedBackgroundSpan(), countedTitle.length() + 1, countedTitle.length() + 1 + countString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setText(stringBuilder);
                        } else {
                            textView.setText(countedTitle);
                        }
                    });
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
