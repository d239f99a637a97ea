package com.bravilin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.media.AttachmentDownloadTask;
import com.bravilin.utils.MediaUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * An attachment sent and downloaded: Alice attaches a document from the device's picker
 * and sends it to Bob (the app encrypts and uploads it, put_file; her conversation labels it as an
 * attached file); Bob's device, running the same
 * app code, downloads it (get_file) and decrypts it with the message's key.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentJobTest {
  private static final String REPORT = "Potassium 5.9 mmol/L, repeat at 14:00";
  @Rule
  public final AppHost host = new AppHost();

  @Before
  public void setUp() throws Exception {
    // The device plays the app's sounds (a long clip, still playing when the test ends).
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
  }

  @Test
  public void aliceSendsADocumentThatBobsDeviceDownloads() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    host.await(() -> QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev") != null);
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    host.await(() -> bob.registered);

    Activity chat = ChatJobTest.newChat(host, main, "Bob", "Brown");

    // The attach panel's Gallery button; the device's document picker gives a report.
    chat.findViewById(R.id.new_attach).performClick();
    button(chat.findViewById(R.id.chat_attach_panel), "Gallery").performClick();
    Intent documents = host.awaitStartedActivity(chat);
    File report = new File(host.app.getCacheDir(), "labs.txt");
    Files.write(report.toPath(), REPORT.getBytes(StandardCharsets.UTF_8));
    shadowOf(chat).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
    ((EditText) chat.findViewById(R.id.new_message)).setText("Labs attached");
    host.await(() -> chat.findViewById(R.id.send).isEnabled());
    chat.findViewById(R.id.send).performClick();

    host.await(() -> {
      synchronized (bob.messages) {
        return bob.messages.stream().anyMatch(m -> m.body.contains("extended-im"));
      }
    });
    // Alice's conversation shows the sent message with its attachment's label.
    RecyclerView feed = chat.findViewById(R.id.feed_list);
    host.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1);
    feed.measure(0, 0);
    feed.layout(0, 0, 1080, 1920);
    TextView label = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attachment_thumbnail_info);
    assertTrue(label.isShown());
    assertEquals(chat.getString(R.string.file_attached), label.getText().toString());

    JSONObject attachment = bob.chatMessages().get(0).getJSONArray("attachments").getJSONObject(0);
    File download = new File(host.app.getCacheDir(), "download.enc");
    int status = AttachmentDownloadTask.getFileInBackground("bob.brown@clinic.dev",
        Base64.getEncoder().encodeToString("Bob-Pass2".getBytes(StandardCharsets.UTF_8)),
        attachment.getString("url"), download, null, null);
    assertEquals(200, status);
    File opened = MediaUtils.decryptFile(host.app, download.getPath(), attachment.getString("key"), attachment.optString("fileName"));
    assertEquals(REPORT, new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8));
    bob.delete();
  }

  private static View button(View panel, String text) {
    if (panel instanceof Button && text.contentEquals(((Button) panel).getText())) {
      return panel;
    }
    if (panel instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) panel).getChildCount(); i++) {
        View found = button(((ViewGroup) panel).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
