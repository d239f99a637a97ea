/*
 * Binds the contact_group_row layout, a LinearLayout row, to typed references. inflate creates the
 * row and may add it to a parent before passing it to bind. bind resolves each child by id in a
 * fixed order and stops at the first one missing, throwing NullPointerException with that id's
 * resource name. itemRow is the root itself rather than a looked-up child. The result gives
 * callers the row's views as public final fields plus the root through getRoot.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

/**
 * A view binding class for the view {@code R.layout.contact_group_row}.
 * <p>
 * An instance of this class can be obtained by calling its {@link #inflate(LayoutInflater, ViewGroup, boolean) inflate} method.
 */
@SuppressWarnings("ALL")
public final class ContactGroupRowBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button groupButton;

    @NonNull
    public final ImageView icon;

    /**
     * Typed as the makeramen RoundedImageView, so the view under icon_avatar must be that class or
     * the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final RoundedImageView iconAvatar;

    /**
     * Same object as rootView, not a separate child; bind assigns the root to both.
     */
    @NonNull
    public final LinearLayout itemRow;

    @NonNull
    public final LinearLayout itemRowDelimiter;

    @NonNull
    public final LinearLayout itemRowGroup;

    @NonNull
    public final TextView parentAcromin;

    @NonNull
    public final LinearLayout parentAcrominArea;

    /**
     * text1 to text3 use the app's own R.id values, not the platform android.R.id.text1 and
     * android.R.id.text2, so the row layout must declare these ids itself.
     */
    @NonNull
    public final TextView text1;

    @NonNull
    public final TextView text2;

    @NonNull
    public final TextView text3;

    /**
     * Private, so only bind can build an instance, and only after every lookup has passed its null
     * check.
     */
    private ContactGroupRowBinding(@NonNull LinearLayout rootView, @NonNull Button groupButton,
            @NonNull ImageView icon, @NonNull RoundedImageView iconAvatar,
            @NonNull LinearLayout itemRow, @NonNull LinearLayout itemRowDelimiter,
            @NonNull LinearLayout itemRowGroup, @NonNull TextView parentAcromin,
            @NonNull LinearLayout parentAcrominArea, @NonNull TextView text1, @NonNull TextView text2,
            @NonNull TextView text3) {
        this.rootView = rootView;
        this.groupButton = groupButton;
        this.icon = icon;
        this.iconAvatar = iconAvatar;
        this.itemRow = itemRow;
        this.itemRowDelimiter = itemRowDelimiter;
        this.itemRowGroup = itemRowGroup;
        this.parentAcromin = parentAcromin;
        this.parentAcrominArea = parentAcrominArea;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContactGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent leaves the root's layout_ attributes unresolved; the caller must add the
        // returned row to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContactGroupRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false applies its layout parameters yet still
        // returns the row's root. With attachToRoot true, the parent would come back and bind
        // would search the wrong tree.
        View root = inflater.inflate(R.layout.contact_group_row, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContactGroupRowBinding bind(@NonNull View rootView) {
        // The first missing view breaks out of the block and is reported by its resource name.
        int id;
        missingId: {
            id = R.id.group_button;
            // findViewById searches rootView and its descendants. A view of another class under
            // group_button throws ClassCastException here rather than breaking out.
            Button groupButton = rootView.findViewById(id);
            if (groupButton == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.icon_avatar;
            RoundedImageView iconAvatar = rootView.findViewById(id);
            if (iconAvatar == null) {
                break missingId;
            }

            // A cast, not a lookup, so it has no null check. A root that is not a LinearLayout
            // throws ClassCastException at this point, before item_row_delimiter and the later ids
            // are checked.
            LinearLayout itemRow = (LinearLayout) rootView;

            id = R.id.item_row_delimiter;
            LinearLayout itemRowDelimiter = rootView.findViewById(id);
            if (itemRowDelimiter == null) {
                break missingId;
            }

            id = R.id.item_row_group;
            LinearLayout itemRowGroup = rootView.findViewById(id);
            if (itemRowGroup == null) {
                break missingId;
            }

            id = R.id.parent_acromin;
            TextView parentAcromin = rootView.findViewById(id);
            if (parentAcromin == null) {
                break missingId;
            }

            id = R.id.parent_acromin_area;
            LinearLayout parentAcrominArea = rootView.findViewById(id);
            if (parentAcrominArea == null) {
                break missingId;
            }

            id = R.id.text1;
            TextView text1 = rootView.findViewById(id);
            if (text1 == null) {
                break missingId;
            }

            id = R.id.text2;
            TextView text2 = rootView.findViewById(id);
            if (text2 == null) {
                break missingId;
            }

            id = R.id.text3;
            TextView text3 = rootView.findViewById(id);
            if (text3 == null) {
                break missingId;
            }

            // Passes the root twice, once as rootView and once as itemRow, so both fields refer to
            // the same view.
            return new ContactGroupRowBinding((LinearLayout) rootView, groupButton, icon, iconAvatar,
                    itemRow, itemRowDelimiter, itemRowGroup, parentAcromin, parentAcrominArea, text1,
                    text2, text3);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked NullPointerException, so a row layout that drifts from these ids only fails at
        // run time, when a row is bound.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
