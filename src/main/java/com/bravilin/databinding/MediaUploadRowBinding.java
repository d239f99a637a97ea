/*
 * Gives typed access to the media_upload_row view tree, a RelativeLayout root, through ten public
 * view fields. inflate builds the tree from the layout and passes its root to bind, which any
 * caller holding an already inflated root may also call. bind looks up nine children in a fixed
 * order, starting with CheckMarkQliqCloud and ending with rowTimestamp. It stops at the first that
 * is absent and throws a NullPointerException naming it, so a constructed binding never has a null
 * field.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class MediaUploadRowBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Resolved by bind from R.id.CheckMarkQliqCloud; it is a plain ImageView, unlike checkmark,
   * which must be a RoundedImageView.
   */
  @NonNull
  public final ImageView CheckMarkQliqCloud;

  @NonNull
  public final ImageView CheckMarkQliqStor;

  @NonNull
  public final RoundedImageView checkmark;

  @NonNull
  public final RelativeLayout conversationsListRow;

  @NonNull
  public final LinearLayout conversationsListRowLine1;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout iconFrame;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView rowInfo;

  @NonNull
  public final TextView rowTimestamp;

  private MediaUploadRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView CheckMarkQliqCloud, @NonNull ImageView CheckMarkQliqStor,
      @NonNull RoundedImageView checkmark, @NonNull RelativeLayout conversationsListRow,
      @NonNull LinearLayout conversationsListRowLine1, @NonNull ImageView icon,
      @NonNull RelativeLayout iconFrame, @NonNull TextView name, @NonNull TextView rowInfo,
      @NonNull TextView rowTimestamp) {
    this.rootView = rootView;
    this.CheckMarkQliqCloud = CheckMarkQliqCloud;
    this.CheckMarkQliqStor = CheckMarkQliqStor;
    this.checkmark = checkmark;
    this.conversationsListRow = conversationsListRow;
    this.conversationsListRowLine1 = conversationsListRowLine1;
    this.icon = icon;
    this.iconFrame = iconFrame;
    this.name = name;
    this.rowInfo = rowInfo;
    this.rowTimestamp = rowTimestamp;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaUploadRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaUploadRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns this row's root even when parent is given,
    // which bind relies on. Attaching happens only through the addView below, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.media_upload_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaUploadRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.CheckMarkQliqCloud;
      // First lookup in the chain, so when it is absent the error names CheckMarkQliqCloud
      // whatever else is missing.
      ImageView CheckMarkQliqCloud = (ImageView) rootView.findViewById(id);
      if (CheckMarkQliqCloud == null) {
        break missingId;
      }

      id = R.id.CheckMarkQliqStor;
      ImageView CheckMarkQliqStor = (ImageView) rootView.findViewById(id);
      if (CheckMarkQliqStor == null) {
        break missingId;
      }

      id = R.id.checkmark;
      RoundedImageView checkmark = (RoundedImageView) rootView.findViewById(id);
      if (checkmark == null) {
        break missingId;
      }

      // conversationsListRow is not searched for: it is the root cast to RelativeLayout, so it and
      // getRoot() are one object, and a root of another type throws ClassCastException here.
      RelativeLayout conversationsListRow = (RelativeLayout) rootView;

      id = R.id.conversations_list_row_line1;
      LinearLayout conversationsListRowLine1 = (LinearLayout) rootView.findViewById(id);
      if (conversationsListRowLine1 == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_frame;
      RelativeLayout iconFrame = (RelativeLayout) rootView.findViewById(id);
      if (iconFrame == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.row_info;
      TextView rowInfo = (TextView) rootView.findViewById(id);
      if (rowInfo == null) {
        break missingId;
      }

      id = R.id.row_timestamp;
      TextView rowTimestamp = (TextView) rootView.findViewById(id);
      if (rowTimestamp == null) {
        break missingId;
      }

      return new MediaUploadRowBinding((RelativeLayout) rootView, CheckMarkQliqCloud,
          CheckMarkQliqStor, checkmark, conversationsListRow, conversationsListRowLine1, icon,
          iconFrame, name, rowInfo, rowTimestamp);
    }
    // Control arrives here only through a break, with id set to the failed lookup. Example: a row
    // missing both icon and name reports icon, because icon is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
