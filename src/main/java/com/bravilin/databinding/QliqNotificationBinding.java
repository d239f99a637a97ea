/*
 * Binds the views of the qliq_notification layout to typed final fields, so callers can reach each
 * child without their own lookups. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks up twelve children by ID in a fixed order, stops at the first one that is
 * absent and reports it by resource name. On success the private constructor stores the root and
 * the twelve views, so a binding exists only when every field is non-null and the root is a
 * LinearLayout.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class QliqNotificationBinding implements ViewBinding {
  /**
   * This is the root of the bound tree. It stays private and is reached through getRoot, which
   * returns the concrete LinearLayout type instead of a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView conversationListRowInfo;

  @NonNull
  public final RelativeLayout conversationsListRow;

  @NonNull
  public final LinearLayout conversationsListRowLine1;

  @NonNull
  public final TextView conversationsListRowName;

  @NonNull
  public final TextView conversationsListRowSubject;

  @NonNull
  public final TextView conversationsListRowTimestamp;

  @NonNull
  public final Button dismiss;

  @NonNull
  public final RoundedImageView iconAvatar;

  @NonNull
  public final RelativeLayout iconFrame;

  @NonNull
  public final Button open;

  @NonNull
  public final ImageButton titleButton;

  @NonNull
  public final TextView unreadCounter;

  /**
   * The constructor is private so that instances come only from bind, which has already checked
   * each argument; the constructor does no checks of its own.
   */
  private QliqNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView conversationListRowInfo, @NonNull RelativeLayout conversationsListRow,
      @NonNull LinearLayout conversationsListRowLine1,
      @NonNull TextView conversationsListRowName, @NonNull TextView conversationsListRowSubject,
      @NonNull TextView conversationsListRowTimestamp, @NonNull Button dismiss,
      @NonNull RoundedImageView iconAvatar, @NonNull RelativeLayout iconFrame,
      @NonNull Button open, @NonNull ImageButton titleButton,
      @NonNull TextView unreadCounter) {
    this.rootView = rootView;
    this.conversationListRowInfo = conversationListRowInfo;
    this.conversationsListRow = conversationsListRow;
    this.conversationsListRowLine1 = conversationsListRowLine1;
    this.conversationsListRowName = conversationsListRowName;
    this.conversationsListRowSubject = conversationsListRowSubject;
    this.conversationsListRowTimestamp = conversationsListRowTimestamp;
    this.dismiss = dismiss;
    this.iconAvatar = iconAvatar;
    this.iconFrame = iconFrame;
    this.open = open;
    this.titleButton = titleButton;
    this.unreadCounter = unreadCounter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a parent and stays detached.
   */
  @NonNull
  public static QliqNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QliqNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater read layout params from it and
    // still return the layout's own root. With true it would return parent, and bind would search
    // and cast the wrong view.
    View root = inflater.inflate(R.layout.qliq_notification, parent, false);
    if (attachToParent) {
      // parent is marked nullable, but this branch needs it non-null; attachToParent true with a
      // null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QliqNotificationBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // A break jumps past this block to the error path below, and only the return inside the block
    // avoids it. The lookup order decides which view is reported: if both dismiss and open are
    // absent, dismiss is checked first, so its name appears in the message.
    missingId: {
      id = R.id.conversation_list_row_info;
      // findViewById searches rootView and all its descendants, so nesting depth does not matter.
      // A view that has this ID but is another type fails with ClassCastException at the
      // assignment, not with a null.
      TextView conversationListRowInfo = rootView.findViewById(id);
      if (conversationListRowInfo == null) {
        break missingId;
      }

      id = R.id.conversations_list_row;
      RelativeLayout conversationsListRow = rootView.findViewById(id);
      if (conversationsListRow == null) {
        break missingId;
      }

      id = R.id.conversations_list_row_line1;
      LinearLayout conversationsListRowLine1 = rootView.findViewById(id);
      if (conversationsListRowLine1 == null) {
        break missingId;
      }

      id = R.id.conversations_list_row_name;
      TextView conversationsListRowName = rootView.findViewById(id);
      if (conversationsListRowName == null) {
        break missingId;
      }

      id = R.id.conversations_list_row_subject;
      TextView conversationsListRowSubject = rootView.findViewById(id);
      if (conversationsListRowSubject == null) {
        break missingId;
      }

      id = R.id.conversations_list_row_timestamp;
      TextView conversationsListRowTimestamp = rootView.findViewById(id);
      if (conversationsListRowTimestamp == null) {
        break missingId;
      }

      id = R.id.dismiss;
      Button dismiss = rootView.findViewById(id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.icon_avatar;
      RoundedImageView iconAvatar = rootView.findViewById(id);
      if (iconAvatar == null) {
        break missingId;
      }

      id = R.id.icon_frame;
      RelativeLayout iconFrame = rootView.findViewById(id);
      if (iconFrame == null) {
        break missingId;
      }

      id = R.id.open;
      Button open = rootView.findViewById(id);
      if (open == null) {
        break missingId;
      }

      id = R.id.title_button;
      ImageButton titleButton = rootView.findViewById(id);
      if (titleButton == null) {
        break missingId;
      }

      id = R.id.unread_counter;
      TextView unreadCounter = rootView.findViewById(id);
      if (unreadCounter == null) {
        break missingId;
      }

      // This line is reached only after all twelve lookups succeed. The cast throws
      // ClassCastException if the layout's root element is not a LinearLayout.
      return new QliqNotificationBinding((LinearLayout) rootView, conversationListRowInfo,
          conversationsListRow, conversationsListRowLine1, conversationsListRowName,
          conversationsListRowSubject, conversationsListRowTimestamp, dismiss, iconAvatar,
          iconFrame, open, titleButton, unreadCounter);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so a missing
    // unread_counter is reported by that name and not as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // This exception is what callers see when the layout and this class disagree, for example when
    // a view has lost its ID in the XML.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
