/*
 * Binds the change_qliqstor layout, a LinearLayout root holding one MaterialSpinner from the
 * fr.ganfra materialspinner library. Inflating leads into bind. bind returns the holder when
 * stor_list is found and otherwise throws a NullPointerException with that ID's resource name.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

import fr.ganfra.materialspinner.MaterialSpinner;

public final class ChangeQliqstorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The type comes from the spinner library, so the layout's stor_list view must be that class or
   * a subclass for the cast in bind to hold.
   */
  @NonNull
  public final MaterialSpinner storList;

  private ChangeQliqstorBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialSpinner storList) {
    this.rootView = rootView;
    this.storList = storList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeQliqstorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeQliqstorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and attached by hand, so passing true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.change_qliqstor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeQliqstorBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.stor_list;
      MaterialSpinner storList = (MaterialSpinner) rootView.findViewById(id);
      if (storList == null) {
        break missingId;
      }

      // With only one lookup, the block exits either here or at the break, and id is always
      // R.id.stor_list in the error path.
      return new ChangeQliqstorBinding((LinearLayout) rootView, storList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
