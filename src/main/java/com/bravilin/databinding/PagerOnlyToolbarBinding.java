/*
 * Binds the pager_only_toolbar layout, whose LinearLayout root doubles as akcReqPanel, plus three
 * child views found by ID. The inflate overloads build the tree and pass it to bind, which fails
 * with a NullPointerException naming the first missing ID.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class PagerOnlyToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind assigns the cast root here instead of looking up a child.
   */
  @NonNull
  public final LinearLayout akcReqPanel;

  @NonNull
  public final View lineFlag;

  @NonNull
  public final TextView pagerOnlyInfo;

  @NonNull
  public final TextView pagerOnlyWarning;

  private PagerOnlyToolbarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout akcReqPanel,
      @NonNull View lineFlag, @NonNull TextView pagerOnlyInfo, @NonNull TextView pagerOnlyWarning) {
    this.rootView = rootView;
    this.akcReqPanel = akcReqPanel;
    this.lineFlag = lineFlag;
    this.pagerOnlyInfo = pagerOnlyInfo;
    this.pagerOnlyWarning = pagerOnlyWarning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerOnlyToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerOnlyToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflated root stays detached; only attachToParent decides
    // whether it joins parent, which must then be non-null.
    View root = inflater.inflate(R.layout.pager_only_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerOnlyToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout throws ClassCastException
      // before any missing-ID check runs.
      LinearLayout akcReqPanel = (LinearLayout) rootView;

      id = R.id.line_flag;
      View lineFlag = rootView.findViewById(id);
      if (lineFlag == null) {
        break missingId;
      }

      id = R.id.pager_only_info;
      TextView pagerOnlyInfo = rootView.findViewById(id);
      if (pagerOnlyInfo == null) {
        break missingId;
      }

      id = R.id.pager_only_warning;
      TextView pagerOnlyWarning = rootView.findViewById(id);
      if (pagerOnlyWarning == null) {
        break missingId;
      }

      return new PagerOnlyToolbarBinding((LinearLayout) rootView, akcReqPanel, lineFlag,
          pagerOnlyInfo, pagerOnlyWarning);
    }
    // id holds the last ID tried, e.g. R.id.pager_only_info when line_flag exists but
    // pager_only_info does not, so the message names pager_only_info.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
