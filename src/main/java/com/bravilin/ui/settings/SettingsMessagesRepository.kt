/*
 * Gathers conversation and message counts from the two DAOs and turns each count into a string for
 * display.
 */
package com.bravilin.ui.settings

import com.bravilin.services.db.ChatMessageDAO
import com.bravilin.services.db.ConversationDAO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingsMessagesRepository {

  /**
   * The six DAO queries run one after another on the IO dispatcher, so the main thread is not
   * blocked. The model returns only after every query has finished.
   */
  suspend fun getSettingsMessages() = withContext(Dispatchers.IO) {
    SettingsMessagesModel(
      individualConversations = ConversationDAO.getIndividualConversations().toString(),
      multipleConversations = ConversationDAO.getMultipleConversations().toString(),
      groupConversation = ConversationDAO.getGroupConversation().toString(),
      totalMessages = ChatMessageDAO.count().toString(),
      messagesReceived = ChatMessageDAO.getMessagesReceived().toString(),
      messagesSent = ChatMessageDAO.getMessagesSent().toString()
    )
  }

}
