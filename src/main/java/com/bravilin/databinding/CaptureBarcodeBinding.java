/*
 * Binds the capture_barcode layout, a RelativeLayout with three buttons and a DecoratedBarcodeView
 * from the journeyapps barcode scanner library. Each path, whether inflating or binding an
 * existing root, ends in bind. bind finds the four views in a fixed order and gives up at the
 * first missing one. That view's resource name goes into a NullPointerException, so a holder is
 * returned only when all four exist.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.bravilin.R;

public final class CaptureBarcodeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button barcodeDone;

  @NonNull
  public final Button barcodeEnter;

  @NonNull
  public final Button barcodeScanAgain;

  /**
   * The scanner view's type comes from the library, so the layout must declare this ID on that
   * class or a subclass, or the cast in bind fails.
   */
  @NonNull
  public final DecoratedBarcodeView zxingBarcodeScanner;

  private CaptureBarcodeBinding(@NonNull RelativeLayout rootView,
      @NonNull Button barcodeDone, @NonNull Button barcodeEnter,
      @NonNull Button barcodeScanAgain, @NonNull DecoratedBarcodeView zxingBarcodeScanner) {
    this.rootView = rootView;
    this.barcodeDone = barcodeDone;
    this.barcodeEnter = barcodeEnter;
    this.barcodeScanAgain = barcodeScanAgain;
    this.zxingBarcodeScanner = zxingBarcodeScanner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptureBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptureBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView gives the same result as
    // attaching directly. The one difference is that a null parent with the flag set fails at
    // addView instead of in the inflater.
    View root = inflater.inflate(R.layout.capture_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptureBarcodeBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    // id is reassigned before each lookup, so after a break it names the view that failed. For
    // example, if barcode_done and barcode_enter exist but barcode_scan_again does not, the
    // message names barcode_scan_again and the scanner is never looked up.
    missingId: {
      id = R.id.barcode_done;
      Button barcodeDone = (Button) rootView.findViewById(id);
      if (barcodeDone == null) {
        break missingId;
      }

      id = R.id.barcode_enter;
      Button barcodeEnter = (Button) rootView.findViewById(id);
      if (barcodeEnter == null) {
        break missingId;
      }

      id = R.id.barcode_scan_again;
      Button barcodeScanAgain = (Button) rootView.findViewById(id);
      if (barcodeScanAgain == null) {
        break missingId;
      }

      id = R.id.zxing_barcode_scanner;
      DecoratedBarcodeView zxingBarcodeScanner = (DecoratedBarcodeView) rootView.findViewById(id);
      if (zxingBarcodeScanner == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type throws a ClassCastException here,
      // after all four lookups have passed.
      return new CaptureBarcodeBinding((RelativeLayout) rootView, barcodeDone, barcodeEnter,
          barcodeScanAgain, zxingBarcodeScanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
