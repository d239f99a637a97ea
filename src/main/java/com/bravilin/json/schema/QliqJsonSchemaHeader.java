/*
 * Collects the JSON field names that message builders, parsers and preference code share, so that
 * they all read and write the same strings. The capitalised names Data and Message match the
 * envelope keys that JsonUtil and JsonMessage write as literals. Most of the others are lower
 * snake case body fields. Interface fields are implicitly public static final, so callers can use
 * QliqJsonSchemaHeader.NAME directly or implement the interface to refer to the names unqualified.
 */
package com.bravilin.json.schema;

/**
 * The purpose of this class is to collect all the headers used in schemas
 * in one, common place, making it easy to track common headers and more
 * importantly avoid the use of magic strings. eg. Data, qliqId, etc.
 */
public interface QliqJsonSchemaHeader {
    String USER_STATUS = "user_status";
    /**
     * Capitalised like the envelope keys, unlike the body field names around it, and JSON keys are
     * case-sensitive.
     */
    String ERROR = "Error";
    /**
     * JsonUtil.formatMessage and JsonMessage write and read the literal Data themselves, so
     * editing this value would not change the envelope they produce.
     */
    String DATA = "Data";
    String QLIQ_ID = "qliq_id";
    String SENDER_ID = "sender_id";
    String USERNAME = "username";
    String PASSWORD = "password";
    String UUID = "uuid";
    String DEVICE_KEY = "device_key";
    String DEVICE_UUID = "device_uuid";
    String DEVICE_NAME = "device_name";
    String EMAIL = "email";
    String INCIDENT_NUMBER = "incident_number";
    String PRIMARY_EMAIL = "primary_email";
    String PHONE = "phone";
    String FAX = "fax";
    String MOBILE = "mobile";
    String VERIFIED_MOBILE = "verified_mobile";
    String PAGER_INFO = "pager_info";
    String ADDRESS = "address";
    String CITY = "city";
    String STATE = "state";
    String ZIP = "zip";
    String SUBJECT = "subject";
    String FIRST_NAME = "first_name";
    /**
     * The wire key is only middle, not middle_name, so lookups must go through this constant
     * rather than a name built by analogy with the others.
     */
    String MIDDLE_NAME = "middle";
    String LAST_NAME = "last_name";
    String NAME = "name";
    String TITLE = "title";
    String PREFIX = "prefix";
    /**
     * Differs from MESSAGE_FEEDBACK and MESSAGE_LOWERCASE only by case; the capital form is the
     * envelope key.
     */
    String MESSAGE = "Message";
    String TIMESTAMP = "timestamp";
    String QLIQ_STOR_INFO = "qliq_stor_info";
    String QLIQ_USER = "qliq_user";
    String DEVICE = "device";
    String DEVICES = "devices";
    String PRIVATE_KEY = "private_key";
    String PUBLIC_KEY = "public_key";
    String AVATAR = "avatar";
    String AVATAR_DATA = "avatar_data";
    String LAST_UPDATED_EPOCH = "last_updated_epoch";
    String ERROR_CODE = "error_code";
    String ERROR_MSG = "error_msg";
    String CHALLENGE_QUESTION = "challenge_question";
    String OPERATION = "operation";
    String CHALLENGE_ANSWER = "challenge_answer";
    String QLIQ_USERS = "qliq_users";
    String ROLE = "role";
    String PROFILE = "profile";
    String CREDENTIALS = "credentials";
    String REASON = "reason";

    /**
     * The next three keys sit together as a group of platform and version fields.
     */
    String PLATFORM = "platform";
    String OS_VERSION = "os_version";
    String APP_VERSION = "app_version";

    String API_VERSION = "api_version";
    String API = "api";
    String APP_NAME = "app_name";
    String APP_PLATFORM = "app_platform";

    String QLIQ_GROUPS = "qliq_groups";
    String GROUP_QLIQ_ID = "group_qliq_id";
    String PRESENCE_STATUS = "presence_status";
    String PRESENCE_MESSAGE = "presence_message";

    String BELONGS = "belongs";

    String USER = "user";
    String GROUP = "group";
    String DEVICE_STATUS = "device_status";
    String CONNECTION_STATE = "connection_state";

    String GROUPS = "groups";
    String SERVICE = "service";
    String URL = "url";
    String PORT = "port";
    String TRANSPORT = "transport";

    String FILL_AND_SIGN = "fill_and_sign";
    /**
     * Holds the same string as MESSAGE_LOWERCASE, so the two constants find the same field in any
     * lookup.
     */
    String MESSAGE_FEEDBACK = "message";
    String SHOW_ALERT = "show_alert";
    String MESSAGE_LOWERCASE = "message";
    String PARTICIPANTS = "participants";

    String BUSINESS_ADDRESS = "business_address";
    String PRACTICE_ADDRESS = "practice_address";
    String PROVIDER_INFO = "provider_info";
    String NPI = "npi";
    String PAGER_USER = "pager_user";
    String PROFESSION = "profession";
    String ACRONYM = "acronym";
    String ORGANIZATION = "organization";
    String ORGANIZATION_INFO = "organization_info";
    String TAXONOMY_CODE = "taxonomy_code";
    /**
     * The constant names say phone number, but the wire keys are just caller and callee.
     */
    String CALLER_PHONE_NUMBER = "caller";
    String CALLEE_PHONE_NUMBER = "callee";
    String STATUS = "status";
    String APP_SUBSCRIPTIONS = "app_subscriptions";
    String REDIRECT_URL = "redirect_url";
    String API_KEY = "api_key";

    String RELEASE_DATE = "release_date";
    String CURRENT_VERSION = "current_version";
    String INSTALLER_URL = "installer_url";

    /**
     * SecuritySettings.parseJson reads this key optionally, and its save and getSaved use an equal
     * literal string as the preference key.
     */
    String REMEMBER_PASSWORD = "remember_password";
    String TIMEZONE_UTC_OFFSET = "timezone_utc_offset";
    String TRACK_STREAM = "track_stream";
    String BATTERY_SAVE = "battery_save";
    String PUBKEY_MD5 = "pubkey_md5";
    String RECIPIENT_QLIQ_ID = "recipient_qliq_id";
    String RECEIVER_QLIQ_ID = "receiver_qliq_id";
    String FORWARDING_QLIQ_ID = "forwarding_qliq_id";
    String MULTIPARTY_NAME = "multiparty_name";
    String MULTIPARTY_QLIQ_ID = "multiparty_qliq_id";
    String MULTI_DEVICE = "multi_device";
    String CAN_BROADCAST = "can_broadcast";
    String CAN_GROUP_MESSAGE = "can_group_message";
    String NEW_PASSWORD = "new_password";
    /**
     * Spelled oncall without an underscore, unlike the constant name.
     */
    String ON_CALL_GROUPS = "oncall_groups";
    String OPEN_MEMBERSHIP = "open_membership";
    String PARENT_GROUP = "parent_group";
    String RECIPIENT_DETAILS = "recipient_details";
    /**
     * The value has no multiparty prefix, unlike the two constants above it.
     */
    String MULTIPARTY_PERSONAL_GROUP = "personal_group";
    String RECIPIENT_VERIFIED_MOBILE = "recipient_verified_mobile";
    String RECEIVER_PUBLIC_KEY = "receiver_public_key";
    String SIP_URI = "sip_uri";
    String FILE_SERVER_INFO = "file_server_info";
    String NOTIFY_RECIPIENT = "notify_recipient";
    String NOTIFY_USER = "notify_user";
    String INVITE = "invite";
    String INVITATION_GUID = "invitation_guid";
    /**
     * Differs from INVITATION_ACTION, whose wire key is the bare string action.
     */
    String INVITE_ACTION = "invite_action";
    String TEMP_PASSWORD = "temp_password";
    String RECIPIENT_EMAIL = "recipient_email";

    String INVITATION_CONTACT = "invitation_contact";
    String INVITATION_REASON = "invitation_reason";
    String INVITATION_URL = "invitation_url";
    String INVITATION_TYPE = "invitation_type";
    /**
     * The unprefixed key action; it shares nothing with INVITE_ACTION apart from the name.
     */
    String INVITATION_ACTION = "action";

    /**
     * The paging fields below come in a group of four; the value of TOTAL_PAGES is total_pages.
     */
    String PAGE = "page";
    String TOTAL_PAGES= "total_pages";
    String PER_PAGE = "per_page";
    String CURRENT_PAGE = "current_page";

    String DEVICE_RINGER_VOLUME = "device_ringer_volume";
    String DEVICE_MUTED = "device_muted";

    String SEARCH_BY = "search_by";
    String CONFIG_CHANGED = "config_changed";

    String SIP_SERVER_INFO = "sip_server_info";
    /**
     * SecuritySettings uses this constant both as the JSON key in parseJson and as the preference
     * key in save and getSaved, so a new value would move the stored setting too.
     */
    String NON_PUSH_CONNECTION_KA_INTERVAL = "nonpush_connection_ka_interval";

    String ACCESS_TYPE = "access_type";

    //Admin Configuration Category
    String SECURITY_SETTINGS = "security_settings";
    String SOUND_SETTINGS = "sound_settings";

    /**
     * SecuritySettings.parseJson reads the JSON with the keys from here down. Its save and
     * getSaved use literal strings with the same values, so editing one of these values changes
     * parsing but not where the settings are stored.
     */
    String KEEP_MESSAGES_FOR = "keep_messages_for";
    String ENFORCE_PIN = "enforce_pin";
    String SHARED_GROUPS = "shared_groups";
    String PERSONAL_CONTACTS = "personal_contacts";
    /**
     * Read from the JSON by parseJson, but the parsed value is then replaced there by the inverse
     * of remember_password.
     */
    String INACTIVITY_LOCK = "inactivity_lock";
    String INACTIVITY_TIME = "inactivity_time";
    String LOGIN_FAILURE_ATTEMPTS = "login_failure_attempts";
    String LOCK_OUT_TIME = "lock_out_time";
    String BLOCK_SCREENSHOTS = "block_screenshots";
    String BLOCK_CALLERID = "block_callerid";
    String BLOCK_CAMERA_ROLL = "block_camera_roll";
}
