/*
 * Binds the activity_qliq_sign layout to final fields: its root RelativeLayout, an app bar, a
 * toolbar and four buttons. The inflate overloads create the root and pass it to bind. bind finds
 * each child by id in field order and only then calls the private constructor. The first child not
 * found ends binding with an exception carrying that child's resource name.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.bravilin.R;

public final class ActivityQliqSignBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot; bind passes the same root object as activityMain.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityMain;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Button barcodeFromCamera;

  @NonNull
  public final Button cameraBtn;

  @NonNull
  public final Button existDocBtn;

  @NonNull
  public final Button galleryBtn;

  @NonNull
  public final Toolbar toolbarTop;

  /**
   * Reached only from bind, after all six lookups have succeeded, so no argument here is null.
   */
  private ActivityQliqSignBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityMain, @NonNull AppBarLayout appbar,
      @NonNull Button barcodeFromCamera, @NonNull Button cameraBtn, @NonNull Button existDocBtn,
      @NonNull Button galleryBtn, @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.appbar = appbar;
    this.barcodeFromCamera = barcodeFromCamera;
    this.cameraBtn = cameraBtn;
    this.existDocBtn = existDocBtn;
    this.galleryBtn = galleryBtn;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQliqSignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQliqSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false makes the call return the layout's root rather than parent, while
    // parent still supplies layout parameters; bind then receives that root.
    View root = inflater.inflate(R.layout.activity_qliq_sign, parent, false);
    // A true flag with a null parent fails here, since addView is called on parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout, or the cast below throws ClassCastException before any
   * child is looked up.
   */
  @NonNull
  public static ActivityQliqSignBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Every break skips the return at the end of the block, so the error path runs only when a
    // lookup fails.
    missingId: {
      RelativeLayout activityMain = (RelativeLayout) rootView;

      // Only the first absent id is reported: with appbar and barcodeFromCamera present but
      // cameraBtn absent, id is R.id.cameraBtn when the block is left.
      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.barcodeFromCamera;
      Button barcodeFromCamera = rootView.findViewById(id);
      if (barcodeFromCamera == null) {
        break missingId;
      }

      id = R.id.cameraBtn;
      Button cameraBtn = rootView.findViewById(id);
      if (cameraBtn == null) {
        break missingId;
      }

      id = R.id.existDocBtn;
      Button existDocBtn = rootView.findViewById(id);
      if (existDocBtn == null) {
        break missingId;
      }

      id = R.id.galleryBtn;
      Button galleryBtn = rootView.findViewById(id);
      if (galleryBtn == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = rootView.findViewById(id);
      if (toolbarTop == null) {
        break missingId;
      }

      return new ActivityQliqSignBinding((RelativeLayout) rootView, activityMain, appbar,
          barcodeFromCamera, cameraBtn, existDocBtn, galleryBtn, toolbarTop);
    }
    // The full resource name, rather than the integer id, goes into the message so it says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
