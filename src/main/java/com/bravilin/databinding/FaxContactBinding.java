/*
 * Binds the fax_contact layout: a LinearLayout root with four QliqEditText fields (contact,
 * number, organization, voice number) and an AndroidX Toolbar. bind resolves the five ids in that
 * order, stops at the first one missing and reports it by name. When all are found it returns a
 * binding whose final fields hold the views, so callers read and fill the fields without further
 * lookups.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class FaxContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final QliqEditText faxContact;

  @NonNull
  public final QliqEditText faxNumber;

  @NonNull
  public final QliqEditText faxOrganization;

  @NonNull
  public final QliqEditText faxVoiceNumber;

  /**
   * An androidx.appcompat Toolbar; a view of another class under toolbar_top makes the assignment
   * in bind throw ClassCastException.
   */
  @NonNull
  public final Toolbar toolbarTop;

  private FaxContactBinding(@NonNull LinearLayout rootView, @NonNull QliqEditText faxContact,
      @NonNull QliqEditText faxNumber, @NonNull QliqEditText faxOrganization,
      @NonNull QliqEditText faxVoiceNumber, @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.faxContact = faxContact;
    this.faxNumber = faxNumber;
    this.faxOrganization = faxOrganization;
    this.faxVoiceNumber = faxVoiceNumber;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaxContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaxContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent gives only layout params. Attaching happens via addView
    // when requested, which fails with NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.fax_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaxContactBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Example: with fax_contact and fax_number present but fax_organization absent, id is
    // R.id.fax_organization at the break, and fax_voice_number and toolbar_top are not looked up.
    missingId: {
      id = R.id.fax_contact;
      QliqEditText faxContact = rootView.findViewById(id);
      if (faxContact == null) {
        break missingId;
      }

      id = R.id.fax_number;
      QliqEditText faxNumber = rootView.findViewById(id);
      if (faxNumber == null) {
        break missingId;
      }

      id = R.id.fax_organization;
      QliqEditText faxOrganization = rootView.findViewById(id);
      if (faxOrganization == null) {
        break missingId;
      }

      id = R.id.fax_voice_number;
      QliqEditText faxVoiceNumber = rootView.findViewById(id);
      if (faxVoiceNumber == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      return new FaxContactBinding((LinearLayout) rootView, faxContact, faxNumber, faxOrganization,
          faxVoiceNumber, toolbarTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
