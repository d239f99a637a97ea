/*
 * Gives typed access to the views of the invite_to_qliq layout: a send Button, a QliqEditText, an
 * info TextView and an androidx Toolbar. The root LinearLayout is also exposed a second time as
 * contactDetailsInviteArea. inflate inflates the layout and hands the root to bind, which can also
 * be called alone. bind checks the children in order and throws, naming the first id not found, so
 * a returned binding has no null fields.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class InviteToQliqBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSendInvite;

  /**
   * Holds the same object as rootView: bind casts the root into this field rather than looking up
   * a child.
   */
  @NonNull
  public final LinearLayout contactDetailsInviteArea;

  @NonNull
  public final QliqEditText emailMobile;

  @NonNull
  public final TextView infoEmailMobile;

  @NonNull
  public final Toolbar toolbar;

  private InviteToQliqBinding(@NonNull LinearLayout rootView, @NonNull Button btnSendInvite,
      @NonNull LinearLayout contactDetailsInviteArea, @NonNull QliqEditText emailMobile,
      @NonNull TextView infoEmailMobile, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnSendInvite = btnSendInvite;
    this.contactDetailsInviteArea = contactDetailsInviteArea;
    this.emailMobile = emailMobile;
    this.infoEmailMobile = infoEmailMobile;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InviteToQliqBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, the root has no container layout params until it is attached
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InviteToQliqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root that bind expects, not the parent.
    View root = inflater.inflate(R.layout.invite_to_qliq, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, since addView is called on it
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InviteToQliqBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break exits with the id that failed still in place for
    // the error message.
    missingId: {
      id = R.id.btn_send_invite;
      Button btnSendInvite = rootView.findViewById(id);
      if (btnSendInvite == null) {
        break missingId;
      }

      // This cast runs after btn_send_invite has been found and does not change id. A root that is
      // not a LinearLayout therefore throws ClassCastException here, before the remaining lookups.
      LinearLayout contactDetailsInviteArea = (LinearLayout) rootView;

      id = R.id.email_mobile;
      QliqEditText emailMobile = rootView.findViewById(id);
      if (emailMobile == null) {
        break missingId;
      }

      id = R.id.info_email_mobile;
      TextView infoEmailMobile = rootView.findViewById(id);
      if (infoEmailMobile == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView and contactDetailsInviteArea are passed the same root view.
      return new InviteToQliqBinding((LinearLayout) rootView, btnSendInvite, contactDetailsInviteArea,
          emailMobile, infoEmailMobile, toolbar);
    }
    // getResourceName turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
