/*
 * Gives typed access to the visit_path_log layout, whose root is a CoordinatorLayout rather than a
 * LinearLayout. Either inflate overload builds the tree and passes its root to bind. bind finds
 * five views by ID and, for feed_loading, wraps the found view in a LoadingFeedsBinding, so that
 * section is reached through its own binding object. A returned instance has every field non-null;
 * any view missing from these lookups ends in a NullPointerException naming the first absent ID.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.bravilin.R;

/**
 * LAYOUT VisitPathLogBinding
 * FILE: visit_path_log.xml
 */
public final class VisitPathLogBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RecyclerView feedList;

  /**
   * Holds a nested binding rather than a view, built in bind from the view found under
   * feed_loading.
   */
  @NonNull
  public final LoadingFeedsBinding feedLoading;

  @NonNull
  public final FloatingActionButton filtersFab;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbarTop;

  private VisitPathLogBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull RecyclerView feedList, @NonNull LoadingFeedsBinding feedLoading,
      @NonNull FloatingActionButton filtersFab, @NonNull TabLayout tabs,
      @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.feedList = feedList;
    this.feedLoading = feedLoading;
    this.filtersFab = filtersFab;
    this.tabs = tabs;
    this.toolbarTop = toolbarTop;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisitPathLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisitPathLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the CoordinatorLayout root, not the parent;
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.visit_path_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisitPathLogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      // Uses the camelCase ID feedList, a different constant from the feed_list that
      // UploadToEmrBinding and UploadToQliqStorBinding look up.
      id = R.id.feedList;
      RecyclerView feedList = rootView.findViewById(id);
      if (feedList == null) {
        break missingId;
      }

      id = R.id.feed_loading;
      // Looked up as a plain View, because the nested binding, not this class, decides the type of
      // the included root.
      View feedLoading = rootView.findViewById(id);
      if (feedLoading == null) {
        break missingId;
      }
      // LoadingFeedsBinding.bind runs before the remaining lookups, so an exception it throws
      // surfaces before filtersFab, tabs and toolbar_top are checked.
      LoadingFeedsBinding bindingFeedLoading = LoadingFeedsBinding.bind(feedLoading);

      id = R.id.filtersFab;
      FloatingActionButton filtersFab = rootView.findViewById(id);
      if (filtersFab == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a root that is not a CoordinatorLayout raises
      // ClassCastException rather than the missing-view error.
      return new VisitPathLogBinding((CoordinatorLayout) rootView, appbar, feedList,
          bindingFeedLoading, filtersFab, tabs, toolbarTop);
    }
    // id holds the constant whose lookup returned null, including feed_loading when that view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
