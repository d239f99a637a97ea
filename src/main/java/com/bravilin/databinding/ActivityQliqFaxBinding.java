/*
 * Binds the views of the activity_qliq_fax layout to typed final fields so callers avoid repeated
 * lookups. Either inflate overload produces the root view and hands it to bind. bind checks every
 * required child in a fixed order and only then builds the instance through the private
 * constructor. The fields are final, so they are set once there and never change. A missing child
 * stops binding with an exception naming that child's resource.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.ChipGroup;
import com.bravilin.R;
import com.bravilin.widget.QliqEditText;
import com.bravilin.widget.QliqPdfView;

public final class ActivityQliqFaxBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; it is the same object as activityMain, because bind
   * passes the root view for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityMain;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final TextView attachDoc;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final TextView chipsHint;

  @NonNull
  public final FloatingActionButton chooseFaxContact;

  @NonNull
  public final TextView pdfName;

  @NonNull
  public final QliqPdfView pdfView;

  @NonNull
  public final Button sendFax;

  @NonNull
  public final QliqEditText textMessage;

  @NonNull
  public final Toolbar toolbarTop;

  private ActivityQliqFaxBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityMain, @NonNull AppBarLayout appBar,
      @NonNull TextView attachDoc, @NonNull ChipGroup chipGroup, @NonNull TextView chipsHint,
      @NonNull FloatingActionButton chooseFaxContact, @NonNull TextView pdfName,
      @NonNull QliqPdfView pdfView, @NonNull Button sendFax, @NonNull QliqEditText textMessage,
      @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.appBar = appBar;
    this.attachDoc = attachDoc;
    this.chipGroup = chipGroup;
    this.chipsHint = chipsHint;
    this.chooseFaxContact = chooseFaxContact;
    this.pdfName = pdfName;
    this.pdfView = pdfView;
    this.sendFax = sendFax;
    this.textMessage = textMessage;
    this.toolbarTop = toolbarTop;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers get the layout's outer
   * container without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityQliqFaxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQliqFaxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value the layout's own root rather than parent,
    // which bind needs for its cast; parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_qliq_fax, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view inflated elsewhere as long as its root is a RelativeLayout; otherwise the cast
   * below throws ClassCastException before any lookup.
   */
  @NonNull
  public static ActivityQliqFaxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The return sits inside the block, so control reaches the code after it only through a break.
    missingId: {
      // The root needs no lookup, so it cannot be missing and is not checked.
      RelativeLayout activityMain = (RelativeLayout) rootView;

      // Lookups run in this fixed order and only the first absent id is reported: if app_bar is
      // found but attach_doc is not, id holds R.id.attach_doc at the break and the message names
      // attach_doc.
      id = R.id.app_bar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.attach_doc;
      TextView attachDoc = rootView.findViewById(id);
      if (attachDoc == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = rootView.findViewById(id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.chipsHint;
      TextView chipsHint = rootView.findViewById(id);
      if (chipsHint == null) {
        break missingId;
      }

      id = R.id.choose_fax_contact;
      FloatingActionButton chooseFaxContact = rootView.findViewById(id);
      if (chooseFaxContact == null) {
        break missingId;
      }

      id = R.id.pdf_name;
      TextView pdfName = rootView.findViewById(id);
      if (pdfName == null) {
        break missingId;
      }

      id = R.id.pdf_view;
      QliqPdfView pdfView = rootView.findViewById(id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.send_fax;
      Button sendFax = rootView.findViewById(id);
      if (sendFax == null) {
        break missingId;
      }

      id = R.id.text_message;
      QliqEditText textMessage = rootView.findViewById(id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      return new ActivityQliqFaxBinding((RelativeLayout) rootView, activityMain, appBar, attachDoc,
          chipGroup, chipsHint, chooseFaxContact, pdfName, pdfView, sendFax, textMessage,
          toolbarTop);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding thus never returns with a view missing; the caller gets this exception and no
    // instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
