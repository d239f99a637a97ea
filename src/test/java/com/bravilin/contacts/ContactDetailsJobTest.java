package com.bravilin.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.messaging.OtherPhone;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.UserFeatureInfo;
import com.bravilin.services.DownloadContactsWorker;
import com.bravilin.services.db.LocalListDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.CreateNewLocalListActivity;
import com.bravilin.ui.qliqconnect.LocalListsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A contact's details (message hand-off, add to a local list), and creating a
 * personal (local) contact list, reached from the details.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void bobsDetailsOpenAChatAndPutHimOnANewLocalList() throws Exception {
    MainActivity main = (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    host.await(() -> contactsDownload() == WorkInfo.State.SUCCEEDED);
    Activity details = Lists.bobsDetails(host, main);
    host.await(() -> String.valueOf(((TextView) details.findViewById(R.id.contact_name_head)).getText()).contains("Bob"));
    // The video button shows only with the user's video-call feature.
    assertEquals(UserFeatureInfo.load(details).video_calls ? View.VISIBLE : View.GONE,
        details.findViewById(R.id.contact_videocall_button).getVisibility());

    // Message: hands Bob over to a new chat.
    details.findViewById(R.id.fab_new_conversation).performClick();
    Intent chat = shadowOf(details).getNextStartedActivity();
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

    // Add to a list: the lists screen, whose menu creates a list with Carol in it.
    details.findViewById(R.id.add_this_contact_a_list).performClick();
    Activity lists = host.start(host.awaitStartedActivity(details));
    assertTrue(lists instanceof LocalListsActivity);
    shadowOf(lists).clickMenuItem(R.id.create_new_local_list_button);
    Activity create = host.start(host.awaitStartedActivity(lists));
    assertTrue(create instanceof CreateNewLocalListActivity);
    ((EditText) create.findViewById(R.id.local_list_text)).setText("Rounds");
    shadowOf(create).clickMenuItem(R.id.next_button);
    Intent pickIntent = host.awaitStartedActivity(create);
    Activity picker = host.start(pickIntent);
    AbsListView choices = picker.findViewById(android.R.id.list);
    host.await(() -> Lists.names(choices.getAdapter()).contains("Carol"));
    int carol = Lists.names(choices.getAdapter()).indexOf("Carol");
    choices.performItemClick(choices.getAdapter().getView(carol, null, choices), carol, carol);
    shadowOf(picker).clickMenuItem(R.id.edit_button);
    shadowOf(create).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    host.await(create::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    assertEquals(List.of("Rounds"), listsOf(QliqUserDAO.getUserWithEmail("carol.chen@clinic.dev").contactId));

    // Back on the lists screen the new list shows; ticking it puts Bob on it.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(lists);
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(lists);
    ListView rows = lists.findViewById(R.id.local_lists_list);
    assertEquals(1, rows.getAdapter().getCount());
    CheckBox tick = rows.getAdapter().getView(0, null, rows).findViewById(R.id.local_list_row_checkbox);
    tick.setChecked(true);
    assertEquals(List.of("Rounds"), listsOf(QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev").contactId));
  }

  /** Bob's recents take his new conversation, and not the one Carol starts meanwhile. */
  @Test
  public void bobsRecentsTakeOnlyHisOwnConversations() throws Exception {
    Activity details = Lists.bobsDetails(host, (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1"));
    host.await(() -> String.valueOf(((TextView) details.findViewById(R.id.contact_name_head)).getText()).contains("Bob"));
    OtherPhone carol = OtherPhone.register("100003", "Carol-Pass3");
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    host.await(() -> carol.registered && bob.registered);

    carol.sendChat("100001", UUID.randomUUID().toString(), "Night shift", "Can you cover");
    bob.sendChat("100001", UUID.randomUUID().toString(), "Handover", "Bed 7 needs labs");
    ListView recents = details.findViewById(R.id.feed_list);
    host.await(() -> subjects(recents).contains("Handover"));
    assertFalse(subjects(recents).contains("Night shift"));
    carol.delete();
    bob.delete();
  }

  private static List<String> subjects(ListView list) {
    List<String> subjects = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      AdaptableConversation row = (AdaptableConversation) list.getAdapter().getItem(i);
      if (row != null && row.conversation != null) {
        subjects.add(row.conversation.subject);
      }
    }
    return subjects;
  }

  private static List<String> listsOf(long contactId) {
    List<String> names = new ArrayList<>();
    for (ContactGroup list : LocalListDAO.getLocalListsForContact(contactId)) {
      names.add(list.name);
    }
    return names;
  }

  private WorkInfo.State contactsDownload() {
    try {
      List<WorkInfo> work = WorkManager.getInstance(host.app)
          .getWorkInfosByTag(DownloadContactsWorker.class.getName()).get();
      return work.isEmpty() ? null : work.get(0).getState();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
