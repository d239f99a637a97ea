/*
 * Binds the contact filter layout, a segmented radio group with three page buttons, to typed
 * fields. inflate builds the tree from filter_contacts and hands its FrameLayout root to bind.
 * bind finds the three buttons and then the group by ID, and builds the binding only once all four
 * are found. Otherwise it throws, naming the first ID that was missing.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;
import com.bravilin.widget.CenteredRadioImageButton;
import com.bravilin.widget.SegmentedRadioGroup;

public final class FilterContactsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CenteredRadioImageButton favoritiesPage;

  @NonNull
  public final CenteredRadioImageButton filtersPage;

  @NonNull
  public final CenteredRadioImageButton groupsPage;

  @NonNull
  public final SegmentedRadioGroup segmentMembers;

  private FilterContactsBinding(@NonNull FrameLayout rootView,
      @NonNull CenteredRadioImageButton favoritiesPage,
      @NonNull CenteredRadioImageButton filtersPage,
      @NonNull CenteredRadioImageButton groupsPage,
      @NonNull SegmentedRadioGroup segmentMembers) {
    this.rootView = rootView;
    this.favoritiesPage = favoritiesPage;
    this.filtersPage = filtersPage;
    this.groupsPage = groupsPage;
    this.segmentMembers = segmentMembers;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind sees this layout's root; attaching follows by hand
    // and then needs a non-null parent.
    View root = inflater.inflate(R.layout.filter_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterContactsBinding bind(@NonNull View rootView) {
    int id;
    // The ID is set before each search. If groups_page is absent after the first two buttons are
    // found, the break leaves id at R.id.groups_page, and segment_members is never looked up.
    missingId: {
      id = R.id.favorities_page;
      CenteredRadioImageButton favoritiesPage = (CenteredRadioImageButton) rootView.findViewById(id);
      if (favoritiesPage == null) {
        break missingId;
      }

      id = R.id.filters_page;
      CenteredRadioImageButton filtersPage = (CenteredRadioImageButton) rootView.findViewById(id);
      if (filtersPage == null) {
        break missingId;
      }

      id = R.id.groups_page;
      CenteredRadioImageButton groupsPage = (CenteredRadioImageButton) rootView.findViewById(id);
      if (groupsPage == null) {
        break missingId;
      }

      id = R.id.segment_members;
      SegmentedRadioGroup segmentMembers = (SegmentedRadioGroup) rootView.findViewById(id);
      if (segmentMembers == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after every child was found, so a root of the
      // wrong type fails only when all four IDs are present.
      return new FilterContactsBinding((FrameLayout) rootView, favoritiesPage, filtersPage,
          groupsPage, segmentMembers);
    }
    // getResourceName gives the full package:type/entry name, so the exception points at the
    // layout ID rather than at a field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
