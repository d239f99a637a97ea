/*
 * A single test drives Alice's logged-in main screen while a second registered SIP party sends her
 * chats, and every step waits on what the conversation list's adapter holds before acting again.
 * The subjects helper reads those rows, fragment finds the conversation list in any activity, and
 * select long-presses a row so its action mode, whose menu archives or deletes, exists before use.
 * The row list is shared state between the steps, so each await must pass before the next action
 * or the positions used later would be wrong.
 */
package com.bravilin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.ui.qliqconnect.ConversationsChangeActivity;
import com.bravilin.ui.qliqconnect.fragments.ConversationsListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Recents: conversations Bob's device starts show in Alice's Recents tab, their unread
 * messages counted on its Conversations button until Alice opens them; its search
 * narrows them; archiving moves one to the archive view (a pull on the list shows its header),
 * deleting removes another.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void receivedConversationsAreSearchedArchivedAndDeleted() throws Exception {
    MainActivity main = (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    // Bob registers only after Alice is logged in, and no chat is sent until his registration
    // completes.
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    host.await(() -> bob.registered);
    // Both chats carry this one UUID, so they fall into a single conversation: one Handover row
    // holding two unread messages, hence the "Conversations 2" label awaited below.
    String handover = UUID.randomUUID().toString();
    bob.sendChat("100001", handover, "Handover", "Bed 7 needs labs");
    bob.sendChat("100001", handover, "Handover", "And a chest X-ray");

    ConversationsListFragment recents = fragment(main);
    ListView list = recents.getListView();
    TextView conversations = main.findViewById(R.id.conversations_page);
    host.await(() -> subjects(list).equals(List.of("Handover")) && conversations.getText().toString().equals("Conversations 2"));
    // No header exists yet because the archive header only appears after a pull, so position 0 is
    // the Handover row.
    list.performItemClick(null, 0, 0);
    // Alice opens the conversation; its messages count as read once the chat lays them out.
    RecyclerView feed = host.start(host.awaitStartedActivity(main)).findViewById(R.id.feed_list);
    // The feed is only laid out once its adapter holds both messages, so layout does not run over
    // an empty list.
    host.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 2);
    // Measure, then layout, in that order, give the feed a 1080 by 1920 size so its rows get
    // bound.
    feed.measure(0, 0);
    feed.layout(0, 0, 1080, 1920);
    // The label dropping its count shows that both unread messages are now read.
    host.await(() -> conversations.getText().toString().equals("Conversations"));

    // A new UUID starts a second conversation; containsAll is used because the order of the two
    // rows is not asserted.
    bob.sendChat("100001", UUID.randomUUID().toString(), "Pharmacy", "Refill for bed 2");
    host.await(() -> subjects(list).containsAll(List.of("Handover", "Pharmacy")));

    MenuItem search = main.binding.toolbar.getMenu().findItem(R.id.action_search_convertation);
    // The action view must be expanded before its SearchView is queried; false sets the text
    // without submitting it, and the lower-case "handover" still matches "Handover".
    search.expandActionView();
    ((SearchView) search.getActionView()).setQuery("handover", false);
    host.await(() -> subjects(list).equals(List.of("Handover")));
    ((SearchView) search.getActionView()).setQuery("radiology", false);
    host.await(() -> subjects(list).isEmpty());
    search.collapseActionView();
    // Collapsing the search clears the filter, which brings back both rows.
    host.await(() -> subjects(list).size() == 2);

    select(recents, list, "Handover");
    recents.getActionMode().getMenu().performIdentifierAction(R.id.conversations_list_row_archive, 0);
    host.await(() -> subjects(list).equals(List.of("Pharmacy")));
    // The archive flag is checked in the database as well as in the list.
    assertTrue(ConversationDAO.getConversationWithUuid(handover).archived);

    // A pull on the list shows the archive header, which opens the archive view.
    SwipeRefreshLayout pull = recents.getView().findViewById(R.id.ptr_layout);
    // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
    // field, and calling its onRefresh acts as the pull.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    host.await(() -> list.getHeaderViewsCount() == 1);
    recents.getHeaderListView().performClick();
    Activity archive = host.start(host.awaitStartedActivity(main));
    assertTrue(archive instanceof ConversationsChangeActivity);
    ListView archived = fragment((FragmentActivity) archive).getListView();
    host.await(() -> subjects(archived).equals(List.of("Handover")));

    // Back on Recents the archive header is still present, which select allows for when it
    // computes the row.
    select(recents, list, "Pharmacy");
    recents.getActionMode().getMenu().performIdentifierAction(R.id.conversations_list_row_delete, 0);
    host.await(() -> subjects(list).isEmpty());
    assertEquals(0, ConversationDAO.getAdaptableConversations(0, 0, null).size());
    bob.delete();
  }

  /** Selects a row with a long press, which starts the list's action mode. */
  private void select(ConversationsListFragment recents, ListView list, String subject) {
    // Adapter positions count header views first, so with one header Pharmacy at subject index 0
    // is row 1.
    int row = subjects(list).indexOf(subject) + list.getHeaderViewsCount();
    list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    // The pump lets the long press start the action mode before the caller asks for getActionMode.
    host.pump();
  }

  /**
   * Failing with an AssertionError makes a screen that lacks the list fail the test at once.
   */
  private static ConversationsListFragment fragment(FragmentActivity activity) {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof ConversationsListFragment) {
        return (ConversationsListFragment) f;
      }
    }
    throw new AssertionError("no conversation list on " + activity);
  }

  private static List<String> subjects(ListView list) {
    List<String> subjects = new ArrayList<>();
    // Without an adapter the loop never runs and the result is an empty list.
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      Object row = list.getAdapter().getItem(i);
      // Header rows and any other non-conversation items are skipped, so an index here can be
      // lower than the adapter position.
      if (row instanceof AdaptableConversation) {
        subjects.add(((AdaptableConversation) row).conversation.subject);
      }
    }
    return subjects;
  }
}
