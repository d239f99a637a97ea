/*
 * Runs three settings-area flows through the app's own screens and checks their effects on stored
 * preferences or on the intents the screens start. The two settings tests log in as alice.adams
 * and reach Settings through the drawer via openSettings; the sign-up test starts from the splash
 * with no login. Hand-offs to other apps (mail, store) and to the web screen are checked by
 * inspecting the started intent or the WebView's last URL, without following them further.
 */
package com.bravilin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.qliqconnect.QliqWebActivity;
import com.bravilin.ui.qliqconnect.SettingsActivity;
import com.bravilin.sip.service.QliqService;
import com.bravilin.utils.UserNotifications;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * General settings, the store hand-off of the update button and the sign-up web page, as the
 * host runs them through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralJobsTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void generalSettingsStoreBatterySavingUploadFlagAndOpenTheMailApp() throws Exception {
    SettingsActivity settings = openSettings();
    settings.findViewById(R.id.settings_general_row).performClick();
    host.pump();

    // The switch is found inside the battery-saving row by its shared settings_group_name id.
    CompoundButton battery = settings.findViewById(R.id.settings_general_battery_saving_mode).findViewById(R.id.settings_group_name);
    // Checking the switch raises a confirmation dialog; the negative button turns the switch back
    // off and leaves the stored mode off, the positive button keeps it on and stores it.
    battery.setChecked(true);
    // Cancel keeps the mode off; OK turns it on.
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    host.pump();
    assertFalse(battery.isChecked());
    assertFalse(UserNotifications.isBatterySavingModeEnabled(settings));
    battery.setChecked(true);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.pump();
    assertTrue(UserNotifications.isBatterySavingModeEnabled(settings));

    // The flag is flipped from whatever value it starts with, so the test holds whether it begins
    // true or false; the preference changes at once with no dialog.
    CompoundButton upload = settings.findViewById(R.id.settings_upload_to_qliq_stor).findViewById(R.id.settings_group_name);
    boolean before = QliqPreferences.isUploadToQliqStorFlag();
    upload.setChecked(!before);
    assertEquals(!before, QliqPreferences.isUploadToQliqStorFlag());

    // Contact us starts a chooser; only the wrapped intent's ACTION_SENDTO action and its mailto:
    // scheme are checked, not the address.
    settings.findViewById(R.id.settings_general_contact_us_button).performClick();
    Intent chooser = host.awaitStartedActivity(settings);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertTrue(mail.getDataString().startsWith("mailto:"));
  }

  @Test
  public void supportUpdateButtonHandsOverToTheStore() throws Exception {
    SettingsActivity settings = openSettings();
    settings.findViewById(R.id.settings_support_row).performClick();
    host.pump();
    // The update button starts an ACTION_VIEW intent whose market details URI is built from the
    // app's own package name.
    settings.findViewById(R.id.settings_support_update_button).performClick();
    Intent store = host.awaitStartedActivity(settings);
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=" + settings.getPackageName(), store.getDataString());
  }

  @Test
  public void createAccountOpensTheSignUpPageInTheAppsWebScreen() throws Exception {
    // No login here: the splash's login button leads to LoginActivity, whose create-account button
    // opens QliqWebActivity on the sign-up page.
    Activity splash = host.launch();
    splash.findViewById(R.id.splash_login_button).performClick();
    Activity login = host.start(host.awaitStartedActivity(splash));
    assertTrue(login instanceof LoginActivity);
    login.findViewById(R.id.create_account).performClick();
    Activity web = host.start(host.awaitStartedActivity(login));
    assertTrue(web instanceof QliqWebActivity);
    WebView view = web.findViewById(R.id.web_view);
    assertEquals("https://vendor.example/get-started", shadowOf(view).getLastLoadedUrl());
  }

  /**
   * Logs in as alice.adams and picks the drawer's settings item; the cast fails the test if the
   * started screen is not SettingsActivity.
   */
  private SettingsActivity openSettings() throws Exception {
    MainActivity main = (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
    return (SettingsActivity) host.start(host.awaitStartedActivity(main));
  }
}
