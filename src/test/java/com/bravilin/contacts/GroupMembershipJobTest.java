/*
 * Drives group membership as two users. Bob joins the one open group through the join screen and
 * later leaves it from the drawer, and each change is checked on the server through Carol's view
 * of the Night Shift members. Alice, with a second phone registered for Bob in Cardiology, filters
 * her groups to on-call, reads today's on-call list and the notes for a calendar day and for her
 * own row, and then messages Cardiology from its members screen. Bob's phone must receive that
 * message. Dialogs are confirmed through okAndFinish, notes screens are read through firstNote,
 * and member rows are found through memberNotes, each after host.await has seen the state it
 * needs.
 */
package com.bravilin.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.StandInApi;
import com.bravilin.messaging.OtherPhone;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.ContactsListActivity;
import com.bravilin.ui.qliqconnect.GroupJoinLeaveActivity;
import com.bravilin.ui.qliqconnect.adapters.ContactsListAdapter;
import com.bravilin.visitpath.VisitPathJobTest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Join an open group and leave it again (update_group_membership); a group's members, on-call and message. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembershipJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void bobJoinsTheOpenNightShiftGroupAndLeavesItAgain() throws Exception {
    // Bob's login; his id, 100002, is what isMember looks for.
    MainActivity main = (MainActivity) host.logIn("bob.brown@clinic.dev", "Bob-Pass2");

    // Contacts FAB menu: "join groups".
    main.binding.contactFab3.performClick();
    Intent joinIntent = host.awaitStartedActivity(main);
    // The FAB and the drawer start the same GroupJoinLeaveActivity; only the intent action picks
    // joining or leaving.
    assertEquals(GroupJoinLeaveActivity.ACTION_JOIN, joinIntent.getAction());
    Activity join = host.start(joinIntent);
    ListView list = join.findViewById(android.R.id.list);
    // Exactly one open group is offered, so row 0 below is that group.
    host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    // Apply stays disabled until a row is selected, and the next two steps check both states.
    assertFalse(join.findViewById(R.id.groups_selection_apply).isEnabled());
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    assertTrue(join.findViewById(R.id.groups_selection_apply).isEnabled());
    join.findViewById(R.id.groups_selection_apply).performClick();
    host.pump();
    // The dialog message doubles as the failure text, so a wrong group name is shown if the
    // assertion fails.
    assertTrue(AppHost.dialogMessage(), AppHost.dialogMessage().endsWith("Night Shift"));
    // The join reaches the server asynchronously, so the test polls the member list until Bob is
    // in it.
    host.await(() -> isMember("100002"));
    okAndFinish(join);

    // The local groups know it now: the leave screen (drawer) lists Night Shift among Bob's open groups.
    main.binding.navView.getMenu().performIdentifierAction(R.id.nav_leave_groups, 0);
    Intent leaveIntent = host.awaitStartedActivity(main);
    assertEquals(GroupJoinLeaveActivity.ACTION_LEAVE, leaveIntent.getAction());
    Activity leave = host.start(leaveIntent);
    ListView leaveList = leave.findViewById(android.R.id.list);
    // Night Shift is then the only group in the leave list, which shows that the local groups took
    // in the join.
    host.await(() -> leaveList.getAdapter() != null && leaveList.getAdapter().getCount() == 1);
    leaveList.performItemClick(leaveList.getAdapter().getView(0, null, leaveList), 0, 0);
    leave.findViewById(R.id.groups_selection_apply).performClick();
    // Polls until Bob has dropped out of the server's member list.
    host.await(() -> !isMember("100002"));
    okAndFinish(leave);
  }

  /**
   * Cardiology's members, its on-call group's members on call today (each day of the week
   * has a shift), and a message to the group from its members screen that reaches Bob's device.
   */
  @Test
  public void aliceSeesMembersAndOnCallAndWritesToHerGroup() throws Exception {
    MainActivity main = (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    // Waits until Bob's user has reached the local database before his second phone is set up.
    host.await(() -> QliqUserDAO.getUserWithId("100002") != null);
    // A second device for Bob, id 100002, added to group 200001; the message sent later must
    // arrive there.
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    bob.addGroup("200001");
    host.await(() -> bob.registered);
    main.binding.pager.setCurrentItem(MainActivity.TAB_CONTACTS);
    main.findViewById(R.id.groups_page).performClick();
    host.pump();
    AbsListView groups = Lists.page(main, "groups_fragment");
    host.await(() -> Lists.names(groups.getAdapter()).contains("Cardiology"));

    // The groups button again: its filter popup, "on-call" lists Cardiology On-Call, whose members screen shows today's.
    main.findViewById(R.id.groups_page).performClick();
    ListView filters = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
    // Entry 2 of the popup is the on-call filter.
    filters.performItemClick(null, 2, 2);
    host.await(() -> Lists.names(groups.getAdapter()).contains("Cardiology On-Call"));
    Activity onCall = openGroup(main, groups, "Cardiology On-Call");
    // The list view wraps its adapter because it has header views, so the ContactsListAdapter is
    // taken out of the HeaderViewListAdapter to read its users and its today flag.
    ContactsListAdapter today = (ContactsListAdapter) ((HeaderViewListAdapter)
        ((ListView) onCall.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter();
    // mQliqUsers is null or empty until the on-call load ends.
    host.await(() -> today.mQliqUsers != null && !today.mQliqUsers.isEmpty());
    assertTrue(today.mIsToday);
    // The seeded note's day (New Year's Day 2027): its header and note show above the calendar.
    MaterialCalendarView calendar = onCall.findViewById(R.id.on_call_calendar);
    // A month argument of 0 gives January here, as the header text asserted below shows.
    calendar.setCurrentDate(CalendarDay.from(2027, 0, 1));
    host.pump();
    List<View> cells = new ArrayList<>();
    VisitPathJobTest.collect(calendar, CalendarDay.from(2027, 0, 1), cells);
    // The first view collected for that day is the one clicked.
    cells.get(0).performClick();
    View note = onCall.findViewById(R.id.on_call_notes);
    host.await(note::isShown);
    TextView header = onCall.findViewById(R.id.contacts_name);
    assertTrue(header.isShown());
    assertEquals("On call on Friday, January 01, 2027", header.getText().toString());
    // The tap starts a notes screen, which firstNote opens and reads.
    note.performClick();
    assertEquals("New Year's Day: clinic closes at noon", firstNote(onCall));
    // Alice is on call that day; her own row's Notes opens the note Bob left for her.
    ListView onCallList = onCall.findViewById(android.R.id.list);
    // Alice's row, id 100001, may not yet be laid out and wide enough to tap, so the lookup is
    // polled until it returns a view.
    host.await(() -> memberNotes(onCallList, "100001") != null);
    memberNotes(onCallList, "100001").performClick();
    assertEquals("Pager 4411", firstNote(onCall));
    // The on-call screen is closed before the groups list is used again.
    onCall.finish();

    // The first entry of the same popup list brings plain Cardiology back.
    filters.performItemClick(null, 0, 0);
    host.await(() -> Lists.names(groups.getAdapter()).contains("Cardiology"));
    Activity members = openGroup(main, groups, "Cardiology");
    Lists.awaitNames(host, members.findViewById(android.R.id.list), List.of("Bob", "Carol"));
    members.findViewById(R.id.fab_new_group_conversation).performClick();
    host.pump();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The confirm dialog's OK starts the chat from the members screen, and that chat is started
    // here.
    Activity chat = host.start(host.awaitStartedActivity(members));
    ((EditText) chat.findViewById(R.id.chat_regarading_edit)).setText("Rounds");
    ((EditText) chat.findViewById(R.id.new_message)).setText("Team huddle at 3");
    chat.findViewById(R.id.send).performClick();
    // The message reaches Bob's phone asynchronously; chats wraps any failure of the read in
    // AssertionError so it can be used inside await.
    host.await(() -> !chats(bob).isEmpty());
    assertEquals("Team huddle at 3", chats(bob).get(0).getString("text"));
    // toUserId is the group 200001 that Bob's phone joined, not Bob's own id.
    assertEquals("200001", chats(bob).get(0).getString("toUserId"));
    bob.delete();
  }

  /** The first note on the notes screen that a Notes tap in onCall started. */
  private String firstNote(Activity onCall) throws InterruptedException {
    // Starts the screen that the Notes tap queued and takes its feed.
    RecyclerView notes = host.start(host.awaitStartedActivity(onCall)).findViewById(R.id.feed_list);
    notes.measure(0, 0);
    // The layout pass at a fixed 1080 by 1920 makes the RecyclerView create its rows, so child 0
    // exists to read.
    notes.layout(0, 0, 1080, 1920);
    return ((TextView) notes.getChildAt(0).findViewById(R.id.note)).getText().toString();
  }

  /** The Notes of the member row for qliqId, once it shows, with a width to tap, in the laid-out list. */
  private static View memberNotes(ListView list, String qliqId) {
    // Measures and lays out on each call, so rows that the adapter added since the last poll
    // become children.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    for (int i = 0; i < list.getChildCount(); i++) {
      View notes = list.getChildAt(i).findViewById(R.id.on_call_notes);
      // Only a visible view with a width matches, and its tag must equal the id; for example, a
      // Notes view tagged 100002 is skipped when the id asked for is 100001.
      if (notes != null && notes.isShown() && notes.getWidth() > 0 && qliqId.equals(notes.getTag())) {
        return notes;
      }
    }
    // null tells the polling caller to try again.
    return null;
  }

  private Activity openGroup(Activity main, AbsListView groups, String name) throws InterruptedException {
    // Callers await the name before calling this, so the row is found.
    int row = Lists.names(groups.getAdapter()).indexOf(name);
    groups.performItemClick(null, row, row);
    // The row click starts the group's screen, which must be a ContactsListActivity.
    Activity activity = host.start(host.awaitStartedActivity(main));
    assertTrue(activity instanceof ContactsListActivity);
    return activity;
  }

  private static List<JSONObject> chats(OtherPhone phone) {
    try {
      return phone.chatMessages();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Confirms the latest dialog, which must be an AlertDialog, and expects the screen to close.
   */
  private void okAndFinish(Activity activity) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.pump();
    assertTrue(activity.isFinishing());
  }

  /** Night Shift's members as its member Carol sees them on the server. */
  private static boolean isMember(String qliqId) {
    try {
      // Asks the server as Carol for the paged contacts of group 200002.
      JSONObject reply = StandInApi.call("get_group_paged_contacts", "carol.chen@clinic.dev", "Carol-Pass3",
          new JSONObject().put("group_qliq_id", "200002"));
      // Searches the array's JSON text for the quoted id, so "100002" does not match inside a
      // longer id such as "1000023".
      return reply.getJSONObject("Data").getJSONArray("qliq_users").toString().contains("\"" + qliqId + "\"");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
