/*
 * Messages a person who exists only in the device address book. The test puts a one-person
 * contacts provider in place and grants READ_CONTACTS before logging in, then picks the
 * address-book filter and opens Dave's details. The new-conversation button goes through
 * SendToNonQliqContactActivity into a chat. The server's outbox must hold Dave's number once the
 * chat opens, and the sent text with Alice's full name in front of it.
 */
package com.bravilin.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.ui.qliqconnect.SendToNonQliqContactActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandIns;

/**
 * A message to a contact who is no member: Dave, in the device's address book only, is
 * written to from his details; the web server texts him the message (its outbox).
 */
@RunWith(RobolectricTestRunner.class)
public class NonMemberMessageJobTest {
  /**
   * A new AppHost for each test.
   */
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void davesMessageButtonSendsHimATextThroughTheServer() throws Exception {
    // Registers AddressBook under the contacts authority, so the app's contact queries reach it.
    Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS);
    MainActivity main = (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    main.binding.pager.setCurrentItem(MainActivity.TAB_CONTACTS);
    host.pump();

    // The directory's filter popup: the address book.
    main.findViewById(R.id.filters_page).performClick();
    ListView filters = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
    // Entry 4 of the directory's filter popup is the address book.
    filters.performItemClick(null, 4, 4);
    AbsListView directory = Lists.directory(main);
    Lists.awaitNames(host, directory, List.of("Dave"));
    directory.performItemClick(null, 0, 0);
    Activity details = host.start(host.awaitStartedActivity(main));
    assertTrue(details instanceof ContactDetailsActivity);
    // The FAB is polled until it shows, because the details screen may still be loading.
    host.await(() -> details.findViewById(R.id.fab_new_conversation).isShown());

    details.findViewById(R.id.fab_new_conversation).performClick();
    // SendToNonQliqContactActivity sits between the details and the chat, and it starts the chat
    // itself.
    Activity send = host.start(host.awaitStartedActivity(details));
    assertTrue(send instanceof SendToNonQliqContactActivity);
    Activity chat = host.start(host.awaitStartedActivity(send));
    assertTrue(chat instanceof ChatActivity);
    // The outbox entry with Dave's number is there as soon as the chat opens, before any message
    // is typed.
    assertTrue(StandIns.running().outbox().contains("\"sms\":\"5550100042\""));

    ((EditText) chat.findViewById(R.id.new_message)).setText("Your results are ready");
    chat.findViewById(R.id.send).performClick();
    // The server puts the sender's full name and a colon before the text.
    host.await(() -> StandIns.running().outbox().contains("Alice Adams: Your results are ready"));
  }

  /** The device's contacts provider, holding one person: Dave Doe, mobile 5550100042. */
  public static class AddressBook extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // The cursor takes its columns from the caller's projection, so each row must have exactly
      // as many values as the projection has columns; addRow throws otherwise.
      MatrixCursor cursor = new MatrixCursor(projection);
      if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
        // Three values for the contacts query, in the order of the projection the app asks for.
        cursor.addRow(new Object[] {"1", "Dave Doe", "1"});
      } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
        // The phone query gives one mobile number for Dave.
        cursor.addRow(new Object[] {"5550100042", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
      }
      // Any other URI gets an empty cursor with the requested columns.
      return cursor;
    }

    @Override
    public boolean onCreate() {
      // Returning true reports that the provider loaded.
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      // Writes change nothing: insert returns null and delete and update return 0.
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }
}
