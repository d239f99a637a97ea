/*
 * Binds the action_bar_audio_record layout, a RelativeLayout root with a share button and an
 * upload-to-cloud button, to typed fields. inflate creates the views and hands the root to bind,
 * which also accepts a root inflated elsewhere.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bravilin.R;

public final class ActionBarAudioRecordBinding {
  private final RelativeLayout rootView;

  public final ImageButton shareAction;

  public final ImageButton uploadToCloudAction;

  private ActionBarAudioRecordBinding(RelativeLayout rootView, ImageButton shareAction,
      ImageButton uploadToCloudAction) {
    this.rootView = rootView;
    this.shareAction = shareAction;
    this.uploadToCloudAction = uploadToCloudAction;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActionBarAudioRecordBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionBarAudioRecordBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout parameters from
    // parent, while attaching stays a separate, optional addView call.
    View root = inflater.inflate(R.layout.action_bar_audio_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionBarAudioRecordBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.share_action;
      ImageButton shareAction = rootView.findViewById(R.id.share_action);
      if (shareAction == null) {
        break missingId;
      }
      id = R.id.upload_to_cloud_action;
      ImageButton uploadToCloudAction = rootView.findViewById(R.id.upload_to_cloud_action);
      if (uploadToCloudAction == null) {
        break missingId;
      }
      return new ActionBarAudioRecordBinding((RelativeLayout) rootView, shareAction,
          uploadToCloudAction);
    }
    // Reached only through a break. getResourceName turns the numeric id left by the failed lookup
    // into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
