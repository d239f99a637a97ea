package com.bravilin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.services.db.DbUtil;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.login.SetPinActivity;
import com.bravilin.ui.common.main.DatabaseCorruptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job "recover from a corrupt database": the login finds the user's database file unreadable,
 * offers to delete it, logs out to the login screen, and the next login starts a new database.
 */
@RunWith(RobolectricTestRunner.class)
public class CorruptDbJobTest {
  private AppHost host;

  @Before
  public void setUp() throws Exception {
    host = new AppHost();
    LoginActivity.loginAttempts = 0;
    // A new process has no database helper yet. Robolectric keeps the app's statics between tests,
    // and DbUtil's would still hold an earlier test's context, whose database folder is not this one.
    Field instance = DbUtil.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /** Ends the QliqService the login started, as the end of the app's process does. */
  @After
  public void tearDown() {
    host.close();
  }

  @Test
  public void unreadableDatabaseIsDeletedAndTheNextLoginStartsAfresh() throws Exception {
    File db = host.app.getDatabasePath("100004.sqlite");
    db.getParentFile().mkdirs();
    Files.write(db.toPath(), "not a database, only damaged bytes. ".repeat(200).getBytes(StandardCharsets.UTF_8));

    Activity splash = host.launch();
    splash.findViewById(R.id.splash_login_button).performClick();
    Activity login = host.start(host.awaitStartedActivity(splash));
    signIn(login);
    Intent corruption = host.awaitStartedActivity(login);
    assertEquals(DatabaseCorruptionActivity.class.getName(), corruption.getComponent().getClassName());
    Activity recover = host.start(corruption);
    assertEquals(recover.getString(R.string.description_error), AppHost.dialogMessage());
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.pump();
    assertFalse(db.exists());

    Intent[] next = new Intent[1];
    Clock.await(host, () -> {
      Intent started;
      while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
        if (LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
          next[0] = started;
        }
      }
      return next[0] != null;
    });
    assertTrue(next[0].getBooleanExtra(LoginActivity.EXTRA_SWITCH_USER, false));
    Activity again = host.start(next[0]);
    signIn(again);
    // A first login again (the PIN offer), on a new, sound database.
    assertEquals(SetPinActivity.class.getName(), host.awaitStartedActivity(again).getComponent().getClassName());
    assertTrue(db.exists());
  }

  private void signIn(Activity login) {
    ((EditText) login.findViewById(R.id.login_username)).setText("dan.diaz@hospital.org");
    ((EditText) login.findViewById(R.id.login_password)).setText("Dan-Pass4");
    login.findViewById(R.id.login_sign_in).performClick();
    host.pump();
  }
}
