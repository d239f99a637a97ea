/*
 * Gives typed access to the views of the invitation_row layout, including an included divider that
 * is exposed as its own InvitationsDividerBinding rather than as a raw view. inflate inflates the
 * row and passes it to bind, and bind can also rebind an existing row view. bind checks the
 * children in a fixed order and binds the divider's contents as soon as its root is found. Any
 * absent view, at either level, ends in a NullPointerException that names its id.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class InvitationRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoundedImageView iconAvatar;

  /**
   * Child binding for the included divider; its getRoot() is the view found under
   * invitation_header.
   */
  @NonNull
  public final InvitationsDividerBinding invitationHeader;

  @NonNull
  public final TextView invitationRowDate;

  @NonNull
  public final TextView invitationRowName;

  @NonNull
  public final TextView invitationRowSpeciality;

  @NonNull
  public final TextView invitationRowView;

  private InvitationRowBinding(@NonNull LinearLayout rootView,
      @NonNull RoundedImageView iconAvatar, @NonNull InvitationsDividerBinding invitationHeader,
      @NonNull TextView invitationRowDate, @NonNull TextView invitationRowName,
      @NonNull TextView invitationRowSpeciality, @NonNull TextView invitationRowView) {
    this.rootView = rootView;
    this.iconAvatar = iconAvatar;
    this.invitationHeader = invitationHeader;
    this.invitationRowDate = invitationRowDate;
    this.invitationRowName = invitationRowName;
    this.invitationRowSpeciality = invitationRowSpeciality;
    this.invitationRowView = invitationRowView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvitationRowBinding inflate(@NonNull LayoutInflater inflater) {
    // The row is inflated without a parent, so it has no container layout params until it is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvitationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the row root rather than the parent, which bind
    // needs.
    View root = inflater.inflate(R.layout.invitation_row, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvitationRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves the failing id for the code after the
    // block to report.
    missingId: {
      id = R.id.icon_avatar;
      RoundedImageView iconAvatar = rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.invitation_header;
      View invitationHeader = rootView.findViewById(id);
      if (invitationHeader == null) {
        break missingId;
      }
      // The divider is bound right after its root is found, before the later text views are
      // checked. If the divider's own name view is missing, InvitationsDividerBinding.bind throws
      // and names invitations_divider_name, not invitation_header.
      InvitationsDividerBinding binding_invitationHeader = InvitationsDividerBinding.bind(invitationHeader);

      id = R.id.invitation_row_date;
      TextView invitationRowDate = rootView.findViewById(id);
      if (invitationRowDate == null) {
        break missingId;
      }

      id = R.id.invitation_row_name;
      TextView invitationRowName = rootView.findViewById(id);
      if (invitationRowName == null) {
        break missingId;
      }

      id = R.id.invitation_row_speciality;
      TextView invitationRowSpeciality = rootView.findViewById(id);
      if (invitationRowSpeciality == null) {
        break missingId;
      }

      id = R.id.invitation_row_view;
      TextView invitationRowView = rootView.findViewById(id);
      if (invitationRowView == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root and throws ClassCastException otherwise.
      return new InvitationRowBinding((LinearLayout) rootView, iconAvatar,
          binding_invitationHeader, invitationRowDate, invitationRowName, invitationRowSpeciality,
          invitationRowView);
    }
    // getResourceName turns the failing id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
