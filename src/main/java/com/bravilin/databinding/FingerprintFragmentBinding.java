/*
 * Binds the fingerprint screen layout: a container with icon, status and description text, a
 * button panel, a spacer and a switch-to-PIN text view. inflate builds the tree from
 * fingerprint_fragment and passes its LinearLayout root to bind. bind looks up the seven child
 * views in a fixed order. It constructs the binding only when all are present; otherwise it
 * throws, naming the first ID not found.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

public final class FingerprintFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final RelativeLayout fingerprintContainer;

  @NonNull
  public final TextView fingerprintDescription;

  @NonNull
  public final ImageView fingerprintIcon;

  @NonNull
  public final TextView fingerprintStatus;

  /**
   * Required like the others: bind throws if R.id.spacer is absent, even though a Space view only
   * reserves room in the layout.
   */
  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView switchToPin;

  private FingerprintFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonPanel, @NonNull RelativeLayout fingerprintContainer,
      @NonNull TextView fingerprintDescription, @NonNull ImageView fingerprintIcon,
      @NonNull TextView fingerprintStatus, @NonNull Space spacer, @NonNull TextView switchToPin) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.fingerprintContainer = fingerprintContainer;
    this.fingerprintDescription = fingerprintDescription;
    this.fingerprintIcon = fingerprintIcon;
    this.fingerprintStatus = fingerprintStatus;
    this.spacer = spacer;
    this.switchToPin = switchToPin;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives this layout's root; a true attach flag then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fingerprint_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // First lookup, by the exact ID buttonPanel. If that ID is renamed in the layout, every bind
      // throws here before any fingerprint view is checked.
      id = R.id.buttonPanel;
      LinearLayout buttonPanel = (LinearLayout) rootView.findViewById(id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.fingerprint_container;
      RelativeLayout fingerprintContainer = (RelativeLayout) rootView.findViewById(id);
      if (fingerprintContainer == null) {
        break missingId;
      }

      id = R.id.fingerprint_description;
      TextView fingerprintDescription = (TextView) rootView.findViewById(id);
      if (fingerprintDescription == null) {
        break missingId;
      }

      id = R.id.fingerprint_icon;
      ImageView fingerprintIcon = (ImageView) rootView.findViewById(id);
      if (fingerprintIcon == null) {
        break missingId;
      }

      // If fingerprint_icon is found but fingerprint_status is absent, the break leaves id at
      // R.id.fingerprint_status, and the spacer and switch_to_pin lookups never run.
      id = R.id.fingerprint_status;
      TextView fingerprintStatus = (TextView) rootView.findViewById(id);
      if (fingerprintStatus == null) {
        break missingId;
      }

      id = R.id.spacer;
      Space spacer = (Space) rootView.findViewById(id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.switch_to_pin;
      TextView switchToPin = (TextView) rootView.findViewById(id);
      if (switchToPin == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all seven lookups succeed, so a root of
      // another type fails with ClassCastException rather than the missing-ID error.
      return new FingerprintFragmentBinding((LinearLayout) rootView, buttonPanel,
          fingerprintContainer, fingerprintDescription, fingerprintIcon, fingerprintStatus, spacer,
          switchToPin);
    }
    // The failing ID is resolved to its full resource name, so the exception message names the
    // layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
