/*
 * Models a chat conversation and resolves its counterpart from contactQliqId, which may name a
 * single user, a group or a multiparty chat. The kind is looked up through SipContactDAO on each
 * call, and the matching DAO then supplies names, avatar URLs and contact objects.
 * getContactNameEx builds the display data and the localized subject, getContactNames returns
 * per-member names, and the broadcastType predicates decide which subject template applies.
 * Nothing is cached, so every accessor reads the database again.
 */
package com.bravilin.models.qliqconnect;

import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.sip.SipContact;
import com.bravilin.services.db.ContactGroupDAO;
import com.bravilin.services.db.MultiPartyDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.SipContactDAO;
import com.bravilin.utils.Log;

/**
 * Chat conversation between one or several users.
 */

public class Conversation {

    private static final String TAG = "Conversation";

    public int conversationId;

    public String uuid;

    public String subject;

    /**
     * With who we are chatting: the user's qliqId, the group qliqId or the multiparty qliqId.
     */
    public String contactQliqId;

    /**
     * Optional qliqid of the originator of the chat request. This is only relevant for group
     * and broadcast messages and is used as part of the conversation "title".
     */
    public String fromQliqId;

    public String redirectQliqId;

    /**
     * If this conversation is a member of the group, this field holds the id of the group.
     */
    public String groupQliqId;

    /**
     * Defines the broadcast type of the conversation
     */
    public BroadcastType broadcastType;

    /**
     * True if contact can send messages (UI/client).
     */
    public boolean canMessage;

    /**
     * True if archived conversation (UI/client)
     */
    public boolean archived;

    /**
     * True if deleted conversation (UI/client)
     */
    public boolean deleted;

    public boolean isMuted;

    /**
     * Returns only the name part of getContactNameEx, which is never null because an unresolved
     * contact falls back to an empty string.
     */
    public String getContactName() {
        RecipientData data = getContactNameEx();
        return data.recipientName;
    }

    /**
     * Starts from the plain subject, or the broadcast template when isBroadcast is true, then
     * refines it by contact type. For a user conversation with groupQliqId set and the group
     * found, the subject becomes the group-broadcast template with the group name. For a group
     * conversation the group's display name is used, but when fromQliqId is set the sender's name
     * replaces it and the subject uses the group-message or group-broadcast template. A multiparty
     * chat lists participants joined by "; " and takes an avatar only when there is exactly one
     * participant.
     */
    public RecipientData getContactNameEx(){
        RecipientData result = new RecipientData();
        SipContact.SipContactType contactType = SipContactDAO.getTypeForQliqId(contactQliqId);
        // checkForNull keeps a null subject from being formatted as the text "null".
        result.subject = !isBroadcast() ? subject : QliqApplication.getApp().getString(R.string.subject_broadcast,
                                                    checkForNull(subject));
        if (contactType == SipContact.SipContactType.User) {
            QliqUser sipContact = QliqUserDAO.getUserWithId(contactQliqId);
            if (sipContact != null) {
                result.recipientName = sipContact.getDisplayName();
                result.recipientAvatarUrl = sipContact.avatarUrl;
                if(!TextUtils.isEmpty(groupQliqId)){
                    QliqGroup groupWithQliqId = QliqGroupDAO.getGroupWithQliqId(groupQliqId);
                    if(groupWithQliqId != null){
                        result.subject = QliqApplication.getApp().getString(R.string.subject_group_broadcast,
                                                       groupWithQliqId.name,
                                                       checkForNull(subject));
                    }
                }
            }
            else {
                Log.e(TAG, "Cannot load QliqUser from db for qliq id: "+contactQliqId);
            }
        }
        else if (contactType == SipContact.SipContactType.Group) {
            QliqGroup sipGroup = QliqGroupDAO.getGroupWithQliqId(contactQliqId);
            if (sipGroup != null) {
                result.recipientName = sipGroup.getDisplayName();
                result.recipientInitials = new String[] { sipGroup.getDisplayName() };
                if(fromQliqId != null){
                    QliqUser fromUser = QliqUserDAO.getUserWithId(fromQliqId);
                    if (fromUser != null) {
                        result.recipientName = fromUser.getDisplayName();
                    }
                    result.subject = QliqApplication.getApp().getString(!isBroadcast() ? R.string.subject_group_message :
                                                                                                        R.string.subject_group_broadcast,
                                                   sipGroup.name,
                                                   checkForNull(subject));
                }
            }
            else {
                Log.e(TAG, "Cannot load QliqGroup from db for qliq id: "+contactQliqId);
            }

        }
        else if (contactType == SipContact.SipContactType.MultiPartyChat) {
            MultiParty multiParty = MultiPartyDAO.getMultiParty(contactQliqId);
            if (multiParty != null) {
                if (multiParty.participants.size() == 1) {
                    Contact sipContact = QliqUserDAO.getUserWithId(multiParty.participants.get(0).qliqId);
                    if (sipContact != null) {
                        result.recipientAvatarUrl = sipContact.avatarUrl;
                    }
                }

                result.recipientName = multiParty.getParticipantsNames("; ");
            }
            else {
                Log.e(TAG, "Cannot load MP from db for qliq id: "+contactQliqId);
            }
        }
        else {
            Log.e(TAG, "Cannot get sip contact type for qliq id: "+contactQliqId);
        }

        // Every failure branch above leaves recipientName null, so this one check turns it into an
        // empty string and logs the unresolved type.
        if (result.recipientName == null) {
            result.recipientName = "";
            Log.e(TAG, "Cannot load contact object of type "+contactType+" for qliq id: "+contactQliqId);
        }

        return result;
    }

    public String checkForNull(String val){
        return val == null ? "" : val;
    }

    /**
     * The result's shape depends on the type. Multiparty returns the DAO's participant names. A
     * found user returns five slots, with the display name first and the avatar URL last, while a
     * missing user returns null. A group returns its members' names. A missing group, or any other
     * type, returns a one-element array holding getContactName.
     */
    public String[] getContactNames() {
        SipContact.SipContactType contactType = SipContactDAO.getTypeForQliqId(contactQliqId);
        if (contactType == SipContact.SipContactType.MultiPartyChat) {
            return MultiPartyDAO.getParticipantsNames(contactQliqId);
        }

        if (contactType == SipContact.SipContactType.User) {
            QliqUser sipContact = QliqUserDAO.getUserWithId(contactQliqId);
            if (sipContact != null) {
                return new String[] { sipContact.getDisplayName(), null, null, null, sipContact.avatarUrl };
            } else {
                Log.e(TAG, "Cannot load QliqUser from db for qliq id: "+contactQliqId);
                return null;
            }
        }

        if (contactType == SipContact.SipContactType.Group) {
            QliqGroup sipGroup = QliqGroupDAO.getGroupWithQliqId(contactQliqId);
            if (sipGroup == null) {
                Log.e(TAG, "Cannot load QliqGroup from db for qliq id: "+contactQliqId);
                return new String[] { getContactName() };
            }
            // A temporary UserGroup carrying the conversation's qliq id and the group name is
            // built only to ask ContactGroupDAO for member names.
            ContactGroup group = new ContactGroup();
            group.id = contactQliqId;
            group.name = sipGroup.name;
            group.type = ContactGroup.ContactGroupType.UserGroup;
            return ContactGroupDAO.getNameOfMembers(group);
        }

        return new String[] { getContactName() };
    }

    public SipContact getSipContact() {
        // The literal "-1" id returns null without a type lookup; unknown types also end up null.
        if("-1".equals(contactQliqId)) return null;

        SipContact.SipContactType contactType = getType();

        SipContact sipContact = null;

        if (contactType == SipContact.SipContactType.User) {
            sipContact = QliqUserDAO.getUserWithId(contactQliqId);
        } else if (contactType == SipContact.SipContactType.Group) {
            sipContact = QliqGroupDAO.getGroupWithQliqId(contactQliqId);
        } else if (contactType == SipContact.SipContactType.MultiPartyChat ) {
            sipContact = MultiPartyDAO.getMultiParty(contactQliqId);
        }

        return sipContact;
    }

    public SipContact.SipContactType getType(){
        return SipContactDAO.getTypeForQliqId(contactQliqId);
    }

    /**
     * Any value other than NotBroadcastType counts, including a null broadcastType.
     */
    public boolean isBroadcast() {
        return broadcastType != BroadcastType.NotBroadcastType;
    }

    public boolean isGroupChat(){
        return this.getType() == SipContact.SipContactType.Group;
    }

    public boolean isMultipartyChat() {
        return this.getType() == SipContact.SipContactType.MultiPartyChat ;
    }

    public boolean isSingleUserChat(){
        return this.getType() == SipContact.SipContactType.User;
    }

    public boolean isReceivedBroadcast() {
        return broadcastType == BroadcastType.ReceivedBroadcastType;
    }

    /**
     * Received broadcasts are excluded; only the encrypted and plain-text types count as sent.
     */
    public boolean isSentBroadcast() {
        return broadcastType == BroadcastType.EncryptedBroadcastType ||
                broadcastType == BroadcastType.PlainTextBroadcastType;
    }

    /**
     * Gives the lower-cased subject, or an empty string when it is null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (subject != null) {
            builder.append(subject.toLowerCase());
        }


        return builder.toString();
    }
}
