/*
 * Runs the contacts tab end to end on one logged-in user: the directory list narrowed by toolbar
 * search and by the filter popup, the groups page opening a group's member screen, and the
 * favorites grid gaining a contact chosen in the recipient picker. setUp logs Alice in, waits for
 * the contacts download and switches to the contacts tab, so each test starts on a filled
 * directory. Lists reads what each list shows from its adapter, and host.await polls until that
 * matches.
 */
package com.bravilin.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.services.DownloadContactsWorker;
import com.bravilin.ui.qliqconnect.ContactsListActivity;
import com.bravilin.ui.qliqconnect.ContactsSelectedListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The contacts tab (directory filters, search, groups, favorites), and the
 * recipient picker, as the favorites grid uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabJobTest {
  /**
   * A new AppHost for each test, which logs in and drives the app through its own intents.
   */
  @Rule
  public final AppHost host = new AppHost();
  private MainActivity main;

  @Before
  public void setUp() throws Exception {
    main = (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    // Until the download work has succeeded the directory can be empty, and contactsDownload
    // returns null while no work is tagged yet, so this polls rather than checks once.
    host.await(() -> contactsDownload() == WorkInfo.State.SUCCEEDED);
    main.binding.pager.setCurrentItem(MainActivity.TAB_CONTACTS);
    host.pump();
  }

  @Test
  public void directorySearchFilterAndGroups() throws Exception {
    AbsListView list = Lists.directory(main);
    // awaitNames compares the whole list in order, so an extra row or a swapped pair fails as
    // well.
    Lists.awaitNames(host, list, List.of("Bob", "Carol"));

    // The toolbar's search narrows the directory.
    MenuItem search = main.binding.toolbar.getMenu().findItem(R.id.action_search);
    search.expandActionView();
    ((SearchView) search.getActionView()).setQuery("car", false);
    Lists.awaitNames(host, list, List.of("Carol"));
    search.collapseActionView();
    Lists.awaitNames(host, list, List.of("Bob", "Carol"));

    // The filter button's popup: "away" keeps Carol only.
    main.findViewById(R.id.filters_page).performClick();
    PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
    ListView filters = popup.getContentView().findViewById(android.R.id.list);
    // Checking the label at position 3 first means a reordered popup fails here, instead of
    // quietly clicking some other filter.
    assertEquals(main.getString(R.string.contact_filters_away), filters.getAdapter().getItem(3));
    // Position and id are both 3; no row view is needed for the click.
    filters.performItemClick(null, 3, 3);
    Lists.awaitNames(host, list, List.of("Carol"));

    // Groups: Alice's group opens its member list.
    main.findViewById(R.id.groups_page).performClick();
    // Lets the groups fragment build its view before Lists.page reads its list.
    host.pump();
    AbsListView groups = Lists.page(main, "groups_fragment");
    host.await(() -> names(groups.getAdapter()).contains("Cardiology"));
    int cardiology = names(groups.getAdapter()).indexOf("Cardiology");
    groups.performItemClick(null, cardiology, cardiology);
    // getNextStartedActivity takes the intent the row click queued, so the member screen is
    // checked without being started.
    Intent members = shadowOf(main).getNextStartedActivity();
    assertEquals(ContactsListActivity.class.getName(), members.getComponent().getClassName());
  }

  @Test
  public void favoritesAreChosenInTheRecipientPicker() throws Exception {
    main.findViewById(R.id.favorities_page).performClick();
    host.pump();
    AbsListView grid = Lists.page(main, "favorities_fragment");
    // Before any favorite is chosen, the grid holds only the edit tile.
    Lists.awaitNames(host, grid, List.of(main.getString(R.string.edit_favorites)));

    // The first tile edits the favorites in the picker, which lists the whole directory.
    grid.performItemClick(null, 0, 0);
    Intent pickIntent = host.awaitStartedActivity(main);
    Activity picker = host.start(pickIntent);
    assertTrue(picker instanceof ContactsSelectedListActivity);
    AbsListView choices = picker.findViewById(android.R.id.list);
    host.await(() -> names(choices.getAdapter()).containsAll(List.of("Bob", "Carol")));
    int bob = names(choices.getAdapter()).indexOf("Bob");
    // The row view comes from the adapter itself, because the picker's selection handling can read
    // the clicked view.
    choices.performItemClick(choices.getAdapter().getView(bob, null, choices), bob, bob);
    shadowOf(picker).clickMenuItem(R.id.edit_button);
    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    // Hands the picker's result back to main under the intent that started it, as onActivityResult
    // would receive it.
    shadowOf(main).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

    // Bob appears after the edit tile, which stays first.
    Lists.awaitNames(host, grid, List.of(main.getString(R.string.edit_favorites), "Bob"));
  }

  private static List<String> names(Adapter adapter) {
    return Lists.names(adapter);
  }

  private WorkInfo.State contactsDownload() {
    try {
      List<WorkInfo> work = WorkManager.getInstance(host.app)
          .getWorkInfosByTag(DownloadContactsWorker.class.getName()).get();
      // Only the first WorkInfo with the worker's tag is read; failures of the future are rethrown
      // as AssertionError so the await lambda can call this.
      return work.isEmpty() ? null : work.get(0).getState();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
