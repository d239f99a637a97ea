/*
 * Shows one conversation's messages in a RecyclerView, loading them from the database in pages of
 * 25 on a background thread and posting the results back to the UI thread. Local broadcasts about
 * status changes, acks, new or sent messages, conversation changes and attachment progress update
 * individual rows or trigger a reload. A long press starts a contextual action mode whose menu
 * applies copy, delete, forward, save, details, resend, recall or upload actions to the selected
 * messages. SendMessageTask sends new messages, creating the conversation first when none is
 * loaded. The views are found in onCreateView, the adapter and listeners are set up in
 * onActivityCreated, and the receivers and preference listener are removed in onDestroyView.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.base.MediaFilesManager;
import com.bravilin.content.ClipboardManager;
import com.bravilin.models.qliqconnect.BroadcastType;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.MetaData;
import com.bravilin.models.qliqconnect.QuickMessage;
import com.bravilin.models.qliqconnect.SoundNotificationProfile;
import com.bravilin.models.qliqconnect.SoundSetting;
import com.bravilin.models.qliqconnect.UserFeatureInfo;
import com.bravilin.models.sip.SipContact;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.services.db.QuickMessageDAO;
import com.bravilin.services.db.SoundSettingsDAO;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.conversation.ForwardFragment;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.MessageDetailsActivity;
import com.bravilin.ui.qliqconnect.UploadToEmrActivity;
import com.bravilin.ui.qliqconnect.UploadsMediaActivity;
import com.bravilin.ui.qliqconnect.adapters.ChatListAdapter;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.DiskUtils;
import com.bravilin.utils.FileUtils;
import com.bravilin.utils.Helper;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.SipContactHelper;
import com.bravilin.utils.UIUtils;
import com.bravilin.utils.UriPathUtils;
import com.bravilin.utils.UserNotifications;
import com.bravilin.widget.ChatLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * mConversation is null until a conversation is set or created by a send. Position 0 of the
 * adapter is treated as the bottom of the chat: scrollToBottom scrolls to 0, and each older page
 * is appended after the rows already loaded.
 */
@SuppressWarnings("ConstantConditions")
public class ChatListFragment extends Fragment {
    private static final String TAG = "ChatListFragment";
    /**
     * Non-null only while the contextual selection mode is active. The adapter's lambda and the
     * click listener read it to decide whether taps toggle selection, and onDestroyActionMode sets
     * it back to null.
     */
    private ActionMode mActionMode;

    private SwipeRefreshLayout mPullToRefreshLayout;
    private RecyclerView mRecyclerView;
    private ChatListAdapter mListAdapter;
    private Conversation mConversation;
    /**
     * Offset of the next database page, equal to the number of rows already loaded. For example,
     * after two pages the adapter holds 50 rows, so the next pull-to-refresh reads rows 50 to 74.
     * It is reset to 0 on a restart or a conversation change.
     */
    private int pageOffset = 0;
    private static final int pageSize = 25;
    /**
     * When true, the next send result re-initialises the list through setConversationId instead of
     * appending the message; onPostExecute then sets it back to false.
     */
    private boolean mIsForwardedMsg;
    private final ActionModeCallback actionModeCallback = new ActionModeCallback();
    private final ChatListAdapter.ItemClickListener selectionClickListener = new ChatListFragmentItemClickListener();

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Background database results are posted through it, so adapter changes happen on that thread.
     */
    private final Handler mUiHandler = new Handler();
    /**
     * Placeholder shown when an unread message exists outside the visible rows; tapping it runs
     * scrollToUnreadMessage.
     */
    private View mViewMoreUnread;

    /**
     * Updates the progress of an attachment upload. It looks for the row whose message uuid and
     * first attachment id both match the broadcast, stores the progress, and redraws only that row
     * before stopping. Missing extras default to 0, and a missing uuid never equals a row's uuid,
     * so then no row matches. Any Throwable is printed so a bad broadcast cannot crash the
     * receiver.
     */
    private final BroadcastReceiver mAttachProgressListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Once the fragment is detached, the adapter no longer belongs to a visible list,
                // so the broadcast is dropped.
                if (!isAdded()) {
                    return;
                }

                long attachmentId = intent.getLongExtra("attachmentId", 0);
                String uuid = intent.getStringExtra("messageUuid");
                for (int i = 0; i < mListAdapter.getItemCount(); i++) {
                    ChatMessage msg = mListAdapter.getItem(i);
                    if (msg != null && msg.hasAttachment) {
                        if (msg.metadata.uuid.equals(uuid)
                                && msg.getFirstAttachment().id == attachmentId) {
                            msg.getFirstAttachment().progress = intent.getIntExtra("progress", 0);
                            mListAdapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends each local broadcast action to its handler. The extras are read under different keys
     * per action: "uuid", "qliqId" with "conversationId", "conversationuuid", and "id" as a
     * string. Nothing is handled while no conversation is loaded.
     */
    private final BroadcastReceiver mMessageListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mConversation == null || intent == null)
                return;

            try {

                String action = intent.getAction();

                if ("com.bravilin.qliqconnect.CHAT_MESSAGE_STATUS_CHANGED".equals(action)) {
                    String uuid = intent.getStringExtra("uuid");
                    int status = intent.getIntExtra("status", 0);
                    handleMessageStatusChanged(uuid, status);
                } else if ("com.bravilin.qliqconnect.CHAT_ACK_RECEIVED".equals(action)) {
                    String uuid = intent.getStringExtra("uuid");
                    handleAckReceived(uuid);
                } else if ("com.bravilin.ACTION_MULTIPARTY_CHAT_CHANGED".equals(action)) {
                    String conversationUuid = intent.getStringExtra("qliqId");
                    int conversationId = intent.getIntExtra("conversationId", 0);
                    handleMultipartyChatChanged(conversationUuid, conversationId);
                } else if ("com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED".equals(action)) {
                    String uuid = intent.getStringExtra("uuid");
                    handleMessageReceived(uuid);
                } else if ("com.bravilin.qliqconnect.CHAT_MESSAGE_SENT".equals(action)) {
                    String conversationUuid = intent.getStringExtra("conversationuuid");
                    handleSentMessageReceived(conversationUuid);
                } else if ("com.bravilin.ACTION_CONVERSATION_REMOVED".equals(action)) {
                    String conversationIdStr = intent.getStringExtra("id");
                    if (!TextUtils.isEmpty(conversationIdStr)) {
                        // A non-numeric id makes parseInt throw; the Throwable catch below prints
                        // the error and the broadcast is ignored.
                        int conversationId = Integer.parseInt(conversationIdStr);
                        handleConversationRemoved(conversationId);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Scrolls with animation so that the target row's end lines up with the list's end
     * (SNAP_TO_END). Posting defers the work until pending layout has run, so the position
     * reflects the latest adapter changes, and stopScroll cancels any fling still running.
     */
    private void fastScrollToPos(int pos) {

        mRecyclerView.post(() -> {
            mRecyclerView.stopScroll();

            LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(requireContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return SNAP_TO_END;
                }
            };

            linearSmoothScroller.setTargetPosition(pos);

            if (mRecyclerView.getLayoutManager() != null) {
                mRecyclerView.getLayoutManager().startSmoothScroll(linearSmoothScroller);
            }
        });
    }

    /**
     * Used only by the single-message actions. Details, resend, recall and storage upload become
     * visible only in the single-selection branch of setCorrectMenuVisibility, so any other
     * selection size ends in the AssertionError.
     */
    private ChatMessage getSelectedMessage() {
        Set<ChatMessage> selectedItems = mListAdapter.getSelectedItems();
        if (selectedItems.size() != 1) {
            // Disaster
            throw new AssertionError();
        }

        // return first (and the only) message
        return selectedItems.iterator().next();
    }

    /**
     * Finds the first row with the uuid, then reloads that message by its id on the AsyncManager.
     * Only when the reload returns a message are the ack timestamps and recipient counts copied
     * onto the object the adapter already holds, keeping its identity.
     */
    private void handleAckReceived(String uuid) {
        for (int i = 0; i < mListAdapter.getItemCount(); i++) {
            ChatMessage chatMsg = mListAdapter.getItem(i);
            if (chatMsg.metadata.uuid.equals(uuid)) {
                // The row is found again by uuid when the database read returns, since rows may
                // have shifted by then.
                AsyncManager.getInstance().execute(() -> {
                    final ChatMessage msg = ChatMessageDAO.getMessage(chatMsg.messageId);
                    if (msg != null) {
                        mUiHandler.post(() -> {
                            chatMsg.ackReceivedAt = msg.ackReceivedAt;
                            chatMsg.ackSentAt = msg.ackSentAt;
                            chatMsg.ackSentToServerAt = msg.ackSentToServerAt;
                            chatMsg.ackedRecipientCount = msg.ackedRecipientCount;
                            chatMsg.totalRecipientCount = msg.totalRecipientCount;
                            // The row index is looked up again on the UI thread so the redraw
                            // targets wherever the row sits after the database read; only the
                            // first match is redrawn.
                            for (int j = 0; j < mListAdapter.getItemCount(); j++) {
                                if (mListAdapter.getItem(j).metadata.uuid.equals(uuid)) {
                                    mListAdapter.notifyItemChanged(j);
                                    break;
                                }
                            }
                        });
                    }
                });
                break;
            }
        }
    }

    /**
     * The alert appears only when the removed id matches the open conversation. An id of 0 is
     * ignored.
     */
    private void handleConversationRemoved(int conversationId) {

        if (conversationId != 0 && mConversation != null) {
            if (mConversation.conversationId == conversationId) {
                UIUtils.showMessage(getActivity(), null, getString(R.string.conversation_has_been_deleted), true);
            }
        }
    }

    /**
     * Builds clipboard text from the selected messages in ascending timestamp order, with null
     * messages or timestamps sorted toward the front. Messages with empty text are skipped, and a
     * newline is inserted only between the messages that are kept. Example: "b" at 10:02, "a" at
     * 10:01 and an empty message at 10:03 give "a\nb". When every text is empty, the clipboard is
     * left unchanged.
     */
    private void handleCopyMessage(final Set<ChatMessage> messageRecords) {
        List<ChatMessage> msgs = new LinkedList<>(messageRecords);
        Collections.sort(msgs, (first, second) -> {
            if (first == null || first.timestamp == null) {
                return -1;
            }
            if (second == null || second.timestamp == null) {
                return 1;
            }
            return first.timestamp.compareTo(second.timestamp);
        });
        StringBuilder stringBuilder = new StringBuilder();
        // Tracks whether any text has been appended yet, so that no newline comes before the first
        // kept message.
        boolean first = true;
        for (ChatMessage msg : msgs) {
            if (!TextUtils.isEmpty(msg.message)) {
                if (!first) {
                    stringBuilder.append('\n');
                }

                String message = msg.message;
                if (!(message == null)) {
                    stringBuilder.append(message);
                }
                first = false;
            }
        }

        String text = stringBuilder.toString();
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager.getInstance().setText(text);
        }
    }

    /**
     * Asks for confirmation first. One selected message that has not been recalled gets the _ex
     * wording, one recalled (or null) message gets the plain wording, and several messages get the
     * text formatted with the count. This method never changes the adapter: rows are removed only
     * in handleMessageStatusChanged, when a reloaded message carries a deleted status.
     */
    private void handleDeleteMessages(final Set<ChatMessage> messageRecords) {
        int selectionSize = messageRecords.size();
        ChatMessage[] selection = messageRecords.toArray(new ChatMessage[messageRecords.size()]);
        String question = selectionSize == 1
                ? (selection[0] != null && selection[0].recalledStatus == ChatMessage.RecalledStatus.NOT_RECALLED
                ? getString(R.string.alert_dialog_delete_message_ex)
                : getString(R.string.alert_dialog_delete_message))
                : getString(R.string.alert_dialog_delete_message_multiple, selectionSize);

        UIUtils.showMessage(getActivity(),
                getString(R.string.alert_dialog_confirm_title),
                question,
                R.string.alert_dialog_delete_button,
                R.string.alert_dialog_cancel,
                (dialog, which) -> {
                    // If the service is not running, the confirmed delete does nothing. Otherwise
                    // the deleted statuses are sent one by one on the AsyncManager, off the UI
                    // thread.
                    if (QliqService.isRunning()) {
                        AsyncManager.getInstance().execute(() -> {
                            for (ChatMessage msgRecord : messageRecords) {
                                QliqService.getInstance().getConnect().sendDeletedStatus(msgRecord);
                            }
                        });
                    }
                });
    }

    /**
     * Opens the details screen for the single selected message.
     */
    private void handleDisplayDetails(final ChatMessage msg) {
        Intent intent = MessageDetailsActivity.createStartActivityIntent(getActivity(), msg);
        startActivity(intent);
    }

    /**
     * Shows the forward dialog with the selected messages, tagged "ForwardFragment" in the parent
     * fragment manager.
     */
    private void handleForwardMessage(final Set<ChatMessage> messageRecords) {
        ForwardFragment forwardFragment = ForwardFragment.Companion.newInstance(messageRecords);
        forwardFragment.show(getParentFragmentManager(), "ForwardFragment");
    }

    /**
     * Loads the message by uuid off the UI thread, then decides on the UI thread. Nothing happens
     * if there is no conversation, no message, or the message belongs to another conversation. A
     * row that is already loaded is replaced in place. Otherwise the message is appended and
     * scrolled into view.
     */
    private void handleMessageReceived(String uuid) {
        AsyncManager.getInstance().execute(() -> {
            final ChatMessage msg = ChatMessageDAO.getMessageWithUuid(uuid);
            mUiHandler.post(() -> {
                if (mConversation == null) {
                    return;
                }
                // Ensure message is for this conversation
                if (msg == null || msg.conversationId != mConversation.conversationId) {
                    return;
                }

                // Check message was not loaded already
                for (int i = 0; i < mListAdapter.getItemCount(); i++) {
                    MetaData metaData = mListAdapter.getItem(i).metadata;
                    if (metaData != null && metaData.uuid != null && metaData.uuid.equals(msg.metadata.uuid)) {
                        mListAdapter.updateItem(msg, i);
                        return;
                    }
                }

                // A non-NORMAL message is not appended. Instead the whole list is reloaded from
                // offset 0.
                if (msg.type != ChatMessage.Type.NORMAL) { // Update whole chat history
                    updateChat(true, false);
                } else {
                    mListAdapter.addItem(msg);
                    scrollToBottom();
                }
            });
        });
    }

    /**
     * Sets the new delivery status on the first row with the uuid at once, then reloads that
     * message by its id. On the UI thread, the reloaded fields that show message state are copied
     * onto every row that still has this uuid.
     */
    private void handleMessageStatusChanged(String uuid, int status) {
        for (int i = 0; i < mListAdapter.getItemCount(); i++) {
            ChatMessage chatMsg = mListAdapter.getItem(i);
            if (chatMsg.metadata.uuid.equals(uuid)) {
                chatMsg.setDeliveryStatus(status);
                AsyncManager.getInstance().execute(() -> {
                    final ChatMessage msg = ChatMessageDAO.getMessage(chatMsg.messageId);
                    if (msg != null) {
                        mUiHandler.post(() -> {

                            for (int i1 = 0; i1 < mListAdapter.getItemCount(); i1++) {

                                if (mListAdapter.getItem(i1).metadata.uuid.equals(uuid)) {
                                    // Update only the fields needed to correctly show the message state changed!!!
                                    chatMsg.deliveredRecipientCount = msg.deliveredRecipientCount;
                                    chatMsg.totalRecipientCount = msg.totalRecipientCount;
                                    chatMsg.openedRecipientCount = msg.openedRecipientCount;
                                    chatMsg.receivedAt = msg.receivedAt;
                                    chatMsg.readAt = msg.readAt;
                                    chatMsg.deletedStatus = msg.deletedStatus;
                                    chatMsg.recalledStatus = msg.recalledStatus;
                                    chatMsg.message = msg.message;
                                    chatMsg.ackRequired = msg.ackRequired;
                                    chatMsg.priority = msg.priority;

                                    // A message that has become deleted is taken out of the list
                                    // here; this is the only place where rows leave the list after
                                    // a delete.
                                    if (chatMsg.deletedStatus != ChatMessage.DeletedStatus.NOT_DELETED) {
                                        mListAdapter.remove(i1);
                                    }

                                    // A received message that was recalled loses its attachments
                                    // on the in-memory row. The user's own recalled messages keep
                                    // theirs.
                                    if (!chatMsg.isSentByUser() && chatMsg.recalledStatus != ChatMessage.RecalledStatus.NOT_RECALLED) {
                                        chatMsg.clearAttachments();
                                    }

                                    chatMsg.statusTextFromServer = msg.statusTextFromServer;

                                    mListAdapter.notifyItemChanged(i1);
                                }
                            }
                        });
                    }

                });
                break;
            }
        }

    }

    /**
     * The conversation matches either when its contactQliqId equals the broadcast's qliqId, or
     * when the broadcast's conversation id is positive and equals the loaded id. On a match the
     * incoming qliqId is copied at once, and the full conversation is then reloaded in the
     * background.
     */
    private void handleMultipartyChatChanged(String conversationUuid, int conversationId) {

        if (mConversation == null) {
            return;
        }

        if (mConversation.contactQliqId.equals(conversationUuid) ||
                (conversationId > 0 && mConversation.conversationId == conversationId)) {

            if (!mConversation.contactQliqId.equals(conversationUuid)) {
                mConversation.contactQliqId = conversationUuid;
            }

            final long reloadId = mConversation.conversationId;
            AsyncManager.getInstance().execute(() -> {
                // The reload runs off the UI thread; the result is adopted and the title updated
                // back on the UI thread.
                final Conversation conversation = ConversationDAO.getConversationWithId(reloadId);
                mUiHandler.post(() -> {
                    // The reload is dropped if it found nothing or the fragment has switched to
                    // another conversation meanwhile. Otherwise it replaces mConversation, and the
                    // activity's title is refreshed.
                    if (conversation == null || mConversation == null
                            || mConversation.conversationId != reloadId) {
                        return;
                    }
                    mConversation = conversation;
                    if (getActivity() != null) {
                        ((ChatActivity) getActivity()).updateTitle(mConversation);
                    }
                });
            });


        }
    }

    /**
     * Needs a readable plain file to upload. For the user's own message this is originalPath; for
     * a received attachment it is decryptedPath, but only when the attachment's status is 8. If
     * neither gives a usable file, the encrypted copy is decrypted first. If the encrypted copy is
     * also unavailable, nothing happens.
     */
    private void handleQliqStorUploadMessage(final ChatMessage msg) {
        if (getConversation() == null) {
            return;
        }

        ChatMessageAttachment attachment = msg.getFirstAttachment();

        File attachmentDecryptedFile = null;
        try {
            if (attachment.getChatMessage().isSentByUser() && attachment.originalPath != null) {
                attachmentDecryptedFile = new File(attachment.originalPath);
            } else if (attachment.status == 8 && attachment.decryptedPath != null) {
                attachmentDecryptedFile = new File(attachment.decryptedPath);
            }
        } catch (Exception e) {
            // ignored
        }

        // A file that exists but has length 0 is not uploaded; the code falls through to the
        // decryption path instead.
        if (attachmentDecryptedFile != null && attachmentDecryptedFile.exists() && attachmentDecryptedFile.length() > 0) {
            String decryptedPath = attachmentDecryptedFile.getAbsolutePath();
            Intent uploadToQliqStor = UploadsMediaActivity.createQliqStorIntent(requireActivity(), decryptedPath, attachment.fileName);
            startActivity(uploadToQliqStor);
        } else {

            boolean isFileReady = false;
            // A sent attachment needs a non-empty encryptedPath that exists on disk. A received
            // attachment also needs status 8 before its encrypted file is checked.
            if (attachment.getChatMessage().isSentByUser()) {
                if (!TextUtils.isEmpty(attachment.encryptedPath)) {
                    isFileReady = new File(attachment.encryptedPath).exists();
                }
            } else {
                if (attachment.status == 8) {
                    isFileReady = new File(attachment.encryptedPath).exists();
                }
            }

            if (isFileReady) {
                // Decryption with the attachment's key runs on the AsyncManager. Only the activity
                // launch is posted back to the main looper. A decryption failure is only logged,
                // so the user sees no upload screen.
                AsyncManager.getInstance().execute(() -> {
                    try {
                        File decryptedFile = MediaUtils.decryptFile(
                                requireActivity(),
                                attachment.encryptedPath,
                                attachment.key,
                                attachment.fileName);

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            Intent uploadToQliqStor = UploadsMediaActivity.createQliqStorIntent(requireActivity(),
                                    decryptedFile.getAbsolutePath(),
                                    attachment.fileName);

                            startActivity(uploadToQliqStor);
                        });

                    } catch (Exception e) {
                        Log.e(TAG, "Cannot decrypt attachment. " + e.toString(), e);
                    }

                });
            }


        }
    }

    /**
     * After confirmation, sends the recall status straight from the dialog callback, not on the
     * AsyncManager. A stopped service makes the confirmation do nothing.
     */
    private void handleRecallMessage(final ChatMessage msg) {
        UIUtils.showMessage(getActivity(),
                getString(R.string.alert_dialog_confirm_title),
                getString(R.string.alert_dialog_confirm_recall_message),
                R.string.alert_dialog_recall_button,
                R.string.alert_dialog_cancel,
                (dialog, which) -> {
                    if (QliqService.isRunning()) {
                        QliqService.getInstance().getConnect().sendRecalledStatus(msg);
                    }
                });
    }

    /**
     * Resets the delivery status to 0 and clears receivedAt, then hands the message to
     * SendMessageTask. With resendMessage set, the task calls resendMessage and returns an OK
     * result whose msg is null, so no new row is appended and no sound plays.
     */
    private void handleResendMessage(final ChatMessage msg) {
        msg.setDeliveryStatus(0);
        msg.receivedAt = null;
        SendMessageTaskParameter cmd = new SendMessageTaskParameter();
        cmd.resendMessage = msg;
        sendMessage(cmd);
    }

    /**
     * Stores each selected message with non-empty text as a quick message, unless one with the
     * same text already exists. A failure on one message is printed and the loop continues. The
     * toast appears only when at least one entry was added, and the quantity passed to it is
     * totalSelected.
     */
    private void handleSaveMessages(final Set<ChatMessage> messageRecords) {
        int totalSelected = messageRecords.size();
        int newMessages = 0;
        for (ChatMessage msg : messageRecords) {
            try {
                if (!TextUtils.isEmpty(msg.message) && !QuickMessageDAO.isQuickMessageExistWithMessage(msg.message)) {
                    // Store message only if no quick message with the same text exists.

                    QuickMessage qmsg = new QuickMessage();
                    qmsg.message = msg.message;
                    QuickMessageDAO.addQuickMessage(qmsg);

                    newMessages++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (newMessages != 0) {
            Toast.makeText(getActivity(), getResources().getQuantityString(R.plurals.quick_messages_saved, totalSelected, totalSelected), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posted to the handler so the comparison runs on the UI thread. It matches the broadcast's
     * conversation uuid against mConversation.uuid (not contactQliqId) and then reloads the list
     * from offset 0.
     */
    private void handleSentMessageReceived(final String conversationUuidStr) {
        mUiHandler.post(() -> {
            if (mConversation != null && conversationUuidStr != null && conversationUuidStr.equals(mConversation.uuid)) {
                updateChat(true, false);
            }
        });
    }

    /**
     * Opens the upload screen with the conversation uuid and the selected messages' uuids, but
     * only when the stored user features enable EMR integration. Otherwise it shows the
     * not-activated message. When no conversation is loaded, nothing happens.
     */
    private void handleUploadMessage(final Set<ChatMessage> messageRecords) {
        UserFeatureInfo userFeatureInfo = UserFeatureInfo.load(requireActivity());
        if (userFeatureInfo.emr_integration) {
            Conversation conversation = getConversation();
            if (conversation != null) {
                Intent intent = UploadToEmrActivity.createIntent(requireActivity(),
                        conversation.uuid,
                        ForwardFragment.Companion.asMessagesUuid(messageRecords));
                startActivity(intent);
            }
        } else {
            UIUtils.showMessage(requireActivity(), null, getString(R.string.emr_not_activated));
        }
    }

    /**
     * Registers six chat actions for mMessageListener and the upload-progress action for
     * mAttachProgressListener, both through QliqApplication's local receiver registry. It runs at
     * the end of onActivityCreated, after the adapter exists, and is undone by
     * unregisterLocalReceivers in onDestroyView.
     */
    private void registerLocalReceivers() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_STATUS_CHANGED");
        filter.addAction("com.bravilin.qliqconnect.CHAT_ACK_RECEIVED");
        filter.addAction("com.bravilin.ACTION_MULTIPARTY_CHAT_CHANGED");
        filter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED");
        filter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_SENT");
        filter.addAction("com.bravilin.ACTION_CONVERSATION_REMOVED");
        QliqApplication.registerLocalReceiver(mMessageListener, filter);

        QliqApplication.registerLocalReceiver(mAttachProgressListener,
                new IntentFilter("com.bravilin.ACTION_ATTACH_UPLOAD_PROGRESS_CHANGED"));
    }

    /**
     * Turns attachments into media-file ids, as strings, by looking up each attachment's path in
     * MediaFilesDAO. When encryptedPath contains the MediaUtils.DECRYPTED marker, the path is
     * rebuilt inside the attachments directory from the text after the marker, or from fileName
     * when that text is empty. An attachment with no path or no database row adds no id and shows
     * a toast asking for a download. Null or empty input gives an empty list, and an error returns
     * the ids collected so far.
     */
    private ArrayList<String> retrieveMediaFilesFromAttachments(HashSet<ChatMessageAttachment> attachments) {
        ArrayList<String> mediaids = new ArrayList<>();
        try {
            if (attachments == null || attachments.size() <= 0) {
                return mediaids;
            }
            MediaFile mediaFile;
            for (ChatMessageAttachment attachment : attachments) {
                if (attachment == null) continue;
                String mediaFilePath = null;
                //query mediafile with encrypted path
                if (attachment.encryptedPath != null) {
                    if (attachment.encryptedPath.contains(MediaUtils.DECRYPTED)) {
                        int startIndex = attachment.encryptedPath.indexOf(MediaUtils.DECRYPTED);
                        String mediaFileName = attachment.encryptedPath.substring(startIndex + 9);
                        if (TextUtils.isEmpty(mediaFileName))
                            mediaFilePath = QliqConnect.getAttachmentsDirectory(getActivity()) + File.separator + attachment.fileName;
                        else
                            mediaFilePath = QliqConnect.getAttachmentsDirectory(getActivity()) + File.separator + mediaFileName;
                    } else
                        mediaFilePath = attachment.encryptedPath;
                }
                if (mediaFilePath != null) {
                    mediaFile = MediaFilesDAO.getMediaFileWithPath(mediaFilePath);
                    if (mediaFile != null)
                        mediaids.add(String.valueOf(mediaFile.mediafileId));
                    else {
                        Toast.makeText(getActivity(), getString(R.string.please_download_attachment), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.please_download_attachment), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "retrieveMediaFilesFromAttachments error: " + e.toString(), e);
        }
        return mediaids;
    }

    /**
     * Position 0 is the newest end of the list, so scrolling there shows the bottom of the chat.
     */
    private void scrollToBottom() {
        scrollToPos(0);
    }

    /**
     * Jumps without animation. Posting lets pending adapter updates lay out first, and stopScroll
     * cancels a running fling that would otherwise override the jump.
     */
    private void scrollToPos(final int pos) {
        mRecyclerView.post(() -> {
            mRecyclerView.stopScroll();
            mRecyclerView.scrollToPosition(pos);
        });
    }

    /**
     * Scans the loaded rows from the bottom for the first unread message, smooth-scrolls to it,
     * and redraws everything 500 ms later. When no loaded row is unread, it scrolls to the oldest
     * loaded row and loads the next page with moveToUnreadMessage set. updateChat then calls back
     * here whenever that page is non-empty. Example: 25 read rows are loaded and the unread
     * message is the 41st, so one more page makes 50 rows and the scan stops at index 40.
     */
    private void scrollToUnreadMessage() {
        for (int i = 0; i < mListAdapter.getItemCount(); i++) {
            if (!mListAdapter.getItem(i).isRead()) {
                fastScrollToPos(i);
                mRecyclerView.postDelayed(() -> mListAdapter.notifyDataSetChanged(), 500);
                return;
            }
        }

        fastScrollToPos(mListAdapter.getItemCount() - 1);
        updateChat(false, true);
    }

    /**
     * Rebuilds the context menu for the current selection. mActionMode is assigned only after
     * startSupportActionMode returns, so while the menu is first created it can still be null and
     * the finish and title steps are skipped. An empty selection during an active mode ends the
     * mode, and onDestroyActionMode then clears the state.
     */
    private void setCorrectMenuVisibility(Menu menu) {
        Set<ChatMessage> selectedMessages = mListAdapter.getSelectedItems();
        if (mActionMode != null && selectedMessages.size() == 0) {
            mActionMode.finish();
            return;
        }

        // The baseline hides everything except delete and EMR upload. The branches below then
        // reveal items according to the selection.
        menu.findItem(R.id.ctx_menu_message_details).setVisible(false);
        menu.findItem(R.id.ctx_menu_recall).setVisible(false);
        menu.findItem(R.id.ctx_menu_resend).setVisible(false);
        menu.findItem(R.id.ctx_menu_copy).setVisible(false);
        menu.findItem(R.id.ctx_menu_forward).setVisible(false);
        menu.findItem(R.id.ctx_menu_delete).setVisible(true);
        // With several messages selected, delete is forced into the action bar; with one, it is
        // shown only if there is room.
        menu.findItem(R.id.ctx_menu_delete).setShowAsAction(selectedMessages.size() > 1 ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.ctx_menu_save).setVisible(false);
        menu.findItem(R.id.ctx_menu_copy).setVisible(false);
        menu.findItem(R.id.ctx_menu_upload).setVisible(true);
        menu.findItem(R.id.ctx_menu_upload_qliq_stor).setVisible(false);

        // With several messages, forward, save and copy are offered without checking each
        // message's recalled status.
        if (selectedMessages.size() > 1) {
            menu.findItem(R.id.ctx_menu_forward).setVisible(true);
            menu.findItem(R.id.ctx_menu_save).setVisible(true);
            menu.findItem(R.id.ctx_menu_copy).setVisible(true);
        } else {
            final ChatMessage msg = selectedMessages.iterator().next();
            if (msg != null) {

                // Recall and resend are offered only for the user's own messages that have not
                // been recalled.
                if ((msg.isSentByUser() && msg.recalledStatus == ChatMessage.RecalledStatus.NOT_RECALLED)) {
                    menu.findItem(R.id.ctx_menu_recall).setVisible(true);
                    menu.findItem(R.id.ctx_menu_resend).setVisible(true);
                }

                if (msg.recalledStatus == ChatMessage.RecalledStatus.NOT_RECALLED) {
                    menu.findItem(R.id.ctx_menu_copy).setVisible(true);
                    menu.findItem(R.id.ctx_menu_forward).setVisible(true);

                    // Show 'Save as Quick Reply' menu item only if message is not exist in list quick messages with the same text
                    boolean quickMessageNotExist = !TextUtils.isEmpty(msg.message) && !QuickMessageDAO.isQuickMessageExistWithMessage(msg.message);
                    if (quickMessageNotExist) {
                        menu.findItem(R.id.ctx_menu_save).setVisible(true);
                    }
                }

                menu.findItem(R.id.ctx_menu_message_details).setVisible(true);
                // The storage upload entry is visible exactly when the message has an attachment,
                // and hidden otherwise.
                menu.findItem(R.id.ctx_menu_upload_qliq_stor).setVisible(msg.hasAttachment);
            }
        }

        int selectedMessagesCount = selectedMessages.size();
        if (mActionMode != null) {
            // The title shows the number of selected messages; the subtitle is cleared.
            mActionMode.setTitle(String.valueOf(selectedMessagesCount));
            mActionMode.setSubtitle("");
        }
    }

    private void unregisterLocalReceivers() {
        QliqApplication.unregisterLocalReceiver(mMessageListener);
        QliqApplication.unregisterLocalReceiver(mAttachProgressListener);

    }

    /**
     * An empty list hides the placeholder at once. Otherwise, after one second, it collects the
     * ids of the rows on screen and asks the database on the disk IO executor for the latest
     * unread message not among them. The placeholder is shown only when such a message exists. The
     * conversation is captured before the query, so a later change of mConversation does not
     * affect it.
     */
    private void updateMoreMessagesPlaceholderElement() {
        if (mListAdapter.getItemCount() == 0) {
            UIUtils.setViewVisibility(mViewMoreUnread, View.GONE);
            return;
        }

        // Show placeholder element after a delay
        mViewMoreUnread.postDelayed(() -> {
                    if (mConversation != null) {
                        final Conversation conversation = mConversation;
                        List<String> visibleMessageIDs = new ArrayList<>();
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        if (linearLayoutManager != null) {
                            int first = linearLayoutManager.findFirstVisibleItemPosition();
                            int last = linearLayoutManager.findLastVisibleItemPosition();
                            // findFirstVisibleItemPosition returns -1 when no row is visible; the
                            // max clamps the start to 0, and with last also -1 the loop does not
                            // run.
                            for (int i = Math.max(first, 0); i <= last; i++) {
                                ChatMessage heldMessage = mListAdapter.getItem(i);
                                if (heldMessage != null) {
                                    visibleMessageIDs.add(String.valueOf(heldMessage.messageId));
                                }
                            }
                        }
                        AsyncManager.getInstance().diskIO().execute(() -> {
                            final ChatMessage msg = ChatMessageDAO.getLatestUnreadMsg(conversation.conversationId,
                                    visibleMessageIDs);

                            // The result is posted through the RecyclerView so the visibility
                            // changes on the UI thread.
                            mRecyclerView.post(() -> UIUtils.setViewVisibility(mViewMoreUnread, msg != null ? View.VISIBLE : View.GONE));
                        });
                    }
                }
                , 1000);

    }

    /**
     * Plays the sound configured for the SENDING event; it stays silent when no setting or no
     * profile is stored.
     */
    private void playMessageNotification() {
        SoundSetting soundSetting = SoundSettingsDAO.getSoundSetting(UserNotifications.SoundEvent.SENDING);
        if (soundSetting != null) {
            SoundNotificationProfile soundNotification = soundSetting.getProfile();
            if (soundNotification != null) {
                UserNotifications.playSoundNotification(getActivity(), soundNotification);
            }
        }
    }

    public ChatListAdapter getChatListAdapter() {
        return mListAdapter;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    /**
     * Returns -1 when no conversation is loaded. updateChat compares this value before and after
     * its database read to discard results that belong to another conversation.
     */
    public int getConversationId() {
        return mConversation != null ? mConversation.conversationId : -1;
    }

    /**
     * Only the pages loaded so far are checked, so a user message further back in the history is
     * not seen.
     */
    public boolean hasSentMessage() {
        for (int i = 0; i < mListAdapter.getItemCount(); i++) {
            ChatMessage msg = mListAdapter.getItem(i);
            if (msg != null && msg.type == ChatMessage.Type.NORMAL && msg.isSentByUser()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lambda lets the adapter ask whether selection mode is on. Without an item animator, the
     * frequent notify calls redraw rows without change animations.
     */
    protected void initListView() {
        mListAdapter = new ChatListAdapter(requireActivity(), selectionClickListener, () -> mActionMode != null);

        // Create and connect layout manager
        ChatLayoutManager layoutManager = new ChatLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // Declares that the RecyclerView's own size does not depend on the adapter's contents.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mListAdapter);
        mRecyclerView.setItemAnimator(null);
    }

    /**
     * The order matters: updateChat returns early while mListAdapter is null, so initListView must
     * run before the first load, and the receivers are registered last, once the adapter exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A finishing activity skips all setup, including the first load and the receiver
        // registration.
        if (requireActivity().isFinishing()) return;

        // Pull-to-refresh loads the next older page and appends it; it does not reload the list.
        mPullToRefreshLayout.setOnRefreshListener(() -> updateChat(false, false));

        mPullToRefreshLayout.setColorSchemeResources(R.color.color_main_button);

        initListView();

        mViewMoreUnread.setOnClickListener(v -> scrollToUnreadMessage());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        Intent currentIntent = requireActivity().getIntent();
        // When the launching intent asks for a send, the activity's send path runs instead of the
        // initial load. The extra is then removed so the same intent does not send again if it is
        // processed a second time.
        if (currentIntent != null && currentIntent.getBooleanExtra("SENDPRESSED", false)) {
            Log.i(TAG, "onSendPressed from intent parameters");
            ((ChatActivity) requireActivity()).onSendPressed(null);
            currentIntent.removeExtra("SENDPRESSED");
        } else {
            updateChat(true, false);
        }
        registerLocalReceivers();
    }

    /**
     * Only inflates the layout and keeps references to the three views; listeners and the adapter
     * are attached in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_list, container, false);

        mPullToRefreshLayout = view.findViewById(R.id.ptr_layout);
        mRecyclerView = view.findViewById(R.id.feed_list);
        mViewMoreUnread = view.findViewById(R.id.scroll_to_see_unread);

        return view;
    }

    /**
     * Undoes the receiver and preference registrations made in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterLocalReceivers();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * Kept in a final field because SharedPreferences holds registered listeners only weakly. A
     * change of "new_messages_count_db" re-checks whether the unread placeholder should show.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            (sharedPreferences, key) -> {
                if (TextUtils.equals("new_messages_count_db", key)) {
                    updateMoreMessagesPlaceholderElement();
                }

            };


    /**
     * Each send gets a new task, because an AsyncTask instance runs only once. The thread-pool
     * executor lets several sends run in parallel instead of on AsyncTask's serial executor.
     */
    public void sendMessage(SendMessageTaskParameter sendCommand) {
        Log.i(TAG, "sendMessage");
        SendMessageTask task = new SendMessageTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendCommand);
    }

    /**
     * Marks the conversation as opened in the Session, then reads it from the database on the
     * calling thread. An id below 1 clears it, and an unknown id leaves it null with an error
     * logged. The adapter, selection and offset are reset only if the adapter exists. The
     * following updateChat is a no-op until onActivityCreated has created the adapter, and
     * onActivityCreated then performs the load itself.
     */
    public void setConversationId(long conversationId) {

        Log.i(TAG, "chat list fragment, set conversationId " + conversationId);

        Session.getInstance().setConversationOpened(conversationId);

        if (conversationId < 1) {
            mConversation = null;
        } else {
            mConversation = ConversationDAO.getConversationWithId(conversationId);
            if (mConversation == null) {
                Log.e(TAG, "cannot find conversation with id " + conversationId);
            } else {
                Log.i(TAG, "chat list fragment, id=" + conversationId + " conversation uuid "
                        + mConversation.uuid);
            }
        }

        if (mListAdapter != null) {
            mListAdapter.clear();
            mListAdapter.clearSelection();
            pageOffset = 0;
        }

        updateChat(true, false);
    }

    public void setIsForwardedMsg(boolean isForwardedMsg) {
        mIsForwardedMsg = isForwardedMsg;
    }

    /**
     * With restart=true, it loads rows 0 to 24 and replaces the list. Otherwise it appends the
     * next page, starting at the current row count. Example: with 30 rows loaded and
     * restart=false, the offset is 30, up to 25 rows are appended, and the list scrolls to index
     * 30. The placeholder is hidden during the load and re-evaluated afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateChat(final boolean restart, final boolean moveToUnreadMessage) {
        if (mListAdapter == null || !isAdded())// Do not update chat list if Activity is not created and listAdapter is not created
            return;

        Log.i(TAG, "updateChat - reload " + restart + " id=" + getConversationId());
        UIUtils.setViewVisibility(mViewMoreUnread, View.GONE);

        if (mConversation != null) {
            pageOffset = restart ? 0 : mListAdapter.getItemCount();
        } else {
            pageOffset = 0;
        }

        final long conversationId = getConversationId();
        final int offset = pageOffset;

        AsyncManager.getInstance().diskIO()
                .execute(() -> {
                    // With no conversation, or one whose id is 0 or less, the page is empty; a
                    // restart then simply clears the list.
                    final List<ChatMessage> list =
                            mConversation != null && mConversation.conversationId > 0 ?
                                    ChatMessageDAO.getMessages(mConversation, offset, pageSize) :
                                    new ArrayList<>();


                    new Handler(Looper.getMainLooper()).post(() -> {

                        try {
                            // Drops the page if the fragment has detached or another conversation
                            // was set while the disk read ran.
                            if (!isAdded() || mListAdapter == null || conversationId != getConversationId()) {
                                return;
                            }

                            if (restart) {
                                mListAdapter.clear();
                            }

                            // Captured before addItems so that it indexes the first row of the
                            // newly loaded page, which is where a non-restart load scrolls.
                            int lastPos = mListAdapter.getItemCount();
                            if (list.size() > 0) {
                                mListAdapter.addItems(list);
                            }

                            // Stops the pull-to-refresh spinner after every completed load,
                            // whether or not the page had rows.
                            mPullToRefreshLayout.setRefreshing(false);

                            // While searching for an unread message, only a non-empty page
                            // continues the search; an empty page ends it and falls through to the
                            // normal scrolling.
                            if (moveToUnreadMessage && list.size() > 0) {
                                scrollToUnreadMessage();
                            } else {
                                if (restart) {
                                    scrollToPos(0);

                                } else {
                                    scrollToPos(lastPos);
                                }
                            }

                            updateMoreMessagesPlaceholderElement();
                        } catch (Throwable e) {
                            Log.e(TAG, e.toString());
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                });
    }

    /**
     * Every handled menu item runs its action on the current selection and then finishes the mode,
     * which clears the selection in onDestroyActionMode. An id it does not know returns false.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.ctx_menu_delete) {
                handleDeleteMessages(mListAdapter.getSelectedItems());
                if (mode != null) {
                    mode.finish();
                }
                return true;
            } else if (itemId == R.id.ctx_menu_copy) {
                handleCopyMessage(mListAdapter.getSelectedItems());
                if (mode != null) {
                    mode.finish();
                }
                return true;
            } else if (itemId == R.id.ctx_menu_save) {
                handleSaveMessages(mListAdapter.getSelectedItems());
                if (mode != null) {
                    mode.finish();
                }
                return true;
            } else if (itemId == R.id.ctx_menu_message_details) {
                handleDisplayDetails(getSelectedMessage());
                if (mode != null) {
                    mode.finish();
                }
                return true;
            } else if (itemId == R.id.ctx_menu_forward) {
                handleForwardMessage(mListAdapter.getSelectedItems());
                if (mode != null) {
                    mode.finish();
                }
                return true;
            } else if (itemId == R.id.ctx_menu_resend) {
                handleResendMessage(getSelectedMessage());
                if (mode != null) {
                    mode.finish();
                }
                return true;
            } else if (itemId == R.id.ctx_menu_recall) {
                handleRecallMessage(getSelectedMessage());
                if (mode != null) {
                    mode.finish();
                }
                return true;
            } else if (itemId == R.id.ctx_menu_upload) {
                handleUploadMessage(mListAdapter.getSelectedItems());
                if (mode != null) {
                    mode.finish();
                }
                return true;
            } else if (itemId == R.id.ctx_menu_upload_qliq_stor) {
                handleQliqStorUploadMessage(getSelectedMessage());
                if (mode != null) {
                    mode.finish();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true lets the mode start. The visibility is computed right away from the
            // item that the long press has just selected.
            mode.getMenuInflater().inflate(R.menu.menu_chat_context, menu);
            setCorrectMenuVisibility(menu);
            return true;
        }

        /**
         * Clears the selection and redraws every row so the selection highlights disappear. It
         * then nulls mActionMode so taps stop toggling, re-enables pull-to-refresh, and after 300
         * ms tells the BaseActivity to leave action mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mListAdapter.clearSelection();
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
            mActionMode = null;

            mPullToRefreshLayout.setEnabled(true);

            Handler h = new Handler();

            h.postDelayed(() -> {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity != null) {
                    baseActivity.exitActionMode();
                }
            }, 300);
        }

        /**
         * Marks the activity as being in action mode and disables pull-to-refresh while messages
         * are selected. Returning false means this method does not change the menu;
         * setCorrectMenuVisibility does that.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            BaseActivity baseActivity = (BaseActivity) requireActivity();
            baseActivity.enterActionMode();
            mPullToRefreshLayout.setEnabled(false);

            return false;
        }
    }

    /**
     * A plain tap only acts while selection mode is on: it toggles the row and refreshes the menu.
     * A long press outside selection mode selects the row before starting the mode, so
     * onCreateActionMode already sees one selected message.
     */
    private class ChatListFragmentItemClickListener implements ChatListAdapter.ItemClickListener {

        @Override
        public void onItemClick(ChatMessage item) {
            if (mActionMode != null) {
                mListAdapter.toggleSelection(item);
                mListAdapter.notifyDataSetChanged();
                setCorrectMenuVisibility(mActionMode.getMenu());
            }
        }

        @Override
        public void onItemLongClick(ChatMessage item) {
            if (mActionMode == null) {
                mListAdapter.toggleSelection(item);
                mListAdapter.notifyDataSetChanged();

                if (getActivity() != null) {
                    mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                }
            }
        }
    }

    /**
     * doInBackground creates the conversation if needed, resolves the attachment, creates the
     * message and takes the conversation lock. It then publishes an OK result, so the row appears
     * before the network send, sends the message, and releases the lock in a finally block. After
     * a successful send it returns null, so the final onPostExecute only handles the storage hint;
     * a failed send returns an error result instead.
     */
    @SuppressLint("StaticFieldLeak")
    protected class SendMessageTask extends AsyncTask<SendMessageTaskParameter, SendMessageTaskResult, SendMessageTaskResult> {

        /**
         * Checked only when the sent message ends with delivery status 1006. onPostExecute shows
         * the storage hint when it is false, even if the result is null.
         */
        boolean hasFreeSpace = true;

        /**
         * Set when this task created the conversation. The progress result copies it, and
         * onPostExecute resets it after re-initialising the list.
         */
        private boolean mIsNewConversation = false;

        @Override
        protected SendMessageTaskResult doInBackground(SendMessageTaskParameter... params) {

            SendMessageTaskResult taskResult = new SendMessageTaskResult();
            // The task handles exactly one parameter object; any other count returns an error
            // result at once.
            if (params.length != 1) {
                Log.e(TAG, "SendMessage task can handle only one parameter");
                taskResult.resultCode = SendMessageTaskResult.RESULT_CODE_ERROR;
                return taskResult;
            }

            SendMessageTaskParameter cmd = params[0];
            taskResult.participants = cmd.participants;
            QliqConnect qliqConnect;
            if (QliqService.getInstance() != null) {
                qliqConnect = QliqService.getInstance().getConnect();
            } else {
                Log.e(TAG, "QliqService service is null, cannot send message");
                qliqConnect = null;
            }

            if (qliqConnect == null) {
                Log.e(TAG, "QliqConnect is null, cannot send message.");
                taskResult.resultCode = SendMessageTaskResult.RESULT_CODE_ERROR;
                taskResult.errorMessage = getString(R.string.no_qliq_connect);
                return taskResult;
            }

            ChatMessage msg = null;
            long conversationId;
            try {
                // Without a loaded conversation, one is created from the parameter's subject,
                // participants, broadcast type, personal-group flag and uuid, and stored as the
                // fragment's conversation.
                if (mConversation == null) {
                    // New conversation
                    Log.i(TAG, "createConversation");
                    mConversation = qliqConnect.createConversation(cmd.subject, cmd.participants,
                            cmd.isBroadcast, cmd.isPersonalGroup, cmd.conversationUuid);
                    mIsNewConversation = true;
                }

                // A resend skips message creation entirely and returns OK with msg null. A failed
                // conversation creation without a resend returns an error.
                if (mConversation == null || cmd.resendMessage != null) {
                    if (null != cmd.resendMessage) {
                        qliqConnect.resendMessage(cmd.resendMessage);
                        taskResult.resultCode = SendMessageTaskResult.RESULT_CODE_OK;
                    } else {
                        taskResult.resultCode = SendMessageTaskResult.RESULT_CODE_ERROR;
                    }
                    return taskResult;
                }

                String from = Helper.getUsername();
                final SipContact to = mConversation.getSipContact();
                String messageText = cmd.messageText;
                boolean ackRequired = cmd.ackRequired;

                String subject = cmd.subject;
                conversationId = mConversation.conversationId;
                ChatMessage.Priority priority = cmd.priority;
                ChatMessage.Type messageType = ChatMessage.Type.NORMAL;

                String attachment = null;
                // The URI is first turned into a file. If that fails, or the file is not
                // app-local, the content is copied into the attachments directory, so the path
                // sent is either a local file or the copy. Any failure leaves attachment null.
                try {
                    // Convert Uri -> File
                    File fileAttachment = UriPathUtils.getFile(getActivity(), cmd.attachmentURI);

                    if (fileAttachment == null) {
                        fileAttachment = FileUtils.downloadFile(getActivity(), cmd.attachmentURI, MediaFilesManager.INSTANCE.getAttachmentsDir(requireActivity()));
                        if (fileAttachment != null)
                            attachment = fileAttachment.getAbsolutePath();
                    } else {
                        attachment = fileAttachment.getAbsolutePath();
                        try {
                            if (!MediaUtils.isAppLocalFile(requireActivity(), attachment)) {
                                fileAttachment = FileUtils.downloadFile(requireActivity(), cmd.attachmentURI, MediaFilesManager.INSTANCE.getAttachmentsDir(requireActivity()));
                                if (fileAttachment != null)
                                    attachment = fileAttachment.getAbsolutePath();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Cannot determine attachment's path from URI: " + cmd.attachmentURI);
                        }
                    }
                } catch (Exception e) {
                    attachment = null;
                    Log.e(TAG, "Cannot determine attachment's path from URI: " + cmd.attachmentURI);
                }

                // If an attachment URI was given but no usable path came out of it, the send fails
                // with an error result and no message is created.
                if (null != cmd.attachmentURI && attachment == null) {
                    // Attachment was selected but file cannot be found. We should return failed result.
                    taskResult.resultCode = SendMessageTaskResult.RESULT_CODE_ERROR;
                    taskResult.errorMessage = "Cannot access attachment file";
                    return taskResult;
                }

                taskResult.msg = null;
                taskResult.isNewConversation = mIsNewConversation;


                msg = qliqConnect.createMessage(from, to, subject, messageText,
                        ackRequired, priority, messageType, attachment, cmd.uriMime, cmd.isBroadcast, cmd.messageUuid,
                        conversationId, cmd.thumbnail);

                // Taken only after the message exists. If anything before this point throws, the
                // error result is returned without taking the lock, and the finally below releases
                // it on every later path.
                qliqConnect.lockConversations();
            } catch (Throwable e) {
                Log.e(TAG, e.toString());
                taskResult.resultCode = SendMessageTaskResult.RESULT_CODE_ERROR;
                return taskResult;
            }

            try {
                try {
                    taskResult.msg = msg;
                    taskResult.resultCode = SendMessageTaskResult.RESULT_CODE_OK;
                    // Goes through onProgressUpdate to onPostExecute on the UI thread, so the
                    // message row and the activity callback happen before the blocking send.
                    publishProgress(taskResult);

                    qliqConnect.sendMessage(msg, conversationId, cmd.subject, cmd.participants, cmd.isPersonalGroup, cmd.attachmentURI, cmd.deleteUri);

                    // Refresh conversation object
                    final long sentConversationId = conversationId;
                    // The conversation is re-read on the worker thread but adopted on the UI
                    // thread, and only if the same conversation is still loaded.
                    final Conversation refreshed = ConversationDAO.getConversationWithId(conversationId);
                    mUiHandler.post(() -> {
                        if (mConversation != null && mConversation.conversationId == sentConversationId) {
                            mConversation = refreshed;
                        }
                    });

                    // The result has already been delivered through publishProgress
                    taskResult = null;

                    ChatMessage finalMsg = msg;
                    // Delivery status 1006 triggers the free-space check whose result
                    // onPostExecute reads.
                    if (finalMsg.deliveryStatus == 1006) {
                        hasFreeSpace = DiskUtils.hasFreeSpace(getActivity());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Cannot send message to: " + msg.toUserId + ", exception: ", e);
                    taskResult = new SendMessageTaskResult();
                    taskResult.errorMessage = e.getLocalizedMessage();
                    taskResult.resultCode = SendMessageTaskResult.RESULT_CODE_ERROR;
                } finally {
                    try {
                        qliqConnect.unlockConversations();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, e.toString());
            }
            return taskResult;
        }

        @Override
        protected void onPostExecute(SendMessageTaskResult sendMessage) {
            if (sendMessage != null && isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                // After a new or forwarded conversation, setConversationId reloads the list from
                // the database and the title, subtitle and member status are refreshed, instead of
                // appending the single message.
                if (mIsNewConversation || mIsForwardedMsg) {
                    if (mConversation != null) {
                        setConversationId(mConversation.conversationId);
                        BaseActivityUtils.setTitleText(getActivity(), ((ChatActivity) getActivity()).getParticipantsNames(sendMessage.participants));
                        BaseActivityUtils.setSubtitleText((AppCompatActivity) getActivity(), ChatActivity.getSubjectLine(getActivity(), mConversation));
                        BaseActivityUtils.updateChatMembersStatus(getActivity(), SipContactHelper.getDisplayUserStatus(mConversation.contactQliqId));
                    }

                    mIsForwardedMsg = false;
                    mIsNewConversation = false;
                } else {
                    if (sendMessage.msg != null) {

                        mListAdapter.addItem(sendMessage.msg);
                        scrollToBottom();
                    } else {
                        Log.e(TAG, "SendMessageTask returned null");
                    }


                }

                // The send sound plays only for a result that carries a message; resends and error
                // results stay silent.
                if (sendMessage.msg != null) {
                    playMessageNotification();
                }

                // The activity is told about every result that reaches this point, both successful
                // and failed ones.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((ChatActivity) getActivity()).onHandleMessageSendResult(sendMessage);
                }
            }
            if (!hasFreeSpace) {
                DiskUtils.showStorageHint(getActivity());
            }
        }

        @Override
        protected void onProgressUpdate(SendMessageTaskResult... progress) {
            // Progress updates are treated exactly like a final result, which is how the early OK
            // result reaches the UI.
            onPostExecute(progress[0]);
        }
    }

    /**
     * Filled in by the caller before sendMessage. Subject, participants, isBroadcast,
     * isPersonalGroup and conversationUuid feed createConversation when no conversation is loaded.
     * A non-null resendMessage switches the task to the resend path and ignores the other fields.
     * attachmentURI is optional, and deleteUri is passed on to QliqConnect.sendMessage.
     */
    public static class SendMessageTaskParameter {
        public List<IRecipient> participants;
        public BroadcastType isBroadcast;
        public boolean isPersonalGroup;
        public String subject;
        public String messageText;
        public boolean ackRequired;
        public String messageUuid;
        public String conversationUuid;
        public ChatMessage.Priority priority;
        public ChatMessage resendMessage;
        public Uri attachmentURI;
        public boolean deleteUri;
        public String uriMime;
        public Bitmap thumbnail;
    }

    /**
     * resultCode is RESULT_CODE_OK (0) or RESULT_CODE_ERROR (1). msg is set only on the published
     * success result, and participants is copied from the parameter so the activity can build the
     * title.
     */
    public static class SendMessageTaskResult {
        static final int RESULT_CODE_ERROR = 1;
        public static final int RESULT_CODE_OK = 0;
        boolean isNewConversation;
        public ChatMessage msg;
        public List<IRecipient> participants;
        public String errorMessage;
        public int resultCode;
    }


}
