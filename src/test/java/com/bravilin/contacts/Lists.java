package com.bravilin.contacts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.ui.qliqconnect.fragments.ContactsMainFragment;

import java.util.ArrayList;
import java.util.List;

/** What a list screen of these jobs shows, read from its adapter. */
public final class Lists {
  private Lists() {
  }

  /** First names of the contacts, names of the groups, "" for other rows. */
  static List<String> names(Adapter adapter) {
    List<String> names = new ArrayList<>();
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      Object item = adapter.getItem(i);
      names.add(item instanceof Contact ? String.valueOf(((Contact) item).firstName)
          : item instanceof ContactGroup ? ((ContactGroup) item).name : "");
    }
    return names;
  }

  /** Waits until the list shows these names, in this order. */
  static void awaitNames(AppHost host, AdapterView<?> list, List<String> expected) throws InterruptedException {
    try {
      host.await(() -> names(list.getAdapter()).equals(expected));
    } catch (AssertionError e) {
      throw new AssertionError("expected " + expected + " but the list shows " + names(list.getAdapter()), e);
    }
  }

  /** The list of the main screen's Contacts tab. */
  public static AbsListView directory(MainActivity main) {
    return page(main, "filters_fragment");
  }

  /** Bob's details, opened from the first row of the main screen's Contacts tab. */
  static Activity bobsDetails(AppHost host, MainActivity main) throws InterruptedException {
    main.binding.pager.setCurrentItem(MainActivity.TAB_CONTACTS);
    host.pump();
    AbsListView directory = directory(main);
    awaitNames(host, directory, List.of("Bob", "Carol"));
    directory.performItemClick(null, 0, 0);
    Activity details = host.start(host.awaitStartedActivity(main));
    assertTrue(details instanceof ContactDetailsActivity);
    return details;
  }

  /** The list of the Contacts tab's page with this tag. */
  public static AbsListView page(MainActivity main, String tag) {
    for (Fragment f : main.getSupportFragmentManager().getFragments()) {
      if (f instanceof ContactsMainFragment) {
        return f.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(android.R.id.list);
      }
    }
    throw new AssertionError("no contacts tab");
  }
}
