/*
 * Holds typed references to every view in the contact_list_row layout, so a caller can fill one
 * contact row without repeated id lookups. Instances come only from bind, either called directly
 * on an existing view or reached through inflate, which builds the view tree and then calls bind.
 * bind looks up 22 ids in a fixed order and either returns a binding whose fields are all non-null
 * or throws at the first id it cannot find. The binding keeps no state beyond these final
 * references, so it always reflects the view tree it was built from.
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
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

/**
 * Present a single row in the contacts lists, with section header, on-call shift and date fields.
 */
public final class ContactListRowBinding implements ViewBinding {
  /**
   * The layout's outermost view, returned by getRoot; bind fills it by casting the view it
   * receives to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout actionsItem;

  @NonNull
  public final Button btnInvite;

  @NonNull
  public final TextView contactGroup;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView contactSpeciality;

  @NonNull
  public final TextView contactStatus;

  @NonNull
  public final TextView endDateLabel;

  @NonNull
  public final LinearLayout front;

  @NonNull
  public final ImageView iconArrow;

  /**
   * The field is typed as RoundedImageView, so the element carrying icon_avatar must be that class
   * or a subclass, or the assignment from findViewById in bind throws ClassCastException.
   */
  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final ImageView iconStatus;

  @NonNull
  public final LinearLayout onCallHeader;

  @NonNull
  public final TextView onCallNotes;

  @NonNull
  public final LinearLayout onCallShift;

  /**
   * Declared as a plain View, so any view class carrying on_call_shift_del satisfies the lookup.
   */
  @NonNull
  public final View onCallShiftDel;

  @NonNull
  public final TextView onCallText;

  @NonNull
  public final TextView onCallTime;

  @NonNull
  public final TextView overnightLabel;

  @NonNull
  public final TextView sectionHeader;

  @NonNull
  public final TextView separatorBefore;

  @NonNull
  public final TextView startDateLabel;

  @NonNull
  public final TextView typeLabel;

  /**
   * The constructor is private, so every instance is built by bind only after all 22 lookups have
   * returned a view, which is what keeps the NonNull annotations true.
   */
  private ContactListRowBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout actionsItem, @NonNull Button btnInvite,
      @NonNull TextView contactGroup, @NonNull TextView contactName,
      @NonNull TextView contactSpeciality, @NonNull TextView contactStatus,
      @NonNull TextView endDateLabel, @NonNull LinearLayout front, @NonNull ImageView iconArrow,
      @NonNull RoundedImageView iconAvatar, @NonNull ImageView iconStatus,
      @NonNull LinearLayout onCallHeader, @NonNull TextView onCallNotes,
      @NonNull LinearLayout onCallShift, @NonNull View onCallShiftDel,
      @NonNull TextView onCallText, @NonNull TextView onCallTime,
      @NonNull TextView overnightLabel, @NonNull TextView sectionHeader,
      @NonNull TextView separatorBefore, @NonNull TextView startDateLabel,
      @NonNull TextView typeLabel) {
    this.rootView = rootView;
    this.actionsItem = actionsItem;
    this.btnInvite = btnInvite;
    this.contactGroup = contactGroup;
    this.contactName = contactName;
    this.contactSpeciality = contactSpeciality;
    this.contactStatus = contactStatus;
    this.endDateLabel = endDateLabel;
    this.front = front;
    this.iconArrow = iconArrow;
    this.iconAvatar = iconAvatar;
    this.iconStatus = iconStatus;
    this.onCallHeader = onCallHeader;
    this.onCallNotes = onCallNotes;
    this.onCallShift = onCallShift;
    this.onCallShiftDel = onCallShiftDel;
    this.onCallText = onCallText;
    this.onCallTime = onCallTime;
    this.overnightLabel = overnightLabel;
    this.sectionHeader = sectionHeader;
    this.separatorBefore = separatorBefore;
    this.startDateLabel = startDateLabel;
    this.typeLabel = typeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that bind received, so getRoot().findViewById and the public fields
    // see one shared tree.
    return rootView;
  }

  @NonNull
  public static ContactListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the root's
    // layout_ attributes are not applied until some parent adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root rather than
    // the parent, which bind needs; the parent is still passed so it can generate layout params
    // for that root.
    View root = inflater.inflate(R.layout.contact_list_row, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps the binding rooted at the row itself; attachToParent true requires
      // a non-null parent, because parent is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the required views in the order declared and stops at the first one missing. The
   * exception names that id, for example "Missing required view with ID:
   * com.bravilin:id/contact_name".
   */
  @NonNull
  public static ContactListRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // findViewById also matches the root itself, and the order of these blocks decides which id
      // is reported: if both contact_name and typeLabel are absent, contact_name is named because
      // it is checked first.
      id = R.id.actions_item;
      FrameLayout actionsItem = rootView.findViewById(id);
      if (actionsItem == null) {
        break missingId;
      }

      id = R.id.btn_invite;
      Button btnInvite = rootView.findViewById(id);
      if (btnInvite == null) {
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

      id = R.id.endDateLabel;
      TextView endDateLabel = rootView.findViewById(id);
      if (endDateLabel == null) {
        break missingId;
      }

      id = R.id.front;
      LinearLayout front = rootView.findViewById(id);
      if (front == null) {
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

      id = R.id.on_call_header;
      LinearLayout onCallHeader = rootView.findViewById(id);
      if (onCallHeader == null) {
        break missingId;
      }

      id = R.id.on_call_notes;
      TextView onCallNotes = rootView.findViewById(id);
      if (onCallNotes == null) {
        break missingId;
      }

      id = R.id.on_call_shift;
      LinearLayout onCallShift = rootView.findViewById(id);
      if (onCallShift == null) {
        break missingId;
      }

      id = R.id.on_call_shift_del;
      View onCallShiftDel = rootView.findViewById(id);
      if (onCallShiftDel == null) {
        break missingId;
      }

      id = R.id.on_call_text;
      TextView onCallText = rootView.findViewById(id);
      if (onCallText == null) {
        break missingId;
      }

      id = R.id.on_call_time;
      TextView onCallTime = rootView.findViewById(id);
      if (onCallTime == null) {
        break missingId;
      }

      id = R.id.overnightLabel;
      TextView overnightLabel = rootView.findViewById(id);
      if (overnightLabel == null) {
        break missingId;
      }

      id = R.id.section_header;
      TextView sectionHeader = rootView.findViewById(id);
      if (sectionHeader == null) {
        break missingId;
      }

      id = R.id.separator_before;
      TextView separatorBefore = rootView.findViewById(id);
      if (separatorBefore == null) {
        break missingId;
      }

      id = R.id.startDateLabel;
      TextView startDateLabel = rootView.findViewById(id);
      if (startDateLabel == null) {
        break missingId;
      }

      id = R.id.typeLabel;
      TextView typeLabel = rootView.findViewById(id);
      if (typeLabel == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; the cast still throws ClassCastException if
      // the bound root is not a LinearLayout, whatever its children are.
      return new ContactListRowBinding((LinearLayout) rootView, actionsItem, btnInvite,
          contactGroup, contactName, contactSpeciality, contactStatus, endDateLabel, front,
          iconArrow, iconAvatar, iconStatus, onCallHeader, onCallNotes, onCallShift, onCallShiftDel,
          onCallText, onCallTime, overnightLabel, sectionHeader, separatorBefore, startDateLabel,
          typeLabel);
    }
    // id still holds the lookup that failed, and getResourceName turns it into the
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning a binding with a null field, reports the absent id at
    // bind time rather than on the first later use of that field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
