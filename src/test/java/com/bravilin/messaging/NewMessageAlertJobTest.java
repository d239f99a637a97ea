/*
 * Checks that a chat from a second SIP account, with no chat screen open, posts exactly one
 * notification whose title names the sender. It also checks that the home-screen unread widget
 * shows a count of 1.
 */
package com.bravilin.messaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.QliqAppWidgetProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.UUID;

/**
 * The new-message alert and the unread widget: a message from Bob while Alice is not in
 * his conversation posts a notification naming him, and her home-screen widget counts it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageAlertJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void bobsMessageIsAnnouncedAndCountedOnTheWidget() throws Exception {
    host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
    // The widget exists before any message arrives, so its count can reach 1 only through an
    // update the app makes after the message comes in.
    int widget = widgets.createWidget(QliqAppWidgetProvider.class, R.layout.unread_widget_layout);
    host.await(() -> QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev") != null);
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    host.await(() -> bob.registered);

    bob.sendChat("100001", UUID.randomUUID().toString(), "Labs", "Potassium is back");

    NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
    host.await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
    Notification alert = shadowOf(notifications).getAllNotifications().get(0);
    assertTrue(String.valueOf(alert.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("Bob"));
    // contentEquals compares the TextView's CharSequence by content; polling allows for the widget
    // update landing after the notification.
    host.await(() -> "1".contentEquals(((TextView) widgets.getViewFor(widget).findViewById(R.id.unread_count)).getText()));
    bob.delete();
  }
}
