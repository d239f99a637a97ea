/*
 * Each test runs between setUp and tearDown, both of which put the device's server status back to
 * unlocked and not wiped through DeviceState, keyed by user, password and the UUID read once from
 * the app. The lock test pauses and resumes the main screen to trigger a status check, then
 * follows the splash screen that the application starts. The wipe test signs in from a fresh
 * launch and checks the wiped panel. awaitAppStarted collects intents the application started and
 * uses Clock.await so that delayed work comes due.
 */
package com.bravilin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.sip.service.QliqService;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.main.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs "remote device lock/wipe" and the splash gate's lock and wiped panels: an administrator
 * locks or wipes this device on the server (the stand-in's own set_device_status), the app
 * notices and shows the splash panel, and Unlock / Continue lead back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceGateJobTest {
  private static final String USER = "gina.gray@clinic.dev";
  private static final String PASSWORD = "Gina-Pass7";

  @Rule
  public final AppHost host = new AppHost();
  private String uuid;

  @Before
  public void setUp() throws Exception {
    // This UUID is the key that both DeviceState.set and DeviceState.of use for this device.
    uuid = Device.getUuid(host.app);
    DeviceState.set(USER, PASSWORD, uuid, "unlocked", "none");
  }

  @After
  public void tearDown() throws Exception {
    // Resetting after each test, even a failed one, keeps a lock or wipe from carrying into the
    // next test.
    DeviceState.set(USER, PASSWORD, uuid, "unlocked", "none");
  }

  @Test
  public void remoteLockLogsOutToTheLockPanelAndUnlockReturnsToLogin() throws Exception {
    Activity main = host.logIn(USER, PASSWORD);
    // The status becomes "locking" only after login, so the login itself is not blocked.
    DeviceState.set(USER, PASSWORD, uuid, "locking", "none");

    // The user comes back to the main screen: it asks the server for the device's status.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    // Pause must come before resume for onResume to run again on the already-resumed screen.
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    // The splash intent comes from the application after the logout, not from main, so the main
    // activity's started intents would not show it.
    Intent splashIntent = awaitAppStarted(SplashActivity.class);
    // Reports read "lock/wipe", so the check moved "locking" to "locked".
    assertEquals("locked/none", DeviceState.of(USER, PASSWORD, uuid));

    Activity splash = host.start(splashIntent);
    Button unlock = splash.findViewById(R.id.splash_unlock_button);
    assertTrue(unlock.isShown());
    assertTrue(splash.findViewById(R.id.splash_device_lock_text).isShown());
    assertFalse(splash.findViewById(R.id.splash_login_button).isShown());

    // Still locked on the server: Unlock keeps the panel.
    unlock.performClick();
    // With the server still locked, Unlock only shows the lock message in a dialog.
    host.await(() -> splash.getString(R.string.splash_device_lock_message).equals(AppHost.dialogMessage()));
    assertTrue(unlock.isShown());

    // After the server is set to "unlocking", Unlock leads to the login screen and the status ends
    // as "unlocked/none".
    DeviceState.set(USER, PASSWORD, uuid, "unlocking", "none");
    unlock.performClick();
    Intent login = host.awaitStartedActivity(splash);
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    assertTrue(splash.isFinishing());
    assertEquals("unlocked/none", DeviceState.of(USER, PASSWORD, uuid));
  }

  @Test
  public void remoteWipeDeletesTheDataAtLoginAndShowsTheWipedNotice() throws Exception {
    // The wipe is requested before the app launches, so it is acted on at the sign-in that
    // follows.
    DeviceState.set(USER, PASSWORD, uuid, "unlocked", "wiping");
    Activity splash = host.launch();
    splash.findViewById(R.id.splash_login_button).performClick();
    Activity login = host.start(host.awaitStartedActivity(splash));
    ((EditText) login.findViewById(R.id.login_username)).setText(USER);
    ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
    login.findViewById(R.id.login_sign_in).performClick();

    // After sign-in the next screen is the splash screen again, now reporting "unlocked/wiped".
    Activity wiped = host.start(host.awaitStartedActivity(login));
    assertTrue(wiped instanceof SplashActivity);
    assertEquals("unlocked/wiped", DeviceState.of(USER, PASSWORD, uuid));
    TextView notice = wiped.findViewById(R.id.splash_device_lock_text);
    assertTrue(notice.isShown());
    assertEquals(wiped.getString(R.string.wiped_description), notice.getText().toString());
    Button continueButton = wiped.findViewById(R.id.splash_login_button);
    assertTrue(continueButton.isShown());
    assertEquals(wiped.getString(R.string.continue_login), continueButton.getText().toString());

    continueButton.performClick();
    assertEquals(LoginActivity.class.getName(), host.awaitStartedActivity(wiped).getComponent().getClassName());
    // The notice is shown once: the next start goes on to the login screen by itself.
    Activity next = host.launch();
    // peekNextStartedActivity leaves the intent in place, and Clock.await moves the clock until
    // the splash screen starts something.
    Clock.await(host, () -> shadowOf(next).peekNextStartedActivity() != null);
    assertEquals(View.GONE, next.findViewById(R.id.splash_device_lock_text).getVisibility());
  }

  /** The next activity the application itself started (after a logout). */
  private Intent awaitAppStarted(Class<?> type) throws InterruptedException {
    // The one-element array lets the lambda hand back the intent it found.
    Intent[] next = new Intent[1];
    Clock.await(host, () -> {
      Intent intent;
      while ((intent = shadowOf(host.app).getNextStartedActivity()) != null) {
        // Intents of other types are consumed and dropped, and the last intent that matches wins.
        if (type.getName().equals(intent.getComponent().getClassName())) {
          next[0] = intent;
        }
      }
      return next[0] != null;
    });
    return next[0];
  }
}
