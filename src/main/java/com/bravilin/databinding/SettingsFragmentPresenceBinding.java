/*
 * Gives typed access to the settings_fragment_presence layout, a ScrollView holding three
 * RadioButtons, several LinearLayouts, a QliqEditText with an ImageButton, a ChipsInput and a
 * FloatingActionButton. inflate turns the resource into a view tree, and bind resolves all twelve
 * ids in order. bind throws NullPointerException for the first absent id, or builds the binding
 * through the private constructor. Several fields use widget classes from outside the platform, so
 * the casts in bind depend on the layout declaring exactly those classes.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.clans.fab.FloatingActionButton;
import com.pchmn.materialchips.ChipsInput;
import com.bravilin.R;
import com.bravilin.widget.QliqEditText;

public final class SettingsFragmentPresenceBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as the com.github.clans.fab FloatingActionButton, so the layout must declare that same
   * class for the cast in bind to pass.
   */
  @NonNull
  public final FloatingActionButton addQliqMember;

  @NonNull
  public final LinearLayout awayBox;

  @NonNull
  public final ImageButton deletePresenceMessage;

  @NonNull
  public final LinearLayout llAway;

  @NonNull
  public final LinearLayout llDoNotDisturb;

  @NonNull
  public final LinearLayout llOnline;

  @NonNull
  public final LinearLayout lnBody;

  @NonNull
  public final RadioButton presenceAway;

  @NonNull
  public final RadioButton presenceDoNotDisturb;

  /**
   * QliqEditText comes from com.bravilin.widget; the cast in bind requires the layout to use that
   * class for presence_message.
   */
  @NonNull
  public final QliqEditText presenceMessage;

  @NonNull
  public final RadioButton presenceOnline;

  @NonNull
  public final ChipsInput presenceRecipient;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private SettingsFragmentPresenceBinding(@NonNull ScrollView rootView,
      @NonNull FloatingActionButton addQliqMember, @NonNull LinearLayout awayBox,
      @NonNull ImageButton deletePresenceMessage, @NonNull LinearLayout llAway,
      @NonNull LinearLayout llDoNotDisturb, @NonNull LinearLayout llOnline,
      @NonNull LinearLayout lnBody, @NonNull RadioButton presenceAway,
      @NonNull RadioButton presenceDoNotDisturb, @NonNull QliqEditText presenceMessage,
      @NonNull RadioButton presenceOnline, @NonNull ChipsInput presenceRecipient) {
    this.rootView = rootView;
    this.addQliqMember = addQliqMember;
    this.awayBox = awayBox;
    this.deletePresenceMessage = deletePresenceMessage;
    this.llAway = llAway;
    this.llDoNotDisturb = llDoNotDisturb;
    this.llOnline = llOnline;
    this.lnBody = lnBody;
    this.presenceAway = presenceAway;
    this.presenceDoNotDisturb = presenceDoNotDisturb;
    this.presenceMessage = presenceMessage;
    this.presenceOnline = presenceOnline;
    this.presenceRecipient = presenceRecipient;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentPresenceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the new tree is returned unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentPresenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and, if asked, adds the root to parent afterwards, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_fragment_presence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentPresenceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Setting id before each lookup keeps the failing id available after a break.
      id = R.id.add_qliq_member;
      // A view of the wrong type under this id throws ClassCastException here rather than reaching
      // the missing-view message.
      FloatingActionButton addQliqMember = (FloatingActionButton) rootView.findViewById(id);
      if (addQliqMember == null) {
        break missingId;
      }

      id = R.id.away_box;
      LinearLayout awayBox = (LinearLayout) rootView.findViewById(id);
      if (awayBox == null) {
        break missingId;
      }

      id = R.id.delete_presence_message;
      ImageButton deletePresenceMessage = (ImageButton) rootView.findViewById(id);
      if (deletePresenceMessage == null) {
        break missingId;
      }

      id = R.id.ll_away;
      LinearLayout llAway = (LinearLayout) rootView.findViewById(id);
      if (llAway == null) {
        break missingId;
      }

      id = R.id.ll_do_not_disturb;
      LinearLayout llDoNotDisturb = (LinearLayout) rootView.findViewById(id);
      if (llDoNotDisturb == null) {
        break missingId;
      }

      id = R.id.ll_online;
      LinearLayout llOnline = (LinearLayout) rootView.findViewById(id);
      if (llOnline == null) {
        break missingId;
      }

      id = R.id.ln_body;
      LinearLayout lnBody = (LinearLayout) rootView.findViewById(id);
      if (lnBody == null) {
        break missingId;
      }

      id = R.id.presence_away;
      RadioButton presenceAway = (RadioButton) rootView.findViewById(id);
      if (presenceAway == null) {
        break missingId;
      }

      id = R.id.presence_do_not_disturb;
      RadioButton presenceDoNotDisturb = (RadioButton) rootView.findViewById(id);
      if (presenceDoNotDisturb == null) {
        break missingId;
      }

      id = R.id.presence_message;
      QliqEditText presenceMessage = (QliqEditText) rootView.findViewById(id);
      if (presenceMessage == null) {
        break missingId;
      }

      id = R.id.presence_online;
      RadioButton presenceOnline = (RadioButton) rootView.findViewById(id);
      if (presenceOnline == null) {
        break missingId;
      }

      id = R.id.presence_recipient;
      // This is the last check: if presence_message and presence_recipient are both absent, the
      // message names presence_message, because it is looked up earlier.
      ChipsInput presenceRecipient = (ChipsInput) rootView.findViewById(id);
      if (presenceRecipient == null) {
        break missingId;
      }

      // rootView is cast to ScrollView only after all twelve children have been found.
      return new SettingsFragmentPresenceBinding((ScrollView) rootView, addQliqMember, awayBox,
          deletePresenceMessage, llAway, llDoNotDisturb, llOnline, lnBody, presenceAway,
          presenceDoNotDisturb, presenceMessage, presenceOnline, presenceRecipient);
    }
    // The message reads, for example, Missing required view with ID:
    // com.bravilin:id/presence_recipient.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
