/*
 * Wraps the contact_main_layout view tree in four typed view references plus its LinearLayout
 * root. inflate builds the tree and passes it to bind, and bind looks up fragment_frame,
 * toolbar_banner, toolbar_banner_progress and toolbar_top_panel in that order. bind returns only
 * when all four are found, and otherwise throws, naming the first id it could not find.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

/**
 * Layout around the contact fragment, with a toolbar banner, its progress bar and a top panel.
 */
public final class ContactMainLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentFrame;

  @NonNull
  public final TextView toolbarBanner;

  @NonNull
  public final ProgressBar toolbarBannerProgress;

  @NonNull
  public final LinearLayout toolbarTopPanel;

  /**
   * Private, so an instance exists only after bind has found all four views.
   */
  private ContactMainLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentFrame, @NonNull TextView toolbarBanner,
      @NonNull ProgressBar toolbarBannerProgress, @NonNull LinearLayout toolbarTopPanel) {
    this.rootView = rootView;
    this.fragmentFrame = fragmentFrame;
    this.toolbarBanner = toolbarBanner;
    this.toolbarBannerProgress = toolbarBannerProgress;
    this.toolbarTopPanel = toolbarTopPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactMainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root rather than the parent; the
    // parent only supplies layout params for that root.
    View root = inflater.inflate(R.layout.contact_main_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactMainLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // The reported id is the earliest absent one in this order; for example, if both
      // toolbar_banner and toolbar_top_panel are absent, toolbar_banner is named.
      id = R.id.fragment_frame;
      FrameLayout fragmentFrame = rootView.findViewById(id);
      if (fragmentFrame == null) {
        break missingId;
      }

      id = R.id.toolbar_banner;
      TextView toolbarBanner = rootView.findViewById(id);
      if (toolbarBanner == null) {
        break missingId;
      }

      id = R.id.toolbar_banner_progress;
      ProgressBar toolbarBannerProgress = rootView.findViewById(id);
      if (toolbarBannerProgress == null) {
        break missingId;
      }

      id = R.id.toolbar_top_panel;
      LinearLayout toolbarTopPanel = rootView.findViewById(id);
      if (toolbarTopPanel == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the cast throws ClassCastException if the
      // bound root is not a LinearLayout.
      return new ContactMainLayoutBinding((LinearLayout) rootView, fragmentFrame, toolbarBanner,
          toolbarBannerProgress, toolbarTopPanel);
    }
    // Converts the failed id into its package:type/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
