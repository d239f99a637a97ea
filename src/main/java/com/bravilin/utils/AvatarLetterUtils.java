/*
 * Picks a placeholder drawable, an optional image URL and a display name or initials for each kind
 * of model, and hands them to one shared LetterTileProvider's setAvatarBitmap. Groups use the
 * group thumbnail. Conversations and users use the default contact avatar. The provider is created
 * on first use from the application object and held statically for all later calls.
 */
package com.bravilin.utils;

import android.net.Uri;
import android.widget.ImageView;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.qliqconnect.RecipientData;
import com.bravilin.ui.qliqconnect.CreateNewLocalListActivity;
import com.bravilin.widget.LetterTileProvider;

public class AvatarLetterUtils  {

	private static LetterTileProvider mLetterTileProvider;

	/**
	 * Created on the first call and reused afterwards. It is built from the application object,
	 * not from any view's context.
	 */
	public static LetterTileProvider getTileProvider(){
		if(mLetterTileProvider == null) {
			mLetterTileProvider = new LetterTileProvider(QliqApplication.getApp());
		}
		return mLetterTileProvider;
	}

	public static void setContactGroupAvatar(ImageView avatarImageView, ContactGroup contactGroup){
		ContactGroup.ContactGroupType groupType = contactGroup.type;
		// Pending invitations pass neither a URL nor names, so only the group thumbnail drawable
		// is shown. The casts select the overload taking a String array.
		if(groupType == ContactGroup.ContactGroupType.PendingInvitations){
			getTileProvider().setAvatarBitmap(avatarImageView, R.drawable.ic_group_thumb, (String) null, (String[]) null);
			return;
		}
		else if (groupType == ContactGroup.ContactGroupType.LocalList) {
			// A local list may carry its own picked image. When it has none, control falls through
			// to the generic name-only call below.
			Uri iconUri = CreateNewLocalListActivity.
					getMyGroupOwnImage(avatarImageView.getContext(), contactGroup);
			if (iconUri != null) {
				getTileProvider().setAvatarBitmap(avatarImageView, R.drawable.ic_group_thumb, iconUri.toString(), contactGroup.name);
				return;
			}
		}

		// Every other group type, and a local list without an image, gets the thumbnail plus the
		// group name.
		getTileProvider().setAvatarBitmap(avatarImageView, R.drawable.ic_group_thumb, null, contactGroup.name);

	}

	public static void setConversationAvatar(ImageView avatarImageView, final AdaptableConversation conversation) {
		String url = null;
		String[] initials = null;
		RecipientData recipientData = conversation.recipientData;
		if (recipientData != null) {
			url = recipientData.recipientAvatarUrl;
			// Explicit initials win. Otherwise the recipient name, which can list several people
			// separated by "; ", is split into parts.
			if(recipientData.recipientInitials != null){
				initials = recipientData.recipientInitials;
			} else {
				initials = StringUtils.split(recipientData.recipientName, "; ");
			}
		}

		// When recipientData is null, both url and initials stay null, so only the default contact
		// avatar drawable is used.
		getTileProvider().setAvatarBitmap(avatarImageView, R.drawable.contact_default_avatar, url, initials);
	}

	public static void setQliqGroupAvatar(ImageView avatarImageView, QliqGroup qliqGroup) {
		getTileProvider().setAvatarBitmap(avatarImageView, R.drawable.ic_group_thumb, null, qliqGroup.name);
	}

	public static void setQliqUserAvatar(final ImageView avatarImageView, final QliqUser qliqUser) {
		// Uses the user's display name rather than raw name fields.
		setQliqUserAvatar(avatarImageView, qliqUser.avatarUrl, qliqUser.getDisplayName());
	}

	public static void setQliqUserAvatar(final ImageView avatarImageView, final String avatarUrl, final String displayName) {
		getTileProvider().setAvatarBitmap(avatarImageView, R.drawable.contact_default_avatar, avatarUrl, displayName);
	}

}
