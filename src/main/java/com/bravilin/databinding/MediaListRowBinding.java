/*
 * Holds typed references to the media_list_row view tree, whose root is a RelativeLayout, through
 * nine public view fields. inflate builds the tree and passes it to bind, and bind can also be
 * called on a root inflated elsewhere. bind runs its lookups in a fixed order, from checkmark to
 * userName. The first one that returns null ends the search and becomes a NullPointerException, so
 * a binding only exists when every field is non-null.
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

public final class MediaListRowBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoundedImageView checkmark;

  @NonNull
  public final RelativeLayout conversationsListRow;

  @NonNull
  public final LinearLayout conversationsListRowLine1;

  @NonNull
  public final TextView directionName;

  /**
   * Typed as a plain ImageView, while checkmark must be a RoundedImageView; a view of another type
   * under either id throws ClassCastException in bind.
   */
  @NonNull
  public final ImageView iconAvatar;

  @NonNull
  public final RelativeLayout iconFrame;

  @NonNull
  public final TextView rowInfo;

  @NonNull
  public final TextView rowTimestamp;

  @NonNull
  public final TextView userName;

  private MediaListRowBinding(@NonNull RelativeLayout rootView,
      @NonNull RoundedImageView checkmark, @NonNull RelativeLayout conversationsListRow,
      @NonNull LinearLayout conversationsListRowLine1, @NonNull TextView directionName,
      @NonNull ImageView iconAvatar, @NonNull RelativeLayout iconFrame, @NonNull TextView rowInfo,
      @NonNull TextView rowTimestamp, @NonNull TextView userName) {
    this.rootView = rootView;
    this.checkmark = checkmark;
    this.conversationsListRow = conversationsListRow;
    this.conversationsListRowLine1 = conversationsListRowLine1;
    this.directionName = directionName;
    this.iconAvatar = iconAvatar;
    this.iconFrame = iconFrame;
    this.rowInfo = rowInfo;
    this.rowTimestamp = rowTimestamp;
    this.userName = userName;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so this call returns the row's own root, which
    // bind needs, and parent only shapes its layout parameters. The explicit addView below does
    // the attaching and fails if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.media_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaListRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.checkmark;
      RoundedImageView checkmark = (RoundedImageView) rootView.findViewById(id);
      if (checkmark == null) {
        break missingId;
      }

      // conversationsListRow is not looked up: it is the root cast to RelativeLayout, the same
      // object getRoot() returns.
      RelativeLayout conversationsListRow = (RelativeLayout) rootView;

      id = R.id.conversations_list_row_line1;
      LinearLayout conversationsListRowLine1 = (LinearLayout) rootView.findViewById(id);
      if (conversationsListRowLine1 == null) {
        break missingId;
      }

      id = R.id.direction_name;
      TextView directionName = (TextView) rootView.findViewById(id);
      if (directionName == null) {
        break missingId;
      }

      id = R.id.icon_avatar;
      ImageView iconAvatar = (ImageView) rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.icon_frame;
      RelativeLayout iconFrame = (RelativeLayout) rootView.findViewById(id);
      if (iconFrame == null) {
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

      id = R.id.user_name;
      TextView userName = (TextView) rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      return new MediaListRowBinding((RelativeLayout) rootView, checkmark, conversationsListRow,
          conversationsListRowLine1, directionName, iconAvatar, iconFrame, rowInfo, rowTimestamp,
          userName);
    }
    // Only reached by a break, so id names the lookup that failed. Because the checks run in
    // order, a row missing both row_info and user_name is reported as missing row_info.
    // getResourceName throws Resources.NotFoundException instead if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
