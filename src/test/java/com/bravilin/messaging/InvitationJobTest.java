/*
 * Follows a received invitation to its acceptance. The inviter's account creates it through the
 * web service, and its SIP device sends the change-notification. The logged-in user then opens it
 * from the drawer's invitations list and accepts it on the inviter's details screen. The stored
 * invitation status must then be accepted.
 */
package com.bravilin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.StandInApi;
import com.bravilin.models.qliqconnect.Invitation;
import com.bravilin.services.db.InvitationDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.ui.qliqconnect.InvitationsListActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A received invitation: Bob invites Alice (create_invitation) and his device tells hers;
 * she finds it in the drawer's invitations and accepts it on Bob's details (invitation_action).
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void bobsInvitationReachesAliceWhoAcceptsIt() throws Exception {
    MainActivity main = (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    host.await(() -> QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev") != null);
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    host.await(() -> bob.registered);
    // notify_recipient is false, so the app can learn of the invitation only through the SIP
    // message sent on the next line.
    String guid = StandInApi.post("create_invitation", "bob.brown@clinic.dev", "Bob-Pass2", new JSONObject()
        .put("sender_id", "100002").put("invitation_type", "individual").put("notify_recipient", false)
        .put("recipient_details", new JSONObject().put("first_name", "Alice").put("last_name", "Adams")
            .put("email", "alice.adams@clinic.dev"))).getString("invitation_guid");
    bob.sendInvitation("100001", guid);
    host.await(() -> InvitationDAO.getInvitationById(guid) != null);

    main.binding.navView.getMenu().performIdentifierAction(R.id.nav_invitations, 0);
    Activity invitations = host.start(host.awaitStartedActivity(main));
    assertTrue(invitations instanceof InvitationsListActivity);
    ListView list = invitations.findViewById(R.id.invitations_list);
    // Exactly one row is expected: the invitation just stored.
    host.await(() -> list.getAdapter().getCount() == 1);
    // The row view's own click listener opens the details, so the built view is clicked rather
    // than a list item.
    list.getAdapter().getView(0, null, list).performClick();
    Activity details = host.start(host.awaitStartedActivity(invitations));
    assertTrue(details instanceof ContactDetailsActivity);
    Button accept = details.findViewById(R.id.btn_remind_invite);
    // isShown is true only once the button and every ancestor are visible and attached, so this
    // waits until the screen actually shows it.
    host.await(accept::isShown);
    assertEquals("Accept", accept.getText().toString());
    accept.performClick();

    // The details screen finishes once the accept is handled, so the status is read only after
    // that.
    host.await(details::isFinishing);
    assertEquals(Invitation.InvitationStatus.InvitationStatusAccepted, InvitationDAO.getInvitationById(guid).status);
    bob.delete();
  }
}
