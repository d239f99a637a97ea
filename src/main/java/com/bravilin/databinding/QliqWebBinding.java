/*
 * Binds the qliq_web layout's app bar, progress bar, toolbar and web view to typed final fields.
 * Either inflate overload ends in bind, which checks the four views in order and throws for the
 * first ID it cannot find. A binding is returned only when all four are present under a
 * LinearLayout root.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.bravilin.R;

public final class QliqWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbarTop;

  @NonNull
  public final WebView webView;

  private QliqWebBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbarTop, @NonNull WebView webView) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.progressBar = progressBar;
    this.toolbarTop = toolbarTop;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QliqWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QliqWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind expects. Attaching
    // happens separately below, only on request.
    View root = inflater.inflate(R.layout.qliq_web, parent, false);
    if (attachToParent) {
      // This call needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QliqWebBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // One failed lookup ends the block, and id still holds that lookup's ID for the message built
    // after it.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      id = R.id.web_view;
      // The WebView must be the platform android.webkit class; a view of another type under this
      // ID throws ClassCastException at this assignment.
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException unless the layout's top element is a
      // LinearLayout.
      return new QliqWebBinding((LinearLayout) rootView, appbar, progressBar, toolbarTop, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
