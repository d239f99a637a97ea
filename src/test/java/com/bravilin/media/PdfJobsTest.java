/*
 * Robolectric tests of the PDF features. Each test gets a one-page PDF into
 * AttachmentViewerActivity through openPdf: PDFBox writes the file, a new message from fab_recent
 * attaches it through the attach panel's Gallery button and a hand-fed picker result, and tapping
 * the attachment thumbnail opens the viewer. openPdf logs in itself, so the tests start from the
 * viewer. shareMenu opens the viewer's share menu, whose rows are picked by position.
 */
package com.bravilin.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.ui.qliqconnect.AttachmentViewerActivity;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.ChooseContactsActivity;
import com.bravilin.ui.qliqconnect.UploadsMediaActivity;
import com.bravilin.utils.MediaUtils;
import com.radaee.reader.PDFLayoutView;
import com.selretix.qliqsign.qsscan.QSPdfEditActivity;
import com.selretix.qliqsign.qsscan.QSPdfPreviewActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The PDF jobs as the host runs them: a PDF picked from the device in a new message's attach
 * panel opens in the attachment viewer, whose share menu fills and signs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfJobsTest {
  /**
   * Each test method gets its own AppHost through this rule.
   */
  @Rule
  public final AppHost host = new AppHost();

  /**
   * The viewer shows the PDF with its toolbar (no re-upload), its share menu offers the PDF
   * items, and its upload to cloud storage starts from the file.
   */
  @Test
  public void pdfOpensInTheViewer() throws Exception {
    Activity viewer = openPdf();
    // A PDF is shown in pdf_view, with the WebView used for text hidden.
    assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdf_view).getVisibility());
    assertEquals(View.GONE, viewer.findViewById(R.id.html_view).getVisibility());
    // The re-upload button has a color filter on its background but is hidden for this file.
    assertNotNull(viewer.findViewById(R.id.reupload_action).getBackground().getColorFilter());
    assertEquals(View.GONE, viewer.findViewById(R.id.reupload_action).getVisibility());
    ListView items = shareMenu(viewer);
    // Share-menu rows 3 and 4 are the PDF-specific items.
    assertEquals("Fill and Sign", String.valueOf(items.getAdapter().getItem(3)));
    assertEquals("Fax", String.valueOf(items.getAdapter().getItem(4)));
    // Row 2 starts UploadsMediaActivity; the test only checks that it starts, without running it.
    items.performItemClick(items.getChildAt(2), 2, 2);
    assertEquals(UploadsMediaActivity.class.getName(), host.awaitStartedActivity(viewer).getComponent().getClassName());
  }

  /**
   * Fill & Sign previews the PDF, asks how to sign; "Sign it myself" takes the user as
   * signer from the contacts chooser to the editor, whose Done saves the PDF.
   */
  @Test
  public void pdfIsSignedByTheUser() throws Exception {
    Activity viewer = openPdf();
    ListView items = shareMenu(viewer);
    // Row 3, Fill and Sign, must start QSPdfPreviewActivity.
    items.performItemClick(items.getChildAt(3), 3, 3);
    Intent previewIntent = host.awaitStartedActivity(viewer);
    assertEquals(QSPdfPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
    Activity preview = host.start(previewIntent);
    PDFLayoutView page = preview.findViewById(R.id.pdfView);
    // The preview loads its document asynchronously, so the test waits until the PDF view has one.
    host.await(() -> page.PDFGetDoc() != null);

    // The sign-mode dialog is a framework android.app.AlertDialog, unlike the androidx dialog of
    // the share menu, so it is cast differently.
    android.app.AlertDialog modes = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(preview.getString(R.string.sign_mode_title), shadowOf(modes).getTitle().toString());
    // Row 1 of the sign modes leads to ChooseContactsActivity.
    modes.getListView().performItemClick(modes.getListView().getChildAt(1), 1, 1);
    Intent chooserIntent = host.awaitStartedActivity(preview);
    Activity chooser = host.start(chooserIntent);
    assertTrue(chooser instanceof ChooseContactsActivity);
    // The edit_button menu item confirms the chooser, which must then be finishing.
    shadowOf(chooser).clickMenuItem(R.id.edit_button);
    host.pump();
    assertTrue(chooser.isFinishing());
    // The chooser's result is handed to the preview by hand, as Robolectric does not deliver it.
    shadowOf(preview).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

    Intent editIntent = host.awaitStartedActivity(preview);
    // The editor is started with fillSignType 1.
    assertEquals(1, editIntent.getIntExtra("fillSignType", -1));
    List<Runnable> load = new ArrayList<>();
    // AsyncTasks queued while the editor starts are captured instead of run.
    ShadowPausedAsyncTask.overrideExecutor(load::add); // the PDF loads after the editor's first layout
    Activity edit = host.start(editIntent);
    // The override is cleared before the captured tasks run, then the looper is pumped.
    ShadowPausedAsyncTask.overrideExecutor(null);
    load.forEach(Runnable::run);
    host.pump();
    assertTrue(edit instanceof QSPdfEditActivity);
    edit.findViewById(R.id.doneBtn).performClick();
    // Done must store a document with the PDF MIME type and a path ending in .pdf; the test waits
    // for it.
    host.await(() -> MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.documentsTypes, false).stream()
        .anyMatch(file -> "application/pdf".equals(file.mimeType) && file.filePath.endsWith(".pdf")));
  }

  /** A one-page PDF picked from the device in a new message, then its attachment tapped. */
  private Activity openPdf() throws Exception {
    File pdf = new File(host.app.getCacheDir(), "consent-form.pdf");
    try (PDDocument document = new PDDocument()) {
      document.addPage(new PDPage());
      document.save(pdf);
    }
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    // fab_recent must be visible on the main screen before it is clicked.
    assertEquals(View.VISIBLE, main.findViewById(R.id.fab_recent).getVisibility());
    main.findViewById(R.id.fab_recent).performClick();
    Activity chat = host.start(host.awaitStartedActivity(main));
    assertTrue(chat instanceof ChatActivity);
    // The Gallery button is looked up by its text among the attach panel's direct children.
    button((ViewGroup) chat.findViewById(R.id.chat_attach_panel), "Gallery").performClick();
    Intent pick = host.awaitStartedActivity(chat);
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    // The picker result, the PDF's file Uri, is fed back by hand and pumped so the attachment's
    // thumbnail appears.
    shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
    host.pump();
    // Tapping the attachment thumbnail must open AttachmentViewerActivity.
    chat.findViewById(R.id.new_message_thumbnail_image).performClick();
    Activity viewer = host.start(host.awaitStartedActivity(chat));
    assertTrue(viewer instanceof AttachmentViewerActivity);
    return viewer;
  }

  /**
   * Clicks share, pumps the looper so the dialog is shown, and returns the latest androidx
   * dialog's list.
   */
  private ListView shareMenu(Activity viewer) {
    viewer.findViewById(R.id.share_action).performClick();
    host.pump();
    return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
  }

  /**
   * Searches only the panel's direct children for a Button with exactly this text. The first match
   * wins.
   */
  private static Button button(ViewGroup panel, String text) {
    for (int i = 0; i < panel.getChildCount(); i++) {
      if (panel.getChildAt(i) instanceof Button && text.contentEquals(((Button) panel.getChildAt(i)).getText())) {
        return (Button) panel.getChildAt(i);
      }
    }
    // No match fails the test with the searched text as the message.
    throw new AssertionError(text);
  }
}
