/*
 * Binds the activity_video_call layout to final fields: a ConstraintLayout root holding call
 * buttons, callee image and text views, a message panel and two VideoTextureView surfaces. The
 * inflate overloads create the root and pass it to bind. bind looks up all eighteen children in
 * field order and calls the private constructor only when each is found. The first lookup that
 * returns null ends binding with an exception naming that child's resource. The root has no public
 * field and is reached only through getRoot.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;
import com.twilio.video.VideoTextureView;

public final class ActivityVideoCallBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot; no public field refers to the root in this binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView avcMessageClose;

  @NonNull
  public final RoundedImageView avcMessageIcon;

  @NonNull
  public final TextView avcMessageMenu;

  @NonNull
  public final RelativeLayout avcMessagePanel;

  @NonNull
  public final TextView avcMessageView;

  @NonNull
  public final ImageButton ibAttendCall;

  @NonNull
  public final ImageButton ibCameraControl;

  @NonNull
  public final ImageButton ibEndCall;

  @NonNull
  public final ImageButton ibMicrophoneControl;

  @NonNull
  public final ImageButton ibSwitchCamera;

  @NonNull
  public final RoundedImageView ivCallee;

  @NonNull
  public final TextView tvCalleeName;

  @NonNull
  public final TextView tvCallingPlaceholder;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvStatus;

  /**
   * Typed as plain View, so bind accepts a view of any type at view_fullScreen, and callers get
   * only View methods without casting.
   */
  @NonNull
  public final View viewFullScreen;

  /**
   * findViewById assigns to the declared type without a check, so a view of another type at
   * vv_callee or vv_caller fails with ClassCastException during bind.
   */
  @NonNull
  public final VideoTextureView vvCallee;

  @NonNull
  public final VideoTextureView vvCaller;

  /**
   * Called only by bind after all eighteen lookups succeed, so none of these arguments is null.
   */
  private ActivityVideoCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView avcMessageClose, @NonNull RoundedImageView avcMessageIcon,
      @NonNull TextView avcMessageMenu, @NonNull RelativeLayout avcMessagePanel,
      @NonNull TextView avcMessageView, @NonNull ImageButton ibAttendCall,
      @NonNull ImageButton ibCameraControl, @NonNull ImageButton ibEndCall,
      @NonNull ImageButton ibMicrophoneControl, @NonNull ImageButton ibSwitchCamera,
      @NonNull RoundedImageView ivCallee, @NonNull TextView tvCalleeName,
      @NonNull TextView tvCallingPlaceholder, @NonNull TextView tvHeader, @NonNull TextView tvStatus,
      @NonNull View viewFullScreen, @NonNull VideoTextureView vvCallee,
      @NonNull VideoTextureView vvCaller) {
    this.rootView = rootView;
    this.avcMessageClose = avcMessageClose;
    this.avcMessageIcon = avcMessageIcon;
    this.avcMessageMenu = avcMessageMenu;
    this.avcMessagePanel = avcMessagePanel;
    this.avcMessageView = avcMessageView;
    this.ibAttendCall = ibAttendCall;
    this.ibCameraControl = ibCameraControl;
    this.ibEndCall = ibEndCall;
    this.ibMicrophoneControl = ibMicrophoneControl;
    this.ibSwitchCamera = ibSwitchCamera;
    this.ivCallee = ivCallee;
    this.tvCalleeName = tvCalleeName;
    this.tvCallingPlaceholder = tvCallingPlaceholder;
    this.tvHeader = tvHeader;
    this.tvStatus = tvStatus;
    this.viewFullScreen = viewFullScreen;
    this.vvCallee = vvCallee;
    this.vvCaller = vvCaller;
  }

  /**
   * Returns the ConstraintLayout type, so callers get the root container without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root instead of parent, which bind needs;
    // parent, when present, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_video_call, parent, false);
    // If attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches the root and its descendants, so every required id must appear somewhere
   * in that tree.
   */
  @NonNull
  public static ActivityVideoCallBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each break skips the return at the end, so the error path below runs only for a failed
    // lookup.
    missingId: {
      // Lookups run in field order and stop at the first absence: with the five avcMessage views
      // present but ib_attend_call absent, id holds R.id.ib_attend_call when the block is left,
      // and the later views are never searched.
      id = R.id.avcMessageClose;
      TextView avcMessageClose = rootView.findViewById(id);
      if (avcMessageClose == null) {
        break missingId;
      }

      id = R.id.avcMessageIcon;
      RoundedImageView avcMessageIcon = rootView.findViewById(id);
      if (avcMessageIcon == null) {
        break missingId;
      }

      id = R.id.avcMessageMenu;
      TextView avcMessageMenu = rootView.findViewById(id);
      if (avcMessageMenu == null) {
        break missingId;
      }

      id = R.id.avcMessagePanel;
      RelativeLayout avcMessagePanel = rootView.findViewById(id);
      if (avcMessagePanel == null) {
        break missingId;
      }

      id = R.id.avcMessageView;
      TextView avcMessageView = rootView.findViewById(id);
      if (avcMessageView == null) {
        break missingId;
      }

      id = R.id.ib_attend_call;
      ImageButton ibAttendCall = rootView.findViewById(id);
      if (ibAttendCall == null) {
        break missingId;
      }

      id = R.id.ib_camera_control;
      ImageButton ibCameraControl = rootView.findViewById(id);
      if (ibCameraControl == null) {
        break missingId;
      }

      id = R.id.ib_end_call;
      ImageButton ibEndCall = rootView.findViewById(id);
      if (ibEndCall == null) {
        break missingId;
      }

      id = R.id.ib_microphone_control;
      ImageButton ibMicrophoneControl = rootView.findViewById(id);
      if (ibMicrophoneControl == null) {
        break missingId;
      }

      id = R.id.ib_switch_camera;
      ImageButton ibSwitchCamera = rootView.findViewById(id);
      if (ibSwitchCamera == null) {
        break missingId;
      }

      id = R.id.iv_callee;
      RoundedImageView ivCallee = rootView.findViewById(id);
      if (ivCallee == null) {
        break missingId;
      }

      id = R.id.tv_callee_name;
      TextView tvCalleeName = rootView.findViewById(id);
      if (tvCalleeName == null) {
        break missingId;
      }

      id = R.id.tv_calling_placeholder;
      TextView tvCallingPlaceholder = rootView.findViewById(id);
      if (tvCallingPlaceholder == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.view_fullScreen;
      View viewFullScreen = rootView.findViewById(id);
      if (viewFullScreen == null) {
        break missingId;
      }

      id = R.id.vv_callee;
      VideoTextureView vvCallee = rootView.findViewById(id);
      if (vvCallee == null) {
        break missingId;
      }

      id = R.id.vv_caller;
      VideoTextureView vvCaller = rootView.findViewById(id);
      if (vvCaller == null) {
        break missingId;
      }

      // The root is cast only here, so a root of another type throws ClassCastException, and only
      // after all eighteen lookups have succeeded.
      return new ActivityVideoCallBinding((ConstraintLayout) rootView, avcMessageClose,
          avcMessageIcon, avcMessageMenu, avcMessagePanel, avcMessageView, ibAttendCall,
          ibCameraControl, ibEndCall, ibMicrophoneControl, ibSwitchCamera, ivCallee, tvCalleeName,
          tvCallingPlaceholder, tvHeader, tvStatus, viewFullScreen, vvCallee, vvCaller);
    }
    // The integer id becomes its full resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
