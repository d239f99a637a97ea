/*
 * Wraps the schedules screen layout, whose root is a CoordinatorLayout, and gives callers typed
 * references to its app bar, toolbar, calendar filter, ad hoc visit panel, clocked-in panel and
 * feed list. Both inflate overloads end in bind, which looks up each required child by id and
 * wraps three included sub-layouts in their own binding classes. Only after all of that succeeds
 * does bind call the private constructor. The resulting object just holds these references and
 * does no work after construction. A layout lacking any listed id makes bind throw instead of
 * returning a partial binding.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.bravilin.R;

public final class ActivityVisitPathSchedulesBinding {
  /**
   * Kept private and reached through getRoot; bind fills it with the same view it searched, cast
   * to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RoundedImageView adHocVisitAvatar;

  @NonNull
  public final LinearLayout adHocVisitPanel;

  @NonNull
  public final View adHocVisitPanelDelimiter;

  /**
   * Holds a binding object, not a raw view: bind passes the view found under appBarSimple to
   * ActionBarSimpleBinding.bind and stores the result.
   */
  @NonNull
  public final ActionBarSimpleBinding appBarSimple;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final MaterialCalendarView calendarFilter;

  @NonNull
  public final ImageView checkboxHolder;

  @NonNull
  public final ClockedInPanelBinding clockedInPanel;

  @NonNull
  public final RecyclerView feedList;

  /**
   * Filled from the view with id feed_loading, so the field name and the layout id are spelled
   * differently; the same holds for toolbarTop and toolbar_top.
   */
  @NonNull
  public final LoadingFeedsBinding feedLoading;

  @NonNull
  public final LinearLayout feedPanel;

  @NonNull
  public final Toolbar toolbarTop;

  /**
   * Private, so instances come only from bind, which calls it after every lookup has returned a
   * non-null view.
   */
  private ActivityVisitPathSchedulesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RoundedImageView adHocVisitAvatar, @NonNull LinearLayout adHocVisitPanel,
      @NonNull View adHocVisitPanelDelimiter, @NonNull ActionBarSimpleBinding appBarSimple,
      @NonNull AppBarLayout appbar, @NonNull MaterialCalendarView calendarFilter,
      @NonNull ImageView checkboxHolder, @NonNull ClockedInPanelBinding clockedInPanel,
      @NonNull RecyclerView feedList, @NonNull LoadingFeedsBinding feedLoading,
      @NonNull LinearLayout feedPanel, @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.adHocVisitAvatar = adHocVisitAvatar;
    this.adHocVisitPanel = adHocVisitPanel;
    this.adHocVisitPanelDelimiter = adHocVisitPanelDelimiter;
    this.appBarSimple = appBarSimple;
    this.appbar = appbar;
    this.calendarFilter = calendarFilter;
    this.checkboxHolder = checkboxHolder;
    this.clockedInPanel = clockedInPanel;
    this.feedList = feedList;
    this.feedLoading = feedLoading;
    this.feedPanel = feedPanel;
    this.toolbarTop = toolbarTop;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVisitPathSchedulesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflater builds no layout params for the root, and the caller must
    // add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVisitPathSchedulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching
    // stays false here and is done by hand below, so inflate returns this layout's root rather
    // than the parent, and bind needs that root.
    View root = inflater.inflate(R.layout.activity_visit_path_schedules, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVisitPathSchedulesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores the id before searching, so after a break id names exactly the view that
    // was not found. The checks run in a fixed order, so when several views are absent only the
    // first in this order is reported.
    missingId: {
      id = R.id.adHocVisitAvatar;
      RoundedImageView adHocVisitAvatar = rootView.findViewById(id);
      if (adHocVisitAvatar == null) {
        break missingId;
      }

      id = R.id.adHocVisitPanel;
      LinearLayout adHocVisitPanel = rootView.findViewById(id);
      if (adHocVisitPanel == null) {
        break missingId;
      }

      id = R.id.adHocVisitPanelDelimiter;
      View adHocVisitPanelDelimiter = rootView.findViewById(id);
      if (adHocVisitPanelDelimiter == null) {
        break missingId;
      }

      id = R.id.appBarSimple;
      View appBarSimple = rootView.findViewById(id);
      if (appBarSimple == null) {
        break missingId;
      }
      // The included layout is bound only after its root view was found; a null would already have
      // broken out above.
      ActionBarSimpleBinding binding_appBarSimple = ActionBarSimpleBinding.bind(appBarSimple);

      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.calendarFilter;
      MaterialCalendarView calendarFilter = rootView.findViewById(id);
      if (calendarFilter == null) {
        break missingId;
      }

      id = R.id.checkboxHolder;
      ImageView checkboxHolder = rootView.findViewById(id);
      if (checkboxHolder == null) {
        break missingId;
      }

      id = R.id.clockedInPanel;
      View clockedInPanel = rootView.findViewById(id);
      if (clockedInPanel == null) {
        break missingId;
      }
      ClockedInPanelBinding binding_clockedInPanel = ClockedInPanelBinding.bind(clockedInPanel);

      id = R.id.feedList;
      RecyclerView feedList = rootView.findViewById(id);
      if (feedList == null) {
        break missingId;
      }

      id = R.id.feed_loading;
      View feed_loading = rootView.findViewById(id);
      if (feed_loading == null) {
        break missingId;
      }
      LoadingFeedsBinding binding_feedLoading = LoadingFeedsBinding.bind(feed_loading);

      id = R.id.feedPanel;
      LinearLayout feedPanel = rootView.findViewById(id);
      if (feedPanel == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      // Reached only if every lookup found a view; the cast throws ClassCastException if the root
      // passed in is not a CoordinatorLayout.
      return new ActivityVisitPathSchedulesBinding((CoordinatorLayout) rootView, adHocVisitAvatar,
          adHocVisitPanel, adHocVisitPanelDelimiter, binding_appBarSimple, appbar, calendarFilter,
          checkboxHolder, binding_clockedInPanel, feedList, binding_feedLoading, feedPanel,
          toolbarTop);
    }
    // getResourceName turns the numeric id into its package:type/name form, so a layout lacking
    // feedPanel fails with that id's name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
