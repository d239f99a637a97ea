/*
 * Wraps the action_bar_non_qliq_user layout, a LinearLayout root holding a send button and a title
 * text. Both inflate overloads go through bind, which requires every view to be present.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravilin.R;

public final class ActionBarNonQliqUserBinding {
  private final LinearLayout rootView;

  public final ImageButton btnSend;

  public final TextView title;

  private ActionBarNonQliqUserBinding(LinearLayout rootView, ImageButton btnSend,
      TextView title) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container and is left
   * unattached.
   */
  public static ActionBarNonQliqUserBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionBarNonQliqUserBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_bar_non_qliq_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, btn_send first. A missing view ends the block, and the resource
   * name of its id goes into a NullPointerException.
   */
  public static ActionBarNonQliqUserBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_send;
      ImageButton btnSend = rootView.findViewById(R.id.btn_send);
      if (btnSend == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }
      return new ActionBarNonQliqUserBinding((LinearLayout) rootView, btnSend, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
