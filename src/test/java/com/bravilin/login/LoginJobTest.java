package com.bravilin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bravilin.AppHost;
import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.services.DownloadContactsWorker;
import com.bravilin.services.db.QliqUserDAO;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job "log in" as the host runs it: the manifest's launcher activity, then every screen and
 * service through the app's own intents (AppHost.logIn), against the stand-in servers of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void seededUserLogsInFromTheLauncherToTheMainScreen() throws Exception {
    assertTrue(host.app instanceof QliqApplication);
    AtomicBoolean registered = AppHost.registrationWatch();

    Activity main = host.logIn("Alice.Adams@clinic.dev", "Alice-Pass1 ");
    host.await(registered::get);
    host.await(() -> contactsDownload() == WorkInfo.State.SUCCEEDED);
    assertNotNull(QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev"));

    TabLayout tabs = main.findViewById(R.id.tabs);
    assertEquals(3, tabs.getTabCount());
    assertEquals(main.getString(R.string.tab_contacts), String.valueOf(tabs.getTabAt(1).getText()));
    assertEquals(main.getString(R.string.tab_media), String.valueOf(tabs.getTabAt(2).getText()));
    // The drawer's header (the drawer's own navigation view) names the user.
    NavigationView drawer = main.findViewById(R.id.nav_view);
    assertEquals(GravityCompat.START, ((DrawerLayout.LayoutParams) drawer.getLayoutParams()).gravity);
    TextView userName = drawer.getHeaderView(0).findViewById(R.id.settings_username);
    assertEquals("Adams, Alice MD", userName.getText().toString());
  }

  /** The state of the contacts download that the login enqueued (DownloadContactsService). */
  private WorkInfo.State contactsDownload() {
    try {
      List<WorkInfo> work = WorkManager.getInstance(host.app)
          .getWorkInfosByTag(DownloadContactsWorker.class.getName()).get();
      return work.isEmpty() ? null : work.get(0).getState();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
