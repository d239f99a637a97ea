/*
 * The test plants a damaged file where the user's database lives, signs in, and follows each
 * screen the app starts: the recovery screen and its dialog, then the login screen started by the
 * application itself, then a second sign-in. Clock.await drives the wait for that login intent,
 * moving the main looper's clock so any delayed logout work comes due.
 */
package com.bravilin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.login.SetPinActivity;
import com.bravilin.ui.common.main.DatabaseCorruptionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job "recover from a corrupt database": the login finds the user's database file unreadable,
 * offers to delete it, logs out to the login screen, and the next login starts a new database.
 */
@RunWith(RobolectricTestRunner.class)
public class CorruptDbJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void unreadableDatabaseIsDeletedAndTheNextLoginStartsAfresh() throws Exception {
    // The file is written before any login, so the sign-in opens it as the user's database.
    File db = host.app.getDatabasePath("100004.sqlite");
    // The databases directory may not exist yet on a fresh app, so it is created first.
    db.getParentFile().mkdirs();
    // 36 characters repeated 200 times give 7200 bytes of text with no SQLite header, which the
    // login cannot open.
    Files.write(db.toPath(), "not a database, only damaged bytes. ".repeat(200).getBytes(StandardCharsets.UTF_8));

    Activity login = host.openLogin();
    host.signIn(login, "dan.diaz@hospital.org", "Dan-Pass4");
    Intent corruption = host.awaitStartedActivity(login);
    assertEquals(DatabaseCorruptionActivity.class.getName(), corruption.getComponent().getClassName());
    Activity recover = host.start(corruption);
    assertEquals(recover.getString(R.string.description_error), AppHost.dialogMessage());
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The pump runs the deletion that the positive button starts before the file is checked.
    host.pump();
    assertFalse(db.exists());

    Intent[] next = new Intent[1];
    Clock.await(host, () -> {
      Intent started;
      // Every intent the application started is drained, and the last one for LoginActivity is
      // kept.
      while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
        if (LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
          next[0] = started;
        }
      }
      return next[0] != null;
    });
    // The switch-user extra marks this as the login reached through the logout.
    assertTrue(next[0].getBooleanExtra(LoginActivity.EXTRA_SWITCH_USER, false));
    Activity again = host.start(next[0]);
    host.signIn(again, "dan.diaz@hospital.org", "Dan-Pass4");
    // A first login again (the PIN offer), on a new, sound database.
    assertEquals(SetPinActivity.class.getName(), host.awaitStartedActivity(again).getComponent().getClassName());
    // The file exists again, so a new database was created at the same path.
    assertTrue(db.exists());
  }
}
