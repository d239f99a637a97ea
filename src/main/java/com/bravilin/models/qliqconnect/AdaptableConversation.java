/*
 * Wraps a conversation as a list row with its last message text, unread count and recipient data,
 * or stands in as a header row that holds only a title and a pinned flag. Equality and hashing
 * both follow the wrapped conversation's id, so two wrappers of the same conversation count as one
 * element in sets and maps.
 */
package com.bravilin.models.qliqconnect;

import android.text.TextUtils;

public class AdaptableConversation {

    public boolean pinnedHeader;
    public String latestTimestampText;
    public String messageLastMessage;
    public RecipientData recipientData;
    public String recipientNameText;

    public int unreadMessageCount;
    public Conversation conversation;

    /**
     * Conversation row; recipientData, recipientNameText and latestTimestampText are left unset by
     * this constructor.
     */
    public AdaptableConversation(Conversation conversation, String messageLastMessage, int unreadMessageCount) {
        this.conversation = conversation;
        this.messageLastMessage = messageLastMessage;
        this.unreadMessageCount = unreadMessageCount;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Two wrappers are equal only when both hold a conversation and the ids match, so a header
        // row equals nothing but itself.
        if (!(o != null
                &&
                conversation != null
                &&
                ((AdaptableConversation)o).conversation != null)
                ) return false;
        if (conversation.conversationId != ((AdaptableConversation) o).conversation.conversationId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A header row, with a null conversation, keeps its identity hash.
        if (conversation == null) {
            return super.hashCode();
        }
        return String.valueOf(conversation.conversationId).hashCode();
    }

    @Override
    public String toString() {
        // Joins the lowercased subject, the contact name as given and the lowercased last message
        // with spaces, e.g. subject "Lab", name "Ward B", message "Hi" gives "lab Ward B hi"; a
        // null subject leaves a leading space, and a header row gives "".
        StringBuilder sb = new StringBuilder();
        if(conversation != null){
            if(conversation.subject != null){
                sb.append(conversation.subject.toLowerCase());
            }

            String nameUV = conversation.getContactName();
            if(!TextUtils.isEmpty(nameUV)){
                sb.append(" ").append(nameUV);
            }

            if(!TextUtils.isEmpty(messageLastMessage)){
                sb.append(" ").append(messageLastMessage.toLowerCase());
            }
        }
        return sb.toString();
    }


    /**
     * Header row: the title is stored in recipientNameText and conversation stays null.
     */
    public AdaptableConversation(boolean pinnedHeader, String staticHeader){

        this.pinnedHeader = pinnedHeader;
        this.recipientNameText = staticHeader;

    }
}
