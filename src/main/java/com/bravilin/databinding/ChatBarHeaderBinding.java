/*
 * Binds the chat_bar_header layout, a RelativeLayout holding eleven views: title and subtitle
 * texts, call, video-call and overflow image buttons, a cancel button, a progress bar and three
 * LinearLayout panels. bind looks up the IDs in alphabetical order and casts each to its field's
 * type. It stops at the first ID that is missing and throws a NullPointerException carrying that
 * ID's resource name. Both inflate overloads lead into bind, and the holder keeps the views in
 * final fields.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class ChatBarHeaderBinding implements ViewBinding {
  /**
   * The header's root is a RelativeLayout, so bind casts the given root to that type and fails for
   * any other root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonsPanel;

  @NonNull
  public final ImageButton callButton;

  /**
   * The progress bar is bound by the ID network_progress and cast to ProgressBar.
   */
  @NonNull
  public final ProgressBar networkProgress;

  @NonNull
  public final ImageButton overflowButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button titleCancelButton;

  /**
   * titleEdit is typed as TextView, so the layout may place any TextView subclass here, such as an
   * EditText, and the cast still passes.
   */
  @NonNull
  public final TextView titleEdit;

  @NonNull
  public final LinearLayout titlePanel;

  @NonNull
  public final LinearLayout titlePanelContent;

  @NonNull
  public final ImageButton videoCallButton;

  private ChatBarHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsPanel, @NonNull ImageButton callButton,
      @NonNull ProgressBar networkProgress, @NonNull ImageButton overflowButton,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull Button titleCancelButton,
      @NonNull TextView titleEdit, @NonNull LinearLayout titlePanel,
      @NonNull LinearLayout titlePanelContent, @NonNull ImageButton videoCallButton) {
    this.rootView = rootView;
    this.buttonsPanel = buttonsPanel;
    this.callButton = callButton;
    this.networkProgress = networkProgress;
    this.overflowButton = overflowButton;
    this.subtitle = subtitle;
    this.title = title;
    this.titleCancelButton = titleCancelButton;
    this.titleEdit = titleEdit;
    this.titlePanel = titlePanel;
    this.titlePanelContent = titlePanelContent;
    this.videoCallButton = videoCallButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBarHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatBarHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is added to it below, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.chat_bar_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBarHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    // The eleven lookups run in a fixed order, so when several views are missing only the first is
    // reported. If both subtitle and title are absent, for example, id is R.id.subtitle at the
    // break, because subtitle is checked first.
    missingId: {
      id = R.id.buttons_panel;
      LinearLayout buttonsPanel = (LinearLayout) rootView.findViewById(id);
      if (buttonsPanel == null) {
        break missingId;
      }

      id = R.id.call_button;
      ImageButton callButton = (ImageButton) rootView.findViewById(id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.network_progress;
      ProgressBar networkProgress = (ProgressBar) rootView.findViewById(id);
      if (networkProgress == null) {
        break missingId;
      }

      id = R.id.overflow_button;
      ImageButton overflowButton = (ImageButton) rootView.findViewById(id);
      if (overflowButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cancel control is cast to Button, while call, overflow and video-call are
      // ImageButtons. A layout that swaps these types fails with a ClassCastException rather than
      // the missing-view error.
      id = R.id.title_cancel_button;
      Button titleCancelButton = (Button) rootView.findViewById(id);
      if (titleCancelButton == null) {
        break missingId;
      }

      id = R.id.title_edit;
      TextView titleEdit = (TextView) rootView.findViewById(id);
      if (titleEdit == null) {
        break missingId;
      }

      // title_panel and title_panel_content are separate lookups, so both IDs must exist even if
      // one view sits inside the other.
      id = R.id.title_panel;
      LinearLayout titlePanel = (LinearLayout) rootView.findViewById(id);
      if (titlePanel == null) {
        break missingId;
      }

      id = R.id.title_panel_content;
      LinearLayout titlePanelContent = (LinearLayout) rootView.findViewById(id);
      if (titlePanelContent == null) {
        break missingId;
      }

      id = R.id.video_call_button;
      ImageButton videoCallButton = (ImageButton) rootView.findViewById(id);
      if (videoCallButton == null) {
        break missingId;
      }

      // The constructor takes the root and all eleven views in the same order as the lookups, and
      // the fields are set one to one.
      return new ChatBarHeaderBinding((RelativeLayout) rootView, buttonsPanel, callButton,
          networkProgress, overflowButton, subtitle, title, titleCancelButton, titleEdit,
          titlePanel, titlePanelContent, videoCallButton);
    }
    // This line is reached only through a break, so id always holds an ID that was looked up and
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
