/*
 * Binds the contact_details_main layout, whose root is a FrameLayout, to typed references. inflate
 * creates the tree, optionally adds it to a parent and hands the root to bind. bind finds each
 * child by id and stops at the first missing one, then throws NullPointerException with that id's
 * resource name. mainContent is the one reference taken directly from the root instead of from a
 * lookup. The result exposes the children as public final fields and the root through getRoot.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.hb.views.PinnedSectionListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

/**
 * A view binding class for the view {@code R.layout.contact_details_main}.
 * <p>
 * An instance of this class can be obtained by calling its {@link #inflate(LayoutInflater, ViewGroup, boolean) inflate} method.
 */
@SuppressWarnings("ALL")
public final class ContactDetailsMainBinding {
    /**
     * Same object as mainContent; both are the root passed to bind, cast to FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button btnCancelInvite;

    @NonNull
    public final ImageView btnDeletePersonalContact;

    @NonNull
    public final Button btnRemindInvite;

    @NonNull
    public final LinearLayout buttonsInviteLayout;

    @NonNull
    public final RoundedImageView contactAvatarImg;

    @NonNull
    public final TextView contactEmailHead;

    @NonNull
    public final ImageView contactFavoritiesButton;

    @NonNull
    public final TextView contactNameHead;

    @NonNull
    public final TextView contactStatusHead;

    @NonNull
    public final FloatingActionButton fabNewConversation;

    /**
     * Typed as the list class from the com.hb.views library, so a plain ListView under feed_list
     * would fail the assignment with ClassCastException.
     */
    @NonNull
    public final PinnedSectionListView feedList;

    @NonNull
    public final ImageView iconStatus;

    /**
     * Not looked up by id: bind takes the root itself, so mainContent == getRoot() always holds
     * for a built binding.
     */
    @NonNull
    public final FrameLayout mainContent;

    @NonNull
    public final Toolbar toolbarTop;

    private ContactDetailsMainBinding(@NonNull FrameLayout rootView, @NonNull Button btnCancelInvite,
            @NonNull ImageView btnDeletePersonalContact, @NonNull Button btnRemindInvite,
            @NonNull LinearLayout buttonsInviteLayout, @NonNull RoundedImageView contactAvatarImg,
            @NonNull TextView contactEmailHead, @NonNull ImageView contactFavoritiesButton,
            @NonNull TextView contactNameHead, @NonNull TextView contactStatusHead,
            @NonNull FloatingActionButton fabNewConversation, @NonNull PinnedSectionListView feedList,
            @NonNull ImageView iconStatus, @NonNull FrameLayout mainContent,
            @NonNull Toolbar toolbarTop) {
        this.rootView = rootView;
        this.btnCancelInvite = btnCancelInvite;
        this.btnDeletePersonalContact = btnDeletePersonalContact;
        this.btnRemindInvite = btnRemindInvite;
        this.buttonsInviteLayout = buttonsInviteLayout;
        this.contactAvatarImg = contactAvatarImg;
        this.contactEmailHead = contactEmailHead;
        this.contactFavoritiesButton = contactFavoritiesButton;
        this.contactNameHead = contactNameHead;
        this.contactStatusHead = contactStatusHead;
        this.fabNewConversation = fabNewConversation;
        this.feedList = feedList;
        this.iconStatus = iconStatus;
        this.mainContent = mainContent;
        this.toolbarTop = toolbarTop;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContactDetailsMainBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_ attributes are not applied against any container;
        // the caller must place the returned root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContactDetailsMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the inflated root, not the parent, comes back and can
        // be bound. Adding it to the parent is done separately below.
        View root = inflater.inflate(R.layout.contact_details_main, parent, false);
        // attachToParent true requires a non-null parent, or addView throws before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContactDetailsMainBinding bind(@NonNull View rootView) {
        // The first missing view breaks out of the block and is reported by its resource name.
        int id;
        missingId: {
            id = R.id.btn_cancel_invite;
            // findViewById searches rootView and its descendants. A view of another class under
            // this id throws ClassCastException at the assignment instead of breaking out.
            Button btnCancelInvite = rootView.findViewById(id);
            if (btnCancelInvite == null) {
                break missingId;
            }

            id = R.id.btn_delete_personal_contact;
            ImageView btnDeletePersonalContact = rootView.findViewById(id);
            if (btnDeletePersonalContact == null) {
                break missingId;
            }

            id = R.id.btn_remind_invite;
            Button btnRemindInvite = rootView.findViewById(id);
            if (btnRemindInvite == null) {
                break missingId;
            }

            id = R.id.buttons_invite_layout;
            LinearLayout buttonsInviteLayout = rootView.findViewById(id);
            if (buttonsInviteLayout == null) {
                break missingId;
            }

            id = R.id.contact_avatar_img;
            RoundedImageView contactAvatarImg = rootView.findViewById(id);
            if (contactAvatarImg == null) {
                break missingId;
            }

            id = R.id.contact_email_head;
            TextView contactEmailHead = rootView.findViewById(id);
            if (contactEmailHead == null) {
                break missingId;
            }

            id = R.id.contact_favorities_button;
            ImageView contactFavoritiesButton = rootView.findViewById(id);
            if (contactFavoritiesButton == null) {
                break missingId;
            }

            id = R.id.contact_name_head;
            TextView contactNameHead = rootView.findViewById(id);
            if (contactNameHead == null) {
                break missingId;
            }

            id = R.id.contact_status_head;
            TextView contactStatusHead = rootView.findViewById(id);
            if (contactStatusHead == null) {
                break missingId;
            }

            id = R.id.fab_new_conversation;
            FloatingActionButton fabNewConversation = rootView.findViewById(id);
            if (fabNewConversation == null) {
                break missingId;
            }

            id = R.id.feed_list;
            PinnedSectionListView feedList = rootView.findViewById(id);
            if (feedList == null) {
                break missingId;
            }

            id = R.id.icon_status;
            ImageView iconStatus = rootView.findViewById(id);
            if (iconStatus == null) {
                break missingId;
            }

            // A cast rather than a lookup, so it has no null check. A non-FrameLayout root throws
            // ClassCastException here, before toolbar_top is ever checked.
            FrameLayout mainContent = (FrameLayout) rootView;

            id = R.id.toolbar_top;
            // Toolbar is the androidx.appcompat class imported above. A platform
            // android.widget.Toolbar under this id would fail the assignment.
            Toolbar toolbarTop = rootView.findViewById(id);
            if (toolbarTop == null) {
                break missingId;
            }

            return new ContactDetailsMainBinding((FrameLayout) rootView, btnCancelInvite,
                    btnDeletePersonalContact, btnRemindInvite, buttonsInviteLayout, contactAvatarImg,
                    contactEmailHead, contactFavoritiesButton, contactNameHead, contactStatusHead,
                    fabNewConversation, feedList, iconStatus, mainContent, toolbarTop);
        }
        // id still holds the failed lookup; mainContent never sets it, so a cast failure cannot be
        // reported under a wrong name here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
