package com.bravilin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.StandInApi;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.login.LockLoginActivity;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.login.SetPinActivity;
import com.bravilin.ui.common.main.SplashActivity;
import com.bravilin.ui.qliqconnect.SettingsActivity;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandIns;

/**
 * Jobs "inactivity lock", "set the PIN" and "log out": the main screen locks itself after the
 * administrator's inactivity time (hana.hill's settings: 5 minutes, no remembered password), the
 * lock screen takes the password or the PIN set in Settings - Security; wrong PINs at the next
 * start lock the splash screen; the drawer logs out, and so does a password change elsewhere,
 * with the reason shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LockJobTest {
  private static final String USER = "hana.hill@clinic.dev";
  private static final String PASSWORD = "Hana-Pass8";

  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void inactivityLocksTheMainScreenAndOnlyTheUsersPasswordUnlocksIt() throws Exception {
    Activity main = host.logIn(USER, PASSWORD);
    Activity lock = awaitLock(main);
    EditText userName = lock.findViewById(R.id.login_username);
    assertEquals(USER, userName.getText().toString());
    assertFalse(userName.isEnabled());

    enterPassword(lock, "Wrong-Pass");
    assertEquals(lock.getString(R.string.err_wrong_login), AppHost.dialogMessage());
    pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertFalse(lock.isFinishing());

    enterPassword(lock, PASSWORD);
    assertTrue(lock.isFinishing());
    assertFalse(main.isFinishing());
  }

  @Test
  public void aSecondWrongPasswordAtTheLockScreenLogsOut() throws Exception {
    Activity lock = awaitLock(host.logIn(USER, PASSWORD));
    enterPassword(lock, "Wrong-Pass");
    pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    enterPassword(lock, "Wrong-Pass2");
    Intent login = awaitAppStarted(LoginActivity.class);
    assertTrue(QliqPreferences.isLogoutState());
    assertFalse(QliqService.isRunning());
    assertFalse(login.getBooleanExtra(LoginActivity.EXTRA_SWITCH_USER, true));
  }

  @Test
  public void pinSetInSecuritySettingsUnlocksTheLockScreen() throws Exception {
    Activity main = host.logIn(USER, PASSWORD);
    setPinInSecuritySettings(main, "1357");

    Activity lock = awaitLock(main);
    typePin(lock, "2468");
    assertEquals(lock.getString(R.string.try_password_login), AppHost.dialogMessage());
    pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(lock.isFinishing());
    typePin(lock, "1357");
    assertTrue(lock.isFinishing());
  }

  @Test
  public void wrongPinsAfterARestartLockTheSplashUntilTheAdministratorUnlocksTheDevice() throws Exception {
    setPinInSecuritySettings(host.logIn(USER, PASSWORD), "1357");
    // The app is started again: its login screen asks for the PIN, which is wrong each time.
    Activity login = host.start(host.awaitStartedActivity(host.restart()));
    assertTrue(login instanceof LoginActivity);
    int attempts = SecuritySettings.getSaved(login).maxLoginAttempts;
    for (int i = 1; i < attempts; i++) {
      typePin(login, "2468");
      pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
    }
    typePin(login, "2468");
    Activity splash = host.start(host.awaitStartedActivity(login));
    assertTrue(splash instanceof SplashActivity);

    // Once the administrator unlocks the device, Unlock asks the server about it for the stored
    // user and opens the login screen.
    DeviceState.set(USER, PASSWORD, Device.getUuid(host.app), "unlocking", "none");
    splash.findViewById(R.id.splash_unlock_button).performClick();
    assertEquals(LoginActivity.class.getName(), host.awaitStartedActivity(splash).getComponent().getClassName());
  }

  @Test
  public void drawerLogoutEndsTheSessionAndOpensTheLoginScreen() throws Exception {
    Activity main = host.logIn(USER, PASSWORD);
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
    assertEquals(main.getString(R.string.logout_confirm), AppHost.dialogMessage());
    pressDialogButton(DialogInterface.BUTTON_POSITIVE);

    Intent login = awaitAppStarted(LoginActivity.class);
    assertTrue(QliqPreferences.isLogoutState());
    assertFalse(login.getBooleanExtra(LoginActivity.EXTRA_SWITCH_USER, true));
    // The login screen (not the switch-user one) keeps the user's name.
    Activity again = host.start(login);
    assertEquals(USER, ((EditText) again.findViewById(R.id.login_username)).getText().toString());

    // Logged in again, the password is changed elsewhere: the server's notice of the change ends
    // the session, and the login screen says why, once.
    AtomicBoolean registered = AppHost.registrationWatch();
    host.signIn(again, USER, PASSWORD);
    assertTrue(host.start(host.awaitStartedActivity(again)) instanceof MainActivity);
    host.await(registered::get);
    StandInApi.post("update_password", USER, PASSWORD, newPassword("Hana-Pass9"));
    try {
      StandIns.running().changeNotification("100504", "user", "{\"qliq_id\":\"100504\"}");
      Activity told = host.start(awaitAppStarted(LoginActivity.class));
      assertEquals(told.getString(R.string.TextAutoLoggedOutBecausePasswordOrEmailChanged), AppHost.dialogMessage());
      pressDialogButton(DialogInterface.BUTTON_POSITIVE);
      host.start(new Intent(host.app, LoginActivity.class));
      assertNull(AppHost.dialogMessage());
    } finally {
      StandInApi.post("update_password", USER, "Hana-Pass9", newPassword(PASSWORD));
    }
  }

  private static JSONObject newPassword(String password) throws Exception {
    return new JSONObject().put("new_password", Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
  }

  /** The next activity of the given type that the app started (the logout starts it from the application). */
  private Intent awaitAppStarted(Class<?> type) throws InterruptedException {
    Intent[] found = new Intent[1];
    Clock.await(host, () -> {
      Intent next;
      while ((next = shadowOf(host.app).getNextStartedActivity()) != null) {
        if (type.getName().equals(next.getComponent().getClassName())) {
          found[0] = next;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  /** The lock screen the main screen starts once the inactivity time has passed. */
  private Activity awaitLock(Activity main) throws InterruptedException {
    // Six minutes without a touch. The app measures them on the wall clock (System.currentTimeMillis),
    // which Robolectric's clock does not move, so the last touch it stored moves six minutes back.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    prefs.edit().putLong("mTimeOfLastActivity", prefs.getLong("mTimeOfLastActivity", 0) - 6 * 60_000).commit();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
    Intent lockIntent = host.awaitStartedActivity(main);
    assertEquals(LockLoginActivity.class.getName(), lockIntent.getComponent().getClassName());
    return host.start(lockIntent);
  }

  /** Settings - Security's "use PIN" row, the PIN typed twice on the screen it opens. */
  private void setPinInSecuritySettings(Activity main, String pin) throws InterruptedException {
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
    Activity settings = host.start(host.awaitStartedActivity(main));
    assertTrue(settings instanceof SettingsActivity);
    settings.findViewById(R.id.settings_security_row).performClick();
    host.pump();
    CompoundButton usePin = settings.findViewById(R.id.settings_security_use_pin_row).findViewById(R.id.settings_group_name);
    assertFalse(usePin.isChecked());
    usePin.performClick();

    Intent pinIntent = host.awaitStartedActivity(settings);
    Activity setPin = host.start(pinIntent);
    assertTrue(setPin instanceof SetPinActivity);
    typePin(setPin, pin);
    typePin(setPin, pin);
    assertTrue(setPin.isFinishing());
    shadowOf(settings).receiveResult(pinIntent, shadowOf(setPin).getResultCode(), shadowOf(setPin).getResultIntent());
    assertTrue(usePin.isChecked());
    assertEquals(pin, QliqPreferences.getPin());
    settings.finish();
  }

  private void enterPassword(Activity lock, String password) {
    ((EditText) lock.findViewById(R.id.login_password)).setText(password);
    lock.findViewById(R.id.login_sign_in).performClick();
    host.pump();
  }

  /** Taps the digits on the screen's own keypad, letting each tap's short delay pass. */
  private void typePin(Activity activity, String pin) {
    int[] digits = {R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4,
        R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9};
    for (char c : pin.toCharArray()) {
      activity.findViewById(digits[c - '0']).performClick();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    host.pump();
  }

  private void pressDialogButton(int which) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    host.pump();
  }
}
