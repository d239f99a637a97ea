/*
 * Builds every server endpoint URL from a user's phone number. The number's suffix picks
 * production, staging or a lettered test server, and each getter appends a fixed path to that
 * base. File transfer URLs instead use a file server address from preferences when one is stored.
 * The base is recomputed on every call, so a change to that preference affects the next file URL
 * built.
 */
package com.bravilin.network;

import android.text.TextUtils;

import com.bravilin.QliqPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerApi {

    private static final String PROTOCOL = "https://";
    private static final String BASE_URL = "webprod.app.example";

    /**
     * Named server error codes, kept alongside the endpoints so callers can compare response codes
     * against them.
     */
    public static final int ERROR_CODE_STALE_DATA = 103;
    public static final int ERROR_CODE_NOT_CONTACT = 104;
    public static final int ERROR_CODE_NOT_MEMBER_OF_GROUP = 105;
    public static final int ERROR_CODE_PUBLIC_KEY_NOT_SET = 106;

    public static String getBaseUrlForUser(String phoneNumber) {
        // The staging check runs first, so a number ending in .test.com or .demo never reaches the
        // test-server pattern.
        if (isStagingUser(phoneNumber)) {
            return "https://staging.app.example";
        }
        // Users ending in ".<letter>test" go to the matching test server
        Matcher matcher = Pattern.compile("\\.([a-z])test$").matcher(phoneNumber);
        if (matcher.find()) {
            return PROTOCOL + matcher.group(1) + "test.app.example";
        }
        return PROTOCOL + BASE_URL;
    }

    public static String getFileServerUrl(String phone) {
        final String fromPrefs = QliqPreferences.getFileServerUrl();
        // A non-empty stored file server URL overrides routing by phone number; otherwise files go
        // to the same base as the other services.
        return TextUtils.isEmpty(fromPrefs) ? getBaseUrlForUser(phone) : fromPrefs;
    }

    public static boolean isStagingUser(String number) {
        // Null or empty numbers are never staging users; the test is a plain, case-sensitive
        // suffix match.
        if (!TextUtils.isEmpty(number)) {
            return number.endsWith(".test") || number.endsWith(".demo")
                    || number.endsWith(".dev") || number.endsWith(".test.com");
        }
        return false;
    }

    public static String geUrl(String phoneNumber, String service) {
        // Generic form of the getters below: the base URL, then /services/, then the given service
        // name unchanged.
        return (getBaseUrlForUser(phoneNumber) + "/services/" + service);
    }
    /**
     * Login and logout resolve against the user's own base like every service call, so staging and
     * test users authenticate on their own server.
     */
    public static String getLoginUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/login");
    }
    public static String getLogoutUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/logout");
    }

    public static String geModifyConversationStatusUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/modify_conversations_status");
    }

    public static String getChangePasswordUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/update_password");
    }
    /**
     * Unlike the other endpoints, this one sits under /users/ rather than /services/.
     */
    public static String getForgotPasswordUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/users/password/new");
    }
    public static String getResetPasswordUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/reset_password");
    }
    public static String getContactInfoUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_contact_info");
    }
    public static String getQliqMessageToNonQliqUserUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/qliq_message_to_nonqliq_user");
    }
    public static String getSendFeedbackUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/send_feedback");
    }
    public static String getSetAvatarUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/set_avatar");
    }

    public static String getQuickMessagesUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_quick_messages");
    }
    public static String getUserConfigUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_user_config");
    }
    /**
     * Contact list endpoints: free search, paged listing, and group members either whole or paged.
     */
    public static String getSearchContactsUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/search_contacts");
    }
    public static String getPagedContactsUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_paged_contacts");
    }
    public static String getGroupContactsUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_group_contacts");
    }
    public static String getGroupContactsPagedUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_group_paged_contacts");
    }
    public static String getClick2CallUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/click2call");
    }
    /**
     * Key material endpoints for a contact's public key, the user's own key pair and the security
     * settings.
     */
    public static String getContactPubKeyUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_contact_pubkey");
    }
    public static String getKeyPairUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_key_pair");
    }
    public static String getSecuritySettingsUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_security_settings");
    }

    /**
     * The path is appended exactly as given, so it has to start with a slash to form a valid URL.
     */
    public static String getAvatarUrl(String phoneNumber, String path) {
        return (getBaseUrlForUser(phoneNumber) + path);
    }

    /**
     * These two file endpoints are the only ones resolved through getFileServerUrl, so a stored
     * file server applies to them alone.
     */
    public static String getGetFileUrl(String phoneNumber) {
        return (getFileServerUrl(phoneNumber) + "/services/get_file");
    }
    public static String getPutFileUrl(String phoneNumber) {
        return (getFileServerUrl(phoneNumber) + "/services/put_file");
    }

    public static String createInvitationUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/create_invitation");
    }
    public static String getInvitationActionUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/invitation_action");
    }
    public static String getDeviceStatusUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_device_status");
    }
    /**
     * The get and set pairs for device and presence status share the same base and differ only in
     * path.
     */
    public static String setDeviceStatusUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/set_device_status");
    }
    public static String getPresenceStatusUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_presence_status");
    }
    public static String setPresenceStatusUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/set_presence_status");
    }
    public static String getMessageForPushUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_qliq_message_for_push");
    }


    /**
     * The multiparty create, fetch and modify endpoints sit on the regular base URL like the rest.
     */
    public static String createMultiPartyUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/create_multiparty");
    }
    public static String getMultiPartyUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_multiparty");
    }
    public static String modifyMultiPartyUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/modify_multiparty");
    }
    public static String getGroupInfoUrl(String phoneNumber) {
        // The returned URL already ends with a question mark, so query parameters are appended
        // directly after it.
        return (getBaseUrlForUser(phoneNumber) + "/services/get_group_info?");
    }
    public static String getGroupKeyPairUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_group_keypair");
    }
    /**
     * On-call endpoints for a single group, for every group and for updates, each a fixed path
     * under /services/.
     */
    public static String getOnCallGroupUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_oncall_group");
    }
    public static String getAllOnCallGroupsUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_all_oncall_groups");
    }
    public static String getOnCallGroupUpdatesUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/get_oncall_updates");
    }
    public static String getUpdateEscalatedCallNotifyInfoUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/update_escalated_callnotify_info");
    }
    public static String getUpdateGroupMembershipUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/update_group_membership");
    }
    public static String getReportIncidentUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/report_incident");
    }
    /**
     * Named as a predicate, but it returns a URL string like every other method here.
     */
    public static String isQliqMemberUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/is_qliq_member");
    }
    public static String getUpdateProfileUrl(String phoneNumber) {
        return (getBaseUrlForUser(phoneNumber) + "/services/update_profile");
    }
}
