package com.bravilin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.ui.common.main.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "first-run welcome": a fresh install's splash shows only the welcome panel, which asks
 * the server whether the name belongs to a user, greets the user, and logs in with the password.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void welcomePanelChecksTheNameThenLogsInWithThePassword() throws Exception {
    Activity splash = host.launch();
    assertTrue(splash instanceof SplashActivity);
    assertFalse(splash.findViewById(R.id.splash_login_button).isShown());
    EditText userName = splash.findViewById(R.id.loginUsername);
    EditText password = splash.findViewById(R.id.loginPassword);
    assertTrue(userName.isShown());
    assertFalse(password.isShown());

    // Someone the server does not know.
    userName.setText("nobody@clinic.dev");
    splash.findViewById(R.id.checkUsername).performClick();
    TextView status = splash.findViewById(R.id.statusText1);
    host.await(status::isShown);
    assertEquals(splash.getString(R.string.welcome_user_not_found), status.getText().toString());
    assertTrue(splash.findViewById(R.id.signUpBtn).isShown());

    // A user: greeted by name, then asked for the password, with the field and button on screen.
    userName.setText("carol.chen@clinic.dev");
    splash.findViewById(R.id.checkUsername).performClick();
    host.await(() -> password.isShown() && password.getHeight() > 0);
    assertTrue(splash.findViewById(R.id.loginBtn).getHeight() > 0);
    assertEquals("Chen, Carol", ((TextView) splash.findViewById(R.id.userName)).getText().toString());
    password.setText("Carol-Pass3");
    splash.findViewById(R.id.loginBtn).performClick();

    Activity login = host.start(host.awaitStartedActivity(splash));
    assertTrue(splash.isFinishing());
    host.putOffPin(login);
    // The welcome panel is for the first start only.
    assertFalse(host.launch().findViewById(R.id.splash_login_buttons_panel).isShown());
  }
}
