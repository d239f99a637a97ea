package com.bravilin.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.sip.service.QliqService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job "auto-login after boot or update": a logged-in user's session comes back by itself when
 * the device has booted or the app was updated (the manifest's receiver QliqSetter), and the app
 * opens on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void sessionComesBackAfterBootAndAfterAnUpdate() throws Exception {
    AtomicBoolean registered = AppHost.registrationWatch();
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
    // Opened from the launcher, the app goes on past the login screen to the main screen.
    Activity login = host.start(host.awaitStartedActivity(host.launch()));
    assertTrue(host.start(host.awaitStartedActivity(login)) instanceof MainActivity);

    // The app is updated: at once.
    QliqService.getInstance().onDestroy();
    registered.set(false);
    host.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(host.app.getPackageName()));
    host.await(registered::get);
    assertTrue(QliqService.isRunning());
  }
}
