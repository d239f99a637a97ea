/*
 * Holds typed references to the four action views of the action_bar_attach_viewer layout, whose
 * root is a RelativeLayout. Callers either inflate the layout through an inflate overload or pass
 * an existing root to bind. Both paths end in bind, which looks up each view by id and throws as
 * soon as one is absent.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilin.R;

public final class ActionBarAttachViewerBinding {
  private final RelativeLayout rootView;

  public final ImageButton deleteAction;

  public final ImageButton holderAction;

  public final TextView reuploadAction;

  public final ImageButton shareAction;

  private ActionBarAttachViewerBinding(RelativeLayout rootView, ImageButton deleteAction,
      ImageButton holderAction, TextView reuploadAction, ImageButton shareAction) {
    this.rootView = rootView;
    this.deleteAction = deleteAction;
    this.holderAction = holderAction;
    this.reuploadAction = reuploadAction;
    this.shareAction = shareAction;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActionBarAttachViewerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionBarAttachViewerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; it is added to parent afterwards only when
    // asked, so parent may be null only if attachToParent is false.
    View root = inflater.inflate(R.layout.action_bar_attach_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionBarAttachViewerBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break out of the labeled block leaves it naming the first
    // view not found, e.g. holder_action when only delete_action exists.
    missingId: {
      id = R.id.delete_action;
      ImageButton deleteAction = rootView.findViewById(R.id.delete_action);
      if (deleteAction == null) {
        break missingId;
      }
      id = R.id.holder_action;
      ImageButton holderAction = rootView.findViewById(R.id.holder_action);
      if (holderAction == null) {
        break missingId;
      }
      id = R.id.reupload_action;
      TextView reuploadAction = rootView.findViewById(R.id.reupload_action);
      if (reuploadAction == null) {
        break missingId;
      }
      id = R.id.share_action;
      ImageButton shareAction = rootView.findViewById(R.id.share_action);
      if (shareAction == null) {
        break missingId;
      }
      return new ActionBarAttachViewerBinding((RelativeLayout) rootView, deleteAction, holderAction,
          reuploadAction, shareAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
