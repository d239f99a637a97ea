/*
 * Binds the conversation filter layout: a segmented radio group and two page buttons. inflate
 * builds the tree from filter_conversations and passes its FrameLayout root to bind. bind searches
 * for the two buttons and then the group. It returns a binding only when all three exist;
 * otherwise it throws, naming the first ID it could not find.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;
import com.bravilin.widget.CenteredRadioImageButton;
import com.bravilin.widget.SegmentedRadioGroup;

public final class FilterConversationsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CenteredRadioImageButton careChannelsPage;

  @NonNull
  public final CenteredRadioImageButton conversationsPage;

  @NonNull
  public final SegmentedRadioGroup segmentRecents;

  private FilterConversationsBinding(@NonNull FrameLayout rootView,
      @NonNull CenteredRadioImageButton careChannelsPage,
      @NonNull CenteredRadioImageButton conversationsPage,
      @NonNull SegmentedRadioGroup segmentRecents) {
    this.rootView = rootView;
    this.careChannelsPage = careChannelsPage;
    this.conversationsPage = conversationsPage;
    this.segmentRecents = segmentRecents;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterConversationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterConversationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets this layout's root, not the parent; a true
    // attach flag then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.filter_conversations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterConversationsBinding bind(@NonNull View rootView) {
    int id;
    // If care_channels_page is found but conversations_page is missing, the break leaves id at
    // R.id.conversations_page, and segment_recents is never searched.
    missingId: {
      id = R.id.care_channels_page;
      CenteredRadioImageButton careChannelsPage = (CenteredRadioImageButton) rootView.findViewById(id);
      if (careChannelsPage == null) {
        break missingId;
      }

      id = R.id.conversations_page;
      CenteredRadioImageButton conversationsPage = (CenteredRadioImageButton) rootView.findViewById(id);
      if (conversationsPage == null) {
        break missingId;
      }

      id = R.id.segment_recents;
      SegmentedRadioGroup segmentRecents = (SegmentedRadioGroup) rootView.findViewById(id);
      if (segmentRecents == null) {
        break missingId;
      }

      // The cast to FrameLayout comes only after all three lookups succeed, so a root of another
      // type surfaces as ClassCastException, not as a missing ID.
      return new FilterConversationsBinding((FrameLayout) rootView, careChannelsPage,
          conversationsPage, segmentRecents);
    }
    // The failing ID is resolved to its resource name so the message names the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
