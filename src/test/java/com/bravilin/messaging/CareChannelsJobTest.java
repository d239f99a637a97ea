/*
 * Drives the care-channel path. A second SIP account (OtherPhone) sends a chat whose structured
 * attachment is a FHIR Encounter with its Patient contained. The test follows that chat through
 * storage, the Care Channels page, the opened chat and its patient-info screen. Each step polls
 * with host.await before reading views, since decryption, storage and list loading finish
 * asynchronously.
 */
package com.bravilin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.fragments.CareChannelsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.UUID;

/**
 * Care channels: a message that carries a FHIR encounter (its patient contained) reaches
 * Bob; the Recents tab's Care Channels page lists its conversation, which opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CareChannelsJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void anEncounterMessageShowsInCareChannelsAndOpensItsChat() throws Exception {
    Activity main = host.logIn("bob.brown@clinic.dev", "Bob-Pass2");
    // OtherPhone.register reads this user from QliqUserDAO and its constructor uses the user's
    // email, so the contact must be synced before registering.
    host.await(() -> QliqUserDAO.getUserWithId("100001") != null);
    OtherPhone alice = OtherPhone.register("100001", "Alice-Pass1");
    host.await(() -> alice.registered);

    // The encounter id doubles as the conversation uuid, which is what lets the assertion below
    // find the conversation with getConversationWithUuid(encounter).
    String encounter = UUID.randomUUID().toString();
    // The patient reference "#pt-0002" points at the contained Patient by its id, so the two
    // strings must match.
    JSONObject fhir = new JSONObject("{\"resourceType\":\"Encounter\",\"status\":\"in-progress\","
        + "\"period\":{\"start\":\"2026-12-01T08:00:00Z\"},\"location\":[{\"location\":{\"display\":\"Ward 3\"}}],"
        + "\"patient\":{\"reference\":\"#pt-0002\"},\"contained\":[{\"resourceType\":\"Patient\",\"id\":\"pt-0002\","
        + "\"name\":[{\"family\":\"Ford\",\"given\":[\"Frank\"]}],\"gender\":\"male\",\"birthDate\":\"1962-09-30\"}]}")
        .put("id", encounter);
    String uuid = alice.sendChat("100002", encounter, "Frank Ford, Ward 3", "Pain score 6, please review",
        new JSONArray().put(new JSONObject().put("type", "fhir/json").put("data", fhir)));
    host.await(() -> ChatMessageDAO.getMessageWithUuid(uuid) != null);

    main.findViewById(R.id.care_channels_page).performClick();
    host.pump();
    RecyclerView channels = careChannels(main);
    host.await(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() == 1);
    // RecyclerView creates no view holders until it is measured and laid out; without these two
    // calls findViewHolderForAdapterPosition(0) returns null.
    channels.measure(0, 0);
    channels.layout(0, 0, 1080, 1920);
    channels.findViewHolderForAdapterPosition(0).itemView.performClick();
    Intent open = host.awaitStartedActivity(main);
    // The default of -1 makes a missing extra fail the assertion instead of matching by chance.
    assertEquals((long) ConversationDAO.getConversationWithUuid(encounter).conversationId, open.getLongExtra(ChatActivity.EXTRA_CONVERSATION_ID, -1));
    Activity chat = host.start(open);
    assertTrue(chat instanceof ChatActivity);
    RecyclerView feed = chat.findViewById(R.id.feed_list);
    host.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1);

    // The chat's patient info: the patient's details list its care channels under their own
    // title, also when the list hands the row of the patient info title over to it.
    ((ChatActivity) chat).onMenuItemClick(new RoboMenuItem(R.id.patient_info));
    Activity patient = host.start(host.awaitStartedActivity(chat));
    ListView rows = patient.findViewById(R.id.feed_list);
    ListAdapter sections = rows.getAdapter();
    host.await(() -> sections.getCount() > 1 && ((AdaptableConversation) sections.getItem(sections.getCount() - 1)).conversation != null);
    // With one channel, the last row is that channel and the row just above it is its title: a
    // count of 5 puts the channel at row 4 and the title at row 3.
    int channelsTitle = sections.getCount() - 2;
    // Row 0's view is passed as convertView below, so the adapter must rebind the header text for
    // the title row instead of keeping row 0's text.
    View recycled = sections.getView(0, null, rows);
    TextView title = sections.getView(channelsTitle, recycled, rows).findViewById(R.id.row_header_text);
    assertEquals(patient.getString(R.string.recent_care_channels), title.getText().toString());
    alice.delete();
  }

  /** The Care Channels page's list (CareChannelsFragment's feed_list under the Recents tab). */
  private static RecyclerView careChannels(Activity main) {
    for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
      Fragment channels = f.getChildFragmentManager().findFragmentByTag(CareChannelsFragment.class.getSimpleName());
      if (channels != null) {
        return channels.getView().findViewById(R.id.feed_list);
      }
    }
    throw new AssertionError("no Care Channels page");
  }
}
