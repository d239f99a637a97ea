/*
 * Holds typed references to 39 views of the settings_fragment_support layout, whose root is a
 * ScrollView. Callers either inflate the layout through one of the two inflate overloads, which
 * both end in bind, or call bind directly on a root that is already inflated. bind looks up each
 * id in a fixed order and builds the object only when every lookup succeeds. The first id it
 * cannot find stops the search and is reported in a NullPointerException. After construction no
 * field changes.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

/**
 * Implements ViewBinding so code that knows only the interface can still reach the root through
 * getRoot. The constructor is private, so bind is the only way to get an instance, and every
 * instance has passed all 39 lookups.
 */
public final class SettingsFragmentSupportBinding implements ViewBinding {
  /**
   * The view that bind was called on, kept under its narrower ScrollView type; it is private and
   * reached only through getRoot, while the child views below are public final fields.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button settingsDisconnectButton;

  @NonNull
  public final LinearLayout settingsDisconnectButtonRow;

  @NonNull
  public final LinearLayout settingsResetDataRow;

  @NonNull
  public final Button settingsServerConnect;

  /**
   * Declared as ImageView, so the view under settings_server_img must be an ImageView or a
   * subclass. Otherwise the typed assignment in bind throws ClassCastException rather than the
   * missing-view NullPointerException.
   */
  @NonNull
  public final ImageView settingsServerImg;

  @NonNull
  public final TextView settingsServerStatus;

  @NonNull
  public final TextView settingsServerStatusLabel;

  @NonNull
  public final TextView settingsSupportAudioStats;

  @NonNull
  public final TextView settingsSupportChangeNotificationsStats;

  @NonNull
  public final TextView settingsSupportContactsStats;

  @NonNull
  public final TextView settingsSupportDocumentStats;

  @NonNull
  public final TextView settingsSupportGroupsStats;

  @NonNull
  public final TextView settingsSupportMessageStats;

  @NonNull
  public final TextView settingsSupportPhotoStats;

  @NonNull
  public final TextView settingsSupportReceivedSipMessagesStats;

  @NonNull
  public final TextView settingsSupportReceivedSipNotifiesStats;

  @NonNull
  public final Button settingsSupportReportErrorButton;

  @NonNull
  public final Button settingsSupportResetDataButton;

  @NonNull
  public final Button settingsSupportSendFeedbackButton;

  @NonNull
  public final TextView settingsSupportSentSipMessagesStats;

  @NonNull
  public final TextView settingsSupportSoftVersionStatus;

  /**
   * The ...Row fields are LinearLayout containers, kept apart from the TextViews so callers can
   * reach a row's container itself and not just its text.
   */
  @NonNull
  public final LinearLayout settingsSupportStatAudioRow;

  @NonNull
  public final LinearLayout settingsSupportStatChangeNotificationsRow;

  @NonNull
  public final LinearLayout settingsSupportStatContactsRow;

  @NonNull
  public final LinearLayout settingsSupportStatDatabaseRow;

  @NonNull
  public final LinearLayout settingsSupportStatDocumentsRow;

  @NonNull
  public final LinearLayout settingsSupportStatGroupsRow;

  @NonNull
  public final LinearLayout settingsSupportStatPhotosRow;

  @NonNull
  public final LinearLayout settingsSupportStatReceivedSipMessagesRow;

  @NonNull
  public final LinearLayout settingsSupportStatReceivedSipNotifiesRow;

  @NonNull
  public final LinearLayout settingsSupportStatSentSipMessagesRow;

  @NonNull
  public final LinearLayout settingsSupportStatVideosRow;

  @NonNull
  public final LinearLayout settingsSupportStatWebRequestsRow;

  /**
   * The only field typed AppCompatButton rather than Button; the layout's view for
   * settings_support_update_button has to be that class or a subclass for bind's assignment to
   * succeed.
   */
  @NonNull
  public final AppCompatButton settingsSupportUpdateButton;

  @NonNull
  public final TextView settingsSupportVersion;

  @NonNull
  public final TextView settingsSupportVideoStats;

  @NonNull
  public final TextView settingsSupportWebRequestsStats;

  @NonNull
  public final Button settingsTestCppExceptionsButton;

  @NonNull
  public final LinearLayout settingsTestCppExceptionsButtonRow;

  /**
   * Only bind calls this, passing views it has already checked for null; the constructor does no
   * checks of its own. Adding a view therefore means adding a field, a parameter, an assignment, a
   * lookup in bind and an argument in bind's final call, all in matching positions.
   */
  private SettingsFragmentSupportBinding(@NonNull ScrollView rootView,
      @NonNull Button settingsDisconnectButton, @NonNull LinearLayout settingsDisconnectButtonRow,
      @NonNull LinearLayout settingsResetDataRow, @NonNull Button settingsServerConnect,
      @NonNull ImageView settingsServerImg, @NonNull TextView settingsServerStatus,
      @NonNull TextView settingsServerStatusLabel, @NonNull TextView settingsSupportAudioStats,
      @NonNull TextView settingsSupportChangeNotificationsStats,
      @NonNull TextView settingsSupportContactsStats, @NonNull TextView settingsSupportDocumentStats,
      @NonNull TextView settingsSupportGroupsStats, @NonNull TextView settingsSupportMessageStats,
      @NonNull TextView settingsSupportPhotoStats,
      @NonNull TextView settingsSupportReceivedSipMessagesStats,
      @NonNull TextView settingsSupportReceivedSipNotifiesStats,
      @NonNull Button settingsSupportReportErrorButton, @NonNull Button settingsSupportResetDataButton,
      @NonNull Button settingsSupportSendFeedbackButton,
      @NonNull TextView settingsSupportSentSipMessagesStats,
      @NonNull TextView settingsSupportSoftVersionStatus,
      @NonNull LinearLayout settingsSupportStatAudioRow,
      @NonNull LinearLayout settingsSupportStatChangeNotificationsRow,
      @NonNull LinearLayout settingsSupportStatContactsRow,
      @NonNull LinearLayout settingsSupportStatDatabaseRow,
      @NonNull LinearLayout settingsSupportStatDocumentsRow,
      @NonNull LinearLayout settingsSupportStatGroupsRow,
      @NonNull LinearLayout settingsSupportStatPhotosRow,
      @NonNull LinearLayout settingsSupportStatReceivedSipMessagesRow,
      @NonNull LinearLayout settingsSupportStatReceivedSipNotifiesRow,
      @NonNull LinearLayout settingsSupportStatSentSipMessagesRow,
      @NonNull LinearLayout settingsSupportStatVideosRow,
      @NonNull LinearLayout settingsSupportStatWebRequestsRow,
      @NonNull AppCompatButton settingsSupportUpdateButton,
      @NonNull TextView settingsSupportVersion, @NonNull TextView settingsSupportVideoStats,
      @NonNull TextView settingsSupportWebRequestsStats,
      @NonNull Button settingsTestCppExceptionsButton,
      @NonNull LinearLayout settingsTestCppExceptionsButtonRow) {
    this.rootView = rootView;
    this.settingsDisconnectButton = settingsDisconnectButton;
    this.settingsDisconnectButtonRow = settingsDisconnectButtonRow;
    this.settingsResetDataRow = settingsResetDataRow;
    this.settingsServerConnect = settingsServerConnect;
    this.settingsServerImg = settingsServerImg;
    this.settingsServerStatus = settingsServerStatus;
    this.settingsServerStatusLabel = settingsServerStatusLabel;
    this.settingsSupportAudioStats = settingsSupportAudioStats;
    this.settingsSupportChangeNotificationsStats = settingsSupportChangeNotificationsStats;
    this.settingsSupportContactsStats = settingsSupportContactsStats;
    this.settingsSupportDocumentStats = settingsSupportDocumentStats;
    this.settingsSupportGroupsStats = settingsSupportGroupsStats;
    this.settingsSupportMessageStats = settingsSupportMessageStats;
    this.settingsSupportPhotoStats = settingsSupportPhotoStats;
    this.settingsSupportReceivedSipMessagesStats = settingsSupportReceivedSipMessagesStats;
    this.settingsSupportReceivedSipNotifiesStats = settingsSupportReceivedSipNotifiesStats;
    this.settingsSupportReportErrorButton = settingsSupportReportErrorButton;
    this.settingsSupportResetDataButton = settingsSupportResetDataButton;
    this.settingsSupportSendFeedbackButton = settingsSupportSendFeedbackButton;
    this.settingsSupportSentSipMessagesStats = settingsSupportSentSipMessagesStats;
    this.settingsSupportSoftVersionStatus = settingsSupportSoftVersionStatus;
    this.settingsSupportStatAudioRow = settingsSupportStatAudioRow;
    this.settingsSupportStatChangeNotificationsRow = settingsSupportStatChangeNotificationsRow;
    this.settingsSupportStatContactsRow = settingsSupportStatContactsRow;
    this.settingsSupportStatDatabaseRow = settingsSupportStatDatabaseRow;
    this.settingsSupportStatDocumentsRow = settingsSupportStatDocumentsRow;
    this.settingsSupportStatGroupsRow = settingsSupportStatGroupsRow;
    this.settingsSupportStatPhotosRow = settingsSupportStatPhotosRow;
    this.settingsSupportStatReceivedSipMessagesRow = settingsSupportStatReceivedSipMessagesRow;
    this.settingsSupportStatReceivedSipNotifiesRow = settingsSupportStatReceivedSipNotifiesRow;
    this.settingsSupportStatSentSipMessagesRow = settingsSupportStatSentSipMessagesRow;
    this.settingsSupportStatVideosRow = settingsSupportStatVideosRow;
    this.settingsSupportStatWebRequestsRow = settingsSupportStatWebRequestsRow;
    this.settingsSupportUpdateButton = settingsSupportUpdateButton;
    this.settingsSupportVersion = settingsSupportVersion;
    this.settingsSupportVideoStats = settingsSupportVideoStats;
    this.settingsSupportWebRequestsStats = settingsSupportWebRequestsStats;
    this.settingsTestCppExceptionsButton = settingsTestCppExceptionsButton;
    this.settingsTestCppExceptionsButtonRow = settingsTestCppExceptionsButtonRow;
  }

  /**
   * Narrows ViewBinding's View return type to ScrollView, so callers get the root with its
   * concrete type and need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container until a caller
   * adds it somewhere; delegates to the three-argument overload.
   */
  @NonNull
  public static SettingsFragmentSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is required when attachToParent is true, because it is dereferenced for
   * addView. When attachToParent is false, a given parent only supplies layout parameters during
   * inflation.
   */
  @NonNull
  public static SettingsFragmentSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching. With true, LayoutInflater.inflate returns
    // the parent rather than the new root, and bind would then search and cast the wrong view, so
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.settings_fragment_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if it throws, the root has already been added to parent.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds all 39 ids, whether freshly inflated or already on screen.
   * rootView itself must be a ScrollView, or the cast when the object is built throws
   * ClassCastException.
   */
  @NonNull
  public static SettingsFragmentSupportBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that failed.
    int id;
    // A labeled block stands in for 39 nested ifs: each null result breaks out to the error code
    // after the block, and only reaching the block's end returns. Lookups stop at the first miss,
    // so only one missing id is reported even if several are absent.
    missingId: {
      // findViewById searches rootView and its descendants and, being generic, is cast to the
      // variable's type here. A view with the right id but the wrong class therefore fails with
      // ClassCastException, not through the null check.
      id = R.id.settings_disconnect_button;
      Button settingsDisconnectButton = rootView.findViewById(id);
      if (settingsDisconnectButton == null) {
        break missingId;
      }

      id = R.id.settings_disconnect_button_row;
      LinearLayout settingsDisconnectButtonRow = rootView.findViewById(id);
      if (settingsDisconnectButtonRow == null) {
        break missingId;
      }

      id = R.id.settings_reset_data_row;
      LinearLayout settingsResetDataRow = rootView.findViewById(id);
      if (settingsResetDataRow == null) {
        break missingId;
      }

      id = R.id.settings_server_connect;
      Button settingsServerConnect = rootView.findViewById(id);
      if (settingsServerConnect == null) {
        break missingId;
      }

      // Worked case: if the layout lacks settings_server_img, the four lookups above succeed and
      // id becomes R.id.settings_server_img. findViewById then returns null, the break skips every
      // later lookup, and the exception names settings_server_img.
      id = R.id.settings_server_img;
      ImageView settingsServerImg = rootView.findViewById(id);
      if (settingsServerImg == null) {
        break missingId;
      }

      id = R.id.settings_server_status;
      TextView settingsServerStatus = rootView.findViewById(id);
      if (settingsServerStatus == null) {
        break missingId;
      }

      id = R.id.settings_server_status_label;
      TextView settingsServerStatusLabel = rootView.findViewById(id);
      if (settingsServerStatusLabel == null) {
        break missingId;
      }

      id = R.id.settings_support_audio_stats;
      TextView settingsSupportAudioStats = rootView.findViewById(id);
      if (settingsSupportAudioStats == null) {
        break missingId;
      }

      id = R.id.settings_support_change_notifications_stats;
      TextView settingsSupportChangeNotificationsStats = rootView.findViewById(id);
      if (settingsSupportChangeNotificationsStats == null) {
        break missingId;
      }

      id = R.id.settings_support_contacts_stats;
      TextView settingsSupportContactsStats = rootView.findViewById(id);
      if (settingsSupportContactsStats == null) {
        break missingId;
      }

      id = R.id.settings_support_document_stats;
      TextView settingsSupportDocumentStats = rootView.findViewById(id);
      if (settingsSupportDocumentStats == null) {
        break missingId;
      }

      id = R.id.settings_support_groups_stats;
      TextView settingsSupportGroupsStats = rootView.findViewById(id);
      if (settingsSupportGroupsStats == null) {
        break missingId;
      }

      id = R.id.settings_support_message_stats;
      TextView settingsSupportMessageStats = rootView.findViewById(id);
      if (settingsSupportMessageStats == null) {
        break missingId;
      }

      id = R.id.settings_support_photo_stats;
      TextView settingsSupportPhotoStats = rootView.findViewById(id);
      if (settingsSupportPhotoStats == null) {
        break missingId;
      }

      id = R.id.settings_support_received_sip_messages_stats;
      TextView settingsSupportReceivedSipMessagesStats = rootView.findViewById(id);
      if (settingsSupportReceivedSipMessagesStats == null) {
        break missingId;
      }

      id = R.id.settings_support_received_sip_notifies_stats;
      TextView settingsSupportReceivedSipNotifiesStats = rootView.findViewById(id);
      if (settingsSupportReceivedSipNotifiesStats == null) {
        break missingId;
      }

      id = R.id.settings_support_report_error_button;
      Button settingsSupportReportErrorButton = rootView.findViewById(id);
      if (settingsSupportReportErrorButton == null) {
        break missingId;
      }

      id = R.id.settings_support_reset_data_button;
      Button settingsSupportResetDataButton = rootView.findViewById(id);
      if (settingsSupportResetDataButton == null) {
        break missingId;
      }

      id = R.id.settings_support_send_feedback_button;
      Button settingsSupportSendFeedbackButton = rootView.findViewById(id);
      if (settingsSupportSendFeedbackButton == null) {
        break missingId;
      }

      id = R.id.settings_support_sent_sip_messages_stats;
      TextView settingsSupportSentSipMessagesStats = rootView.findViewById(id);
      if (settingsSupportSentSipMessagesStats == null) {
        break missingId;
      }

      id = R.id.settings_support_soft_version_status;
      TextView settingsSupportSoftVersionStatus = rootView.findViewById(id);
      if (settingsSupportSoftVersionStatus == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_audio_row;
      LinearLayout settingsSupportStatAudioRow = rootView.findViewById(id);
      if (settingsSupportStatAudioRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_change_notifications_row;
      LinearLayout settingsSupportStatChangeNotificationsRow = rootView.findViewById(id);
      if (settingsSupportStatChangeNotificationsRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_contacts_row;
      LinearLayout settingsSupportStatContactsRow = rootView.findViewById(id);
      if (settingsSupportStatContactsRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_database_row;
      LinearLayout settingsSupportStatDatabaseRow = rootView.findViewById(id);
      if (settingsSupportStatDatabaseRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_documents_row;
      LinearLayout settingsSupportStatDocumentsRow = rootView.findViewById(id);
      if (settingsSupportStatDocumentsRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_groups_row;
      LinearLayout settingsSupportStatGroupsRow = rootView.findViewById(id);
      if (settingsSupportStatGroupsRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_photos_row;
      LinearLayout settingsSupportStatPhotosRow = rootView.findViewById(id);
      if (settingsSupportStatPhotosRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_received_sip_messages_row;
      LinearLayout settingsSupportStatReceivedSipMessagesRow = rootView.findViewById(id);
      if (settingsSupportStatReceivedSipMessagesRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_received_sip_notifies_row;
      LinearLayout settingsSupportStatReceivedSipNotifiesRow = rootView.findViewById(id);
      if (settingsSupportStatReceivedSipNotifiesRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_sent_sip_messages_row;
      LinearLayout settingsSupportStatSentSipMessagesRow = rootView.findViewById(id);
      if (settingsSupportStatSentSipMessagesRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_videos_row;
      LinearLayout settingsSupportStatVideosRow = rootView.findViewById(id);
      if (settingsSupportStatVideosRow == null) {
        break missingId;
      }

      id = R.id.settings_support_stat_web_requests_row;
      LinearLayout settingsSupportStatWebRequestsRow = rootView.findViewById(id);
      if (settingsSupportStatWebRequestsRow == null) {
        break missingId;
      }

      // The result is assigned to an AppCompatButton, so a plain Button with this id would throw
      // ClassCastException here.
      id = R.id.settings_support_update_button;
      AppCompatButton settingsSupportUpdateButton = rootView.findViewById(id);
      if (settingsSupportUpdateButton == null) {
        break missingId;
      }

      id = R.id.settings_support_version;
      TextView settingsSupportVersion = rootView.findViewById(id);
      if (settingsSupportVersion == null) {
        break missingId;
      }

      id = R.id.settings_support_video_stats;
      TextView settingsSupportVideoStats = rootView.findViewById(id);
      if (settingsSupportVideoStats == null) {
        break missingId;
      }

      id = R.id.settings_support_web_requests_stats;
      TextView settingsSupportWebRequestsStats = rootView.findViewById(id);
      if (settingsSupportWebRequestsStats == null) {
        break missingId;
      }

      id = R.id.settings_test_cpp_exceptions_button;
      Button settingsTestCppExceptionsButton = rootView.findViewById(id);
      if (settingsTestCppExceptionsButton == null) {
        break missingId;
      }

      id = R.id.settings_test_cpp_exceptions_button_row;
      LinearLayout settingsTestCppExceptionsButtonRow = rootView.findViewById(id);
      if (settingsTestCppExceptionsButtonRow == null) {
        break missingId;
      }

      // Reached only when none of the 39 lookups was null. Arguments are matched to the
      // constructor by position, so two views of the same type swapped here would still compile
      // and would bind to the wrong fields.
      return new SettingsFragmentSupportBinding((ScrollView) rootView, settingsDisconnectButton,
          settingsDisconnectButtonRow, settingsResetDataRow, settingsServerConnect,
          settingsServerImg, settingsServerStatus, settingsServerStatusLabel,
          settingsSupportAudioStats, settingsSupportChangeNotificationsStats,
          settingsSupportContactsStats, settingsSupportDocumentStats, settingsSupportGroupsStats,
          settingsSupportMessageStats, settingsSupportPhotoStats,
          settingsSupportReceivedSipMessagesStats, settingsSupportReceivedSipNotifiesStats,
          settingsSupportReportErrorButton, settingsSupportResetDataButton,
          settingsSupportSendFeedbackButton, settingsSupportSentSipMessagesStats,
          settingsSupportSoftVersionStatus, settingsSupportStatAudioRow,
          settingsSupportStatChangeNotificationsRow, settingsSupportStatContactsRow,
          settingsSupportStatDatabaseRow, settingsSupportStatDocumentsRow,
          settingsSupportStatGroupsRow, settingsSupportStatPhotosRow,
          settingsSupportStatReceivedSipMessagesRow, settingsSupportStatReceivedSipNotifiesRow,
          settingsSupportStatSentSipMessagesRow, settingsSupportStatVideosRow,
          settingsSupportStatWebRequestsRow, settingsSupportUpdateButton, settingsSupportVersion,
          settingsSupportVideoStats, settingsSupportWebRequestsStats, settingsTestCppExceptionsButton,
          settingsTestCppExceptionsButtonRow);
    }
    // Turns the failing integer id into its resource name, in Android's package:type/entry form,
    // so the message shows which view is missing rather than a number. The local variable reuses
    // the label's name, which Java allows because labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException marks a required view that was null; callers see it from bind and from
    // both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
