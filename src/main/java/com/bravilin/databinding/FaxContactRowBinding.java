/*
 * Wraps one inflated fax contact row and keeps typed references to its views so callers avoid
 * repeated lookups. Either inflate method builds the view tree and passes its root to bind. bind
 * looks up each required child by ID in a fixed order and uses the FrameLayout root itself as the
 * front panel. It calls the private constructor only after every lookup succeeds; otherwise it
 * throws, naming the first missing ID, so any existing binding has all its view fields set.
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class FaxContactRowBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView contactSpeciality;

  @NonNull
  public final LinearLayout contentPanel;

  /**
   * Same object as the root: bind casts the root instead of searching for a child, so this field
   * and getRoot return one FrameLayout.
   */
  @NonNull
  public final FrameLayout front;

  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final ImageView iconStatus;

  @NonNull
  public final ImageView localListRowCheckbox;

  @NonNull
  public final TextView orgName;

  @NonNull
  public final Button undoButton;

  @NonNull
  public final TextView voiceNumber;

  private FaxContactRowBinding(@NonNull FrameLayout rootView, @NonNull TextView contactName,
      @NonNull TextView contactSpeciality, @NonNull LinearLayout contentPanel,
      @NonNull FrameLayout front, @NonNull RoundedImageView iconAvatar,
      @NonNull ImageView iconStatus, @NonNull ImageView localListRowCheckbox,
      @NonNull TextView orgName, @NonNull Button undoButton, @NonNull TextView voiceNumber) {
    this.rootView = rootView;
    this.contactName = contactName;
    this.contactSpeciality = contactSpeciality;
    this.contentPanel = contentPanel;
    this.front = front;
    this.iconAvatar = iconAvatar;
    this.iconStatus = iconStatus;
    this.localListRowCheckbox = localListRowCheckbox;
    this.orgName = orgName;
    this.undoButton = undoButton;
    this.voiceNumber = voiceNumber;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaxContactRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaxContactRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent without attaching, so the parent can supply layout parameters
    // while the call still returns the row's own root; with attach set, LayoutInflater returns the
    // parent and bind would search the wrong view.
    View root = inflater.inflate(R.layout.fax_contact_row, parent, false);
    // Attaching happens by hand, so a true flag needs a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaxContactRowBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first view
    // not found, and the lookups after it never run.
    missingId: {
      id = R.id.contact_name;
      TextView contactName = (TextView) rootView.findViewById(id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contact_speciality;
      TextView contactSpeciality = (TextView) rootView.findViewById(id);
      if (contactSpeciality == null) {
        break missingId;
      }

      id = R.id.content_panel;
      LinearLayout contentPanel = (LinearLayout) rootView.findViewById(id);
      if (contentPanel == null) {
        break missingId;
      }

      // No lookup or null check here: the root is cast directly, so a root of another type fails
      // with ClassCastException rather than the missing-ID error.
      FrameLayout front = (FrameLayout) rootView;

      id = R.id.icon_avatar;
      RoundedImageView iconAvatar = (RoundedImageView) rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.icon_status;
      ImageView iconStatus = (ImageView) rootView.findViewById(id);
      if (iconStatus == null) {
        break missingId;
      }

      id = R.id.local_list_row_checkbox;
      ImageView localListRowCheckbox = (ImageView) rootView.findViewById(id);
      if (localListRowCheckbox == null) {
        break missingId;
      }

      id = R.id.org_name;
      TextView orgName = (TextView) rootView.findViewById(id);
      if (orgName == null) {
        break missingId;
      }

      id = R.id.undo_button;
      Button undoButton = (Button) rootView.findViewById(id);
      if (undoButton == null) {
        break missingId;
      }

      id = R.id.voice_number;
      TextView voiceNumber = (TextView) rootView.findViewById(id);
      if (voiceNumber == null) {
        break missingId;
      }

      return new FaxContactRowBinding((FrameLayout) rootView, contactName, contactSpeciality,
          contentPanel, front, iconAvatar, iconStatus, localListRowCheckbox, orgName, undoButton,
          voiceNumber);
    }
    // If contact_name is found but contact_speciality is absent, id still holds
    // R.id.contact_speciality, and getResourceName turns it into a package:type/entry string for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
