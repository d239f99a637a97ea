/*
 * Binds the edit_care_channel layout: a LinearLayout root with a contact header panel (avatar,
 * name, email, status text and status icon), an admit date, an add button, a ListView and an
 * included loading view exposed as a LoadingFeedsBinding. bind checks ten ids in order, from
 * add_button through the list, and throws for the first absent one. Only when all ten are found
 * does it build the binding, whose final fields then stand for the layout's views.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;

public final class EditCareChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addButton;

  @NonNull
  public final TextView admitDateValue;

  @NonNull
  public final RoundedImageView contactAvatarImg;

  @NonNull
  public final TextView contactEmailHead;

  @NonNull
  public final TextView contactNameHead;

  @NonNull
  public final LinearLayout contactPanel;

  @NonNull
  public final TextView contactStatusHead;

  /**
   * A nested binding for the included loading layout rather than a View; use its own fields to
   * reach the views inside it.
   */
  @NonNull
  public final LoadingFeedsBinding feedLoading;

  @NonNull
  public final ImageView iconStatus;

  /**
   * Found under the framework id android.R.id.list, not an app id, so the layout must declare it
   * with that id.
   */
  @NonNull
  public final ListView list;

  private EditCareChannelBinding(@NonNull LinearLayout rootView, @NonNull TextView addButton,
      @NonNull TextView admitDateValue, @NonNull RoundedImageView contactAvatarImg,
      @NonNull TextView contactEmailHead, @NonNull TextView contactNameHead,
      @NonNull LinearLayout contactPanel, @NonNull TextView contactStatusHead,
      @NonNull LoadingFeedsBinding feedLoading, @NonNull ImageView iconStatus,
      @NonNull ListView list) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.admitDateValue = admitDateValue;
    this.contactAvatarImg = contactAvatarImg;
    this.contactEmailHead = contactEmailHead;
    this.contactNameHead = contactNameHead;
    this.contactPanel = contactPanel;
    this.contactStatusHead = contactStatusHead;
    this.feedLoading = feedLoading;
    this.iconStatus = iconStatus;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditCareChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditCareChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets it supply layout params without adding the view.
    // addView below attaches only on request, so a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.edit_care_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditCareChannelBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.add_button;
      TextView addButton = rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.admit_date_value;
      TextView admitDateValue = rootView.findViewById(id);
      if (admitDateValue == null) {
        break missingId;
      }

      id = R.id.contact_avatar_img;
      RoundedImageView contactAvatarImg = rootView.findViewById(id);
      if (contactAvatarImg == null) {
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

      id = R.id.contact_panel;
      LinearLayout contactPanel = rootView.findViewById(id);
      if (contactPanel == null) {
        break missingId;
      }

      id = R.id.contact_status_head;
      TextView contactStatusHead = rootView.findViewById(id);
      if (contactStatusHead == null) {
        break missingId;
      }

      id = R.id.feed_loading;
      View feedLoading = rootView.findViewById(id);
      if (feedLoading == null) {
        break missingId;
      }
      // Bound right after it is found; if a later lookup fails, this nested binding is discarded
      // when the exception is thrown.
      LoadingFeedsBinding binding_feedLoading = LoadingFeedsBinding.bind(feedLoading);

      id = R.id.icon_status;
      ImageView iconStatus = rootView.findViewById(id);
      if (iconStatus == null) {
        break missingId;
      }

      // Uses the platform's id, so a missing list is reported under the android package name
      // rather than the app's.
      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast throws ClassCastException otherwise, after all
      // lookups have succeeded.
      return new EditCareChannelBinding((LinearLayout) rootView, addButton, admitDateValue,
          contactAvatarImg, contactEmailHead, contactNameHead, contactPanel, contactStatusHead,
          binding_feedLoading, iconStatus, list);
    }
    // Example: if contact_panel is absent, the checks stop there with id set to
    // R.id.contact_panel, so the message gives that name even if later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
