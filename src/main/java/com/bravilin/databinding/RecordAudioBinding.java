/*
 * Binds the record_audio layout's nine views to typed final fields: four images, a horizontal
 * progress bar, a toolbar and two text views. The inflate overloads create the tree and pass it to
 * bind, which checks the views in declaration order and throws for the first absent ID. A binding
 * exists only when all nine views are found and the root is a LinearLayout.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class RecordAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * icon and icon2 are separate lookups under separate IDs; neither one stands in for the other.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ProgressBar progressBarHorizontal;

  @NonNull
  public final ImageView rdPlay;

  @NonNull
  public final ImageView rdStart;

  @NonNull
  public final ImageView rdStop;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  /**
   * The constructor is private and only stores references; bind is the only caller.
   */
  private RecordAudioBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull ImageView icon2, @NonNull ProgressBar progressBarHorizontal,
      @NonNull ImageView rdPlay, @NonNull ImageView rdStart, @NonNull ImageView rdStop,
      @NonNull Toolbar toolbar, @NonNull TextView tvStatus, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.icon = icon;
    this.icon2 = icon2;
    this.progressBarHorizontal = progressBarHorizontal;
    this.rdPlay = rdPlay;
    this.rdStart = rdStart;
    this.rdStop = rdStop;
    this.toolbar = toolbar;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as this layout's root; attachment, if requested, happens on
    // the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.record_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordAudioBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // A break from any of the nine checks skips the return and lands on the error path, with id
    // set to the ID that failed.
    missingId: {
      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon2;
      ImageView icon2 = rootView.findViewById(id);
      if (icon2 == null) {
        break missingId;
      }

      // This ID is in camel case, unlike the snake-case IDs around it, so the layout must spell it
      // exactly progressBarHorizontal.
      id = R.id.progressBarHorizontal;
      ProgressBar progressBarHorizontal = rootView.findViewById(id);
      if (progressBarHorizontal == null) {
        break missingId;
      }

      id = R.id.rd_play;
      ImageView rdPlay = rootView.findViewById(id);
      if (rdPlay == null) {
        break missingId;
      }

      id = R.id.rd_start;
      ImageView rdStart = rootView.findViewById(id);
      if (rdStart == null) {
        break missingId;
      }

      id = R.id.rd_stop;
      ImageView rdStop = rootView.findViewById(id);
      if (rdStop == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The field is the AndroidX Toolbar, so a platform android.widget.Toolbar under this ID
      // would fail with ClassCastException at this assignment.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      // This line is reached only after all nine checks pass; the root cast still requires a
      // LinearLayout at the top of the tree.
      return new RecordAudioBinding((LinearLayout) rootView, icon, icon2, progressBarHorizontal,
          rdPlay, rdStart, rdStop, toolbar, tvStatus, tvTime);
    }
    // The resource name gives a readable ID in the message; for example, a missing tv_time is
    // reported by that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
