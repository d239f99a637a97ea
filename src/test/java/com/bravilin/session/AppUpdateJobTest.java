package com.bravilin.session;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.utils.AppInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandIns;

/**
 * Job "a new app version": an "application" change notification from the SIP server's notifier
 * (StandIns.newAppVersion) while the main screen shows brings up the update prompt. (A JVM of its
 * own: the app's foreground state is a static that outlives a test.)
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {
  private static final String USER = "ivy.irwin@clinic.dev";
  private static final String PASSWORD = "Ivy-Pass9";

  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void aNewAppVersionWhileTheMainScreenShowsBringsUpTheUpdatePrompt() throws Exception {
    Activity main = host.logIn(USER, PASSWORD);
    assertNull(AppHost.dialogMessage());
    StandIns.running().newAppVersion(AppInfo.getAppVersionCode(main) + 1);
    host.await(() -> AppHost.dialogMessage() != null);
    assertTrue(Arrays.asList(main.getString(R.string.app_update_message), main.getString(R.string.app_update_from_qliq_portal_message))
        .contains(AppHost.dialogMessage()));
  }
}
