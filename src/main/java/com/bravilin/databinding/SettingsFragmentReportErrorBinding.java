/*
 * Binds the settings_fragment_report_error layout, rooted in a LinearLayout, to four typed fields:
 * a CheckBox, two QliqEditText fields and an ImageView. inflate builds the tree and passes it to
 * bind, which looks up the four ids in order. bind throws NullPointerException naming the first id
 * that is absent, and otherwise constructs the binding, whose final fields then stay fixed.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class SettingsFragmentReportErrorBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as the LinearLayout that bind cast it to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox settingsSupportErrorReportAttachDatabase;

  @NonNull
  public final QliqEditText settingsSupportErrorReportComments;

  @NonNull
  public final ImageView settingsSupportErrorReportDocImg;

  @NonNull
  public final QliqEditText settingsSupportErrorReportSubject;

  /**
   * Only bind calls this, after all four views have been checked against null.
   */
  private SettingsFragmentReportErrorBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox settingsSupportErrorReportAttachDatabase,
      @NonNull QliqEditText settingsSupportErrorReportComments,
      @NonNull ImageView settingsSupportErrorReportDocImg,
      @NonNull QliqEditText settingsSupportErrorReportSubject) {
    this.rootView = rootView;
    this.settingsSupportErrorReportAttachDatabase = settingsSupportErrorReportAttachDatabase;
    this.settingsSupportErrorReportComments = settingsSupportErrorReportComments;
    this.settingsSupportErrorReportDocImg = settingsSupportErrorReportDocImg;
    this.settingsSupportErrorReportSubject = settingsSupportErrorReportSubject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentReportErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned tree is unattached and the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentReportErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false and attaching is done by addView below, so a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_fragment_report_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentReportErrorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is assigned before each lookup so a break leaves it naming the missing view; a present
      // view of the wrong type throws ClassCastException here instead.
      id = R.id.settings_support_error_report_attach_database;
      CheckBox settingsSupportErrorReportAttachDatabase = (CheckBox) rootView.findViewById(id);
      if (settingsSupportErrorReportAttachDatabase == null) {
        break missingId;
      }

      id = R.id.settings_support_error_report_comments;
      QliqEditText settingsSupportErrorReportComments = (QliqEditText) rootView.findViewById(id);
      if (settingsSupportErrorReportComments == null) {
        break missingId;
      }

      id = R.id.settings_support_error_report_doc_img;
      ImageView settingsSupportErrorReportDocImg = (ImageView) rootView.findViewById(id);
      if (settingsSupportErrorReportDocImg == null) {
        break missingId;
      }

      // Checked last, so if both this view and the attach-database CheckBox are missing, the
      // message names the CheckBox.
      id = R.id.settings_support_error_report_subject;
      QliqEditText settingsSupportErrorReportSubject = (QliqEditText) rootView.findViewById(id);
      if (settingsSupportErrorReportSubject == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups have succeeded.
      return new SettingsFragmentReportErrorBinding((LinearLayout) rootView,
          settingsSupportErrorReportAttachDatabase, settingsSupportErrorReportComments,
          settingsSupportErrorReportDocImg, settingsSupportErrorReportSubject);
    }
    // The name comes out, for example, as com.bravilin:id/settings_support_error_report_subject.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
