/*
 * Wraps a LinearLayout holding a single skip check box. inflate builds it from the layout and
 * calls bind, which requires the check box to be present and throws an exception naming its ID if
 * it is not.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class SoundVolumeBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the check box is exposed, so any other views in this layout can be reached only through
   * getRoot.
   */
  @NonNull
  public final CheckBox skip;

  private SoundVolumeBinding(@NonNull LinearLayout rootView, @NonNull CheckBox skip) {
    this.rootView = rootView;
    this.skip = skip;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Adding happens below, so a null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.sound_volume, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundVolumeBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the exception naming its ID.
    int id;
    missingId: {
      id = R.id.skip;
      CheckBox skip = rootView.findViewById(id);
      if (skip == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new SoundVolumeBinding((LinearLayout) rootView, skip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
