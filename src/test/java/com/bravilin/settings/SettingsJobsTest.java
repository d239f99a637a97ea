/*
 * Exercises the main screen and the settings pages end to end: each test logs in, reaches its page
 * through the drawer and the settings rows, acts through the page's own views, then checks the
 * local database, stored settings or the server's records read back with separate StandInApi
 * calls. Steps that finish asynchronously are followed by host.await on a condition instead of a
 * fixed wait. openSettings and openEscalation share the login-and-navigate steps, and current
 * returns the fragment in the settings container, which is how tests see the page change.
 */
package com.bravilin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.StandInApi;
import com.bravilin.models.qliqconnect.EscalatedCallInfo;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.CreateNewLocalListActivity;
import com.bravilin.ui.qliqconnect.SettingsActivity;
import com.bravilin.ui.qliqconnect.SettingsPresenceActivity;
import com.bravilin.ui.qliqconnect.fragments.SettingsEscalationFragment;
import com.bravilin.ui.qliqconnect.fragments.SettingsReportErrorFragment;
import com.bravilin.ui.qliqconnect.fragments.SettingsSendFeedbackFragment;
import com.bravilin.ui.qliqconnect.fragments.SettingsSoundsFragment;
import com.bravilin.ui.qliqconnect.fragments.SettingsSupportFragment;
import com.bravilin.utils.BaseActivityUtils;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen and the settings jobs as the host runs them: from the login, through the
 * drawer, the settings pages and their own buttons, to what the server holds afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void mainScreenDrawerTabsAndFabMenusLeadToTheirScreens() throws Exception {
    MainActivity main = (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    NavigationView drawer = main.findViewById(R.id.nav_view);

    // The drawer's contacts item moves the pager to the contacts tab and shows its FAB menu;
    // contactFab2 then starts CreateNewLocalListActivity.
    drawer.getMenu().performIdentifierAction(R.id.nav_contacts, 0);
    host.pump();
    assertEquals(MainActivity.TAB_CONTACTS, main.binding.pager.getCurrentItem());
    assertFalse(main.binding.menuContacts.isMenuButtonHidden());
    main.binding.contactFab2.performClick();
    assertEquals(CreateNewLocalListActivity.class.getName(), host.awaitStartedActivity(main).getComponent().getClassName());

    // Selecting the recents tab moves the pager there and its FAB starts ChatActivity; for both
    // FABs only the started class name is checked and the screen is not brought up.
    main.binding.tabs.getTabAt(MainActivity.TAB_RECENTS).select();
    host.pump();
    assertEquals(MainActivity.TAB_RECENTS, main.binding.pager.getCurrentItem());
    main.binding.fabRecent.performClick();
    assertEquals(ChatActivity.class.getName(), host.awaitStartedActivity(main).getComponent().getClassName());

    drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
    Activity settings = host.start(host.awaitStartedActivity(main));
    assertTrue(settings instanceof SettingsActivity);
    // The settings header shows the name as last name, first name, then title.
    assertEquals("Adams, Alice MD", ((TextView) settings.findViewById(R.id.settings_username)).getText().toString());
  }

  @Test
  public void settingsSyncLogsInAgainAndDownloadsTheContacts() throws Exception {
    SettingsActivity settings = openSettings("alice.adams@clinic.dev", "Alice-Pass1");
    // The contact the server holds comes back after the local copy is gone.
    QliqUser bob = QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev");
    assertNotNull(bob);
    QliqUserDAO.deleteUser(bob.qliqId);
    // performClick returns true only when a click listener ran, so this also checks the row is
    // wired.
    assertTrue(settings.findViewById(R.id.fragment_container).findViewById(R.id.settings_sync_row).performClick());
    host.await(() -> QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev") != null);
    // Waits until no dialog is left showing, so whatever the sync displayed has closed before the
    // test ends.
    host.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void presenceAwayWithMessageAndForwardingReachesTheServer() throws Exception {
    SettingsActivity settings = openSettings("carol.chen@clinic.dev", "Carol-Pass3");
    settings.findViewById(R.id.settings_presence_row).performClick();
    Activity presence = host.start(host.awaitStartedActivity(settings));
    assertTrue(presence instanceof SettingsPresenceActivity);
    // Carol is away on the server: the screen shows it.
    assertTrue(((CompoundButton) presence.findViewById(R.id.presence_away)).isChecked());

    // Do-not-disturb clears away, showing the choices exclude each other; away is chosen again so
    // the message and forwarding go with it.
    presence.findViewById(R.id.ll_do_not_disturb).performClick();
    assertFalse(((CompoundButton) presence.findViewById(R.id.presence_away)).isChecked());
    presence.findViewById(R.id.ll_away).performClick();
    ((EditText) presence.findViewById(R.id.presence_message)).setText(" In surgery ");
    presence.findViewById(R.id.add_qliq_member).performClick();
    Intent picker = host.awaitStartedActivity(presence);
    // The picker's answer, as it gives it.
    List<IRecipient> picked = new ArrayList<>();
    picked.add(QliqUserDAO.getUserWithEmail("dan.diaz@hospital.org"));
    Intent answer = new Intent();
    // One recipient, dan.diaz from the local database, packed under "ItemsSelected"; the server
    // later lists 100004 as the forwarding id.
    BaseActivityUtils.putRecipientsToIntent(picked, "ItemsSelected", answer);
    shadowOf(presence).receiveResult(picker, Activity.RESULT_OK, answer);

    presence.findViewById(R.id.report_save_button).performClick();
    host.await(presence::isFinishing);

    // Carol's record (100003) read back as bob; the local user's presence must also be AWAY, so
    // the save updates the server and the database.
    JSONObject server = StandInApi.post("get_presence_status", "bob.brown@clinic.dev", "Bob-Pass2",
        new JSONObject().put("qliq_id", "100003"));
    assertEquals("away", server.getString("presence_status"));
    assertEquals("In surgery", server.getString("presence_message"));
    assertEquals("100004", server.getString("forwarding_qliq_id"));
    assertEquals(QliqUser.EstablishedPresenceStatus.AWAY, QliqUserDAO.getMyUser().establishedPresenceStatus);
  }

  @Test
  public void escalationNumberIsCheckedThenSavedOnTheServer() throws Exception {
    SettingsActivity settings = openEscalation();

    EditText number = settings.findViewById(R.id.settings_escalation_phone_number_edit_text);
    number.setText("555-123-4567");
    // The dashed number is refused with the digits-and-sign alert; that dialog is dismissed
    // directly rather than through a button.
    settings.findViewById(R.id.settings_escalation_save_button).performClick();
    assertEquals(settings.getString(R.string.alert_dialog_only_digits_and_sign), AppHost.dialogMessage());
    ShadowDialog.getLatestDialog().dismiss();

    number.setText("+15551234567");
    ((CompoundButton) settings.findViewById(R.id.settings_escalation_weekends_text_view)).setChecked(true);
    settings.findViewById(R.id.settings_escalation_save_button).performClick();
    // The save is asynchronous, so the saved alert is awaited before the server is read.
    host.await(() -> settings.getString(R.string.alert_dialog_saved_message).equals(AppHost.dialogMessage()));

    // Bob's escalation settings come back under escalated_callnotify_info in his user config.
    JSONObject info = StandInApi.post("get_user_config", "bob.brown@clinic.dev", "Bob-Pass2", new JSONObject())
        .getJSONObject("escalated_callnotify_info");
    assertEquals("+15551234567", info.getString("escalation_number"));
    assertTrue(info.getBoolean("escalate_weekends"));
  }

  /** Leaving the escalation page while its save runs: the save still lands, here and on the server. */
  @Test
  public void escalationSaveEndsAfterTheUserLeavesThePage() throws Exception {
    SettingsActivity settings = openEscalation();
    ((EditText) settings.findViewById(R.id.settings_escalation_phone_number_edit_text)).setText("+15557654321");
    settings.findViewById(R.id.settings_escalation_save_button).performClick();
    // Back is pressed right after the save starts, with no pump between, so the save finishes
    // after the escalation page has given way to the sounds page.
    settings.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(current(settings) instanceof SettingsSoundsFragment);

    // Both the locally stored EscalatedCallInfo and the server must end with the new number.
    host.await(() -> "+15557654321".equals(EscalatedCallInfo.load(settings).getEscalationNumber()));
    JSONObject info = StandInApi.post("get_user_config", "bob.brown@clinic.dev", "Bob-Pass2", new JSONObject())
        .getJSONObject("escalated_callnotify_info");
    assertEquals("+15557654321", info.getString("escalation_number"));
  }

  @Test
  public void supportSendsAnErrorReportAndFeedback() throws Exception {
    SettingsActivity settings = openSettings("alice.adams@clinic.dev", "Alice-Pass1");
    settings.findViewById(R.id.settings_support_row).performClick();
    host.pump();
    assertTrue(current(settings) instanceof SettingsSupportFragment);

    settings.findViewById(R.id.settings_support_report_error_button).performClick();
    host.pump();
    assertTrue(current(settings) instanceof SettingsReportErrorFragment);
    ((EditText) settings.findViewById(R.id.settings_support_error_report_subject)).setText("Crash");
    // With a subject but empty comments, pressing report shows a dialog instead of sending.
    settings.findViewById(R.id.report_button).performClick();
    // Comments are required.
    assertNotNull(AppHost.dialogMessage());
    ShadowDialog.getLatestDialog().dismiss();
    ((EditText) settings.findViewById(R.id.settings_support_error_report_comments)).setText("It closed when I opened media");
    settings.findViewById(R.id.report_button).performClick();
    // String.valueOf turns a missing toast text into "null", so the check never throws while
    // waiting.
    host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Incident number: "));

    // A sent report goes back to the support page.
    host.await(() -> current(settings) instanceof SettingsSupportFragment);
    settings.findViewById(R.id.settings_support_send_feedback_button).performClick();
    host.pump();
    assertTrue(current(settings) instanceof SettingsSendFeedbackFragment);
    ((EditText) settings.findViewById(R.id.settings_support_error_report_subject)).setText("Nice");
    ((EditText) settings.findViewById(R.id.settings_support_error_report_comments)).setText("Works well");
    settings.findViewById(R.id.report_button).performClick();
    host.await(() -> "Feedback successfully sent".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
  }

  @Test
  public void securityResetPasswordAsksTheServerForANewOne() throws Exception {
    SettingsActivity settings = openSettings("ivy.irwin@clinic.dev", "Ivy-Pass9");
    settings.findViewById(R.id.settings_security_row).performClick();
    host.pump();
    // The row's name view is what takes the click; the confirm dialog's positive button asks the
    // server to reset.
    settings.findViewById(R.id.settings_security_password_row).findViewById(R.id.settings_linear_name).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.await(() -> settings.getString(R.string.settings_forget_report_dialog_message).equals(AppHost.dialogMessage()));
    // The old password no longer opens the account.
    try {
      // StandInApi.post is expected to fail with an AssertionError carrying the server's message;
      // if it succeeds, the IllegalStateException is not caught here and fails the test.
      StandInApi.post("get_user_config", "ivy.irwin@clinic.dev", "Ivy-Pass9", new JSONObject());
      throw new IllegalStateException("old password still accepted");
    } catch (AssertionError expected) {
      assertTrue(expected.getMessage().contains("Invalid username or password"));
    }
  }

  /**
   * Logs in as the given user and picks the drawer's settings item; the cast fails the test if the
   * started screen is not SettingsActivity.
   */
  private SettingsActivity openSettings(String user, String password) throws Exception {
    MainActivity main = (MainActivity) host.logIn(user, password);
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
    return (SettingsActivity) host.start(host.awaitStartedActivity(main));
  }

  /** Bob's escalation page: the last row of the settings' sound profiles. */
  private SettingsActivity openEscalation() throws Exception {
    SettingsActivity settings = openSettings("bob.brown@clinic.dev", "Bob-Pass2");
    settings.findViewById(R.id.settings_sounds_row).performClick();
    host.pump();
    SettingsSoundsFragment sounds = (SettingsSoundsFragment) current(settings);
    ListView list = sounds.requireView().findViewById(R.id.settings_sound_profiles_list);
    // The profiles list fills asynchronously, so this waits until the adapter exists and has more
    // than one row.
    host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    int last = list.getAdapter().getCount() - 1;
    // The last row's view is built from the adapter and clicked with its position and id both set
    // to the last index.
    list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
    host.pump();
    assertTrue(current(settings) instanceof SettingsEscalationFragment);
    return settings;
  }

  /**
   * Returns whatever fragment is in fragment_container, or null if there is none.
   */
  private static Fragment current(FragmentActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }
}
