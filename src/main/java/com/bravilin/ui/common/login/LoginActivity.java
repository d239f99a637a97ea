/*
 * Signs a user in by username and password, by a locally checked PIN or by fingerprint; the PIN
 * and fingerprint paths reuse the stored credentials. handleIntent picks the first screen: direct
 * credentials log in at once, a running session goes straight to the main screen, stored
 * credentials with PIN login show the quick login, and anything else shows the password form.
 * Every path ends in startLogin, which runs LoginTask off the UI thread. LoginTask returns a Step,
 * and onPostExecute routes it to the set-password screen, a splash, the database-corruption
 * screen, an error dialog, or onLoggedIn, which may ask for a PIN before MainActivity. The static
 * loginAttempts, shared across instances, counts failures towards a lock-out.
 */
package com.bravilin.ui.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.MainActivity;
import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.databinding.LoginBinding;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.DownloadContactsService;
import com.bravilin.services.UpdateService;
import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.services.web.GetAllOnCallGroupsService;
import com.bravilin.services.web.GetKeyPairService;
import com.bravilin.services.web.LoginService;
import com.bravilin.services.web.QliqWebError;
import com.bravilin.services.web.QuickMessagesService;
import com.bravilin.services.web.ReportIncidentService;
import com.bravilin.services.web.SetDeviceStatusService;
import com.bravilin.services.web.UserConfigService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.login.fragments.FingerprintFragment;
import com.bravilin.ui.common.login.fragments.LoginPasswordFragment;
import com.bravilin.ui.common.login.fragments.PinFragment;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.DatabaseCorruptionActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.common.main.SplashActivity;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.LockerUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.MD5;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.SecurityUtils;
import com.bravilin.utils.UIUtils;
import com.bravilin.utils.UserNotifications;

import java.security.SecureRandom;

/**
 * Username/password, PIN or fingerprint login. A successful network login runs the start
 * sequence: temporary password, device status, the user's database, user config, key pair,
 * QliqService, contacts, then the main screen.
 */
public class LoginActivity extends BaseActivity implements LoginPasswordFragment.Listener,
        PinFragment.Listener,
        FingerprintFragment.Listener {

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Boolean extra; when true, a running session is not resumed, quick login is not offered and
     * the stored user name is not prefilled.
     */
    public static final String EXTRA_SWITCH_USER = "EXTRA_SWITCH_USER";
    /**
     * This extra and the next must both be non-empty for handleIntent to log in at once; the user
     * name is trimmed and lowercased and the password trimmed.
     */
    public static final String EXTRA_DIRECT_USER_NAME = "direct_userName";
    public static final String EXTRA_DIRECT_PASSWORD = "direct_password";

    /**
     * Failed logins in a row. Reaching SecuritySettings.maxLoginAttempts locks the splash screen.
     */
    public static int loginAttempts = 0;

    /**
     * The last credentials a login was tried with, used by sendErrorLog before any are stored.
     */
    private static String sLastUserName;
    /**
     * Base64 of the password, in the form that startLogin receives it. Both fields are also read
     * by showMaxLoginAttemptLock; they are set only in startLogin and, being static, outlive this
     * activity.
     */
    private static String sLastPasswordBase64;

    private LoginBinding binding;
    /**
     * At most one login runs at a time: startLogin returns early while this task is not FINISHED,
     * and onDestroy cancels it.
     */
    private LoginTask mLoginTask;
    /**
     * Created in startLogin and hidden in onPostExecute or onDestroy, whichever comes first.
     */
    private ProgressDialog mLoginProgress;
    /**
     * Set from the intent on every handleIntent and read only there.
     */
    private boolean mSwitchUser;
    /**
     * Credentials that the set-password and set-PIN results need. The user name is set by the
     * TEMP_PASSWORD branch and by onLoggedIn; the password only by onLoggedIn.
     */
    private String mLoggedUserName;
    private String mLoggedPasswordBase64;

    /**
     * Outcome of LoginTask.doInBackground; each value selects one branch of onPostExecute, and
     * FAILED goes to the default branch.
     */
    private enum Step {
        FAILED, TEMP_PASSWORD, DEVICE_LOCKED, DEVICE_WIPED, DB_CORRUPTED, LOGGED_IN
    }

    /**
     * Shows an error dialog; the context must be able to show a window.
     */
    public static void showError(Context context, String message) {
        // A null context shows nothing.
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.err_msg);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
            // do nothing
        });
        showDialog(context, builder);
    }

    /**
     * Sends the log files and the database to the server as an incident, in the background, with
     * the stored credentials or those of the last login attempt.
     */
    public static void sendErrorLog(Activity activity) {
        final Context ctx = activity.getApplicationContext();
        String userName = QliqPreferences.getUserName();
        String password = QliqPreferences.getPassword();
        // The stored pair is used only when both parts are set. Otherwise both come from the last
        // attempt; for example, a stored user name without a stored password gives way to the last
        // attempt's user name.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            userName = sLastUserName;
            password = sLastPasswordBase64;
        }
        // Last fallback for the user name, the temporary name that startLogin stores. The password
        // keeps whatever the earlier steps gave it, possibly null.
        if (TextUtils.isEmpty(userName)) {
            userName = QliqPreferences.getTempUsername();
        }
        final String reportUserName = userName;
        final String reportPassword = password;
        // Shown on the calling thread before the worker starts, so this method must be called on
        // the UI thread.
        final ProgressDialog progress = ProgressDialog.show(activity, null, activity.getString(R.string.please_wait));
        new Thread(() -> {
            String incident = null;
            try {
                // Any throwable leaves incident null, which the UI step reports as an unknown
                // error.
                incident = new ReportIncidentService(ctx).sendErrorReportWithDefaultAttachments(ctx,
                        reportUserName, reportPassword, Device.getUuid(ctx),
                        "Login error", "Login error report: " + Device.getName(), null, true, true);
            } catch (Throwable e) {
                Log.e(TAG, "Cannot send error log", e);
            }
            final String result = incident;
            // The progress dialog is hidden even when the activity is finishing; an empty result
            // shows the unknown-error dialog, and any other result is shown as the message.
            activity.runOnUiThread(() -> {
                UIUtils.hideProgress(progress);
                if (!activity.isFinishing()) {
                    if (TextUtils.isEmpty(result)) {
                        showError(activity, activity.getString(R.string.unknown_error_occurred));
                    } else {
                        UIUtils.showMessage(activity, null, result);
                    }
                }
            });
        }).start();
    }

    /**
     * Opens the user's database. When it cannot be opened, DatabaseCorruptionActivity is shown and
     * false is returned.
     */
    public static boolean prepareDbForUserOrShowDatabaseCorruption(Activity activity, String qliqId) {
        // The cast selects the private Context overload; without it the call would resolve to this
        // method itself and recurse without end.
        return prepareDbForUserOrShowDatabaseCorruption((Context) activity, qliqId);
    }

    private static boolean prepareDbForUserOrShowDatabaseCorruption(Context context, String qliqId) {
        Context appContext = context.getApplicationContext();
        // Any throwable from these steps, including the seeding of sounds, counts as a database
        // that cannot be opened.
        try {
            DbUtil.prepareDBForUser(appContext, qliqId);
            DbUtil.instantiateAdapterAndTriggerUpdate(appContext);
            // The user's alert sounds, seeded once in the user's database
            UserNotifications.initAlertSoundsForUser(appContext);
            UserNotifications.initIncomingCareChannelsSoundsForUser(appContext);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "Cannot open the database of " + qliqId, e);
            // The corruption screen receives the user as the "qliqId" extra. The LoginTask caller
            // then returns DB_CORRUPTED and this activity finishes.
            Intent intent = new Intent(context, DatabaseCorruptionActivity.class);
            intent.putExtra("qliqId", qliqId);
            // Starting an activity from a non-activity context, such as the application context
            // that autoLogin passes, requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return false;
        }
    }

    /**
     * Reopens the stored session without a network login and starts QliqService. Returns false
     * when no user is logged in or the session cannot be opened.
     */
    public static boolean autoLogin(Context context, String messageCallId) {
        Context appContext = context.getApplicationContext();
        String qliqId = SecurityUtils.getLoggedUserId(appContext);
        if (TextUtils.isEmpty(qliqId)) {
            Log.i(TAG, "autoLogin: no logged in user");
            return false;
        }
        if (TextUtils.isEmpty(QliqPreferences.getDbPassword(qliqId))) {
            Log.i(TAG, "autoLogin: no database password");
            return false;
        }
        // Thanks to the short-circuit, the database is prepared only when it is not yet set up for
        // this user; when preparing fails, the corruption screen is already started.
        if (!DbUtil.isInitializedForUserSession(qliqId)
                && !prepareDbForUserOrShowDatabaseCorruption(appContext, qliqId)) {
            return false;
        }
        // A local session is opened only when none is started, so calling autoLogin again reuses
        // the open one.
        if (!Session.getInstance().isSessionStarted() && !SecurityUtils.openLocalSession(appContext, qliqId)) {
            Log.i(TAG, "autoLogin: cannot open local session");
            return false;
        }
        QliqUser me = QliqUserDAO.getMyUser();
        // My user may be unset, for example after the process restarts; it is then loaded by id
        // and stored for later callers.
        if (me == null) {
            me = QliqUserDAO.getUserWithId(qliqId);
            QliqUserDAO.setMyUser(me);
        }
        if (me == null) {
            Log.e(TAG, "autoLogin: cannot find my user");
            return false;
        }
        // messageCallId goes on to the service; LoginTask passes null here.
        QliqService.startServiceForUser(me, appContext, messageCallId);
        return true;
    }

    private static String newDatabasePassword() {
        // 32 random bytes give, with NO_WRAP, a 44-character Base64 string (11 groups of 4, one
        // '=' pad) without a newline.
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity may already have finished this activity in onCreate; the views are then
        // never bound.
        if (isFinishing()) {
            return;
        }
        binding = LoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setMatchParent(binding.contentPanel);
        binding.qliqTitle.setText(getString(R.string.app_name));
        binding.switchToUsernamePassword.setOnClickListener(v -> showPasswordFragment(true));
        binding.qliqBackButton.setOnClickListener(v -> showPinOrFingerprint());
        // Runs after the views are bound, because every branch changes their visibility.
        handleIntent(getIntent());
        // Why the last session ended (e.g. the password was changed elsewhere), shown once.
        String logoutReason = QliqApplication.getApp().mAfterLogoutShowMessage;
        QliqApplication.getApp().mAfterLogoutShowMessage = null;
        if (!TextUtils.isEmpty(logoutReason) && !isFinishing()) {
            UIUtils.showMessage(this, null, logoutReason);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaced so that later getIntent calls see the new extras.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginTask != null) {
            // After cancel, AsyncTask skips onPostExecute, so the progress dialog is hidden here
            // instead.
            mLoginTask.cancel(true);
        }
        UIUtils.hideProgress(mLoginProgress);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the back button is visible, Back returns to the PIN or fingerprint screen instead
        // of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK && binding.qliqBackButton.getVisibility() == View.VISIBLE) {
            showPinOrFingerprint();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleIntent(Intent intent) {
        // A null intent counts as having no extras.
        mSwitchUser = intent != null && intent.getBooleanExtra(EXTRA_SWITCH_USER, false);
        String directUserName = intent != null ? intent.getStringExtra(EXTRA_DIRECT_USER_NAME) : null;
        String directPassword = intent != null ? intent.getStringExtra(EXTRA_DIRECT_PASSWORD) : null;

        // The first matching branch wins. For example, a switch-user intent shows the password
        // form even while a session runs.
        if (!TextUtils.isEmpty(directUserName) && !TextUtils.isEmpty(directPassword)) {
            // Credentials from the first-run screen are logged in at once.
            LoginPasswordFragment fragment = showPasswordFragment(false);
            fragment.setUsername(directUserName);
            fragment.setPassword(directPassword);
            // The fragment shows the credentials while the login starts at once, in the same
            // normalized form that the password form uses.
            onLoginPasswordEntered(directUserName.trim().toLowerCase(), directPassword.trim());
        } else if (!mSwitchUser && isSessionRunning()) {
            // The session runs already (started in the background after a reboot): as after a login.
            showMainScreen();
        } else if (!mSwitchUser && hasStoredCredentials() && isPinLogon()) {
            showPinOrFingerprint();
        } else {
            showPasswordFragment(mSwitchUser);
        }
    }

    /** What Session.checkRunningService checks: the service runs for the session's user. */
    private static boolean isSessionRunning() {
        QliqService service = QliqService.getInstance();
        // All parts must hold: a started session, a running service with credentials, and the same
        // user name in both, compared null-safely.
        return Session.getInstance().isSessionStarted() && service != null && service.getCredentials() != null
                && TextUtils.equals(service.getCredentials().getEmail(), Session.getInstance().getCredentials().getEmail());
    }

    private boolean hasStoredCredentials() {
        return !TextUtils.isEmpty(QliqPreferences.getUserName()) && !TextUtils.isEmpty(QliqPreferences.getPassword());
    }

    private boolean isPinLogon() {
        // Needs both the PIN-login flag of the stored qliq id and a stored PIN.
        return QliqPreferences.isPinLogin(QliqPreferences.getQliqId()) && !TextUtils.isEmpty(QliqPreferences.getPin());
    }

    private void showPinOrFingerprint() {
        // Without stored credentials PIN and fingerprint have nothing to log in with, so the
        // current screen stays.
        if (!hasStoredCredentials()) {
            return;
        }
        // Fingerprint is preferred when both fingerprint and PIN login are on; the tags let
        // onPinEntered find the PIN fragment again.
        if (SecurityUtils.getFingerprintLogon(this)) {
            showQuickLoginFragment(new FingerprintFragment(), "Fingerprint");
        } else if (isPinLogon()) {
            showQuickLoginFragment(new PinFragment(), "pin");
        }
    }

    private void showQuickLoginFragment(androidx.fragment.app.Fragment fragment, String tag) {
        KeyboardListener.hideSoftInput(this);
        binding.buttonsLay.setVisibility(View.VISIBLE);
        binding.buttonsLayHolder.setVisibility(View.GONE);
        binding.qliqBackButton.setVisibility(View.GONE);
        binding.qliqTitle.setVisibility(View.VISIBLE);
        binding.imageLogo.setVisibility(View.VISIBLE);
        binding.switchToUsernamePassword.setVisibility(View.VISIBLE);
        updateUserPanel();
        // commitAllowingStateLoss lets this run after the state is saved, as from
        // onActivityResult, without an exception.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_content_placeholder, fragment, tag)
                .commitAllowingStateLoss();
    }

    private LoginPasswordFragment showPasswordFragment(boolean switchUser) {
        LoginPasswordFragment fragment = new LoginPasswordFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_content_placeholder, fragment, "password")
                .commitAllowingStateLoss();

        binding.buttonsLay.setVisibility(View.GONE);
        binding.buttonsLayHolder.setVisibility(View.VISIBLE);
        binding.switchToUsernamePassword.setVisibility(View.INVISIBLE);
        // The back button is offered only where showPinOrFingerprint would show something: not
        // when switching user, and with stored credentials plus PIN or fingerprint login.
        binding.qliqBackButton.setVisibility(!switchUser && hasStoredCredentials()
                && (isPinLogon() || SecurityUtils.getFingerprintLogon(this)) ? View.VISIBLE : View.GONE);
        binding.loginUserLayout.getRoot().setVisibility(View.GONE);
        binding.qliqTitle.setVisibility(View.INVISIBLE);
        binding.imageLogo.setVisibility(View.INVISIBLE);

        String userName = QliqPreferences.getUserName();
        // The stored user name is prefilled unless a different user is signing in.
        if (!switchUser && !TextUtils.isEmpty(userName)) {
            fragment.setUsername(userName);
        }
        return fragment;
    }

    private void updateUserPanel() {
        String qliqId = QliqPreferences.getQliqId();
        String userName = QliqPreferences.getUserName();
        // The panel is hidden unless both the qliq id and the user name are stored.
        if (TextUtils.isEmpty(qliqId) || TextUtils.isEmpty(userName)) {
            binding.loginUserLayout.getRoot().setVisibility(View.GONE);
            return;
        }
        binding.loginUserLayout.userProfession.setText(userName);
        binding.loginUserLayout.userName.setText(userName);
        // The display name of the last-users entry whose email equals the stored user name,
        // ignoring case, replaces the name; with no match both fields show the user name.
        for (SecurityUtils.LoggedUserProfile profile : SecurityUtils.getLastUsers(this)) {
            if (userName.equalsIgnoreCase(profile.email)) {
                binding.loginUserLayout.userName.setText(profile.displayName);
                break;
            }
        }
        binding.loginUserLayout.getRoot().setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginPasswordEntered(String userName, String password) {
        Log.i(TAG, "onLoginPasswordEntered");
        // Encoded with NO_WRAP, the form that QliqPreferences stores and
        // Credentials.getPasswordPlain decodes; for example "abc" becomes "YWJj".
        String passwordBase64 = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        startLogin(userName, passwordBase64, false);
    }

    @Override
    public void onPinEntered(String pin) {
        Log.i(TAG, "onPinEntered");
        String storedPin = QliqPreferences.getPin();
        // The PIN is checked only against the stored one; a match starts a network login with the
        // stored credentials, marked as a PIN login.
        if (!TextUtils.isEmpty(storedPin) && storedPin.equals(pin)) {
            startLogin(QliqPreferences.getUserName(), QliqPreferences.getPassword(), true);
            return;
        }
        final PinFragment pinFragment = (PinFragment) getSupportFragmentManager().findFragmentByTag("pin");
        // Without the PIN fragment on screen, the password form is shown and no failure is
        // counted.
        if (pinFragment == null) {
            showPasswordFragment(false);
            return;
        }
        // After the animation the digits are cleared, a dialog offers the password login or
        // another PIN try, and the failure is counted as a PIN failure, which may end this
        // activity on the lock splash.
        pinFragment.runWrongAnimation(() -> {
            pinFragment.clearDigits();
            UIUtils.showMessage(this, getString(R.string.forgot_pin), getString(R.string.try_password_login),
                    R.string.try_password, R.string.retry_pin,
                    (dialog, which) -> showPasswordFragment(false)).setCancelable(false);
            handleFailedLogin(true);
        });
    }

    @Override
    public void onFingerprintAuthenticated() {
        // A fingerprint login is not marked as PIN, so rejected credentials only give the error
        // dialog, which counts the failure.
        startLogin(QliqPreferences.getUserName(), QliqPreferences.getPassword(), false);
    }

    @Override
    public void onShowPin() {
        // The PIN screen appears only when PIN login is set up.
        if (isPinLogon()) {
            showQuickLoginFragment(new PinFragment(), "pin");
        }
    }

    private void startLogin(String userName, String passwordBase64, boolean viaPin) {
        // A tap while a login is pending or running is ignored.
        if (mLoginTask != null && mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // Without a network nothing is recorded and no failed attempt is counted.
        if (!NetworkUtils.hasInternetConnection(getApplicationContext())) {
            showError(this, getString(R.string.no_internet));
            return;
        }
        // Recorded before the task runs, so the error report and the lock-out can use these
        // credentials even when the login fails.
        sLastUserName = userName;
        sLastPasswordBase64 = passwordBase64;
        QliqPreferences.setTempUsername(userName);
        KeyboardListener.hideSoftInput(this);

        mLoginProgress = new ProgressDialog(this);
        mLoginProgress.setIndeterminate(true);
        mLoginProgress.setMessage(getString(R.string.please_wait));
        // Not cancelable, so no second login can start from the UI while this one runs.
        mLoginProgress.setCancelable(false);
        mLoginProgress.show();

        mLoginTask = new LoginTask(userName, passwordBase64, viaPin);
        mLoginTask.execute();
    }

    /**
     * Counts a failed login; reaching the maximum locks the splash screen.
     */
    private void handleFailedLogin(boolean viaPin) {
        int maxAttempts = SecuritySettings.getSaved(this).maxLoginAttempts;
        // Pre-increment: with a maximum of 3, the third failure brings the count to 3 and locks. A
        // maximum of 0 or less never locks, though the count still grows.
        if (++loginAttempts >= maxAttempts && maxAttempts > 0) {
            showMaxLoginAttemptLock(viaPin);
        }
    }

    private void showMaxLoginAttemptLock(boolean viaPin) {
        // The count starts again for the attempts after the lock-out.
        loginAttempts = 0;
        // Reports the lock to the server before the local lock is set.
        SetDeviceStatusService.setDeviceLockStatus(getApplicationContext(), true);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(SplashActivity.LOCK_TIMER_SPLASH_SCREEN_KEY, true);
        // SplashActivity reads both keys; the locking time is wall-clock milliseconds.
        editor.putLong(SplashActivity.LOCKING_TIME_KEY, System.currentTimeMillis());
        editor.apply();
        // PIN failures never go through startLogin, so without any attempt in this process the
        // stored credentials are kept for the splash instead.
        boolean noAttempt = TextUtils.isEmpty(sLastUserName);
        QliqPreferences.setDeviceLockedUserName(noAttempt ? QliqPreferences.getUserName() : sLastUserName);
        QliqPreferences.setDeviceLockedPassword(noAttempt ? QliqPreferences.getPassword() : sLastPasswordBase64);
        Intent splashIntent = new Intent(this, SplashActivity.class);
        splashIntent.putExtra("via_pin", viaPin);
        // Starts the splash as a new task with the activities above it cleared, and this screen
        // finishes.
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(splashIntent);
        finish();
    }

    /**
     * Locked by the server: the credentials and a separate key from the attempt lock-out tell the
     * splash to show the device-lock screen.
     */
    private void showDeviceLockedSplash(String userName, String passwordBase64) {
        QliqPreferences.setDeviceLockedUserName(userName);
        QliqPreferences.setDeviceLockedPassword(passwordBase64);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(SplashActivity.LOCK_DEVICE_SPLASH_SCREEN, true).apply();
        showSplash();
    }

    private void showSplash() {
        Intent splashIntent = new Intent(this, SplashActivity.class);
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(splashIntent);
        finish();
    }

    private void showLoginError(QliqWebError error, String message) {
        // Upgrade and validation errors offer the store page instead of an error and do not count
        // as failed attempts; the server's message is used when there is one.
        if (error != null && (QliqWebError.ENFORCING_VERSION_UPGRADE.equals(error.getErrorCode())
                || QliqWebError.JSON_VALIDATION_FAILED.equals(error.getErrorCode()))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(TextUtils.isEmpty(error.getMessage()) ? getString(R.string.version_incompatibility) : error.getMessage());
            builder.setPositiveButton(R.string.upgrade_now, (dialog, which) -> {
                UpdateService.openAppPageInStore(LoginActivity.this);
                dialog.dismiss();
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            showDialog(builder);
            return;
        }
        // Rejected credentials are the only error that counts as a failed attempt.
        if (error != null && QliqWebError.INVALID_CREDENTIALS.equals(error.getErrorCode())) {
            showError(this, TextUtils.isEmpty(error.getMessage()) ? getString(R.string.err_wrong_login) : error.getMessage());
            handleFailedLogin(false);
            return;
        }
        String errorMessage;
        // Connectivity is checked again after the failure, so a lost connection wins over the
        // server's message.
        if (!NetworkUtils.hasInternetConnection(getApplicationContext())) {
            errorMessage = getString(R.string.no_internet);
        } else if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            errorMessage = error.getMessage();
        } else {
            errorMessage = getString(R.string.unknown_error_occurred);
            // The detail is the task's text, for example "HTTP 500" or an exception's toString.
            if (!TextUtils.isEmpty(message)) {
                errorMessage += "\n" + message;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.err_msg);
        builder.setMessage(errorMessage);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        // The send-log button is offered only while online, since the report goes to the server.
        if (NetworkUtils.hasInternetConnection(getApplicationContext())) {
            builder.setNegativeButton(R.string.send_log, (dialog, which) -> {
                dialog.dismiss();
                sendErrorLog(LoginActivity.this);
            });
        }
        showDialog(builder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_PASSWORD_REQUEST_CODE) {
            // The new password comes back under the "Pin" extra; it is encoded and logged in with
            // the user name kept by the TEMP_PASSWORD branch. Any other result returns to the
            // password form.
            if (resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("Pin"))) {
                // Logs in again with the new password.
                String newPassword = data.getStringExtra("Pin");
                startLogin(mLoggedUserName, Base64.encodeToString(newPassword.getBytes(), Base64.NO_WRAP), false);
            } else {
                showPasswordFragment(false);
            }
        } else if (requestCode == SET_PIN_ACTION) {
            // The PIN is saved with the logged-in credentials; when it is enforced, cancelling
            // asks again, otherwise the main screen opens without a PIN.
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("Pin"))) {
                SecurityUtils.savePin(data.getStringExtra("Pin"), mLoggedUserName, mLoggedPasswordBase64, QliqPreferences.getQliqId());
            } else if (SecuritySettings.getSaved(this).enforcePin) {
                // The PIN cannot be postponed when it is enforced.
                askForPin();
                return;
            }
            showMainScreen();
        }
    }

    /**
     * After the session is up: a PIN is asked for on the first login, when it is enforced and
     * missing, or when it has expired; then the main screen opens.
     */
    private void onLoggedIn(String userName, String passwordBase64) {
        mLoggedUserName = userName;
        mLoggedPasswordBase64 = passwordBase64;
        String qliqId = QliqPreferences.getQliqId();
        SecuritySettings settings = SecuritySettings.getSaved(this);
        // For example, a PIN that is not enforced and not yet set asks for one only on the first
        // login of that qliq id.
        boolean needPin = QliqPreferences.isFirstLogin(qliqId)
                || (settings.enforcePin && !SecurityUtils.getPinLogon())
                || (SecurityUtils.getPinLogon() && SecurityUtils.hasPinExpired(this, qliqId));
        // Cleared before asking, so a later login of this user does not count as a first login
        // again.
        QliqPreferences.setFirstLogin(qliqId, false);
        if (needPin) {
            askForPin();
        } else {
            showMainScreen();
        }
    }

    private void askForPin() {
        Intent intent = new Intent(this, SetPinActivity.class);
        intent.putExtra(SetPinActivity.USER_NAME, mLoggedUserName);
        // The result arrives in onActivityResult under SET_PIN_ACTION.
        startActivityForResult(intent, SET_PIN_ACTION);
    }

    private void showMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // Opens the main screen as a new task with the activities above it cleared, then finishes
        // the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Runs the network login and the start sequence off the UI thread.
     */
    private class LoginTask extends AsyncTask<Void, Void, Step> {
        private final String mUserName;
        private final String mPasswordBase64;
        private final boolean mViaPin;
        /**
         * Set only when a QliqWebError is caught; otherwise mErrorMessage carries the detail.
         * onPostExecute reads both on the UI thread.
         */
        private QliqWebError mWebError;
        private String mErrorMessage;

        LoginTask(String userName, String passwordBase64, boolean viaPin) {
            mUserName = userName;
            mPasswordBase64 = passwordBase64;
            mViaPin = viaPin;
        }

        @Override
        protected Step doInBackground(Void... params) {
            Context ctx = getApplicationContext();
            try {
                LoginService.Result result = new LoginService(ctx).login(mUserName, mPasswordBase64);
                // A reply without a qliq id or user fails with the response code as detail, for
                // example "HTTP 500"; this is not a credentials error, so no attempt is counted.
                if (TextUtils.isEmpty(result.qliqId) || result.user == null) {
                    mErrorMessage = "HTTP " + result.httpResponseCode;
                    return Step.FAILED;
                }
                String qliqId = result.qliqId;

                // A temporary password stops before anything else is stored; onPostExecute opens
                // SetPasswordActivity.
                if (result.tempPassword) {
                    QliqPreferences.setTempPasswordFlag(qliqId, true);
                    return Step.TEMP_PASSWORD;
                }
                QliqPreferences.setTempPasswordFlag(qliqId, false);

                // The lock is checked before the credentials are stored; the splash receives this
                // attempt's credentials.
                if (result.deviceStatus != null && result.deviceStatus.lock) {
                    return Step.DEVICE_LOCKED;
                }

                // Store the credentials of the new session.
                QliqPreferences.setUserName(mUserName);
                QliqPreferences.setPassword(mPasswordBase64);
                QliqPreferences.setQliqId(qliqId);

                // The user's database
                if (TextUtils.isEmpty(QliqPreferences.getDbPassword(qliqId))) {
                    QliqPreferences.setDbPassword(qliqId, newDatabasePassword());
                }
                // Runs on this background thread; on failure the corruption screen is already
                // started.
                if (!prepareDbForUserOrShowDatabaseCorruption(LoginActivity.this, qliqId)) {
                    return Step.DB_CORRUPTED;
                }

                // My user, SIP server and user config
                UserConfigService.saveUser(result.user);
                if (result.sipServerInfo != null) {
                    UserConfigService.saveSipServer(result.sipServerInfo, mUserName);
                }
                // An error from here, or from the key pair download below, ends the login as
                // FAILED through the outer catch.
                new UserConfigService(ctx).getUserConfig(mUserName, mPasswordBase64, true, false);
                if (QliqUserDAO.getMyUser() == null) {
                    QliqUserDAO.setMyUser(QliqUserDAO.getUserWithId(qliqId));
                }

                // Key pair: the stored one, or the server's when it is missing or different.
                String plainPassword = new String(Base64.decode(mPasswordBase64, Base64.NO_WRAP));
                Crypto crypto = Crypto.getInstance();
                // The stored keys count only when they open and, if the server sent an MD5 of the
                // public key, that MD5 matches the local key's; otherwise the pair is downloaded
                // and opened once more.
                boolean keysOk = crypto.openForUser(mUserName, plainPassword)
                        && (TextUtils.isEmpty(result.publicKeyMd5)
                        || MD5.equals(result.publicKeyMd5, MD5.md5(crypto.publicKeyString())));
                if (!keysOk) {
                    new GetKeyPairService(ctx).getKeyPair(mUserName, mPasswordBase64, qliqId);
                    if (!crypto.openForUser(mUserName, plainPassword)) {
                        mErrorMessage = "Cannot open the key pair";
                        return Step.FAILED;
                    }
                }

                // The wipe is applied only after the keys are settled; no session is started, and
                // the splash is shown.
                if (result.deviceStatus != null && result.deviceStatus.wipe) {
                    QliqConnect.wipeData(qliqId, ctx);
                    return Step.DEVICE_WIPED;
                }

                // The session
                QliqPreferences.setLogoutState(false);
                QliqPreferences.setLastLoginNetworkTime(System.currentTimeMillis());
                Credentials credentials = new Credentials(mUserName, mPasswordBase64);
                Session.getInstance().setCredentials(credentials);
                SecurityUtils.updateLastUsers(ctx, QliqUserDAO.getMyUser());

                // null: no message call id, unlike autoLogin.
                QliqService.startServiceForUser(QliqUserDAO.getMyUser(), ctx, null);

                // Contacts, on-call groups and quick messages
                DownloadContactsService.startDownLoad(mUserName, mPasswordBase64, true, qliqId, 0L);
                // On-call groups and quick messages are optional; their failures are logged and
                // the login still succeeds.
                try {
                    new GetAllOnCallGroupsService(ctx).get(mUserName, mPasswordBase64, false);
                } catch (Throwable e) {
                    Log.e(TAG, "Cannot get on-call groups", e);
                }
                try {
                    new QuickMessagesService(ctx).getQuickMessages(mUserName, mPasswordBase64);
                } catch (Throwable e) {
                    Log.e(TAG, "Cannot get quick messages", e);
                }
                return Step.LOGGED_IN;
            } catch (QliqWebError e) {
                Log.e(TAG, "Login error " + e.getErrorCode() + ": " + e.getMessage());
                mWebError = e;
            } catch (Throwable e) {
                Log.e(TAG, "Login error", e);
                mErrorMessage = e.toString();
            }
            return Step.FAILED;
        }

        @Override
        protected void onPostExecute(Step step) {
            // The progress dialog is hidden before the finishing check, so it never outlives the
            // task.
            UIUtils.hideProgress(mLoginProgress);
            mLoginProgress = null;
            if (isFinishing()) {
                return;
            }
            switch (step) {
                case TEMP_PASSWORD: {
                    mLoggedUserName = mUserName;
                    // SetPasswordActivity gets the temporary credentials; its result arrives under
                    // SET_PASSWORD_REQUEST_CODE.
                    Intent intent = new Intent(LoginActivity.this, SetPasswordActivity.class);
                    intent.putExtra("userName", mUserName);
                    intent.putExtra("password", mPasswordBase64);
                    startActivityForResult(intent, SET_PASSWORD_REQUEST_CODE);
                    break;
                }
                case DEVICE_LOCKED:
                    showDeviceLockedSplash(mUserName, mPasswordBase64);
                    break;
                case DEVICE_WIPED:
                    showSplash();
                    break;
                case DB_CORRUPTED:
                    // DatabaseCorruptionActivity is shown instead
                    finish();
                    break;
                case LOGGED_IN:
                    // A successful login resets the failure count and the lock before the PIN
                    // check.
                    loginAttempts = 0;
                    LockerUtils.resetLock();
                    onLoggedIn(mUserName, mPasswordBase64);
                    break;
                default:
                    // A PIN login rejected by the server means the stored password is stale; the
                    // error dialog that follows also counts the failure.
                    if (mViaPin && mWebError != null && QliqWebError.INVALID_CREDENTIALS.equals(mWebError.getErrorCode())) {
                        // The stored password no longer works, so the password screen is shown.
                        showPasswordFragment(false);
                    }
                    showLoginError(mWebError, mErrorMessage);
                    break;
            }
        }
    }
}
