/*
 * Wraps one history entry with date, duration and time text views in a LinearLayout root. inflate
 * creates the tree and delegates to bind. bind resolves the three texts in that order and throws
 * on the first one missing.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class TrackerLogHistoryBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The date, duration and time fields are independent text views, each set separately by the
   * caller.
   */
  @NonNull
  public final TextView date;

  @NonNull
  public final TextView duration;

  @NonNull
  public final TextView time;

  private TrackerLogHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull TextView duration, @NonNull TextView time) {
    this.rootView = rootView;
    this.date = date;
    this.duration = duration;
    this.time = time;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerLogHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerLogHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only shapes layout params. Attaching then requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.tracker_log_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerLogHistoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the exception naming its ID.
    int id;
    missingId: {
      // If date and time are both missing, the message names date, since the first break skips the
      // remaining lookups.
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root. Any other root throws ClassCastException even when all
      // three texts were found.
      return new TrackerLogHistoryBinding((LinearLayout) rootView, date, duration, time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
