/*
 * Binds a page viewer layout made of a TouchImageView and two buttons inside a LinearLayout root.
 * inflate builds the view tree from the layout resource and passes it to bind, which fetches
 * image, next and previous in that order and throws if any of them is absent.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.ui.qliqconnect.media.TouchImageView;

public final class FragmentPdfRendererBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as TouchImageView, so the view under R.id.image must be of that class or bind fails
   * with ClassCastException.
   */
  @NonNull
  public final TouchImageView image;

  @NonNull
  public final Button next;

  @NonNull
  public final Button previous;

  private FragmentPdfRendererBinding(@NonNull LinearLayout rootView, @NonNull TouchImageView image,
      @NonNull Button next, @NonNull Button previous) {
    this.rootView = rootView;
    this.image = image;
    this.next = next;
    this.previous = previous;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfRendererBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPdfRendererBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pdf_renderer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // All binding goes through bind, so a tree inflated here and one inflated elsewhere are
    // checked the same way.
    return bind(root);
  }

  @NonNull
  public static FragmentPdfRendererBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      TouchImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.previous;
      Button previous = rootView.findViewById(id);
      if (previous == null) {
        break missingId;
      }

      return new FragmentPdfRendererBinding((LinearLayout) rootView, image, next, previous);
    }
    // If next is found but previous is not, id holds R.id.previous at this point, so the message
    // names previous.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
