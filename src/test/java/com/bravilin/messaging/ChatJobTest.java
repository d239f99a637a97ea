package com.bravilin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.qliqconnect.QuickMessage;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.services.db.MessageStatusLogDAO;
import com.bravilin.models.qliqconnect.MessageStatusLog;
import com.bravilin.ui.qliqconnect.MessageDetailsActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.lang.reflect.Field;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.ContactsSelectedListActivity;
import com.bravilin.ui.qliqconnect.QuickMessageActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * Job "chat" as the host runs it: Alice writes to Bob from the main screen's new-message button,
 * through ChatActivity's own To field, recipient picker and send button; the SIP stand-in delivers
 * it to Bob's device (a second account on the same SIP stack, OtherPhone), whose delivery and
 * "opened" status come back to Alice's conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void aliceWritesToBobWhoGetsItOverSip() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    host.await(() -> QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev") != null);
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    host.await(() -> bob.registered);

    Activity chat = newChat(host, main, "Bob", "Brown");

    ((EditText) chat.findViewById(R.id.chat_regarading_edit)).setText("Rounds");
    // Job "quick messages": the chat's quick-message screen puts the picked text in the message.
    chat.findViewById(R.id.quickMes).performClick();
    Intent quick = host.awaitStartedActivity(chat);
    Activity quickMessages = host.start(quick);
    assertTrue(quickMessages instanceof QuickMessageActivity);
    ListView quickList = quickMessages.findViewById(android.R.id.list);
    host.await(() -> quickList.getAdapter() != null && quickList.getAdapter().getCount() == 3);
    int stable = rowOf(quickList, "Patient is stable");
    shadowOf(quickList).performItemClick(stable);
    assertTrue(quickMessages.isFinishing());
    shadowOf(chat).receiveResult(quick, shadowOf(quickMessages).getResultCode(), shadowOf(quickMessages).getResultIntent());
    EditText message = chat.findViewById(R.id.new_message);
    assertEquals("Patient is stable", message.getText().toString());
    message.append(", please check bed 4");
    chat.findViewById(R.id.send).performClick();

    host.await(() -> !chats(bob).isEmpty());
    JSONObject got = chats(bob).get(0);
    assertEquals("Patient is stable, please check bed 4", got.getString("text"));
    assertEquals("Rounds", got.getString("conversationSubject"));
    assertEquals("100002", got.getString("toUserId"));
    String uuid = got.getString("messageId");
    host.await(() -> ChatMessageDAO.getMessageWithUuid(uuid).getDeliveryStatus() == 200);

    // Job "background engine": Bob's device reports the message opened; the server's NOTIFY
    // reaches Alice's engine, which logs the read status of her message.
    bob.sendStatus("100001", uuid, "opened");
    long messageId = ChatMessageDAO.getMessageWithUuid(uuid).messageId;
    host.await(() -> MessageStatusLogDAO.getMessageStatusLogs(messageId).stream()
        .anyMatch(log -> log.status == MessageStatusLog.READ_STATUS));

    // Job "message status log": a long press on the message in the conversation, then the
    // selection's "details" item, shows the message's status log.
    RecyclerView feed = chat.findViewById(R.id.feed_list);
    host.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1);
    feed.measure(0, 0);
    feed.layout(0, 0, 1080, 1920);
    feed.findViewHolderForAdapterPosition(0).itemView.performLongClick();
    Fragment chatList = ((FragmentActivity) chat).getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment);
    Field actionMode = chatList.getClass().getDeclaredField("mActionMode");
    actionMode.setAccessible(true);
    ((ActionMode) actionMode.get(chatList)).getMenu().performIdentifierAction(R.id.ctx_menu_message_details, 0);
    Activity details = host.start(host.awaitStartedActivity(chat));
    assertTrue(details instanceof MessageDetailsActivity);
    ListView statuses = details.findViewById(android.R.id.list);
    host.await(() -> statuses.getAdapter() != null);
    boolean readShown = false;
    for (int i = 0; i < statuses.getAdapter().getCount(); i++) {
      Object row = statuses.getAdapter().getItem(i);
      readShown |= row instanceof MessageStatusLog && ((MessageStatusLog) row).status == MessageStatusLog.READ_STATUS;
    }
    assertTrue(readShown);
    bob.delete();
  }

  /**
   * Job "background engine" (receive): Bob's device writes to Alice, encrypted to her key; her
   * engine decrypts it and stores it in the conversation the message names.
   */
  @Test
  public void bobWritesAndAlicesEngineStoresTheMessage() throws Exception {
    host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    host.await(() -> QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev") != null);
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    host.await(() -> bob.registered);
    String conversationUuid = UUID.randomUUID().toString();
    String messageUuid = bob.sendChat("100001", conversationUuid, "Handover", "Bed 7 needs labs");

    host.await(() -> ChatMessageDAO.getMessageWithUuid(messageUuid) != null);
    assertEquals("Bed 7 needs labs", ChatMessageDAO.getMessageWithUuid(messageUuid).message);
    Conversation conversation = ConversationDAO.getConversationWithUuid(conversationUuid);
    assertEquals("Handover", conversation.subject);

    bob.delete();
  }

  /**
   * An alert tapped while a chat is open brings its own conversation into that chat, and the
   * chat's menu then archives that conversation, not the one shown before.
   */
  @Test
  public void anAlertTappedInAnOpenChatTurnsItsMenuToTheAlertsConversation() throws Exception {
    host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    host.await(() -> QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev") != null);
    OtherPhone bob = OtherPhone.register("100002", "Bob-Pass2");
    host.await(() -> bob.registered);
    String first = UUID.randomUUID().toString();
    String second = UUID.randomUUID().toString();
    bob.sendChat("100001", first, "Handover", "Bed 7 needs labs");
    Activity chat = host.start(alertFor(first));
    bob.sendChat("100001", second, "Labs", "Potassium is back");
    InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(chat, alertFor(second));
    host.pump();

    ((ChatActivity) chat).onMenuItemClick(new RoboMenuItem(R.id.conversations_list_row_archive));
    assertTrue(ConversationDAO.getConversationWithUuid(second).archived);
    assertFalse(ConversationDAO.getConversationWithUuid(first).archived);
    bob.delete();
  }

  /** The intent of the new-message alert once it names the conversation. */
  private Intent alertFor(String conversationUuid) throws InterruptedException {
    NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
    Intent[] open = new Intent[1];
    host.await(() -> {
      Conversation conversation = ConversationDAO.getConversationWithUuid(conversationUuid);
      for (Notification alert : shadowOf(notifications).getAllNotifications()) {
        open[0] = shadowOf(alert.contentIntent).getSavedIntent();
        if (conversation != null && open[0].getLongExtra(ChatActivity.EXTRA_CONVERSATION_ID, -1) == conversation.conversationId) {
          return true;
        }
      }
      return false;
    });
    return open[0];
  }

  /**
   * A new conversation from the main screen's new-message button: the recipient typed in the To
   * field and chosen in the picker by a text of its row (a surname); returns the chat screen.
   */
  public static Activity newChat(AppHost host, Activity main, String typed, String row) throws InterruptedException {
    main.findViewById(R.id.fab_recent).performClick();
    Activity chat = host.start(host.awaitStartedActivity(main));
    assertTrue(chat instanceof ChatActivity);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    ((EditText) chat.findViewById(R.id.chat_to_edit)).setText(typed);
    Intent pick = host.awaitStartedActivity(chat);
    Activity picker = host.start(pick);
    assertTrue(picker instanceof ContactsSelectedListActivity);
    ListView list = picker.findViewById(android.R.id.list);
    host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    shadowOf(list).performItemClick(rowOf(list, row));
    if (!picker.isFinishing()) {
      shadowOf(picker).clickMenuItem(R.id.edit_button);
    }
    assertTrue(picker.isFinishing());
    shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    return chat;
  }

  /** The row of a list whose item's text (a contact's name, a quick message) contains the text. */
  static int rowOf(ListView list, String text) {
    StringBuilder seen = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      String shown = item instanceof QliqUser ? ((QliqUser) item).getDisplayName()
          : item instanceof QuickMessage ? ((QuickMessage) item).message : String.valueOf(item);
      if (shown != null && shown.contains(text)) {
        return i;
      }
      seen.append(shown).append("; ");
    }
    throw new AssertionError("no row with " + text + " in " + seen);
  }

  private static List<JSONObject> chats(OtherPhone phone) {
    try {
      return phone.chatMessages();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
