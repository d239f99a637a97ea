/*
 * Wraps the inflated send_to_nonqliq_user layout and exposes its child views as typed final
 * fields. Both inflate overloads end in bind, which looks up each required view by id under the
 * root and throws on the first one that is absent. Only when every lookup succeeds does bind call
 * the private constructor, so a returned instance never holds a null view.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class SendToNonqliqUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by id: bind stores the root view itself here, so this field and getRoot return
   * the same LinearLayout.
   */
  @NonNull
  public final LinearLayout contactDetailsInviteArea;

  @NonNull
  public final QliqEditText emailMobile;

  @NonNull
  public final TextView infoEmailMobile;

  @NonNull
  public final QliqEditText message;

  @NonNull
  public final QliqEditText subject;

  @NonNull
  public final Toolbar toolbar;

  private SendToNonqliqUserBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contactDetailsInviteArea, @NonNull QliqEditText emailMobile,
      @NonNull TextView infoEmailMobile, @NonNull QliqEditText message,
      @NonNull QliqEditText subject, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contactDetailsInviteArea = contactDetailsInviteArea;
    this.emailMobile = emailMobile;
    this.infoEmailMobile = infoEmailMobile;
    this.message = message;
    this.subject = subject;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendToNonqliqUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendToNonqliqUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params
    // from that parent without adding it. The add happens below only when requested, and a true
    // flag needs a non-null parent.
    View root = inflater.inflate(R.layout.send_to_nonqliq_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendToNonqliqUserBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Throws ClassCastException if the layout's root is not a LinearLayout. No null check is
      // needed because no lookup is made.
      LinearLayout contactDetailsInviteArea = (LinearLayout) rootView;

      id = R.id.email_mobile;
      // findViewById searches the root and its descendants, and the typed local makes the returned
      // view's class be checked on assignment.
      QliqEditText emailMobile = rootView.findViewById(id);
      if (emailMobile == null) {
        break missingId;
      }

      id = R.id.info_email_mobile;
      TextView infoEmailMobile = rootView.findViewById(id);
      if (infoEmailMobile == null) {
        break missingId;
      }

      id = R.id.message;
      QliqEditText message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.subject;
      QliqEditText subject = rootView.findViewById(id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new SendToNonqliqUserBinding((LinearLayout) rootView, contactDetailsInviteArea,
          emailMobile, infoEmailMobile, message, subject, toolbar);
    }
    // Reached only through a break, so id still holds the failed lookup. For example, a missing
    // email_mobile yields a resource name ending in id/email_mobile.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
