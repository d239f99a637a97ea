package com.bravilin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.bravilin.AppHost;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.fcm.QliqFirebaseMessagingService;
import com.bravilin.sip.service.QliqService;
import com.google.firebase.messaging.RemoteMessage;

import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The push wake-up: Bob writes to Alice while her app is not running (the SIP server keeps
 * the message); the push FCM then delivers starts her session again, and the message comes in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWakeUpJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void aPushWhileTheAppIsStoppedBringsBobsMessage() throws Exception {
    host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    host.await(() -> QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev") != null);
    host.close();
    assertFalse(QliqService.isRunning());

    // Bob's device, with a SIP stack of its own now that Alice's app has ended its stack.
    Endpoint bobsStack = new Endpoint();
    bobsStack.libCreate();
    bobsStack.libInit(new EpConfig());
    bobsStack.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, new TransportConfig());
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    host.await(() -> bob.registered);
    String callId = bob.sendChat("100001", UUID.randomUUID().toString(), "Night shift", "Call me about bed 4");
    host.await(() -> bob.lastSendStatus / 100 == 2);
    bobsStack.libDestroy();

    Bundle push = new Bundle();
    push.putString("ruser", "100001");
    push.putString("call_id", callId);
    push.putString("count", "1");
    push.putString("str", "New message");
    Robolectric.buildService(QliqFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));

    host.await(() -> ChatMessageDAO.getMessageWithUuid(callId) != null);
    assertEquals("Call me about bed 4", ChatMessageDAO.getMessageWithUuid(callId).message);
  }
}
