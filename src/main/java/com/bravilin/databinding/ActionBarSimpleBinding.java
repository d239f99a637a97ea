/*
 * Gives typed access to the six views of the action_bar_simple layout: two progress bars, a
 * quick-exit image button, title and subtitle texts, and the visitPathSchedules button. The
 * inflate overloads build the hierarchy and then call bind. bind finds each child by id under the
 * LinearLayout root and creates the binding only when all six are found.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravilin.R;

public final class ActionBarSimpleBinding {
  private final LinearLayout rootView;

  public final ProgressBar networkProgress;

  public final ImageButton quickExitButton;

  public final TextView subtitle;

  public final TextView title;

  public final ProgressBar titleProgress;

  public final Button visitPathSchedules;

  /**
   * Private, so instances come only from bind, after each argument has been checked to be
   * non-null.
   */
  private ActionBarSimpleBinding(LinearLayout rootView, ProgressBar networkProgress,
      ImageButton quickExitButton, TextView subtitle, TextView title,
      ProgressBar titleProgress, Button visitPathSchedules) {
    this.rootView = rootView;
    this.networkProgress = networkProgress;
    this.quickExitButton = quickExitButton;
    this.subtitle = subtitle;
    this.title = title;
    this.titleProgress = titleProgress;
    this.visitPathSchedules = visitPathSchedules;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActionBarSimpleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionBarSimpleBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated against parent without attaching and added afterwards only when
    // attachToParent is true, which therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.action_bar_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionBarSimpleBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.network_progress;
      ProgressBar networkProgress = rootView.findViewById(R.id.network_progress);
      if (networkProgress == null) {
        break missingId;
      }
      id = R.id.quickExitButton;
      ImageButton quickExitButton = rootView.findViewById(R.id.quickExitButton);
      if (quickExitButton == null) {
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
      id = R.id.title_progress;
      ProgressBar titleProgress = rootView.findViewById(R.id.title_progress);
      if (titleProgress == null) {
        break missingId;
      }
      id = R.id.visitPathSchedules;
      Button visitPathSchedules = rootView.findViewById(R.id.visitPathSchedules);
      if (visitPathSchedules == null) {
        break missingId;
      }
      // The cast expects the layout's root to be a LinearLayout; a root of another type makes it
      // throw ClassCastException.
      return new ActionBarSimpleBinding((LinearLayout) rootView, networkProgress, quickExitButton,
          subtitle, title, titleProgress, visitPathSchedules);
    }
    // id still holds the last id set before the break, e.g. R.id.subtitle if network_progress and
    // quickExitButton were found but subtitle was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
