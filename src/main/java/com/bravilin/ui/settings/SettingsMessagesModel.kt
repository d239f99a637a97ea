/*
 * Holds six counts, already turned into strings, that the fragment assigns directly to its text
 * views.
 */
package com.bravilin.ui.settings

data class SettingsMessagesModel(
  val individualConversations: String,
  val multipleConversations: String,
  val groupConversation: String,
  val totalMessages: String,
  val messagesReceived: String,
  val messagesSent: String
)
