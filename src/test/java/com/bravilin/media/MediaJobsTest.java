/*
 * Robolectric tests of the media features, each starting from a logged-in MainActivity. They
 * create a text document through writeNote, reach it through openDocuments and openLast, and pick
 * share-menu rows by position: 1 for EMR upload, 2 for storage upload, 4 for fax. The results are
 * checked against MediaFilesDAO's document list and against the text returned by
 * StandIns.running().qliqStorUploads(). writeNote, or a sent attachment, must come before
 * openLast, because openLast opens the last row of the list and expects that row to be the newest
 * file.
 */
package com.bravilin.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.messaging.ChatJobTest;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.MediaGroup;
import com.bravilin.qx.web.MediaFileUpload;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.qliqconnect.AttachmentViewerActivity;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.QliqSignActivity;
import com.bravilin.ui.qliqconnect.TextDocActivity;
import com.bravilin.ui.qliqconnect.UploadToEmrActivity;
import com.bravilin.ui.qliqconnect.UploadsMediaActivity;
import com.bravilin.ui.qliqconnect.fax.QliqFaxActivity;
import com.bravilin.ui.qliqconnect.fragments.MediaLibraryListFragment;
import com.bravilin.ui.qliqconnect.media.AudioFilesActivity;
import com.bravilin.ui.qliqconnect.media.DocumentFilesActivity;
import com.bravilin.ui.qliqconnect.media.ImageGridActivity;
import com.bravilin.ui.qliqconnect.media.VideoFilesActivity;
import com.bravilin.utils.MediaUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.selretix.qliqsign.QliqSign;
import com.selretix.qliqsign.qsscan.QSScanActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.StandIns;

/**
 * The media jobs as the host runs them: from the main screen's media tab, its FAB menu and the
 * drawer, through the app's own screens, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
  /**
   * The note body that writeNote types. Its exact text is checked in the stored file, and its
   * length of 28 characters (equal to its UTF-8 byte count, since it is plain ASCII) is checked in
   * the upload record.
   */
  private static final String NOTE = "Patient called back at 10:40";

  /**
   * Each test method gets its own AppHost through this rule.
   */
  @Rule
  public final AppHost host = new AppHost();

  /**
   * A text note typed in TextDocActivity (media FAB) becomes a stored document file; the
   * photo FAB hands off to the device's camera with a file to write to.
   */
  @Test
  public void captureTextNoteAndHandPhotoToTheCamera() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    // writeNote returns the document added last, which is the new note.
    MediaFile note = writeNote(main);
    assertEquals("text/plain", note.mimeType);
    // The stored file holds exactly the typed text, read back as UTF-8.
    assertEquals(NOTE, new String(Files.readAllBytes(new File(note.filePath).toPath()), StandardCharsets.UTF_8));

    // The camera permission is granted before the click, and the test expects the capture intent
    // to be the next started activity.
    shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
    main.findViewById(R.id.fab_media1).performClick();
    Intent camera = host.awaitStartedActivity(main);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The capture intent carries the Uri the camera is to write the photo to.
    assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
  }

  /**
   * The media tab counts the files by type and lists the documents; a file opens in the
   * viewer; each other icon of the media bar opens the list of its own type.
   */
  @Test
  public void mediaLibraryListsTheNoteUnderDocuments() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    MediaFile note = writeNote(main);
    Activity documents = openDocuments(main);
    AbsListView list = documents.findViewById(android.R.id.list);
    // The documents list fills after the screen starts, so the test waits for at least one row.
    host.await(() -> list.getAdapter().getCount() > 0);
    // The new note is the list's last row, which openLast relies on.
    assertEquals(note.mediafileId, list.getAdapter().getItemId(list.getAdapter().getCount() - 1));
    Activity viewer = openLast(documents);
    // The viewer gets the file's id as EXTRA_MEDIA_ID. The default of 0 would fail the check if
    // the extra were missing.
    assertEquals(note.mediafileId, viewer.getIntent().getLongExtra(AttachmentViewerActivity.EXTRA_MEDIA_ID, 0));

    // The two arrays are paired by index: each icon click must start the list activity at the same
    // position.
    int[] icons = {R.id.tab_photo, R.id.tab_сamera, R.id.tab_records, R.id.tab_page, R.id.tab_photo};
    Class<?>[] lists = {ImageGridActivity.class, VideoFilesActivity.class, AudioFilesActivity.class, DocumentFilesActivity.class, ImageGridActivity.class};
    for (int i = 0; i < icons.length; i++) {
      main.findViewById(icons[i]).performClick();
      // Each click is followed by its own awaitStartedActivity, so every click must start exactly
      // the expected screen.
      assertEquals(lists[i].getName(), host.awaitStartedActivity(main).getComponent().getClassName());
    }
  }

  /** The viewer shows the note and deletes it; the media library no longer has it. */
  @Test
  public void viewerShowsAndDeletesTheNote() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    MediaFile note = writeNote(main);
    Activity viewer = openLast(openDocuments(main));
    // A text note is shown in the WebView.
    WebView page = viewer.findViewById(R.id.html_view);
    assertEquals(View.VISIBLE, page.getVisibility());
    assertEquals("file://" + note.filePath, shadowOf(page).getLastLoadedUrl());

    // The delete is handled on the main looper, so it is pumped before the viewer is checked for
    // finishing.
    viewer.findViewById(R.id.delete_action).performClick();
    host.pump();
    assertTrue(viewer.isFinishing());
    // No stored document still carries the deleted note's id.
    for (MediaFile file : MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.documentsTypes, false)) {
      assertNotEquals(note.mediafileId, file.mediafileId);
    }
  }

  /**
   * The viewer's share menu uploads the note to the group's qliqStor (EMR 400001); the
   * media bar's storage row counts it and opens the storage upload history, which lists it.
   */
  @Test
  public void noteIsUploadedToTheGroupsQliqStor() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    writeNote(main);
    Activity viewer = openLast(openDocuments(main));
    viewer.findViewById(R.id.share_action).performClick();
    host.pump();
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    ListView items = menu.getListView();
    // The share menu's row 2 shows the third entry of share_text_actions, the storage upload.
    assertEquals(viewer.getResources().getStringArray(R.array.share_text_actions)[2], String.valueOf(items.getAdapter().getItem(2)));
    // performItemClick gets the row view, its position and an id of 2.
    items.performItemClick(items.getChildAt(2), 2, 2);
    // The upload screen is only built as an intent, so host.start must run it before any upload
    // happens.
    Intent upload = host.awaitStartedActivity(viewer);
    assertEquals(UploadsMediaActivity.class.getName(), upload.getComponent().getClassName());
    host.start(upload);
    // The upload is asynchronous; the test waits until the upload text names 400001.
    host.await(() -> StandIns.running().qliqStorUploads().contains("400001"));
    String uploads = StandIns.running().qliqStorUploads();
    // The recorded size must match the note: "bytes":28.
    assertTrue(uploads, uploads.contains("\"bytes\":" + NOTE.length()));

    TabLayout tabs = main.findViewById(R.id.tabs);
    // The counts are read only after leaving the media tab for recents and selecting the media tab
    // again, with a pump in between.
    tabs.getTabAt(MainActivity.TAB_RECENTS).select();
    tabs.getTabAt(MainActivity.TAB_MEDIA).select();
    host.pump();
    // One storage upload and no fax uploads are counted.
    assertEquals("1", ((TextView) main.findViewById(R.id.uploads_to_qliq_stor_count)).getText().toString());
    assertEquals("0", ((TextView) main.findViewById(R.id.uploads_fax_count)).getText().toString());
    main.findViewById(R.id.uploads_to_qliq_stor).performClick();
    Intent history = host.awaitStartedActivity(main);
    // The history screen is told which uploads to list through EXTRA_SHARE_TYPE, holding the enum
    // name of ShareType.QliqStor.
    assertEquals(String.valueOf(MediaFileUpload.ShareType.QliqStor), history.getStringExtra(UploadsMediaActivity.EXTRA_SHARE_TYPE));
    RecyclerView rows = host.start(history).findViewById(R.id.feed_list);
    // The history lists exactly the one upload.
    host.await(() -> rows.getAdapter().getItemCount() == 1);
  }

  /** The viewer's share menu searches the EMR's patients (Bob has EMR integration) and uploads the note as one's document. */
  @Test
  public void noteIsUploadedToAnEmrPatient() throws Exception {
    // This test logs in with the second account.
    Activity main = host.logIn("bob.brown@clinic.dev", "Bob-Pass2");
    writeNote(main);
    Activity viewer = openLast(openDocuments(main));
    viewer.findViewById(R.id.share_action).performClick();
    host.pump();
    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // Share-menu row 1 opens UploadToEmrActivity.
    items.performItemClick(items.getChildAt(1), 1, 1);
    Activity search = host.start(host.awaitStartedActivity(viewer));
    assertTrue(search instanceof UploadToEmrActivity);
    ((EditText) search.findViewById(R.id.settings_last_name)).setText("Ford");
    search.findViewById(R.id.report_save_button).performClick();
    RecyclerView patients = search.findViewById(R.id.feed_list);
    // The adapter is attached only once results arrive, so the check guards against null before
    // counting the single match.
    host.await(() -> patients.getAdapter() != null && patients.getAdapter().getItemCount() == 1);
    // A RecyclerView creates view holders only after it is measured and laid out. Without this
    // step, findViewHolderForAdapterPosition(0) returns null.
    patients.measure(0, 0);
    patients.layout(0, 0, 1080, 1920);
    // Tapping the only result selects that patient for the upload.
    patients.findViewHolderForAdapterPosition(0).itemView.performClick();
    ((Spinner) search.findViewById(R.id.emr_type)).setSelection(1);
    ((EditText) search.findViewById(R.id.emr_tag)).setText("callback");
    search.findViewById(R.id.report_save_button).performClick();
    // The screen started by the upload is run so that the upload takes place.
    host.start(host.awaitStartedActivity(search));
    host.await(() -> StandIns.running().qliqStorUploads().contains("HL7-1002"));
    assertTrue(StandIns.running().qliqStorUploads().contains("-callback-"));
  }

  /**
   * A PDF Bob attached to a chat is in his documents; the viewer's share menu faxes it to
   * a fax contact he adds in the fax screen's contact chooser (Bob has fax integration).
   */
  @Test
  public void pdfIsFaxedToAFaxContact() throws Exception {
    Activity main = host.logIn("bob.brown@clinic.dev", "Bob-Pass2");
    File pdf = new File(host.app.getCacheDir(), "referral.pdf");
    // PDFBox writes a one-page blank PDF into the cache directory. try-with-resources closes the
    // document.
    try (PDDocument document = new PDDocument()) {
      document.addPage(new PDPage());
      document.save(pdf);
    }
    int documents = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.documentsTypes, false).size();
    Activity chat = ChatJobTest.newChat(host, main, "Alice", "Adams");
    ((EditText) chat.findViewById(R.id.chat_regarading_edit)).setText("Referral");
    ((ChatActivity) chat).doPickDocFromGallery(null);
    // Picking a document from the gallery asks the device with ACTION_GET_CONTENT.
    Intent document = host.awaitStartedActivity(chat);
    assertEquals(Intent.ACTION_GET_CONTENT, document.getAction());
    // Robolectric does not deliver activity results by itself, so the picker's answer, the PDF's
    // file Uri, is fed back by hand.
    shadowOf(chat).receiveResult(document, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
    chat.findViewById(R.id.send).performClick();
    // Sending the message with the attachment adds the PDF to the stored documents; the test waits
    // until the count has grown.
    host.await(() -> MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.documentsTypes, false).size() > documents);

    // The PDF is now the newest document, so openLast opens it.
    Activity viewer = openLast(openDocuments(main));
    viewer.findViewById(R.id.share_action).performClick();
    host.pump();
    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // Share-menu row 4 opens QliqFaxActivity.
    items.performItemClick(items.getChildAt(4), 4, 4);
    Activity fax = host.start(host.awaitStartedActivity(viewer));
    assertTrue(fax instanceof QliqFaxActivity);
    fax.findViewById(R.id.choose_fax_contact).performClick();
    Intent choose = host.awaitStartedActivity(fax);
    Activity chooser = host.start(choose);
    RecyclerView contacts = chooser.findViewById(R.id.feed_list);
    // The contact chooser fills asynchronously, so the test waits for its first row.
    host.await(() -> contacts.getAdapter() != null && contacts.getAdapter().getItemCount() > 0);
    // A fax contact added from the chooser shows in it, and is chosen.
    int before = contacts.getAdapter().getItemCount();
    chooser.findViewById(R.id.add_new_fax_contact).performClick();
    Intent add = host.awaitStartedActivity(chooser);
    Activity form = host.start(add);
    ((EditText) form.findViewById(R.id.fax_number)).setText("5550409999");
    ((EditText) form.findViewById(R.id.fax_contact)).setText("Night Desk");
    form.findViewById(R.id.report_save_button).performClick();
    // The form finishes after saving. Its result code and intent are then passed to the chooser by
    // hand, as Robolectric does not do this.
    host.await(form::isFinishing);
    shadowOf(chooser).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    host.await(() -> contacts.getAdapter().getItemCount() == before + 1);
    contacts.measure(0, 0);
    // The height 1920 * 2 = 3840 lays out more rows. The search loop below reads each row's holder
    // and relies on the new contact's row being laid out.
    contacts.layout(0, 0, 1080, 1920 * 2);
    int records = 0;
    // The search stops at the row whose contact_speciality text is the new fax number.
    while (!"5550409999".contentEquals(((TextView) contacts.findViewHolderForAdapterPosition(records).itemView.findViewById(R.id.contact_speciality)).getText())) {
      records++;
    }
    contacts.findViewHolderForAdapterPosition(records).itemView.performClick();
    // The chooser's edit_button menu item confirms the chosen contact. Its result is then handed
    // to the fax screen.
    shadowOf(chooser).clickMenuItem(R.id.edit_button);
    shadowOf(fax).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    fax.findViewById(R.id.send_fax).performClick();
    // Sending starts one more screen, which is run so the fax upload takes place.
    host.start(host.awaitStartedActivity(fax));
    // The fax upload is recorded with a "fax" key and the chosen number.
    host.await(() -> StandIns.running().qliqStorUploads().contains("\"fax\""));
    assertTrue(StandIns.running().qliqStorUploads().contains("5550409999"));
  }

  /**
   * The Snap & Sign hub of the drawer hands its camera button to the scan screen and
   * its gallery button to the image picker; barcode scanning, not enabled for the user, refuses.
   */
  @Test
  public void snapAndSignHubHandsOffToScanAndGallery() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    NavigationView drawer = main.findViewById(R.id.nav_view);
    // The Snap & Sign item must be visible for this user before it is triggered.
    assertTrue(drawer.getMenu().findItem(R.id.nav_snap_sign).isVisible());
    drawer.getMenu().performIdentifierAction(R.id.nav_snap_sign, 0);
    Activity hub = host.start(host.awaitStartedActivity(main));
    assertTrue(hub instanceof QliqSignActivity);

    hub.findViewById(R.id.barcodeFromCamera).performClick();
    host.pump();
    // The barcode button only shows the barcode_scanning_integration message and starts nothing.
    assertEquals(hub.getString(R.string.barcode_scanning_integration), AppHost.dialogMessage());
    assertEquals(null, shadowOf(hub).getNextStartedActivity());

    shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
    hub.findViewById(R.id.cameraBtn).performClick();
    Intent scan = host.awaitStartedActivity(hub);
    assertEquals(QSScanActivity.class.getName(), scan.getComponent().getClassName());
    // The scan screen gets sourceType 0; the default of -1 would expose a missing extra.
    assertEquals(0, scan.getIntExtra("sourceType", -1));

    hub.findViewById(R.id.galleryBtn).performClick();
    Intent gallery = host.awaitStartedActivity(hub);
    assertEquals(ImageGridActivity.class.getName(), gallery.getComponent().getClassName());
    // The gallery button opens ImageGridActivity as a picker with ACTION_PICK.
    assertEquals(Intent.ACTION_PICK, gallery.getAction());
  }

  /** The PDF engine's licence activation, called by the app's start, refuses. */
  @Test
  public void qliqSignLicenceIsRefused() {
    // Both init overloads return false, with and without the explicit key and ids.
    assertFalse(QliqSign.getInstance().init(host.app));
    assertFalse(QliqSign.getInstance().init(host.app, 1, "any-key", "100001", "alice.adams@clinic.dev"));
  }

  /**
   * Requires a logged-in MainActivity. The method selects the media tab, opens TextDocActivity
   * from fab_media4, and first saves with no text to check the prompt dialog. It then saves the
   * note and waits for the screen to finish. Exactly one new document must appear, and the last
   * one in the DAO's list is returned as the note.
   */
  private MediaFile writeNote(Activity main) throws InterruptedException {
    List<MediaFile> before = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.documentsTypes, false);
    TabLayout tabs = main.findViewById(R.id.tabs);
    tabs.getTabAt(MainActivity.TAB_MEDIA).select();
    host.pump();
    main.findViewById(R.id.fab_media4).performClick();
    Activity doc = host.start(host.awaitStartedActivity(main));
    assertTrue(doc instanceof TextDocActivity);
    doc.findViewById(R.id.report_save_button).performClick();
    host.pump();
    // An empty note is refused with a dialog and the screen stays open.
    assertEquals("Please type the text of the note.", AppHost.dialogMessage());
    ((EditText) doc.findViewById(R.id.txt_content)).setText(NOTE);
    doc.findViewById(R.id.report_save_button).performClick();
    // Saving finishes the screen asynchronously, so the DAO is read only after it has finished.
    host.await(doc::isFinishing);
    List<MediaFile> docs = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.documentsTypes, false);
    assertEquals(before.size() + 1, docs.size());
    return docs.get(docs.size() - 1);
  }

  /** The media tab's type list (documents row counts one file), then its documents screen. */
  private Activity openDocuments(Activity main) throws InterruptedException {
    // The media tab is the top fragment whose child manager holds "TypeListFragment"; get() throws
    // if no such fragment exists.
    Fragment media = ((MainActivity) main).getSupportFragmentManager().getFragments().stream()
        .filter(f -> f.getChildFragmentManager().findFragmentByTag("TypeListFragment") != null)
        .findFirst().get();
    MediaLibraryListFragment types = (MediaLibraryListFragment)
        media.getChildFragmentManager().findFragmentByTag("TypeListFragment");
    ListView rows = types.getListView();
    // The type list has four rows, and the documents row is at index 3.
    host.await(() -> rows.getAdapter().getCount() == 4);
    // The documents row's numberOfElements must equal the DAO's document count.
    assertEquals(MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.documentsTypes, false).size(),
        ((MediaGroup) rows.getAdapter().getItem(3)).numberOfElements);
    // Clicking row 3 must start DocumentFilesActivity, which is run and returned.
    rows.performItemClick(rows.getChildAt(3), 3, 3);
    Activity documents = host.start(host.awaitStartedActivity(main));
    assertTrue(documents instanceof DocumentFilesActivity);
    return documents;
  }

  /** Opens the newest file of a media list in the viewer. */
  private Activity openLast(Activity list) throws InterruptedException {
    // Waits for the list to fill, then clicks its last row with a null view, the last position and
    // that row's item id.
    AbsListView files = list.findViewById(android.R.id.list);
    host.await(() -> files.getAdapter().getCount() > 0);
    int last = files.getAdapter().getCount() - 1;
    files.performItemClick(null, last, files.getAdapter().getItemId(last));
    // The click must start AttachmentViewerActivity, which is run and returned.
    Activity viewer = host.start(host.awaitStartedActivity(list));
    assertTrue(viewer instanceof AttachmentViewerActivity);
    return viewer;
  }
}
