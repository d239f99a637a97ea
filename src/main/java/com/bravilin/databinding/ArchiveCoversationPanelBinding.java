/*
 * Binds a small panel layout with a LinearLayout root that holds two text views and an icon,
 * giving callers typed references to them. The inflate overloads create the view tree and pass its
 * root to bind. bind finds the three children by id in a fixed order, then either builds the
 * binding or throws, naming the first one absent.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class ArchiveCoversationPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView archiveConversationCount;

  @NonNull
  public final TextView archiveCoversationName;

  @NonNull
  public final ImageView icon;

  private ArchiveCoversationPanelBinding(@NonNull LinearLayout rootView,
      @NonNull TextView archiveConversationCount, @NonNull TextView archiveCoversationName,
      @NonNull ImageView icon) {
    this.rootView = rootView;
    this.archiveConversationCount = archiveConversationCount;
    this.archiveCoversationName = archiveCoversationName;
    this.icon = icon;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArchiveCoversationPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArchiveCoversationPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the panel itself, which bind needs;
    // attaching happens below through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.archive_coversation_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArchiveCoversationPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, if the icon is missing, id already equals R.id.icon when the break happens, so
    // the exception names icon even though both text views were found.
    missingId: {
      id = R.id.archive_conversation_count;
      TextView archiveConversationCount = rootView.findViewById(id);
      if (archiveConversationCount == null) {
        break missingId;
      }

      id = R.id.archive_coversation_name;
      TextView archiveCoversationName = rootView.findViewById(id);
      if (archiveCoversationName == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      return new ArchiveCoversationPanelBinding((LinearLayout) rootView, archiveConversationCount,
          archiveCoversationName, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
