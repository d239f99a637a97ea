package com.bravilin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.StandInApi;
import com.bravilin.ui.common.login.SetPasswordActivity;
import com.bravilin.ui.qliqconnect.ResetPasswordActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs "replace a temporary password" and "forgot password": a user whose password is temporary
 * (erin.evans) must choose a new one before the session starts; "forgot password" on the login
 * screen has the server replace frank.fox's password with a temporary one it mails.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void temporaryPasswordIsReplacedBeforeTheSessionStarts() throws Exception {
    Activity login = host.openLogin();
    host.signIn(login, "erin.evans@clinic.dev", "Erin-Temp5");
    Intent setPasswordIntent = host.awaitStartedActivity(login);
    Activity setPassword = host.start(setPasswordIntent);
    assertTrue(setPassword instanceof SetPasswordActivity);

    // The two entries must agree.
    ((EditText) setPassword.findViewById(R.id.login_password)).setText("Erin-Pass5");
    ((EditText) setPassword.findViewById(R.id.confirm_password)).setText("Erin-Pass6");
    setPassword.findViewById(R.id.change_password).performClick();
    assertEquals(setPassword.getString(R.string.err_passwords_not_match), AppHost.dialogMessage());
    pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(passwordWorks("erin.evans@clinic.dev", "Erin-Temp5"));

    ((EditText) setPassword.findViewById(R.id.confirm_password)).setText("Erin-Pass5");
    setPassword.findViewById(R.id.change_password).performClick();
    host.await(setPassword::isFinishing);
    assertTrue(passwordWorks("erin.evans@clinic.dev", "Erin-Pass5"));
    assertFalse(passwordWorks("erin.evans@clinic.dev", "Erin-Temp5"));

    // The login goes on with the new password: the PIN offer, then the main screen.
    shadowOf(login).receiveResult(setPasswordIntent, shadowOf(setPassword).getResultCode(), shadowOf(setPassword).getResultIntent());
    host.putOffPin(login);
  }

  @Test
  public void forgotPasswordHasTheServerReplaceItWithATemporaryOne() throws Exception {
    Activity login = host.openLogin();
    ((EditText) login.findViewById(R.id.login_username)).setText("frank.fox@clinic.dev");
    login.findViewById(R.id.forgot_password).performClick();
    Activity reset = host.start(host.awaitStartedActivity(login));
    assertTrue(reset instanceof ResetPasswordActivity);
    assertTrue(((TextView) reset.findViewById(R.id.paragraph1)).getText().toString().contains("frank.fox@clinic.dev"));

    reset.findViewById(R.id.reset_password_button).performClick();
    host.await(() -> reset.getString(R.string.reset_password_thank_you_message).equals(AppHost.dialogMessage()));
    assertFalse(passwordWorks("frank.fox@clinic.dev", "Frank-Pass6"));
    pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(reset.isFinishing());
  }

  /** Whether the server takes the password for the user (its login). */
  private static boolean passwordWorks(String userName, String password) throws Exception {
    return StandInApi.call("login", userName, password, new JSONObject().put("device_uuid", "standin-check")).has("Data");
  }

  private void pressDialogButton(int which) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    host.pump();
  }
}
