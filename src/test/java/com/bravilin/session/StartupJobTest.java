package com.bravilin.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bravilin.AppHost;
import com.bravilin.QliqApplication;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job "auto-login after boot or update": a logged-in user's session comes back by itself when
 * the device has booted or the app was updated (the manifest's receiver QliqSetter).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobTest {
  private AppHost host;

  @Before
  public void setUp() throws Exception {
    host = new AppHost();
    LoginActivity.loginAttempts = 0;
  }

  /** Ends the QliqService the login started, as the end of the app's process does. */
  @After
  public void tearDown() {
    host.close();
  }

  @Test
  public void sessionComesBackAfterBootAndAfterAnUpdate() throws Exception {
    AtomicBoolean registered = registrationWatch();
    host.logIn("dan.diaz@hospital.org", "Dan-Pass4");
    host.await(registered::get);

    // The device restarts: the service is gone, the boot broadcast reaches the manifest's receiver.
    QliqService.getInstance().onDestroy();
    registered.set(false);
    host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    host.pump();
    assertFalse(QliqService.isRunning());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    host.await(registered::get);
    assertTrue(QliqService.isRunning());

    // The app is updated: at once.
    QliqService.getInstance().onDestroy();
    registered.set(false);
    host.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(host.app.getPackageName()));
    host.await(registered::get);
    assertTrue(QliqService.isRunning());
  }

  private static AtomicBoolean registrationWatch() {
    AtomicBoolean registered = new AtomicBoolean();
    QliqApplication.registerLocalReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        registered.set(intent.getBooleanExtra("registered", false));
      }
    }, new IntentFilter("com.bravilin.sip.service.REGISTRATION_CHANGED"));
    return registered;
  }
}
