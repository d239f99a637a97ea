package com.bravilin.messaging;

import static com.bravilin.services.qliqconnect.VideoChatEventHandlerKt.VIDEO_CALL_NOTIFICATION_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.bravilin.AppHost;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.StandInApi;
import com.bravilin.contacts.Lists;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.videocall.VideoCallActivity;
import com.bravilin.ui.qliqconnect.videocall.helper.VideoCallHelper;
import com.bravilin.utils.QliqProcessLifecycleOwner;
import com.twilio.video.ConnectOptions;
import com.twilio.video.Room;
import com.twilio.video.Video;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * Video calls between Alice (video calls on) and Bob's device: Bob's calls ring on Alice's
 * screen, one answered (both in the Twilio stand-in's room) and ended by Bob, one declined; Alice's
 * call from Bob's details reaches the server, which tells Bob's device, and connects once he joins.
 * With the app in the background a call rings as a notification; answered from there, it goes on
 * past the minute the notification waits for an answer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Before
  public void setUp() throws Exception {
    shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
  }

  @Test
  public void callsRingAreAnsweredOrDeclinedAndPlacedFromTheDetails() throws Exception {
    MainActivity main = (MainActivity) host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    host.await(() -> bob.registered);

    // Bob calls and waits in the room; Alice answers, then Bob hangs up.
    JSONObject call = bobCalls();
    Room bobsRoom = join(call);
    Activity screen = ringing(main, call.getString("session_id"));
    screen.findViewById(R.id.ib_attend_call).performClick();
    host.await(() -> screen.findViewById(R.id.tv_calling_placeholder).getVisibility() == View.GONE);
    bobsRoom.disconnect();
    host.await(screen::isFinishing);

    // Bob calls again; Alice declines and Bob's device hears why.
    String declined = bobCalls().getString("session_id");
    ringing(main, declined).findViewById(R.id.ib_end_call).performClick();
    host.await(() -> event(bob, "decline", declined) != null);
    assertEquals("User declined the call", event(bob, "decline", declined).getString("reason"));

    // Alice calls Bob from his details; his device rings, he joins and the call connects.
    main.binding.pager.setCurrentItem(MainActivity.TAB_CONTACTS);
    host.pump();
    AbsListView directory = Lists.directory(main);
    host.await(() -> bobsRow(directory) >= 0);
    directory.performItemClick(null, bobsRow(directory), 0);
    Activity details = host.start(host.awaitStartedActivity(main));
    host.await(() -> details.findViewById(R.id.contact_videocall_button).isShown());
    details.findViewById(R.id.contact_videocall_button).performClick();
    Activity calling = host.start(host.awaitStartedActivity(details));
    host.await(() -> event(bob, "invite", null) != null);
    JSONObject invite = event(bob, "invite", null);
    assertEquals("100001", invite.getString("qliq_id"));
    join(StandInApi.post("rtc_join", "bob.brown@clinic.dev", "Bob-Pass2", new JSONObject().put("session_id", invite.getString("session_id"))));
    host.await(() -> calling.findViewById(R.id.tv_calling_placeholder).getVisibility() == View.GONE);
    bob.delete();
  }

  @Test
  public void aCallAnsweredFromTheNotificationIsNotDeclinedAMinuteLater() throws Exception {
    host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    // Alice leaves the app (the host keeps the screens it showed started, so its process is told
    // directly): Bob's call rings as a notification, and she answers it from there.
    LifecycleRegistry process = (LifecycleRegistry) QliqProcessLifecycleOwner.get().getLifecycle();
    process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    try {
      assertFalse(Session.getInstance().isRunningInForeground());
      JSONObject call = bobCalls();
      join(call);
      NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
      host.await(() -> shadowOf(notifications).getNotification(VIDEO_CALL_NOTIFICATION_ID) != null);
      Notification ringing = shadowOf(notifications).getNotification(VIDEO_CALL_NOTIFICATION_ID);
      assertEquals(host.app.getString(R.string.answer), ringing.actions[1].title.toString());
      Activity screen = host.start(shadowOf(ringing.actions[1].actionIntent).getSavedIntent());
      host.await(() -> screen.findViewById(R.id.tv_calling_placeholder).getVisibility() == View.GONE);

      // The notification's minute to answer runs out while the two talk: the call goes on.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
      assertEquals(call.getString("session_id"), VideoCallHelper.INSTANCE.getSessionId());
      assertFalse(screen.isFinishing());
      screen.findViewById(R.id.ib_end_call).performClick();
      host.await(screen::isFinishing);
    } finally {
      process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }
  }

  /** The call screen that Alice's screen opens when this session rings. */
  private Activity ringing(Activity from, String sessionId) throws InterruptedException {
    Intent[] screen = new Intent[1];
    host.await(() -> {
      for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
        if (sessionId.equals(i.getStringExtra("sessionId"))) {
          screen[0] = i;
          return true;
        }
      }
      return false;
    });
    assertEquals(VideoCallActivity.class.getName(), screen[0].getComponent().getClassName());
    return host.start(screen[0]);
  }

  private static JSONObject bobCalls() throws Exception {
    return StandInApi.post("rtc_initiate", "bob.brown@clinic.dev", "Bob-Pass2", new JSONObject().put("qliq_id", "100001"));
  }

  /** Bob's device enters the call's room with its token. */
  private Room join(JSONObject session) throws Exception {
    Room.Listener ignore = (Room.Listener) Proxy.newProxyInstance(Room.Listener.class.getClassLoader(),
        new Class<?>[] {Room.Listener.class}, (proxy, method, args) -> null);
    return Video.connect(host.app, new ConnectOptions.Builder(session.getString("token"))
        .roomName(session.getString("session_id")).build(), ignore);
  }

  /** The video-chat event of this type (and session, when given) that reached the device, or null. */
  private static JSONObject event(OtherPhone phone, String type, String sessionId) {
    synchronized (phone.messages) {
      for (OtherPhone.Received r : phone.messages) {
        if (r.body.contains("video-chat")) {
          try {
            JSONObject data = new JSONObject(r.body).getJSONObject("Message").getJSONObject("Data");
            if (type.equals(data.getString("event")) && (sessionId == null || sessionId.equals(data.getString("session_id")))) {
              return data;
            }
          } catch (Exception e) {
            throw new AssertionError(e);
          }
        }
      }
    }
    return null;
  }

  private static int bobsRow(AbsListView list) {
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      if (item instanceof Contact && "Bob".equals(((Contact) item).firstName)) {
        return i;
      }
    }
    return -1;
  }
}
