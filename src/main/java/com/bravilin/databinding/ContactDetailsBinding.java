/*
 * Binds the contact_details layout to typed view references. inflate builds the tree from
 * R.layout.contact_details, optionally adds it to a parent, and passes the root to bind. bind
 * looks up each child by id under that root in a fixed order and stops at the first one absent. It
 * then either returns a holder whose fields are all final, or throws NullPointerException naming
 * the missing id. Callers reach each child through the public fields and the whole tree through
 * getRoot, without calling findViewById again.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

/**
 * A view binding class for the view {@code R.layout.contact_details}.
 * <p>
 * An instance of this class can be obtained by calling its {@link #inflate(LayoutInflater, ViewGroup, boolean) inflate} method.
 */
@SuppressWarnings("ALL")
public final class ContactDetailsBinding {
    /**
     * Root of the bound tree, kept private and exposed only through getRoot. It is the same object
     * bind received, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView addThisContactAList;

    @NonNull
    public final LinearLayout bodyLayout;

    @NonNull
    public final ImageButton contactChatButton;

    @NonNull
    public final TextView contactDetailsInvitationText;

    @NonNull
    public final TextView contactDetailsInvite;

    @NonNull
    public final LinearLayout contactDetailsInviteArea;

    @NonNull
    public final ImageButton contactMobileButton;

    @NonNull
    public final ImageButton contactPhoneButton;

    @NonNull
    public final TextView contactQliqId;

    @NonNull
    public final TextView contactQliqMobile;

    @NonNull
    public final TextView contactQliqPhone;

    @NonNull
    public final TextView contactQliqProfession;

    @NonNull
    public final ImageButton contactVideocallButton;

    @NonNull
    public final LinearLayout layoutQliqId;

    @NonNull
    public final LinearLayout layoutQliqMobile;

    @NonNull
    public final LinearLayout layoutQliqOnCallSchedule;

    @NonNull
    public final LinearLayout layoutQliqPhone;

    @NonNull
    public final LinearLayout layoutQliqProfession;

    @NonNull
    public final LinearLayout localListsLinearLayout;

    @NonNull
    public final LinearLayout myGroups;

    @NonNull
    public final TextView onCallSchedule;

    @NonNull
    public final LinearLayout orgGroups;

    /**
     * Declared as plain View, so a view of any class under view_qliq_id satisfies the lookup; bind
     * checks only that it is present.
     */
    @NonNull
    public final View viewQliqId;

    @NonNull
    public final View viewQliqMobile;

    @NonNull
    public final View viewQliqPhone;

    @NonNull
    public final View viewQliqProfession;

    @NonNull
    public final View viewQliqSchedule;

    /**
     * Private, so bind is the only way to get an instance. It performs no checks of its own and
     * relies on bind having rejected every null before the call.
     */
    private ContactDetailsBinding(@NonNull LinearLayout rootView,
            @NonNull TextView addThisContactAList, @NonNull LinearLayout bodyLayout,
            @NonNull ImageButton contactChatButton, @NonNull TextView contactDetailsInvitationText,
            @NonNull TextView contactDetailsInvite, @NonNull LinearLayout contactDetailsInviteArea,
            @NonNull ImageButton contactMobileButton, @NonNull ImageButton contactPhoneButton,
            @NonNull TextView contactQliqId, @NonNull TextView contactQliqMobile,
            @NonNull TextView contactQliqPhone, @NonNull TextView contactQliqProfession,
            @NonNull ImageButton contactVideocallButton, @NonNull LinearLayout layoutQliqId,
            @NonNull LinearLayout layoutQliqMobile, @NonNull LinearLayout layoutQliqOnCallSchedule,
            @NonNull LinearLayout layoutQliqPhone, @NonNull LinearLayout layoutQliqProfession,
            @NonNull LinearLayout localListsLinearLayout, @NonNull LinearLayout myGroups,
            @NonNull TextView onCallSchedule, @NonNull LinearLayout orgGroups,
            @NonNull View viewQliqId, @NonNull View viewQliqMobile, @NonNull View viewQliqPhone,
            @NonNull View viewQliqProfession, @NonNull View viewQliqSchedule) {
        // The fields are final and set once, so a binding keeps pointing at these same view
        // objects for its whole life, even if the hierarchy is later changed or the views are
        // detached.
        this.rootView = rootView;
        this.addThisContactAList = addThisContactAList;
        this.bodyLayout = bodyLayout;
        this.contactChatButton = contactChatButton;
        this.contactDetailsInvitationText = contactDetailsInvitationText;
        this.contactDetailsInvite = contactDetailsInvite;
        this.contactDetailsInviteArea = contactDetailsInviteArea;
        this.contactMobileButton = contactMobileButton;
        this.contactPhoneButton = contactPhoneButton;
        this.contactQliqId = contactQliqId;
        this.contactQliqMobile = contactQliqMobile;
        this.contactQliqPhone = contactQliqPhone;
        this.contactQliqProfession = contactQliqProfession;
        this.contactVideocallButton = contactVideocallButton;
        this.layoutQliqId = layoutQliqId;
        this.layoutQliqMobile = layoutQliqMobile;
        this.layoutQliqOnCallSchedule = layoutQliqOnCallSchedule;
        this.layoutQliqPhone = layoutQliqPhone;
        this.layoutQliqProfession = layoutQliqProfession;
        this.localListsLinearLayout = localListsLinearLayout;
        this.myGroups = myGroups;
        this.onCallSchedule = onCallSchedule;
        this.orgGroups = orgGroups;
        this.viewQliqId = viewQliqId;
        this.viewQliqMobile = viewQliqMobile;
        this.viewQliqPhone = viewQliqPhone;
        this.viewQliqProfession = viewQliqProfession;
        this.viewQliqSchedule = viewQliqSchedule;
    }

    /**
     * Returns the LinearLayout the binding was built from; callers that need the whole tree, for
     * example to place it on screen, use this rather than any child field.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false, so the root's layout_ attributes are not resolved against
     * any container and the caller must add the view somewhere itself.
     */
    @NonNull
    public static ContactDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent serves two roles: it supplies layout parameters during inflation and, only when
     * attachToParent is true, becomes the container the root is added to.
     */
    @NonNull
    public static ContactDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root. With true and a
        // non-null parent, LayoutInflater would return the parent instead, and bind would then run
        // its lookups and cast on the wrong view.
        View root = inflater.inflate(R.layout.contact_details, parent, false);
        // When attachToParent is true, parent must be non-null; a null parent fails here with a
        // NullPointerException from addView before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        // A layout file that lacks any required id makes this throw, so inflation and validation
        // happen together.
        return bind(root);
    }

    /**
     * Works on any view already inflated from contact_details, not only on one made by inflate.
     * The precondition is that rootView is a LinearLayout containing every id looked up below.
     */
    @NonNull
    public static ContactDetailsBinding bind(@NonNull View rootView) {
        // The first missing view breaks out of the block and is reported by its resource name.
        int id;
        missingId: {
            // Lookups run in this fixed order and the first null wins. If both body_layout and
            // my_groups are absent, only body_layout is reported, and my_groups is never searched.
            id = R.id.add_this_contact_a_list;
            // findViewById searches rootView and all its descendants and returns the first match.
            // If the view under this id is not a TextView, the assignment throws
            // ClassCastException instead of breaking out of the block.
            TextView addThisContactAList = rootView.findViewById(id);
            if (addThisContactAList == null) {
                break missingId;
            }

            id = R.id.body_layout;
            LinearLayout bodyLayout = rootView.findViewById(id);
            if (bodyLayout == null) {
                break missingId;
            }

            id = R.id.contact_chat_button;
            ImageButton contactChatButton = rootView.findViewById(id);
            if (contactChatButton == null) {
                break missingId;
            }

            id = R.id.contact_details_invitation_text;
            TextView contactDetailsInvitationText = rootView.findViewById(id);
            if (contactDetailsInvitationText == null) {
                break missingId;
            }

            id = R.id.contact_details_invite;
            TextView contactDetailsInvite = rootView.findViewById(id);
            if (contactDetailsInvite == null) {
                break missingId;
            }

            id = R.id.contact_details_invite_area;
            LinearLayout contactDetailsInviteArea = rootView.findViewById(id);
            if (contactDetailsInviteArea == null) {
                break missingId;
            }

            id = R.id.contact_mobile_button;
            ImageButton contactMobileButton = rootView.findViewById(id);
            if (contactMobileButton == null) {
                break missingId;
            }

            id = R.id.contact_phone_button;
            ImageButton contactPhoneButton = rootView.findViewById(id);
            if (contactPhoneButton == null) {
                break missingId;
            }

            id = R.id.contact_qliq_id;
            TextView contactQliqId = rootView.findViewById(id);
            if (contactQliqId == null) {
                break missingId;
            }

            id = R.id.contact_qliq_mobile;
            TextView contactQliqMobile = rootView.findViewById(id);
            if (contactQliqMobile == null) {
                break missingId;
            }

            id = R.id.contact_qliq_phone;
            TextView contactQliqPhone = rootView.findViewById(id);
            if (contactQliqPhone == null) {
                break missingId;
            }

            id = R.id.contact_qliq_profession;
            TextView contactQliqProfession = rootView.findViewById(id);
            if (contactQliqProfession == null) {
                break missingId;
            }

            id = R.id.contact_videocall_button;
            ImageButton contactVideocallButton = rootView.findViewById(id);
            if (contactVideocallButton == null) {
                break missingId;
            }

            id = R.id.layout_qliq_id;
            LinearLayout layoutQliqId = rootView.findViewById(id);
            if (layoutQliqId == null) {
                break missingId;
            }

            id = R.id.layout_qliq_mobile;
            LinearLayout layoutQliqMobile = rootView.findViewById(id);
            if (layoutQliqMobile == null) {
                break missingId;
            }

            id = R.id.layout_qliq_on_call_schedule;
            LinearLayout layoutQliqOnCallSchedule = rootView.findViewById(id);
            if (layoutQliqOnCallSchedule == null) {
                break missingId;
            }

            id = R.id.layout_qliq_phone;
            LinearLayout layoutQliqPhone = rootView.findViewById(id);
            if (layoutQliqPhone == null) {
                break missingId;
            }

            id = R.id.layout_qliq_profession;
            LinearLayout layoutQliqProfession = rootView.findViewById(id);
            if (layoutQliqProfession == null) {
                break missingId;
            }

            id = R.id.local_lists_linear_layout;
            LinearLayout localListsLinearLayout = rootView.findViewById(id);
            if (localListsLinearLayout == null) {
                break missingId;
            }

            id = R.id.my_groups;
            LinearLayout myGroups = rootView.findViewById(id);
            if (myGroups == null) {
                break missingId;
            }

            id = R.id.on_call_schedule;
            TextView onCallSchedule = rootView.findViewById(id);
            if (onCallSchedule == null) {
                break missingId;
            }

            id = R.id.org_groups;
            LinearLayout orgGroups = rootView.findViewById(id);
            if (orgGroups == null) {
                break missingId;
            }

            // The remaining lookups ask only for View, so only their presence matters, not their
            // class.
            id = R.id.view_qliq_id;
            View viewQliqId = rootView.findViewById(id);
            if (viewQliqId == null) {
                break missingId;
            }

            id = R.id.view_qliq_mobile;
            View viewQliqMobile = rootView.findViewById(id);
            if (viewQliqMobile == null) {
                break missingId;
            }

            id = R.id.view_qliq_phone;
            View viewQliqPhone = rootView.findViewById(id);
            if (viewQliqPhone == null) {
                break missingId;
            }

            id = R.id.view_qliq_profession;
            View viewQliqProfession = rootView.findViewById(id);
            if (viewQliqProfession == null) {
                break missingId;
            }

            id = R.id.view_qliq_schedule;
            View viewQliqSchedule = rootView.findViewById(id);
            if (viewQliqSchedule == null) {
                break missingId;
            }

            // The cast to LinearLayout comes only after every lookup has succeeded. A root of
            // another class therefore yields ClassCastException rather than the missing-view
            // message, and only when all the children were found.
            return new ContactDetailsBinding((LinearLayout) rootView, addThisContactAList,
                    bodyLayout, contactChatButton, contactDetailsInvitationText, contactDetailsInvite,
                    contactDetailsInviteArea, contactMobileButton, contactPhoneButton, contactQliqId,
                    contactQliqMobile, contactQliqPhone, contactQliqProfession, contactVideocallButton,
                    layoutQliqId, layoutQliqMobile, layoutQliqOnCallSchedule, layoutQliqPhone,
                    layoutQliqProfession, localListsLinearLayout, myGroups, onCallSchedule, orgGroups,
                    viewQliqId, viewQliqMobile, viewQliqPhone, viewQliqProfession, viewQliqSchedule);
        }
        // id still holds the lookup that failed. getResourceName turns it into a readable
        // "package:type/entry" name such as com.bravilin:id/body_layout.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so nothing forces callers of inflate or bind to
        // handle a layout that no longer matches these ids; the failure surfaces at run time with
        // the resource name built above.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
