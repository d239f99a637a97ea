/*
 * Binds the media filter layout: an image radio group, an icon, five checkable tab images, and
 * three upload rows. Each upload row is a LinearLayout container with a count and a name TextView.
 * inflate builds the tree from filters_media and passes its LinearLayout root to bind. bind looks
 * up all sixteen views in a fixed order and constructs the binding only if every one is found. The
 * first null lookup stops the search, and the exception names that ID.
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
import com.bravilin.widget.CheckableImageView;
import com.bravilin.widget.ImageRadioGroup;

public final class FiltersMediaBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageRadioGroup filters;

  @NonNull
  public final ImageView icon;

  /**
   * The five tab images are found one by one; bind only checks that each exists and sets no
   * checked state.
   */
  @NonNull
  public final CheckableImageView tabAmera;

  @NonNull
  public final CheckableImageView tabPage;

  @NonNull
  public final CheckableImageView tabPhoto;

  @NonNull
  public final CheckableImageView tabPictures;

  @NonNull
  public final CheckableImageView tabRecords;

  /**
   * Container of the fax upload row. Its count and name views are separate fields, found by their
   * own IDs from the root rather than searched inside this container.
   */
  @NonNull
  public final LinearLayout uploadsFax;

  @NonNull
  public final TextView uploadsFaxCount;

  @NonNull
  public final TextView uploadsFaxName;

  @NonNull
  public final LinearLayout uploadsToEmr;

  @NonNull
  public final TextView uploadsToEmrCount;

  @NonNull
  public final TextView uploadsToEmrName;

  @NonNull
  public final LinearLayout uploadsToQliqStor;

  @NonNull
  public final TextView uploadsToQliqStorCount;

  @NonNull
  public final TextView uploadsToQliqStorName;

  private FiltersMediaBinding(@NonNull LinearLayout rootView,
      @NonNull ImageRadioGroup filters, @NonNull ImageView icon,
      @NonNull CheckableImageView tabAmera, @NonNull CheckableImageView tabPage,
      @NonNull CheckableImageView tabPhoto, @NonNull CheckableImageView tabPictures,
      @NonNull CheckableImageView tabRecords, @NonNull LinearLayout uploadsFax,
      @NonNull TextView uploadsFaxCount, @NonNull TextView uploadsFaxName,
      @NonNull LinearLayout uploadsToEmr, @NonNull TextView uploadsToEmrCount,
      @NonNull TextView uploadsToEmrName, @NonNull LinearLayout uploadsToQliqStor,
      @NonNull TextView uploadsToQliqStorCount, @NonNull TextView uploadsToQliqStorName) {
    this.rootView = rootView;
    this.filters = filters;
    this.icon = icon;
    this.tabAmera = tabAmera;
    this.tabPage = tabPage;
    this.tabPhoto = tabPhoto;
    this.tabPictures = tabPictures;
    this.tabRecords = tabRecords;
    this.uploadsFax = uploadsFax;
    this.uploadsFaxCount = uploadsFaxCount;
    this.uploadsFaxName = uploadsFaxName;
    this.uploadsToEmr = uploadsToEmr;
    this.uploadsToEmrCount = uploadsToEmrCount;
    this.uploadsToEmrName = uploadsToEmrName;
    this.uploadsToQliqStor = uploadsToQliqStor;
    this.uploadsToQliqStorCount = uploadsToQliqStorCount;
    this.uploadsToQliqStorName = uploadsToQliqStorName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FiltersMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FiltersMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets this layout's root even when a parent is given;
    // attaching by hand then needs a non-null parent.
    View root = inflater.inflate(R.layout.filters_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FiltersMediaBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup. If filters, icon and all five tabs are present but
    // uploads_fax is missing, the break leaves id at R.id.uploads_fax, and the eight upload views
    // after it are never searched.
    missingId: {
      id = R.id.filters;
      ImageRadioGroup filters = (ImageRadioGroup) rootView.findViewById(id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tab_сamera;
      CheckableImageView tabAmera = (CheckableImageView) rootView.findViewById(id);
      if (tabAmera == null) {
        break missingId;
      }

      id = R.id.tab_page;
      CheckableImageView tabPage = (CheckableImageView) rootView.findViewById(id);
      if (tabPage == null) {
        break missingId;
      }

      id = R.id.tab_photo;
      CheckableImageView tabPhoto = (CheckableImageView) rootView.findViewById(id);
      if (tabPhoto == null) {
        break missingId;
      }

      id = R.id.tab_pictures;
      CheckableImageView tabPictures = (CheckableImageView) rootView.findViewById(id);
      if (tabPictures == null) {
        break missingId;
      }

      id = R.id.tab_records;
      CheckableImageView tabRecords = (CheckableImageView) rootView.findViewById(id);
      if (tabRecords == null) {
        break missingId;
      }

      id = R.id.uploads_fax;
      LinearLayout uploadsFax = (LinearLayout) rootView.findViewById(id);
      if (uploadsFax == null) {
        break missingId;
      }

      id = R.id.uploads_fax_count;
      TextView uploadsFaxCount = (TextView) rootView.findViewById(id);
      if (uploadsFaxCount == null) {
        break missingId;
      }

      id = R.id.uploads_fax_name;
      TextView uploadsFaxName = (TextView) rootView.findViewById(id);
      if (uploadsFaxName == null) {
        break missingId;
      }

      id = R.id.uploads_to_emr;
      LinearLayout uploadsToEmr = (LinearLayout) rootView.findViewById(id);
      if (uploadsToEmr == null) {
        break missingId;
      }

      id = R.id.uploads_to_emr_count;
      TextView uploadsToEmrCount = (TextView) rootView.findViewById(id);
      if (uploadsToEmrCount == null) {
        break missingId;
      }

      id = R.id.uploads_to_emr_name;
      TextView uploadsToEmrName = (TextView) rootView.findViewById(id);
      if (uploadsToEmrName == null) {
        break missingId;
      }

      id = R.id.uploads_to_qliq_stor;
      LinearLayout uploadsToQliqStor = (LinearLayout) rootView.findViewById(id);
      if (uploadsToQliqStor == null) {
        break missingId;
      }

      id = R.id.uploads_to_qliq_stor_count;
      TextView uploadsToQliqStorCount = (TextView) rootView.findViewById(id);
      if (uploadsToQliqStorCount == null) {
        break missingId;
      }

      id = R.id.uploads_to_qliq_stor_name;
      TextView uploadsToQliqStorName = (TextView) rootView.findViewById(id);
      if (uploadsToQliqStorName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all sixteen lookups succeed, so a root of
      // another type fails with ClassCastException instead of the missing-ID message.
      return new FiltersMediaBinding((LinearLayout) rootView, filters, icon, tabAmera, tabPage,
          tabPhoto, tabPictures, tabRecords, uploadsFax, uploadsFaxCount, uploadsFaxName,
          uploadsToEmr, uploadsToEmrCount, uploadsToEmrName, uploadsToQliqStor,
          uploadsToQliqStorCount, uploadsToQliqStorName);
    }
    // The resource name, in package:type/entry form, makes the message name the exact layout ID
    // that broke the chain.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
