/*
 * Binds the settings_activity layout and exposes its fragment container and two toolbars as typed,
 * non-null fields. inflate creates the hierarchy and optionally attaches it, then bind finds the
 * three views by id. A missing view stops binding with a NullPointerException that names its id.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class SettingsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A separate child found by id, not the root, even though both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout fragmentContainer;

  @NonNull
  public final Toolbar toolbarBottom;

  @NonNull
  public final Toolbar toolbarTop;

  private SettingsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fragmentContainer, @NonNull Toolbar toolbarBottom,
      @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.toolbarBottom = toolbarBottom;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached; when attachToParent is true it is added to parent afterwards.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Checked in the order fragment_container, toolbar_bottom, toolbar_top, and only the first
      // missing one is reported.
      id = R.id.fragment_container;
      LinearLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_bottom;
      Toolbar toolbarBottom = rootView.findViewById(id);
      if (toolbarBottom == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, which throws ClassCastException for any other root
      // class.
      return new SettingsActivityBinding((LinearLayout) rootView, fragmentContainer, toolbarBottom,
          toolbarTop);
    }
    // id holds whichever of the three lookups came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
