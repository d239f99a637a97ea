/*
 * Holds typed references to the views of the upload_to_emr layout, so callers reach them without
 * repeated lookups. Callers get an instance from either inflate overload, which builds the tree
 * from R.layout.upload_to_emr and passes its root to bind. They can also call bind directly on a
 * tree that already exists. bind resolves all 23 child views by ID in a fixed order and either
 * returns a fully populated binding or throws, so every public field of a returned instance refers
 * to a found view. The fields are final and set once by the private constructor.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

import fr.ganfra.materialspinner.MaterialSpinner;

/**
 * LAYOUT UploadToEmrBinding
 * FILE: upload_to_emr.xml
 */
public final class UploadToEmrBinding {
  /**
   * Kept private and exposed only through getRoot. It is the view handed to bind, cast to
   * LinearLayout, so the layout's top-level element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emrContactFor;

  @NonNull
  public final QliqEditText emrDob;

  @NonNull
  public final ImageView emrImagePreview;

  @NonNull
  public final QliqEditText emrMrn;

  @NonNull
  public final QliqEditText emrTag;

  /**
   * Typed as the library's MaterialSpinner class, so callers use its API directly without a cast.
   */
  @NonNull
  public final MaterialSpinner emrType;

  @NonNull
  public final RecyclerView feedList;

  @NonNull
  public final TextView feedListHeader;

  @NonNull
  public final LinearLayout feedListPanel;

  /**
   * Each filter container is paired with a filter*Text TextView, but bind looks both up from the
   * root separately and never checks that the text view sits inside its container.
   */
  @NonNull
  public final LinearLayout filterDobName;

  @NonNull
  public final TextView filterDobNameText;

  @NonNull
  public final LinearLayout filterFirstName;

  @NonNull
  public final TextView filterFirstNameText;

  @NonNull
  public final LinearLayout filterMrnName;

  @NonNull
  public final TextView filterMrnNameText;

  @NonNull
  public final LinearLayout filterSecondName;

  @NonNull
  public final TextView filterSecondNameText;

  @NonNull
  public final TextView refineSearch;

  @NonNull
  public final ScrollView searchPanel;

  @NonNull
  public final QliqEditText settingsFirstName;

  @NonNull
  public final QliqEditText settingsLastName;

  @NonNull
  public final Toolbar toolbarTop;

  @NonNull
  public final ScrollView uploadAsPanel;

  /**
   * Private so that instances come only from bind, which has already rejected every null view; the
   * constructor stores its arguments without further checks.
   */
  private UploadToEmrBinding(@NonNull LinearLayout rootView, @NonNull TextView emrContactFor,
      @NonNull QliqEditText emrDob, @NonNull ImageView emrImagePreview,
      @NonNull QliqEditText emrMrn, @NonNull QliqEditText emrTag, @NonNull MaterialSpinner emrType,
      @NonNull RecyclerView feedList, @NonNull TextView feedListHeader,
      @NonNull LinearLayout feedListPanel, @NonNull LinearLayout filterDobName,
      @NonNull TextView filterDobNameText, @NonNull LinearLayout filterFirstName,
      @NonNull TextView filterFirstNameText, @NonNull LinearLayout filterMrnName,
      @NonNull TextView filterMrnNameText, @NonNull LinearLayout filterSecondName,
      @NonNull TextView filterSecondNameText, @NonNull TextView refineSearch,
      @NonNull ScrollView searchPanel, @NonNull QliqEditText settingsFirstName,
      @NonNull QliqEditText settingsLastName, @NonNull Toolbar toolbarTop,
      @NonNull ScrollView uploadAsPanel) {
    this.rootView = rootView;
    this.emrContactFor = emrContactFor;
    this.emrDob = emrDob;
    this.emrImagePreview = emrImagePreview;
    this.emrMrn = emrMrn;
    this.emrTag = emrTag;
    this.emrType = emrType;
    this.feedList = feedList;
    this.feedListHeader = feedListHeader;
    this.feedListPanel = feedListPanel;
    this.filterDobName = filterDobName;
    this.filterDobNameText = filterDobNameText;
    this.filterFirstName = filterFirstName;
    this.filterFirstNameText = filterFirstNameText;
    this.filterMrnName = filterMrnName;
    this.filterMrnNameText = filterMrnNameText;
    this.filterSecondName = filterSecondName;
    this.filterSecondNameText = filterSecondNameText;
    this.refineSearch = refineSearch;
    this.searchPanel = searchPanel;
    this.settingsFirstName = settingsFirstName;
    this.settingsLastName = settingsLastName;
    this.toolbarTop = toolbarTop;
    this.uploadAsPanel = uploadAsPanel;
  }

  /**
   * Returns the view that was passed to bind; every public field was found by findViewById under
   * it.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so root attributes that need the parent's LayoutParams are not
   * applied, and the root is left detached for the caller to place.
   */
  @NonNull
  public static UploadToEmrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static UploadToEmrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because with true LayoutInflater would return
    // parent and bind would then cast and search the parent. The parent is still used here to
    // build LayoutParams for the new root.
    View root = inflater.inflate(R.layout.upload_to_emr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a tree from any source, not only the inflate overloads; each lookup searches rootView
   * and its descendants.
   */
  @NonNull
  public static UploadToEmrBinding bind(@NonNull View rootView) {
    // Tracks the ID of the lookup in progress, so that after a break the code below the block can
    // name the view that was not found.
    int id;
    // Labeled block used as a single failure exit: each null result breaks to the throw below, and
    // only a full run reaches the return. Checks run in the order written, so the error names the
    // first absent view; if both emr_dob and feed_list are missing, the message reports emr_dob.
    missingId: {
      id = R.id.emr_contact_for;
      // The variable's type fixes the cast on findViewById's generic result, so a view with this
      // ID but an incompatible class raises ClassCastException here instead of being reported as
      // missing.
      TextView emrContactFor = rootView.findViewById(id);
      if (emrContactFor == null) {
        break missingId;
      }

      id = R.id.emr_dob;
      // The view under emr_dob must be a QliqEditText or a subclass; a plain EditText under that
      // ID would fail the implied cast.
      QliqEditText emrDob = rootView.findViewById(id);
      if (emrDob == null) {
        break missingId;
      }

      id = R.id.emr_image_preview;
      ImageView emrImagePreview = rootView.findViewById(id);
      if (emrImagePreview == null) {
        break missingId;
      }

      id = R.id.emr_mrn;
      QliqEditText emrMrn = rootView.findViewById(id);
      if (emrMrn == null) {
        break missingId;
      }

      id = R.id.emr_tag;
      QliqEditText emrTag = rootView.findViewById(id);
      if (emrTag == null) {
        break missingId;
      }

      id = R.id.emr_type;
      MaterialSpinner emrType = rootView.findViewById(id);
      if (emrType == null) {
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

      id = R.id.feed_list_panel;
      LinearLayout feedListPanel = rootView.findViewById(id);
      if (feedListPanel == null) {
        break missingId;
      }

      id = R.id.filter_dob_name;
      LinearLayout filterDobName = rootView.findViewById(id);
      if (filterDobName == null) {
        break missingId;
      }

      id = R.id.filter_dob_name_text;
      TextView filterDobNameText = rootView.findViewById(id);
      if (filterDobNameText == null) {
        break missingId;
      }

      id = R.id.filter_first_name;
      LinearLayout filterFirstName = rootView.findViewById(id);
      if (filterFirstName == null) {
        break missingId;
      }

      id = R.id.filter_first_name_text;
      TextView filterFirstNameText = rootView.findViewById(id);
      if (filterFirstNameText == null) {
        break missingId;
      }

      id = R.id.filter_mrn_name;
      LinearLayout filterMrnName = rootView.findViewById(id);
      if (filterMrnName == null) {
        break missingId;
      }

      id = R.id.filter_mrn_name_text;
      TextView filterMrnNameText = rootView.findViewById(id);
      if (filterMrnNameText == null) {
        break missingId;
      }

      id = R.id.filter_second_name;
      LinearLayout filterSecondName = rootView.findViewById(id);
      if (filterSecondName == null) {
        break missingId;
      }

      id = R.id.filter_second_name_text;
      TextView filterSecondNameText = rootView.findViewById(id);
      if (filterSecondNameText == null) {
        break missingId;
      }

      id = R.id.refine_search;
      TextView refineSearch = rootView.findViewById(id);
      if (refineSearch == null) {
        break missingId;
      }

      id = R.id.search_panel;
      ScrollView searchPanel = rootView.findViewById(id);
      if (searchPanel == null) {
        break missingId;
      }

      // settings_first_name and settings_last_name are the same ID constants UserProfileBinding
      // uses; lookups are scoped to this rootView, so sharing IDs across layouts does not mix up
      // the two bindings.
      id = R.id.settings_first_name;
      QliqEditText settingsFirstName = rootView.findViewById(id);
      if (settingsFirstName == null) {
        break missingId;
      }

      id = R.id.settings_last_name;
      QliqEditText settingsLastName = rootView.findViewById(id);
      if (settingsLastName == null) {
        break missingId;
      }

      // toolbar_top is shared with the other bindings in this package and is resolved only within
      // this tree.
      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      id = R.id.upload_as_panel;
      ScrollView uploadAsPanel = rootView.findViewById(id);
      if (uploadAsPanel == null) {
        break missingId;
      }

      // The root cast runs only after all 23 lookups succeed, so a root that is not a LinearLayout
      // raises ClassCastException rather than the missing-view error.
      return new UploadToEmrBinding((LinearLayout) rootView, emrContactFor, emrDob, emrImagePreview,
          emrMrn, emrTag, emrType, feedList, feedListHeader, feedListPanel, filterDobName,
          filterDobNameText, filterFirstName, filterFirstNameText, filterMrnName, filterMrnNameText,
          filterSecondName, filterSecondNameText, refineSearch, searchPanel, settingsFirstName,
          settingsLastName, toolbarTop, uploadAsPanel);
    }
    // Reached only through a break, with id still holding the constant that returned null.
    // getResourceName gives the package:type/entry form, e.g. a name ending in id/emr_mrn when
    // emr_mrn is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null so callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
