package com.bravilin.ui.qliqconnect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravilin.MainActivity;
import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.QliqAlertWakeLock;
import com.bravilin.utils.UnixTimestamp;
import com.bravilin.widget.RoundedBackgroundSpan;

/**
 * Alert for a new message. It closes on screen off, after 60 s without a newer message, or when
 * the shown message is reported read.
 */
public class QliqTranslucentAlert extends Activity {
    protected final Handler mHandler = new Handler();
    protected Runnable mAutoHideRunnable = this::finish;
    protected final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();//leave message on screen off event
        }
    };
    private BroadcastReceiver mMessageListener;
    private String messageId;

    /**
     * Opens the conversation of the unread message that was found, or the main screen if there is
     * none. The cleared task leaves no alert behind. If that throws, it falls back to the login
     * screen. The calling activity is finished in every case, even when both launches fail.
     */
    public static void showLoginScreen(Activity currentActivity) {
        try {
            ChatMessage oldestUnread = ChatMessageDAO.getLatestUnreadMsg(true);
            if(oldestUnread != null){
                Intent conversationIntent = new Intent(currentActivity, ChatActivity.class);
                conversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                conversationIntent.putExtra("MESSAGE_RECEIVER_QLIQ_ID", oldestUnread.toUserId);
                conversationIntent.putExtra("CONVERSATION_ID", oldestUnread.conversationId);
                currentActivity.startActivity(conversationIntent);
            }else{
                Intent conversationIntent = new Intent(currentActivity, MainActivity.class);
                conversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                currentActivity.startActivity(conversationIntent);
            }
        } catch (Throwable e) {
            Log.e(e);
            try {
                Intent intent = new Intent(currentActivity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                currentActivity.startActivity(intent);
            } catch (Throwable t) {
                Log.e(t);
            }
        } finally {
            currentActivity.finish();
        }
    }

    protected void dismiss(){
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateLayout();
        // Screen-off is a system broadcast, so it is registered on this context. The chat
        // listeners go through QliqApplication.
        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerLocalReceivers();
        Session.getInstance().checkRunningService(this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown failures are only logged so destruction always completes.
        try {

            QliqApplication.unregisterLocalReceiver(mMessageListener);
            unregisterReceiver(mScreenOffReceiver);
            mHandler.removeCallbacks(mAutoHideRunnable);
            QliqAlertWakeLock.releaseCpuLock();
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadCounter();
        // Runs on every resume as well as in onCreate. Each call replaces the earlier listener
        // rather than adding another.
        registerLocalReceivers();
    }

    protected void registerLocalReceivers(){
        IntentFilter newChatFilter = new IntentFilter("com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED");
        newChatFilter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_READ");

        // Drop the previously registered listener so only one stays active
        if (mMessageListener != null) {
            QliqApplication.unregisterLocalReceiver(mMessageListener);
        }

        mMessageListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Broadcasts arriving while the alert is closing are ignored.
                    if (isFinishing())
                        return;

                    if ("com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED".equals(intent.getAction())) {
                        setTitle();
                    }else if ("com.bravilin.qliqconnect.CHAT_MESSAGE_READ".equals(intent.getAction())) {
                        String readMessageId = intent.getStringExtra("messageId");

                        // TextUtils.equals treats two nulls as equal. If no message id has been
                        // loaded and the broadcast carries none, the alert closes.
                        if (TextUtils.equals(messageId, readMessageId)) {
                            mHandler.post(mAutoHideRunnable);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };

        QliqApplication.registerLocalReceiver(mMessageListener, newChatFilter);
    }

    protected void setTitle() {
        try {
            // Clears every pending task on mHandler, including the queued close and unfinished
            // view updates from an earlier load. The 60 000 ms timer then restarts, so each new
            // message gets the full minute.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mAutoHideRunnable, 60 * 1000);

            final TextView conversationName = (TextView) findViewById(R.id.conversations_list_row_name);
            final TextView latestMessage = (TextView) findViewById(R.id.conversation_list_row_info);
            final TextView timestamp = (TextView) findViewById(R.id.conversations_list_row_timestamp);
            final TextView subject = (TextView) findViewById(R.id.conversations_list_row_subject);
            final ImageView avatarImageView = (ImageView) findViewById(R.id.icon_avatar);
            // Placeholders appear at once. They are replaced only if the background lookup finds a
            // conversation.
            latestMessage.setText(R.string.new_message_received);
            avatarImageView.setImageResource(R.drawable.contact_default_avatar);
            timestamp.setText(UnixTimestamp.now().toFormattedDate());

            AsyncManager.getInstance().execute(() -> {
                final ChatMessage msg = ChatMessageDAO.getLatestUnreadMsg(true);
                final AdaptableConversation conversation;
                if(msg != null) {
                    // This id is what a later read broadcast is matched against.
                    messageId = Long.toString(msg.messageId);
                    conversation = ConversationDAO.getAdaptableConversationById(String.valueOf(msg.conversationId));
                } else
                    conversation = null;
                mHandler.post(() -> {
                    // View updates are skipped once the alert is finishing.
                    if (isFinishing())
                        return;
                    if(conversation != null) {
                        conversationName.setText(conversation.recipientNameText);
                        subject.setText(conversation.recipientData.subject);
                        AvatarLetterUtils.setConversationAvatar(avatarImageView, conversation);
                        timestamp.setText(conversation.latestTimestampText);
                    }
                    updateUnreadCounter();
                });
            });


        } catch (Throwable t) {
            // Any failure closes the alert rather than leaving it partly filled.
            t.printStackTrace();
            finish();
        }
    }

    protected void updateLayout(){
        // The layout must be set before the lookups here and in setTitle, which expect these views
        // to exist.
        setContentView(R.layout.qliq_notification);
        final View dismiss = findViewById(R.id.dismiss);
        dismiss.setOnClickListener(view -> dismiss());
        findViewById(R.id.open).setOnClickListener(view -> showLoginScreen(QliqTranslucentAlert.this));
        setTitle();
    }

    public void updateUnreadCounter() {
        final TextView unreadCounter = (TextView)findViewById(R.id.unread_counter);

        // A layout without a counter view skips the count lookup entirely.
        if (unreadCounter == null)
            return;

        AsyncManager.getInstance().execute(() -> {
            final int unreadCount = ChatMessageDAO.getUnreadAllMessagesCount();
            mHandler.post(() -> {
                // The widget count is updated even when the alert is already finishing.
                QliqAppWidgetProvider.updateUnreadCount(getApplicationContext(), unreadCount);
                if (isFinishing())
                    return;

                if (unreadCount > 0) {
                    final String unreadAsString = String.valueOf(unreadCount);
                    final SpannableString text = new SpannableString(
                            unreadCounter.getResources().getString(R.string.page_title_format, " ", unreadAsString));
                    // The span starts at index 2, so the formatted text must place the number
                    // there. For a count of 12 it covers characters 2 to 3.
                    text.setSpan(new RoundedBackgroundSpan(), 2, 2 + unreadAsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    unreadCounter.setText(text);
                } else {
                    unreadCounter.setText(null);
                }
            });
        });
    }
}
