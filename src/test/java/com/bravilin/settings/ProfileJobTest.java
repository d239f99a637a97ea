/*
 * Drives the profile screen as a logged-in user and checks the outcome on the server rather than
 * in the app. The test opens the profile from the drawer header, then feeds the avatar flow by
 * answering first the pick intent and then the crop intent with PNG files it writes itself. It
 * waits until the server's avatar path changes, and only then edits the city and saves.
 * contactInfo reads record 100001 back with bob.brown's credentials, so each check sees what the
 * server holds.
 */
package com.bravilin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.StandInApi;
import com.bravilin.ui.qliqconnect.UserProfileActivity;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * My profile and avatar: the drawer's name opens the profile, whose save sends the edited
 * city (update_profile); the avatar is a picked picture, cropped, then sent (set_avatar).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void aliceEditsHerCityAndSetsAnAvatar() throws Exception {
    MainActivity main = (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    // Header view 0 holds the user-name frame; its click starts the profile, whose intent
    // awaitStartedActivity returns and start brings up.
    main.binding.navView.getHeaderView(0).findViewById(R.id.user_name_frame).performClick();
    Activity profile = host.start(host.awaitStartedActivity(main));
    assertTrue(profile instanceof UserProfileActivity);

    // The avatar: the gallery gives a picture, the crop screen writes its output where asked.
    shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
    profile.findViewById(R.id.settings_avatar).performClick();
    // The avatar tap shows a list dialog; item 0 is the choice that leads to the started pick
    // intent answered below.
    AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
    actions.getListView().performItemClick(null, 0, 0);
    Intent pick = host.awaitStartedActivity(profile);
    File picture = new File(host.app.getCacheDir(), "picked.png");
    writePicture(picture);
    // The pick is answered with RESULT_OK and a file URI to the PNG just written; the profile
    // reacts by starting the crop intent.
    shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    Intent crop = host.awaitStartedActivity(profile);
    // The crop intent names where its output must go, so the test writes a picture at that path
    // and returns the same URI, as the crop screen would.
    Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
    writePicture(new File(cropped.getPath()));
    shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
    // The city edit waits for this, so the avatar upload has reached the server before the profile
    // is saved and finished.
    host.await(() -> contactInfo().optString("avatar").startsWith("/avatars/100001-"));

    ((EditText) profile.findViewById(R.id.settings_city)).setText("Dallas");
    profile.findViewById(R.id.report_save_button).performClick();
    host.await(profile::isFinishing);
    assertEquals("Dallas", contactInfo().getString("city"));
  }

  /**
   * Any failure of the call or of the JSON becomes an AssertionError, so the method throws no
   * checked exception and can sit inside an await condition.
   */
  private static JSONObject contactInfo() {
    try {
      return StandInApi.post("get_contact_info", "bob.brown@clinic.dev", "Bob-Pass2",
          new JSONObject().put("qliq_id", "100001")).getJSONObject("qliq_user");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private static void writePicture(File file) throws Exception {
    // A 120x120 ARGB bitmap in one colour, saved as PNG; the quality value 100 has no effect on
    // the lossless PNG format, and the stream is closed even if compress throws.
    Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0xFF2E7D32);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
