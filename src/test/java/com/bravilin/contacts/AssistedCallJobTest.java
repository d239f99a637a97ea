package com.bravilin.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * The assisted call: a contact's call button shows the dial pad with the contact's number;
 * its dial button has the server (click2call) ring the user's own mobile for that number.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistedCallJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void bobsMobileButtonPlacesAnAssistedCallToTheEditedNumber() throws Exception {
    Activity details = Lists.bobsDetails(host, (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1"));
    host.await(() -> details.findViewById(R.id.contact_mobile_button).isShown());

    details.findViewById(R.id.contact_mobile_button).performClick();
    Dialog pad = ShadowDialog.getLatestDialog();
    TextView digits = pad.findViewById(R.id.digits);
    assertEquals("5550100002", digits.getText().toString());
    assertTrue(String.valueOf(((TextView) pad.findViewById(R.id.tv_username)).getText()).contains("Bob"));
    pad.findViewById(R.id.delete_button).performClick();
    pad.findViewById(R.id.keypad_layout).findViewById(R.id.nine).performClick();
    assertEquals("5550100009", digits.getText().toString());
    pad.findViewById(R.id.dialButton).performClick();

    host.await(() -> StandIns.running().outbox().contains("to 5550100009"));
    assertTrue(StandIns.running().outbox().contains("\"call\":\"5550100001\""));
    host.await(() -> !pad.isShowing());

    // With no number left, the server places no call: its error shows and the pad stays open.
    details.findViewById(R.id.contact_mobile_button).performClick();
    Dialog empty = ShadowDialog.getLatestDialog();
    for (int i = 0; i < 10; i++) {
      empty.findViewById(R.id.delete_button).performClick();
    }
    empty.findViewById(R.id.dialButton).performClick();
    host.await(() -> ShadowDialog.getLatestDialog() != empty);
    assertEquals("No number to call", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    assertTrue(empty.isShowing());
  }
}
