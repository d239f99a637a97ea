/*
 * Binds the forward screen layout. Its inflate methods build the view tree and hand it to bind,
 * which fetches the app bar, both lists, both extended floating buttons, the toolbar pieces and
 * the share button by ID and wraps them in one object. The root must be a ConstraintLayout and is
 * exposed both through getRoot and as the forwardPanel field. Lookups run in a fixed order and
 * stop at the first absent ID, which is then named in the thrown exception.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.bravilin.R;

public final class ForwardFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView conversationsList;

  @NonNull
  public final ExtendedFloatingActionButton fabForward;

  @NonNull
  public final ExtendedFloatingActionButton fabNewChat;

  /**
   * Refers to the same ConstraintLayout as the private root field, because bind fills it with the
   * root itself rather than with a child lookup.
   */
  @NonNull
  public final ConstraintLayout forwardPanel;

  @NonNull
  public final View headDelimiter;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final ImageButton quickExit;

  @NonNull
  public final Button share;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleConversations;

  @NonNull
  public final LinearLayout toolbar;

  /**
   * Only bind calls this, and only with views it has confirmed are present.
   */
  private ForwardFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull RecyclerView conversationsList, @NonNull ExtendedFloatingActionButton fabForward,
      @NonNull ExtendedFloatingActionButton fabNewChat, @NonNull ConstraintLayout forwardPanel,
      @NonNull View headDelimiter, @NonNull RecyclerView messagesList,
      @NonNull ImageButton quickExit, @NonNull Button share, @NonNull TextView title,
      @NonNull TextView titleConversations, @NonNull LinearLayout toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.conversationsList = conversationsList;
    this.fabForward = fabForward;
    this.fabNewChat = fabNewChat;
    this.forwardPanel = forwardPanel;
    this.headDelimiter = headDelimiter;
    this.messagesList = messagesList;
    this.quickExit = quickExit;
    this.share = share;
    this.title = title;
    this.titleConversations = titleConversations;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForwardFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForwardFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to the check below, so it
    // happens before bind runs.
    View root = inflater.inflate(R.layout.forward_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForwardFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups proceed top to bottom. A null result breaks out with id still naming the missing
    // view, and no later ID is tried.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.conversationsList;
      RecyclerView conversationsList = rootView.findViewById(id);
      if (conversationsList == null) {
        break missingId;
      }

      id = R.id.fabForward;
      ExtendedFloatingActionButton fabForward = rootView.findViewById(id);
      if (fabForward == null) {
        break missingId;
      }

      id = R.id.fabNewChat;
      ExtendedFloatingActionButton fabNewChat = rootView.findViewById(id);
      if (fabNewChat == null) {
        break missingId;
      }

      // No lookup is made, because the field takes the root itself, so id keeps its previous
      // value. A root that is not a ConstraintLayout throws ClassCastException here, after the
      // first four lookups have already succeeded.
      ConstraintLayout forwardPanel = (ConstraintLayout) rootView;

      id = R.id.headDelimiter;
      View headDelimiter = rootView.findViewById(id);
      if (headDelimiter == null) {
        break missingId;
      }

      id = R.id.messagesList;
      RecyclerView messagesList = rootView.findViewById(id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.quickExit;
      ImageButton quickExit = rootView.findViewById(id);
      if (quickExit == null) {
        break missingId;
      }

      id = R.id.share;
      Button share = rootView.findViewById(id);
      if (share == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleConversations;
      TextView titleConversations = rootView.findViewById(id);
      if (titleConversations == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eleven looked-up children are non-null; the root is cast again for
      // the private field.
      return new ForwardFragmentBinding((ConstraintLayout) rootView, appBar, conversationsList,
          fabForward, fabNewChat, forwardPanel, headDelimiter, messagesList, quickExit, share,
          title, titleConversations, toolbar);
    }
    // Resolves the failed ID to its resource name, for example one ending in id/share if the share
    // button was the first view not found, and builds the message from it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
