package com.bravilin.models.qliqconnect;

/**
 * What a conversation row shows for its recipient (Conversation.getContactNameEx): the name, the
 * avatar URL or the initials, and the subject line.
 */
public class RecipientData {
    public String recipientName;
    public String recipientAvatarUrl;
    public String[] recipientInitials;
    public String subject;
}
