package com.bravilin.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.StandInApi;
import com.bravilin.ui.qliqconnect.GroupJoinLeaveActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 27: join an open group and leave it again (update_group_membership). */
@RunWith(RobolectricTestRunner.class)
public class GroupMembershipJobTest {
  private AppHost host;

  @Before
  public void setUp() throws Exception {
    host = new AppHost();
  }

  @After
  public void tearDown() {
    host.close();
  }

  @Test
  public void bobJoinsTheOpenNightShiftGroupAndLeavesItAgain() throws Exception {
    MainActivity main = (MainActivity) host.logIn("bob.brown@clinic.dev", "Bob-Pass2");

    // Contacts FAB menu: "join groups".
    main.binding.contactFab3.performClick();
    Intent joinIntent = host.awaitStartedActivity(main);
    assertEquals(GroupJoinLeaveActivity.ACTION_JOIN, joinIntent.getAction());
    Activity join = host.start(joinIntent);
    ListView list = join.findViewById(android.R.id.list);
    host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    assertFalse(join.findViewById(R.id.groups_selection_apply).isEnabled());
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    assertTrue(join.findViewById(R.id.groups_selection_apply).isEnabled());
    join.findViewById(R.id.groups_selection_apply).performClick();
    host.pump();
    assertTrue(AppHost.dialogMessage(), AppHost.dialogMessage().endsWith("Night Shift"));
    host.await(() -> isMember("100002"));
    okAndFinish(join);

    // The local groups know it now: the leave screen (drawer) lists Night Shift among Bob's open groups.
    main.binding.navView.getMenu().performIdentifierAction(R.id.nav_leave_groups, 0);
    Intent leaveIntent = host.awaitStartedActivity(main);
    assertEquals(GroupJoinLeaveActivity.ACTION_LEAVE, leaveIntent.getAction());
    Activity leave = host.start(leaveIntent);
    ListView leaveList = leave.findViewById(android.R.id.list);
    host.await(() -> leaveList.getAdapter() != null && leaveList.getAdapter().getCount() == 1);
    leaveList.performItemClick(leaveList.getAdapter().getView(0, null, leaveList), 0, 0);
    leave.findViewById(R.id.groups_selection_apply).performClick();
    host.await(() -> !isMember("100002"));
    okAndFinish(leave);
  }

  private void okAndFinish(Activity activity) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.pump();
    assertTrue(activity.isFinishing());
  }

  /** Night Shift's members as its member Carol sees them on the server. */
  private static boolean isMember(String qliqId) {
    try {
      JSONObject reply = StandInApi.call("get_group_paged_contacts", "carol.chen@clinic.dev", "Carol-Pass3",
          new JSONObject().put("group_qliq_id", "200002"));
      return reply.getJSONObject("Data").getJSONArray("qliq_users").toString().contains("\"" + qliqId + "\"");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
