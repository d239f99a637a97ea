/*
 * Gives typed access to the eight views of the contact_selected_list_row layout, with the row's
 * LinearLayout as root. A caller either inflates the layout, which then calls bind, or calls bind
 * directly on a view it already holds. bind checks each required id in a fixed order and either
 * returns a binding whose fields are all non-null or throws a NullPointerException naming the
 * first id it could not find.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

/**
 * A contact row with a checkbox image and a section letter header.
 */
public final class ContactSelectedListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView contactSpeciality;

  @NonNull
  public final LinearLayout front;

  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final ImageView iconStatus;

  /**
   * An ImageView rather than a CheckBox, so a checked look comes only from whatever image is set
   * on it; there is no checked property here.
   */
  @NonNull
  public final ImageView localListRowCheckbox;

  @NonNull
  public final TextView sectionLetterHeader;

  @NonNull
  public final TextView separatorBefore;

  /**
   * Private, so instances come only from bind after every lookup has returned a view.
   */
  private ContactSelectedListRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contactName, @NonNull TextView contactSpeciality,
      @NonNull LinearLayout front, @NonNull RoundedImageView iconAvatar,
      @NonNull ImageView iconStatus, @NonNull ImageView localListRowCheckbox,
      @NonNull TextView sectionLetterHeader, @NonNull TextView separatorBefore) {
    this.rootView = rootView;
    this.contactName = contactName;
    this.contactSpeciality = contactSpeciality;
    this.front = front;
    this.iconAvatar = iconAvatar;
    this.iconStatus = iconStatus;
    this.localListRowCheckbox = localListRowCheckbox;
    this.sectionLetterHeader = sectionLetterHeader;
    this.separatorBefore = separatorBefore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactSelectedListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach, so the root gets no layout params
    // generated by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactSelectedListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the row root that bind expects, not
    // the parent.
    View root = inflater.inflate(R.layout.contact_selected_list_row, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactSelectedListRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // Lookups run in declared order, so when several ids are absent the earliest one, starting
      // with contact_name, is the one reported.
      id = R.id.contact_name;
      TextView contactName = rootView.findViewById(id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contact_speciality;
      TextView contactSpeciality = rootView.findViewById(id);
      if (contactSpeciality == null) {
        break missingId;
      }

      id = R.id.front;
      LinearLayout front = rootView.findViewById(id);
      if (front == null) {
        break missingId;
      }

      id = R.id.icon_avatar;
      RoundedImageView iconAvatar = rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.icon_status;
      ImageView iconStatus = rootView.findViewById(id);
      if (iconStatus == null) {
        break missingId;
      }

      id = R.id.local_list_row_checkbox;
      ImageView localListRowCheckbox = rootView.findViewById(id);
      if (localListRowCheckbox == null) {
        break missingId;
      }

      id = R.id.section_letter_header;
      TextView sectionLetterHeader = rootView.findViewById(id);
      if (sectionLetterHeader == null) {
        break missingId;
      }

      id = R.id.separator_before;
      TextView separatorBefore = rootView.findViewById(id);
      if (separatorBefore == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; otherwise ClassCastException is
      // thrown even though all eight children were found.
      return new ContactSelectedListRowBinding((LinearLayout) rootView, contactName,
          contactSpeciality, front, iconAvatar, iconStatus, localListRowCheckbox,
          sectionLetterHeader, separatorBefore);
    }
    // Builds the package:type/entry name of the failed id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
