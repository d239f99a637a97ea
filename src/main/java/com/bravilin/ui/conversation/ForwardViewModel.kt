/*
 * Holds the messages chosen for forwarding and the conversations they can go to, both filled on
 * Dispatchers.IO and published with postValue. setMessageIds loads the messages and then the
 * conversations, while refresh reloads only the conversations. createChat opens a new chat
 * prefilled from the messages, and doForward sends a copy of each message to every chosen
 * conversation and then signals closeOverlay. Both do nothing until chatMessages holds a posted
 * list.
 */
package com.bravilin.ui.conversation

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravilin.models.qliqconnect.AdaptableConversation
import com.bravilin.models.qliqconnect.ChatMessage
import com.bravilin.services.db.ChatMessageDAO
import com.bravilin.services.db.ConversationDAO
import com.bravilin.services.db.QliqUserDAO
import com.bravilin.sip.service.QliqService
import com.bravilin.ui.qliqconnect.ChatActivity
import com.bravilin.utils.MediaUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ForwardViewModel : ViewModel() {
    val chatMessages = MutableLiveData<List<ChatMessage>>()
    val conversations = MutableLiveData<List<AdaptableConversation>>()
    /**
     * A posted close signal reaches one observer callback once and is not replayed when an
     * observer re-subscribes.
     */
    private val _closeOverlay = OneShotMutableLiveData<Boolean>()

    val closeOverlay: LiveData<Boolean>
        get() = _closeOverlay

    private fun reloadChats() {
        val chatItems: List<AdaptableConversation> =
            ConversationDAO.getAdaptableConversations(0, 0, "")
        conversations.postValue(chatItems)
    }

    fun createChat(ctx: Context) {
        // The value is null until the postValue from setMessageIds has run on the main thread.
        val messages = chatMessages.value ?: return
        val first = messages.firstOrNull()
        val subject = first?.subject
        // Texts "a" and "b" become the single text "a\nb".
        val message = messages.joinToString("\n") { it.message }
        val attachments = ArrayList<String>()
        // Only each message's first attachment id is kept, and messages without one add nothing.
        messages.forEach { chatMessage ->
            chatMessage.firstAttachment?.id?.let { attachments.add(it.toString()) }
        }
        val intent = ChatActivity.createChatActivityIntent(ctx, message, subject, null, attachments)
        ctx.startActivity(intent)
    }

    fun doForward(chatIds: Set<AdaptableConversation>, ctx: Context) {
        val messages = chatMessages.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val api = QliqService.getInstance().connect
            for (sourceMessage in messages) {
                var imagePath: String? = null
                var file: String? = null
                var thumbnail: Bitmap? = null

                // The attachment is decrypted once per source message and reused for every target
                // conversation.
                val firstAttachment = sourceMessage.firstAttachment
                if (firstAttachment != null) {
                    // If decryption fails, file stays null and the message is sent without an
                    // attachment.
                    try {
                        val attachmentPath = firstAttachment.encryptedPath
                        val key = firstAttachment.key
                        val fileName = firstAttachment.fileName

                        val decf = MediaUtils.decryptFile(ctx, attachmentPath, key, fileName)
                        file = decf.absolutePath
                        try {
                            // This holds the MIME type, not a path, and it fills that argument of
                            // createMessage.
                            imagePath = firstAttachment.mime
                            thumbnail = firstAttachment.thumbnailBitmap
                        } catch (ignored: Exception) {
                        }
                    } catch (ignored: Exception) {
                    }
                }
                // Every source message goes to every conversation, so 2 messages and 3
                // conversations make 6 sends.
                for (conversation in chatIds) {
                    val msg = api.createMessage(
                        QliqUserDAO.getMyUserId(),
                        conversation.conversation.sipContact,
                        conversation.conversation.subject,
                        sourceMessage.message,
                        sourceMessage.ackRequired,
                        sourceMessage.priority,
                        sourceMessage.type,
                        file, imagePath, null, null,
                        conversation.conversation.conversationId.toLong(),
                        thumbnail
                    )
                    api.sendMessage(
                        msg,
                        conversation.conversation.conversationId.toLong(),
                        conversation.conversation.subject,
                        null,
                        false,
                        null,
                        false
                    )
                }
            }
            // This is reached only after every send returns, so an exception from createMessage or
            // sendMessage ends the coroutine without closing the overlay.
            _closeOverlay.postValue(true)
        }
    }

    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            reloadChats()
        }
    }

    fun setMessageIds(messageIds: ArrayList<String>?) {
        viewModelScope.launch(Dispatchers.IO) {
            val list = ArrayList<ChatMessage>()
            // With null ids nothing is posted, so neither chatMessages nor conversations changes.
            if (messageIds == null) return@launch
            messageIds.forEach { id ->
                ChatMessageDAO.getMessage(id.toLong())?.let { message ->
                    list.add(message)
                }
            }
            // Order follows messageId, not argument order: ids "5", "3" yield message 3 then 5.
            chatMessages.postValue(list.sortedBy { it.messageId })
            reloadChats()
        }
    }
}
