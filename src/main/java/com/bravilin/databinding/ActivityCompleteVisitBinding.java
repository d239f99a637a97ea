/*
 * Binds the activity_complete_visit layout: it inflates or accepts a RelativeLayout root, finds 21
 * child views and one included layout by id, and exposes them as final public fields next to
 * getRoot. Both inflate overloads end in bind, the single place where lookups happen. bind
 * resolves the ids one at a time in a fixed order, and the first one that finds nothing makes it
 * throw a NullPointerException naming that id, so the constructor is reached only with every
 * reference found. The included app bar is held as its own ActionBarSimpleBinding, not as a raw
 * view.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.appbar.AppBarLayout;
import com.bravilin.R;

/**
 * The private constructor leaves bind as the only way to get an instance, and the final fields
 * keep pointing at the views found at bind time.
 */
public final class ActivityCompleteVisitBinding {
  /**
   * The view given to bind, typed as RelativeLayout and exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView address;

  /**
   * A binding for the layout included under R.id.appBarSimple rather than the view itself; that
   * layout's children are reached through this object.
   */
  @NonNull
  public final ActionBarSimpleBinding appBarSimple;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView careGiverImg;

  /**
   * Its id is care_giver_signature, the snake_case form of this field name, so search the layout
   * by that id; signatorySignature likewise uses signatory_signature.
   */
  @NonNull
  public final FrameLayout careGiverSignature;

  @NonNull
  public final TextView careGiverTextView;

  @NonNull
  public final Button completeVisit;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView notes;

  @NonNull
  public final Button signDone;

  @NonNull
  public final ImageButton signEraser;

  @NonNull
  public final LinearLayout signPanel;

  @NonNull
  public final ImageView signatoryImg;

  @NonNull
  public final LinearLayout signatoryPanel;

  @NonNull
  public final TextView signatoryRepresent;

  @NonNull
  public final FrameLayout signatorySignature;

  @NonNull
  public final TextView signatoryTextView;

  /**
   * Typed as the gcacace SignaturePad, so a view of any other class under R.id.signaturePad fails
   * the implicit cast in bind.
   */
  @NonNull
  public final SignaturePad signaturePad;

  @NonNull
  public final TextView signerName;

  @NonNull
  public final TextView signerNameCaregiver;

  @NonNull
  public final TextView time;

  /**
   * Found under R.id.toolbar_top and typed as the AppCompat Toolbar, not android.widget.Toolbar.
   */
  @NonNull
  public final Toolbar toolbarTop;

  /**
   * Only stores references; every null check has already run in bind before this is called.
   */
  private ActivityCompleteVisitBinding(@NonNull RelativeLayout rootView, @NonNull TextView address,
      @NonNull ActionBarSimpleBinding appBarSimple, @NonNull AppBarLayout appbar,
      @NonNull ImageView careGiverImg, @NonNull FrameLayout careGiverSignature,
      @NonNull TextView careGiverTextView, @NonNull Button completeVisit,
      @NonNull TextView nameView, @NonNull TextView notes, @NonNull Button signDone,
      @NonNull ImageButton signEraser, @NonNull LinearLayout signPanel,
      @NonNull ImageView signatoryImg, @NonNull LinearLayout signatoryPanel,
      @NonNull TextView signatoryRepresent, @NonNull FrameLayout signatorySignature,
      @NonNull TextView signatoryTextView, @NonNull SignaturePad signaturePad,
      @NonNull TextView signerName, @NonNull TextView signerNameCaregiver, @NonNull TextView time,
      @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.address = address;
    this.appBarSimple = appBarSimple;
    this.appbar = appbar;
    this.careGiverImg = careGiverImg;
    this.careGiverSignature = careGiverSignature;
    this.careGiverTextView = careGiverTextView;
    this.completeVisit = completeVisit;
    this.nameView = nameView;
    this.notes = notes;
    this.signDone = signDone;
    this.signEraser = signEraser;
    this.signPanel = signPanel;
    this.signatoryImg = signatoryImg;
    this.signatoryPanel = signatoryPanel;
    this.signatoryRepresent = signatoryRepresent;
    this.signatorySignature = signatorySignature;
    this.signatoryTextView = signatoryTextView;
    this.signaturePad = signaturePad;
    this.signerName = signerName;
    this.signerNameCaregiver = signerNameCaregiver;
    this.time = time;
    this.toolbarTop = toolbarTop;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCompleteVisitBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCompleteVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because LayoutInflater would otherwise return
    // the parent instead of the inflated root; parent is still passed so the root's layout
    // attributes produce params suited to it.
    View root = inflater.inflate(R.layout.activity_complete_visit, parent, false);
    // When attachToParent is true, parent must not be null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCompleteVisitBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the return and falling through
    // to the exception; since id is reassigned just before each lookup, after a break it holds the
    // id that found nothing.
    missingId: {
      id = R.id.address;
      // findViewById searches rootView and its descendants, and its generic return means a view of
      // the wrong class under this id throws ClassCastException here instead of counting as
      // missing.
      TextView address = rootView.findViewById(id);
      if (address == null) {
        break missingId;
      }

      id = R.id.appBarSimple;
      // Found as a plain View because it is the root of an included layout;
      // ActionBarSimpleBinding.bind resolves its children.
      View appBarSimple = rootView.findViewById(id);
      if (appBarSimple == null) {
        break missingId;
      }
      // Only this nested binding is passed to the constructor; the raw included view is not kept.
      ActionBarSimpleBinding binding_appBarSimple = ActionBarSimpleBinding.bind(appBarSimple);

      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.careGiverImg;
      ImageView careGiverImg = rootView.findViewById(id);
      if (careGiverImg == null) {
        break missingId;
      }

      id = R.id.care_giver_signature;
      FrameLayout careGiverSignature = rootView.findViewById(id);
      if (careGiverSignature == null) {
        break missingId;
      }

      id = R.id.careGiverTextView;
      TextView careGiverTextView = rootView.findViewById(id);
      if (careGiverTextView == null) {
        break missingId;
      }

      id = R.id.completeVisit;
      Button completeVisit = rootView.findViewById(id);
      if (completeVisit == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.notes;
      TextView notes = rootView.findViewById(id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.signDone;
      Button signDone = rootView.findViewById(id);
      if (signDone == null) {
        break missingId;
      }

      id = R.id.signEraser;
      ImageButton signEraser = rootView.findViewById(id);
      if (signEraser == null) {
        break missingId;
      }

      id = R.id.signPanel;
      LinearLayout signPanel = rootView.findViewById(id);
      if (signPanel == null) {
        break missingId;
      }

      id = R.id.signatoryImg;
      ImageView signatoryImg = rootView.findViewById(id);
      if (signatoryImg == null) {
        break missingId;
      }

      id = R.id.signatoryPanel;
      LinearLayout signatoryPanel = rootView.findViewById(id);
      if (signatoryPanel == null) {
        break missingId;
      }

      id = R.id.signatoryRepresent;
      TextView signatoryRepresent = rootView.findViewById(id);
      if (signatoryRepresent == null) {
        break missingId;
      }

      id = R.id.signatory_signature;
      FrameLayout signatorySignature = rootView.findViewById(id);
      if (signatorySignature == null) {
        break missingId;
      }

      id = R.id.signatoryTextView;
      TextView signatoryTextView = rootView.findViewById(id);
      if (signatoryTextView == null) {
        break missingId;
      }

      id = R.id.signaturePad;
      SignaturePad signaturePad = rootView.findViewById(id);
      if (signaturePad == null) {
        break missingId;
      }

      id = R.id.signerName;
      TextView signerName = rootView.findViewById(id);
      if (signerName == null) {
        break missingId;
      }

      id = R.id.signerNameCaregiver;
      TextView signerNameCaregiver = rootView.findViewById(id);
      if (signerNameCaregiver == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all 22 lookups have succeeded and throws
      // ClassCastException if the layout's root is some other type.
      return new ActivityCompleteVisitBinding((RelativeLayout) rootView, address,
          binding_appBarSimple, appbar, careGiverImg, careGiverSignature, careGiverTextView,
          completeVisit, nameView, notes, signDone, signEraser, signPanel, signatoryImg,
          signatoryPanel, signatoryRepresent, signatorySignature, signatoryTextView, signaturePad,
          signerName, signerNameCaregiver, time, toolbarTop);
    }
    // Example: if notes is absent, the checks before it pass, the break leaves id as R.id.notes,
    // and the message ends with its full resource name in package:type/entry form, ending in
    // id/notes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
