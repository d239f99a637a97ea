/*
 * Gives typed access to the views of the notes_detail layout, so callers avoid repeated
 * findViewById calls and casts. Either inflate overload creates the view tree and hands it to
 * bind, which looks up each required ID in a fixed order and builds one immutable holder. bind can
 * also be called directly on an already-inflated view. Every field is set once at construction,
 * and a missing view fails the whole bind with a NullPointerException naming the first absent ID
 * rather than leaving a null field.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.clans.fab.FloatingActionButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class NotesDetailBinding implements ViewBinding {
  /**
   * The inflated top-level view, returned by getRoot; it is the same object as mainContent.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RoundedImageView contactAvatarImg;

  @NonNull
  public final LinearLayout contactDetailPanel;

  @NonNull
  public final TextView contactEmailHead;

  @NonNull
  public final TextView contactNameHead;

  @NonNull
  public final TextView contactStatusHead;

  @NonNull
  public final FloatingActionButton fabNewConversation;

  @NonNull
  public final RecyclerView feedList;

  @NonNull
  public final TextView feedListHeader;

  @NonNull
  public final ImageView iconStatus;

  /**
   * Same object as rootView: bind casts the root itself instead of searching for a child ID, so
   * this field adds no lookup and no missing-ID case.
   */
  @NonNull
  public final FrameLayout mainContent;

  @NonNull
  public final Toolbar toolbarTop;

  private NotesDetailBinding(@NonNull FrameLayout rootView,
      @NonNull RoundedImageView contactAvatarImg, @NonNull LinearLayout contactDetailPanel,
      @NonNull TextView contactEmailHead, @NonNull TextView contactNameHead,
      @NonNull TextView contactStatusHead, @NonNull FloatingActionButton fabNewConversation,
      @NonNull RecyclerView feedList, @NonNull TextView feedListHeader,
      @NonNull ImageView iconStatus, @NonNull FrameLayout mainContent,
      @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.contactAvatarImg = contactAvatarImg;
    this.contactDetailPanel = contactDetailPanel;
    this.contactEmailHead = contactEmailHead;
    this.contactNameHead = contactNameHead;
    this.contactStatusHead = contactStatusHead;
    this.fabNewConversation = fabNewConversation;
    this.feedList = feedList;
    this.feedListHeader = feedListHeader;
    this.iconStatus = iconStatus;
    this.mainContent = mainContent;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no container to build layout params from and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params for the root while
    // leaving attachment to the flag below, so the value returned is the new root and not parent.
    View root = inflater.inflate(R.layout.notes_detail, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesDetailBinding bind(@NonNull View rootView) {
    // Holds the ID of the view being looked up; it is set before each findViewById so that when a
    // break leaves the block it names the view that was missing.
    int id;
    // Any failed lookup breaks out of this labelled block to the error path below; reaching the
    // return inside means every required view was found.
    missingId: {
      id = R.id.contact_avatar_img;
      RoundedImageView contactAvatarImg = rootView.findViewById(id);
      if (contactAvatarImg == null) {
        break missingId;
      }

      id = R.id.contact_detail_panel;
      LinearLayout contactDetailPanel = rootView.findViewById(id);
      if (contactDetailPanel == null) {
        break missingId;
      }

      id = R.id.contact_email_head;
      TextView contactEmailHead = rootView.findViewById(id);
      if (contactEmailHead == null) {
        break missingId;
      }

      id = R.id.contact_name_head;
      TextView contactNameHead = rootView.findViewById(id);
      if (contactNameHead == null) {
        break missingId;
      }

      id = R.id.contact_status_head;
      TextView contactStatusHead = rootView.findViewById(id);
      if (contactStatusHead == null) {
        break missingId;
      }

      id = R.id.fab_new_conversation;
      FloatingActionButton fabNewConversation = rootView.findViewById(id);
      if (fabNewConversation == null) {
        break missingId;
      }

      id = R.id.feed_list;
      RecyclerView feedList = rootView.findViewById(id);
      if (feedList == null) {
        break missingId;
      }

      id = R.id.feed_list_header;
      TextView feedListHeader = rootView.findViewById(id);
      if (feedListHeader == null) {
        break missingId;
      }

      id = R.id.icon_status;
      ImageView iconStatus = rootView.findViewById(id);
      if (iconStatus == null) {
        break missingId;
      }

      // The root itself, not a child, so no ID check applies; the cast throws ClassCastException
      // if the root view is not a FrameLayout.
      FrameLayout mainContent = (FrameLayout) rootView;

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      return new NotesDetailBinding((FrameLayout) rootView, contactAvatarImg, contactDetailPanel,
          contactEmailHead, contactNameHead, contactStatusHead, fabNewConversation, feedList,
          feedListHeader, iconStatus, mainContent, toolbarTop);
    }
    // Example: if contact_avatar_img is found but contact_detail_panel is not, id still holds
    // R.id.contact_detail_panel, so the message ends with that resource name in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
