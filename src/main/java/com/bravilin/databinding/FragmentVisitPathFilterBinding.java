/*
 * Binds a filter sheet layout whose ConstraintLayout root holds a MaterialCalendarView, two image
 * buttons, labels, a reset button, a shadow view and a guideline. inflate builds the tree, and
 * bind collects nine children by ID, then passes them with the root to the private constructor.
 * The root also fills the filterSheet field, so getRoot and filterSheet return the same object.
 * The first absent ID in lookup order ends bind with an exception naming it.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.bravilin.R;

public final class FragmentVisitPathFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCalendarView calendarFilter;

  @NonNull
  public final ImageButton clearFiltersShortcut;

  @NonNull
  public final ImageButton collapseArrow;

  @NonNull
  public final View expand;

  @NonNull
  public final TextView filterDescriptionTags;

  /**
   * The same object as the private root; bind never looks it up by ID.
   */
  @NonNull
  public final ConstraintLayout filterSheet;

  @NonNull
  public final View filtersHeaderShadow;

  @NonNull
  public final TextView filtersLabel;

  /**
   * A Guideline is a View subclass, so bind finds and checks it like any other child.
   */
  @NonNull
  public final Guideline guidePeekHeight;

  @NonNull
  public final Button reset;

  private FragmentVisitPathFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCalendarView calendarFilter, @NonNull ImageButton clearFiltersShortcut,
      @NonNull ImageButton collapseArrow, @NonNull View expand,
      @NonNull TextView filterDescriptionTags, @NonNull ConstraintLayout filterSheet,
      @NonNull View filtersHeaderShadow, @NonNull TextView filtersLabel,
      @NonNull Guideline guidePeekHeight, @NonNull Button reset) {
    this.rootView = rootView;
    this.calendarFilter = calendarFilter;
    this.clearFiltersShortcut = clearFiltersShortcut;
    this.collapseArrow = collapseArrow;
    this.expand = expand;
    this.filterDescriptionTags = filterDescriptionTags;
    this.filterSheet = filterSheet;
    this.filtersHeaderShadow = filtersHeaderShadow;
    this.filtersLabel = filtersLabel;
    this.guidePeekHeight = guidePeekHeight;
    this.reset = reset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVisitPathFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVisitPathFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives the root layout params for that parent, while the actual
    // add is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_visit_path_filter, parent, false);
    // addView is called on parent directly, so parent must be non-null whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVisitPathFilterBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup jumps past the return to the throw below, with id left at the ID that
    // failed.
    missingId: {
      id = R.id.calendarFilter;
      MaterialCalendarView calendarFilter = rootView.findViewById(id);
      if (calendarFilter == null) {
        break missingId;
      }

      // The resource ID is written with underscores while the field uses camelCase, so the layout
      // must use the underscored name.
      id = R.id.clear_filters_shortcut;
      ImageButton clearFiltersShortcut = rootView.findViewById(id);
      if (clearFiltersShortcut == null) {
        break missingId;
      }

      id = R.id.collapseArrow;
      ImageButton collapseArrow = rootView.findViewById(id);
      if (collapseArrow == null) {
        break missingId;
      }

      id = R.id.expand;
      View expand = rootView.findViewById(id);
      if (expand == null) {
        break missingId;
      }

      id = R.id.filter_description_tags;
      TextView filterDescriptionTags = rootView.findViewById(id);
      if (filterDescriptionTags == null) {
        break missingId;
      }

      // Taken from the root by cast rather than found by ID, so id is left unchanged; a root of
      // another type fails here with ClassCastException after five lookups have succeeded.
      ConstraintLayout filterSheet = (ConstraintLayout) rootView;

      id = R.id.filters_header_shadow;
      View filtersHeaderShadow = rootView.findViewById(id);
      if (filtersHeaderShadow == null) {
        break missingId;
      }

      id = R.id.filtersLabel;
      TextView filtersLabel = rootView.findViewById(id);
      if (filtersLabel == null) {
        break missingId;
      }

      id = R.id.guide_peek_height;
      Guideline guidePeekHeight = rootView.findViewById(id);
      if (guidePeekHeight == null) {
        break missingId;
      }

      id = R.id.reset;
      Button reset = rootView.findViewById(id);
      if (reset == null) {
        break missingId;
      }

      return new FragmentVisitPathFilterBinding((ConstraintLayout) rootView, calendarFilter,
          clearFiltersShortcut, collapseArrow, expand, filterDescriptionTags, filterSheet,
          filtersHeaderShadow, filtersLabel, guidePeekHeight, reset);
    }
    // If filtersLabel is absent, for example, id holds R.id.filtersLabel and the message ends in
    // id/filtersLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
