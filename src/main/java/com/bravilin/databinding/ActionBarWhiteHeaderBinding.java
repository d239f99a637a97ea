/*
 * Binds all sixteen child views of the action_bar_white_header layout to final fields under a
 * RelativeLayout root, including the custom SegmentedRadioGroup and CenteredRadioImageButton
 * widgets. The static inflate methods build the layout and defer to bind. bind checks each id in
 * turn and either returns a binding with every field non-null or throws, naming the first absent
 * id. All fields are final, so the referenced views stay the same for the binding's lifetime.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.widget.CenteredRadioImageButton;
import com.bravilin.widget.SegmentedRadioGroup;

public final class ActionBarWhiteHeaderBinding {
  /**
   * Root view returned by getRoot; it is the view given to bind, cast to RelativeLayout.
   */
  private final RelativeLayout rootView;

  public final ImageButton addButton;

  /**
   * The view declared under button_members must be a CenteredRadioImageButton, or the assignment
   * in bind throws ClassCastException.
   */
  public final CenteredRadioImageButton buttonMembers;

  public final CenteredRadioImageButton buttonNonMembers;

  public final Button editButton;

  public final ImageButton editButtonEx;

  public final ProgressBar networkProgress;

  public final Button reportButton;

  public final Button reportSaveButton;

  public final TextView rightTitle;

  /**
   * The same type rule applies here: the segment_members view must be a SegmentedRadioGroup.
   */
  public final SegmentedRadioGroup segmentMembers;

  public final ImageView statusButton;

  public final ImageView statusChatMembers;

  public final TextView subtitle;

  public final TextView title;

  public final Button titleCancelButton;

  public final ProgressBar titleProgress;

  /**
   * Arguments follow the alphabetical order of the lookups in bind. When called from bind, all
   * sixteen are non-null.
   */
  private ActionBarWhiteHeaderBinding(RelativeLayout rootView, ImageButton addButton,
      CenteredRadioImageButton buttonMembers, CenteredRadioImageButton buttonNonMembers,
      Button editButton, ImageButton editButtonEx, ProgressBar networkProgress,
      Button reportButton, Button reportSaveButton, TextView rightTitle,
      SegmentedRadioGroup segmentMembers, ImageView statusButton,
      ImageView statusChatMembers, TextView subtitle, TextView title,
      Button titleCancelButton, ProgressBar titleProgress) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.buttonMembers = buttonMembers;
    this.buttonNonMembers = buttonNonMembers;
    this.editButton = editButton;
    this.editButtonEx = editButtonEx;
    this.networkProgress = networkProgress;
    this.reportButton = reportButton;
    this.reportSaveButton = reportSaveButton;
    this.rightTitle = rightTitle;
    this.segmentMembers = segmentMembers;
    this.statusButton = statusButton;
    this.statusChatMembers = statusChatMembers;
    this.subtitle = subtitle;
    this.title = title;
    this.titleCancelButton = titleCancelButton;
    this.titleProgress = titleProgress;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; the caller adds getRoot to a container itself.
   */
  public static ActionBarWhiteHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionBarWhiteHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets false whatever the flag says, so it returns the layout's own root rather
    // than parent. bind needs that root to find the children and to cast it.
    View root = inflater.inflate(R.layout.action_bar_white_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionBarWhiteHeaderBinding bind(View rootView) {
    int id;
    // All sixteen lookups follow one pattern: record the id, find the view, break on null. Because
    // the ids are checked in this order, a layout missing both edit_button and title reports
    // edit_button.
    missingId: {
      id = R.id.add_button;
      ImageButton addButton = rootView.findViewById(R.id.add_button);
      if (addButton == null) {
        break missingId;
      }
      id = R.id.button_members;
      CenteredRadioImageButton buttonMembers = rootView.findViewById(R.id.button_members);
      if (buttonMembers == null) {
        break missingId;
      }
      id = R.id.button_non_members;
      CenteredRadioImageButton buttonNonMembers = rootView.findViewById(R.id.button_non_members);
      if (buttonNonMembers == null) {
        break missingId;
      }
      id = R.id.edit_button;
      Button editButton = rootView.findViewById(R.id.edit_button);
      if (editButton == null) {
        break missingId;
      }
      id = R.id.edit_button_ex;
      ImageButton editButtonEx = rootView.findViewById(R.id.edit_button_ex);
      if (editButtonEx == null) {
        break missingId;
      }
      // network_progress, subtitle and title are ids also used by the simple action bar binding.
      // Lookups are scoped to rootView, so only this hierarchy is searched.
      id = R.id.network_progress;
      ProgressBar networkProgress = rootView.findViewById(R.id.network_progress);
      if (networkProgress == null) {
        break missingId;
      }
      id = R.id.report_button;
      Button reportButton = rootView.findViewById(R.id.report_button);
      if (reportButton == null) {
        break missingId;
      }
      id = R.id.report_save_button;
      Button reportSaveButton = rootView.findViewById(R.id.report_save_button);
      if (reportSaveButton == null) {
        break missingId;
      }
      id = R.id.right_title;
      TextView rightTitle = rootView.findViewById(R.id.right_title);
      if (rightTitle == null) {
        break missingId;
      }
      id = R.id.segment_members;
      SegmentedRadioGroup segmentMembers = rootView.findViewById(R.id.segment_members);
      if (segmentMembers == null) {
        break missingId;
      }
      id = R.id.status_button;
      ImageView statusButton = rootView.findViewById(R.id.status_button);
      if (statusButton == null) {
        break missingId;
      }
      id = R.id.status_chat_members;
      ImageView statusChatMembers = rootView.findViewById(R.id.status_chat_members);
      if (statusChatMembers == null) {
        break missingId;
      }
      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(R.id.subtitle);
      if (subtitle == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }
      id = R.id.title_cancel_button;
      Button titleCancelButton = rootView.findViewById(R.id.title_cancel_button);
      if (titleCancelButton == null) {
        break missingId;
      }
      id = R.id.title_progress;
      ProgressBar titleProgress = rootView.findViewById(R.id.title_progress);
      if (titleProgress == null) {
        break missingId;
      }
      // Reached only when every lookup succeeded. The RelativeLayout cast throws
      // ClassCastException if the layout's root is another type.
      return new ActionBarWhiteHeaderBinding((RelativeLayout) rootView, addButton, buttonMembers,
          buttonNonMembers, editButton, editButtonEx, networkProgress, reportButton,
          reportSaveButton, rightTitle, segmentMembers, statusButton, statusChatMembers, subtitle,
          title, titleCancelButton, titleProgress);
    }
    // Converts the recorded id into its resource name, in package:id/entry form, so the message
    // says which child the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
