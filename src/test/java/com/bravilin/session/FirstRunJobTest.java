package com.bravilin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.login.SetPinActivity;
import com.bravilin.ui.common.main.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "first-run welcome": the first start shows the splash's welcome panel, which asks the
 * server whether the username belongs to a user, greets the user and hands the password to the
 * login screen, which logs in at once.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobTest {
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
  public void welcomePanelChecksTheUserNameThenLogsInWithThePassword() throws Exception {
    Activity splash = host.launch();
    assertTrue(splash instanceof SplashActivity);
    assertTrue(splash.findViewById(R.id.splash_login_buttons_panel).isShown());
    EditText userName = splash.findViewById(R.id.loginUsername);
    assertTrue(userName.isShown());
    assertFalse(splash.findViewById(R.id.passPanel).isShown());

    // Someone the server does not know.
    userName.setText("nobody@clinic.dev");
    splash.findViewById(R.id.checkUsername).performClick();
    TextView status = splash.findViewById(R.id.statusText1);
    host.await(status::isShown);
    assertEquals(splash.getString(R.string.welcome_user_not_found), status.getText().toString());
    assertTrue(splash.findViewById(R.id.signUpBtn).isShown());

    // A user: greeted by name, then asked for the password.
    splash.findViewById(R.id.loginUsernameHolder).performClick();
    userName.setText("carol.chen@clinic.dev");
    splash.findViewById(R.id.checkUsername).performClick();
    host.await(() -> splash.findViewById(R.id.passPanel).isShown());
    assertEquals("Chen, Carol", ((TextView) splash.findViewById(R.id.userName)).getText().toString());
    ((EditText) splash.findViewById(R.id.loginPassword)).setText("Carol-Pass3");
    splash.findViewById(R.id.loginBtn).performClick();

    Intent loginIntent = host.awaitStartedActivity(splash);
    assertTrue(splash.isFinishing());
    assertEquals("carol.chen@clinic.dev", loginIntent.getStringExtra(LoginActivity.EXTRA_DIRECT_USER_NAME));
    Activity login = host.start(loginIntent);
    assertEquals(SetPinActivity.class.getName(), host.awaitStartedActivity(login).getComponent().getClassName());
    // The welcome panel is for the first start only.
    Activity next = host.launch();
    assertFalse(next.findViewById(R.id.splash_login_buttons_panel).isShown());
  }
}
