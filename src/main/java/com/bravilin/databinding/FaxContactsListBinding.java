/*
 * Binds the fax contacts list: a floating add button plus an included recycler list, whose own
 * binding is nested here. inflate builds the tree and passes its FrameLayout root to bind. bind
 * looks up both children and throws, naming the first missing ID.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.clans.fab.FloatingActionButton;
import com.bravilin.R;

public final class FaxContactsListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton addNewFaxContact;

  /**
   * Holds the nested binding rather than the raw view, so the included layout's children are
   * reached through it.
   */
  @NonNull
  public final BaseRecyclerListBinding base;

  private FaxContactsListBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton addNewFaxContact, @NonNull BaseRecyclerListBinding base) {
    this.rootView = rootView;
    this.addNewFaxContact = addNewFaxContact;
    this.base = base;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaxContactsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaxContactsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives this layout's root even when a parent is
    // given; attaching follows only on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fax_contacts_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaxContactsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_new_fax_contact;
      FloatingActionButton addNewFaxContact = (FloatingActionButton) rootView.findViewById(id);
      if (addNewFaxContact == null) {
        break missingId;
      }

      id = R.id.base;
      View base = rootView.findViewById(id);
      // The null check runs before BaseRecyclerListBinding.bind is called, so a missing include is
      // reported here as R.id.base.
      if (base == null) {
        break missingId;
      }
      BaseRecyclerListBinding baseBinding = BaseRecyclerListBinding.bind(base);

      return new FaxContactsListBinding((FrameLayout) rootView, addNewFaxContact, baseBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
