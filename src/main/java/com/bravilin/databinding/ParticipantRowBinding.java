/*
 * Holds typed references to the nine child views of one participant_row layout under a
 * LinearLayout root. The inflate overloads create the row and pass it to bind, which searches the
 * subtree for each ID in turn and constructs the binding only if all are present; otherwise it
 * throws a NullPointerException naming the first absent ID. Since findViewById searches the root
 * and its descendants, these views may sit at any depth in the row.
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

public final class ParticipantRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contactBasePanel;

  @NonNull
  public final TextView contactGroup;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView contactSpeciality;

  @NonNull
  public final TextView contactStatus;

  @NonNull
  public final ImageView iconArrow;

  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final ImageView iconStatus;

  /**
   * A TextView, not a Button; bind looks it up with R.id.remove, and a view of another class under
   * that ID fails the assignment with ClassCastException.
   */
  @NonNull
  public final TextView remove;

  private ParticipantRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contactBasePanel, @NonNull TextView contactGroup,
      @NonNull TextView contactName, @NonNull TextView contactSpeciality,
      @NonNull TextView contactStatus, @NonNull ImageView iconArrow,
      @NonNull RoundedImageView iconAvatar, @NonNull ImageView iconStatus, @NonNull TextView remove) {
    this.rootView = rootView;
    this.contactBasePanel = contactBasePanel;
    this.contactGroup = contactGroup;
    this.contactName = contactName;
    this.contactSpeciality = contactSpeciality;
    this.contactStatus = contactStatus;
    this.iconArrow = iconArrow;
    this.iconAvatar = iconAvatar;
    this.iconStatus = iconStatus;
    this.remove = remove;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParticipantRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the row's root have no container to build params
    // from, and the row is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParticipantRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets it generate layout params for the row while
    // leaving the row unattached unless attachToParent asks for addView, in which case parent must
    // be non-null.
    View root = inflater.inflate(R.layout.participant_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParticipantRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checks run in this order, so if several IDs are absent the message names the earliest,
      // e.g. contactBasePanel before contact_group.
      id = R.id.contactBasePanel;
      LinearLayout contactBasePanel = rootView.findViewById(id);
      if (contactBasePanel == null) {
        break missingId;
      }

      id = R.id.contact_group;
      TextView contactGroup = rootView.findViewById(id);
      if (contactGroup == null) {
        break missingId;
      }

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

      id = R.id.contact_status;
      TextView contactStatus = rootView.findViewById(id);
      if (contactStatus == null) {
        break missingId;
      }

      id = R.id.icon_arrow;
      ImageView iconArrow = rootView.findViewById(id);
      if (iconArrow == null) {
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

      id = R.id.remove;
      TextView remove = rootView.findViewById(id);
      if (remove == null) {
        break missingId;
      }

      // The root is not looked up by ID; the cast throws ClassCastException if the row root is not
      // a LinearLayout.
      return new ParticipantRowBinding((LinearLayout) rootView, contactBasePanel, contactGroup,
          contactName, contactSpeciality, contactStatus, iconArrow, iconAvatar, iconStatus, remove);
    }
    // getResourceName turns the int ID into a readable package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
