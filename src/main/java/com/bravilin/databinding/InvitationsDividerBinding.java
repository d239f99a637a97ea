/*
 * Gives typed access to the single TextView in the invitations_divider layout. It is used on its
 * own through inflate, or through bind on a view that was already inflated, as happens when
 * another binding binds the included divider. With only one child to check, bind tests that lookup
 * directly instead of using a labeled block.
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

public final class InvitationsDividerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView invitationsDividerName;

  private InvitationsDividerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView invitationsDividerName) {
    this.rootView = rootView;
    this.invitationsDividerName = invitationsDividerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvitationsDividerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvitationsDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the divider root for bind, not the parent.
    View root = inflater.inflate(R.layout.invitations_divider, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvitationsDividerBinding bind(@NonNull View rootView) {
    int id = R.id.invitations_divider_name;
    TextView invitationsDividerName = rootView.findViewById(id);
    // If the name view is absent, the exception names it through getResourceName, so a failure
    // inside an enclosing layout still points at this view.
    if (invitationsDividerName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires a LinearLayout root and throws ClassCastException otherwise.
    return new InvitationsDividerBinding((LinearLayout) rootView, invitationsDividerName);
  }
}
