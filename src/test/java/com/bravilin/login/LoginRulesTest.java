/*
 * Robolectric tests of the login rules: which server base URL ServerApi picks for a username, what
 * the login screen refuses before sending, and how wrong passwords lead to and out of the splash
 * lock. Each test drives the login screen through AppHost.signIn and reads the result from the
 * latest dialog's message, QliqPreferences.getTempUsername() and the static
 * LoginActivity.loginAttempts counter. Any sign-in that ends in a dialog is followed by
 * closeDialog or awaitServerError, which press OK and pump the looper before the next sign-in.
 */
package com.bravilin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.AppHost;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.network.ServerApi;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.main.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The rules the login rests on: the server host a username picks, what the login screen refuses
 * or sends, and the wrong-password count that locks the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
  /**
   * The dialog text that awaitServerError waits for after a sign-in with a wrong password.
   */
  private static final String SERVER_ERROR = "Invalid username or password";

  /**
   * JUnit applies the rule around each test method, so each test gets its own AppHost.
   */
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void hostIsStagingProductionOrTheLetteredTestServer() {
    // Staging is picked for usernames whose domain ends in .dev, .test or .demo, and for
    // .test.com.
    for (String user : new String[] {"alice.adams@clinic.dev", "kim@clinic.test", "kim@clinic.demo", "kim@clinic.test.com"}) {
      assertEquals(user, "https://staging.app.example", ServerApi.getBaseUrlForUser(user));
    }
    // The match rests on the domain part after a dot, not on "test" appearing anywhere:
    // "clinic.btest" and "clinic.bestest" both end in "test", but only the first gets its own host
    // and neither gets staging.
    assertEquals("https://btest.app.example", ServerApi.getBaseUrlForUser("kim@clinic.btest"));
    // Every other username falls back to production, including a phone-number address and the
    // empty string.
    for (String user : new String[] {"dan.diaz@hospital.org", "5550100001@messenger.example", "kim@clinic.bestest", ""}) {
      assertEquals(user, "https://webprod.app.example", ServerApi.getBaseUrlForUser(user));
    }
    // The login URL is the chosen base URL with "/services/login" appended.
    assertEquals("https://staging.app.example/services/login", ServerApi.getLoginUrl("alice.adams@clinic.dev"));
  }

  @Test
  public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
    Activity login = host.openLogin();
    // A username of blanks alone is refused as empty, so the username is trimmed as well as the
    // password.
    host.signIn(login, "   ", "Alice-Pass1");
    assertEquals(login.getString(R.string.err_empty_username), AppHost.dialogMessage());
    closeDialog();
    // The password is trimmed, so blanks alone are no password.
    host.signIn(login, "alice.adams@clinic.dev", "   ");
    // The password check comes after the username check; this call passes a valid username so that
    // only the password can fail.
    assertEquals(login.getString(R.string.err_empty_password), AppHost.dialogMessage());
    closeDialog();
    // Neither refused sign-in stores a temporary username or counts an attempt.
    assertEquals("", QliqPreferences.getTempUsername());
    assertEquals(0, LoginActivity.loginAttempts);
  }

  @Test
  public void usernameIsALowerCasedEmailOrALongPhoneNumberInTheMessengerDomain() throws Exception {
    Activity login = host.openLogin();
    host.signIn(login, " Alice.ADAMS@Clinic.Dev ", "Wrong-Pass");
    assertEquals("alice.adams@clinic.dev", QliqPreferences.getTempUsername());
    awaitServerError();
    // Ten digits with no "@" are taken as a phone number and given the messenger domain.
    host.signIn(login, "5550100001", "Wrong-Pass");
    assertEquals("5550100001@messenger.example", QliqPreferences.getTempUsername());
    awaitServerError();
    // A phone number of fewer than 10 digits, or neither an email nor a phone number, is refused.
    for (String refused : new String[] {"555010001", "alice.adams"}) {
      host.signIn(login, refused, "Alice-Pass1");
      assertEquals(refused, login.getString(R.string.err_email_invalid), AppHost.dialogMessage());
      closeDialog();
    }
    // The refused inputs leave the temporary username from the last accepted sign-in in place.
    assertEquals("5550100001@messenger.example", QliqPreferences.getTempUsername());
  }

  @Test
  public void wrongPasswordsAreCountedAndTheLastAllowedLocksTheSplashScreenForTheLockOutTime() throws Exception {
    Activity login = host.openLogin();
    SecuritySettings settings = SecuritySettings.getSaved(login);
    // The loop runs maxLoginAttempts − 1 times. If the setting is 3, attempts 1 and 2 each show
    // the server error and raise the counter to 1 and then 2.
    for (int attempt = 1; attempt < settings.maxLoginAttempts; attempt++) {
      host.signIn(login, "alice.adams@clinic.dev", "Wrong-Pass");
      awaitServerError();
      assertEquals(attempt, LoginActivity.loginAttempts);
    }
    // The last allowed attempt shows no error dialog. It starts another activity and finishes the
    // login screen.
    host.signIn(login, "alice.adams@clinic.dev", "Wrong-Pass");
    Intent lockOut = host.awaitStartedActivity(login);
    assertTrue(login.isFinishing());

    // The started activity is the splash screen in locked form: the login buttons are hidden and
    // the countdown is shown.
    Activity splash = host.start(lockOut);
    assertTrue(splash instanceof SplashActivity);
    assertEquals(View.GONE, splash.findViewById(R.id.splash_login_buttons_panel).getVisibility());
    TextView countdown = splash.findViewById(R.id.splash_time_to_unlock_text);
    assertEquals(View.VISIBLE, countdown.getVisibility());
    // One second of looper time lets the countdown text be filled in before it is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith(
        "You entered a wrong user name or password " + settings.maxLoginAttempts + " times. Try again in "));

    // The lock holds when the app is started again from the launcher: no login screen.
    Activity again = host.launch();
    // Two seconds are idled so that the relaunched splash has time to start something; it must
    // start nothing.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(View.VISIBLE, again.findViewById(R.id.splash_time_to_unlock_text).getVisibility());
    assertNull(shadowOf(again).getNextStartedActivity());

    // Once the lock-out time has passed, the splash opens the login screen; the count starts again.
    PreferenceManager.getDefaultSharedPreferences(host.app).edit()
        .putLong(SplashActivity.LOCKING_TIME_KEY, System.currentTimeMillis() - settings.lockOutTime * 1000L).commit();
    // The lock time is set back by lockOutTime seconds (lockOutTime * 1000L, computed as a long in
    // milliseconds), so the lock has expired. A fresh launch then starts the login screen, which
    // the test opens.
    login = host.start(host.awaitStartedActivity(host.launch()));
    host.signIn(login, "alice.adams@clinic.dev", "Wrong-Pass");
    awaitServerError();
    // The first wrong password after the lock counts as 1, so the counter was reset.
    assertEquals(1, LoginActivity.loginAttempts);
  }

  /**
   * Blocks until the latest dialog shows SERVER_ERROR, then dismisses it so the next sign-in
   * starts from no dialog.
   */
  private void awaitServerError() throws InterruptedException {
    host.await(() -> SERVER_ERROR.equals(AppHost.dialogMessage()));
    closeDialog();
  }

  /** Presses the dialog's own OK button. */
  private void closeDialog() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The looper is pumped so the click's dismissal is handled before the caller goes on.
    host.pump();
  }
}
