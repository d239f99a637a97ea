/*
 * Wraps a sound-profile settings row with five required children: two text views and a panel that
 * form a separator, plus the event-type and sound-name texts and an inner row container. inflate
 * builds the tree from the layout and calls bind. bind resolves the children in a fixed order and
 * stops at the first ID that is not found, so a layout missing several views reports only the
 * earliest in that order. All references are final, so a caller that swaps a child view in the
 * tree must bind again to see it.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class SettingsSoundProfileRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView separatorBefore;

  /**
   * A LinearLayout that groups the separator content, so callers can show or hide it as one unit.
   */
  @NonNull
  public final LinearLayout separatorPanel;

  @NonNull
  public final TextView settingsSoundEventType;

  @NonNull
  public final TextView settingsSoundNameText;

  /**
   * A nested LinearLayout inside the root, not the root itself, so getRoot and this field are
   * different views.
   */
  @NonNull
  public final LinearLayout settingsSupportStatPhotosRow;

  private SettingsSoundProfileRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView separatorBefore, @NonNull LinearLayout separatorPanel,
      @NonNull TextView settingsSoundEventType, @NonNull TextView settingsSoundNameText,
      @NonNull LinearLayout settingsSupportStatPhotosRow) {
    this.rootView = rootView;
    this.separatorBefore = separatorBefore;
    this.separatorPanel = separatorPanel;
    this.settingsSoundEventType = settingsSoundEventType;
    this.settingsSoundNameText = settingsSoundNameText;
    this.settingsSupportStatPhotosRow = settingsSupportStatPhotosRow;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSoundProfileRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSoundProfileRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, and it is added only when attachToParent is set.
    // In that case a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.settings_sound_profile_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSoundProfileRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the exception naming its ID.
    int id;
    missingId: {
      // The lookups run in this order. If both separator_before and separator_panel are missing,
      // the exception names separator_before, because the first break skips the rest.
      id = R.id.separator_before;
      TextView separatorBefore = rootView.findViewById(id);
      if (separatorBefore == null) {
        break missingId;
      }

      id = R.id.separator_panel;
      LinearLayout separatorPanel = rootView.findViewById(id);
      if (separatorPanel == null) {
        break missingId;
      }

      id = R.id.settings_sound_event_type;
      TextView settingsSoundEventType = rootView.findViewById(id);
      if (settingsSoundEventType == null) {
        break missingId;
      }

      id = R.id.settings_sound_name_text;
      TextView settingsSoundNameText = rootView.findViewById(id);
      if (settingsSoundNameText == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_photos_row;
      LinearLayout settingsSupportStatPhotosRow = rootView.findViewById(id);
      if (settingsSupportStatPhotosRow == null) {
        break missingId;
      }

      // The root cast happens only after all five lookups succeed, so a non-LinearLayout root with
      // every child present still throws ClassCastException here.
      return new SettingsSoundProfileRowBinding((LinearLayout) rootView, separatorBefore,
          separatorPanel, settingsSoundEventType, settingsSoundNameText,
          settingsSupportStatPhotosRow);
    }
    // getResourceName turns the integer ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
