/*
 * Wraps a pjsua2 endpoint and one account so the app can send and receive encrypted instant
 * messages addressed by qliq id. The expected order is tryToLoadStack, setService and setProfile,
 * then sipStart, then addAccount; sipStop and sipRestart tear down the native objects and rebuild
 * them. On the sending side, sendMessage encrypts a message with the recipient's public key, or
 * queues it while a key download runs, and pjSendMessage adds the X- headers and records the
 * message by sequence number. On the receiving side, onMessageReceived decrypts with the user's
 * own key or a group private key. Messages that cannot be read yet are stored until the contact or
 * key helper callbacks replay them, and readable ones are parsed into JsonMessage and passed to
 * the listeners registered for their type, command and subject. A connectivity receiver filters
 * out repeated network broadcasts, then reports offline or restarts the stack.
 */
package com.bravilin.pjsip;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.common.JsonMessage;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.qliqconnect.SoundNotificationProfile;
import com.bravilin.models.qliqconnect.SoundSetting;
import com.bravilin.models.sip.SipContact;
import com.bravilin.qx.web.NetworkMonitor;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.EncryptedSipMessageDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.ReceivedPushNotificationDao;
import com.bravilin.services.db.SipContactDAO;
import com.bravilin.services.db.SoundSettingsDAO;
import com.bravilin.services.gcm.GcmMessagingUtil;
import com.bravilin.services.sip.GetAnySipContactOrPrivateKeyHelper;
import com.bravilin.services.sip.JsonMessageListener;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.services.web.SetDeviceStatusService;
import com.bravilin.sip.SipService;
import com.bravilin.sip.api.SipProfile;
import com.bravilin.sip.service.Credentials;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.common.main.SplashActivity;
import com.bravilin.utils.AppInfo;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.Log;
import com.bravilin.utils.LogUtils;
import com.bravilin.utils.MD5;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.NotificationHelper;
import com.bravilin.utils.UnixTimestamp;
import com.bravilin.utils.UserNotifications;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.QliqSip;
import org.pjsip.pjsua2.SWIGTYPE_p_void;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_ssl_method;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * Acts as the callback target both for public key downloads (onPublicKeyDownloaded and
 * onPublicKeyDownloadFailed) and for the contact and private key helper (onGetSipContactFinished
 * and onGetPrivateKeyFinished).
 */
public class Sip implements PublicKeyDownloadListener, GetAnySipContactOrPrivateKeyHelper.Listener {
    /**
     * The local status for "offline, not sent". It is reported to message listeners and put into
     * the registration broadcast when connectivity is lost, and isNetworkErrorCode counts it as a
     * network error.
     */
    private static final int PJSIP_SC_REQUEST_PENDING = 491;
    public static final String CALL_ID = "Call-ID";
    public static final String TAG = "Sip";
    public static final String MIME_TEXT_PLAIN = "text/plain";
    /**
     * Content type that marks a Base64 encrypted body. Outgoing encrypted messages are sent with
     * it, and incoming bodies are decrypted only when they carry it.
     */
    public static final String MIME_TEXT_BASE64 = "application/octet-stream";
    public static final String X_CREATED = "X-created";
    public static final String X_MSG_CONTROL = "X-msg-control";
    /**
     * Both flags are static and set only by tryToLoadStack, so they hold for the whole process and
     * not just for one instance. Once the stack is marked corrupted, loading is never tried again.
     */
    private static boolean hasSipStack;
    private static boolean sipStackIsCorrupted;

    private SipProfile mSipProfile;

    private SipService mSipService;
    private QliqService mService;
    /**
     * Static, so all instances share the native endpoint. sipStart creates it only when it is
     * null, and cleanPjsua deletes it and sets it back to null so that the next start builds a
     * fresh one.
     */
    private static Endpoint endPoint;
    private MyLogWriter mLogWriter;
    private boolean created = false;
    private QliqSip mQliqSip;

    private pjsip_transport_type_e mTransportType;
    private TransportConfig mTransportConfig;
    private MyAccount mAccount;
    boolean mIsRegistered;
    /**
     * Messages handed to the account, keyed by their seq. The seq also goes into the native user
     * data, so a status callback can find the message again. Failed sends remove their entry.
     */
    HashMap<Long, SipMessage> mSentMessagesBySeq = new HashMap<Long, SipMessage>();
    private long mStatSentMessages;
    /**
     * sipStart resets all three statistics to zero; the getters near the end of the class expose
     * them.
     */
    long mStatReceivedMessages, mStatReceivedNotifies;
    private Credentials mCredentials;
    /**
     * Outgoing messages waiting for a recipient key, grouped by the qliq id the key is being
     * fetched for. A download callback drains the list for that id.
     */
    private HashMap<String, List<SipMessage>> mMessagesToResend = new HashMap<>();
    /**
     * Qliq ids that currently have a key download running. scheduleMessageResend uses it to start
     * at most one task per id, and onPublicKeyDownloadFinished clears it.
     */
    private HashSet<String> mQliqIdsWithGetKeyTasks = new HashSet<String>();
    private GetAnySipContactOrPrivateKeyHelper mGetAnySipContactHelper;
    /**
     * Client time minus server time, in the units of UnixTimestamp. adjustTimeForNetwork subtracts
     * it and adjustedTimeFromNetwork adds it.
     */
    private long serverTimeDelta;
    HashSet<String> mStaleXhashes = new HashSet<String>();

    boolean mIsNewMessageExpected;
    private final static String USER_AGENT = "QliqAndroid";


    /**
     * True after the connectivity receiver has seen the network drop or change. When the network
     * comes back, it makes the receiver ask the SIP service to restart. setRegistered(false)
     * clears it, so a deliberate unregister is not undone by a later reconnect.
     */
    boolean mIsOfflineDueToConnectionLoss = false;

    /**
     * Set in sipStart from the profile host. It decides whether the TCP6/TLS6 transports are
     * chosen instead of TCP/TLS.
     */
    private boolean mWasIPv6Used;

    public Sip(Credentials credentials) {
        super();
        mCredentials = credentials;
    }
    /**
     * Marks every tracked outgoing message as not sent, then tells local listeners that
     * registration is lost, using the pending status code. Throwable is caught so that the
     * background connectivity thread that calls this keeps running.
     */
    private void onConnectivityOffline() {
        try {
            Log.i(TAG, "Connectivity is offline so broadcasting SIP unregistered status");
            changeAllSendingMessageStatusToNetworkError();
            mIsRegistered = false;
            Intent intent = new Intent("com.bravilin.sip.service.REGISTRATION_CHANGED");
            intent.putExtra("registered", mIsRegistered);
            intent.putExtra("status", PJSIP_SC_REQUEST_PENDING);
            QliqApplication.sendLocalBroadcast(intent);
        }
        catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Reports the pending status for every message still in mSentMessagesBySeq, through the
     * account's status handler. It needs mAccount to be non-null.
     */
    private void changeAllSendingMessageStatusToNetworkError() {
        int statusCode = pjsip_status_code.PJSIP_SC_REQUEST_PENDING.swigValue();
        Collection<SipMessage> values = Collections.unmodifiableCollection(mSentMessagesBySeq.values());
        for (SipMessage message : values) {
            mAccount.onSipMessageStatus(message, statusCode);
        }
    }

    /**
     * Returns 1 for IPv6, 0 for IPv4 and -1 when the answer cannot be known. It can only answer
     * after the native library is loaded and a profile with a non-empty host is set; otherwise it
     * logs the first missing piece.
     */
    public int shouldUseIPv6() {
        String cantLoadReason = "no SIP stack";
        if (hasSipStack) {
            cantLoadReason = "no SIP profile";
            if (mSipProfile != null) {
                if (! TextUtils.isEmpty(mSipProfile.host)) {
                    return QliqSip.shouldUseIPv6(mSipProfile.host) ? 1: 0;
                }
                else {
                    cantLoadReason = "no mSipProfile.host";
                }
            }
        }
        Log.e(TAG, "Cannot determine IPv6 status: " + cantLoadReason);
        return -1;
    }

    /**
     * Native transport id created in sipStart, and -1 until a transport exists. addAccount binds
     * the account to it.
     */
    private int mTransportId = -1;

    public boolean wasIPv6Used() {
        return mWasIPv6Used;
    }

    /**
     * Listens for connectivity broadcasts and decides whether each one is a real change. Real
     * changes are handled on a new thread, which marks SIP offline or asks the SIP service to
     * restart. It keeps the last seen IP, SSID, network type and online state so it can spot
     * repeated broadcasts.
     */
    private class ConnectivyBroadcastReceiver extends BroadcastReceiver {
        private String mLastIpAddress;
        private String mLastWifiSSID;

        /**
         * Forwards the online state to the shared network monitor, but only once the Qx library
         * reports that it is initialized and the monitor instance exists.
         */
        private void notifyQxNetworkMonitor(boolean isOnline) {
            if (QliqApplication.getApp().isQxLibInitialized()) {
                NetworkMonitor networkMonitor = NetworkMonitor.instance();
                if (null != networkMonitor) {
                    networkMonitor.notifyNetworkChanged(isOnline);
                }
            }
        }

        public String formatIpAddress(int ipAddress) {
            return String.format(Locale.US, "%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
        }

        /**
         * Returns the host address of the first non-loopback address found, or, when ipv4Only is
         * set, the first IPv4 one. It returns null when there is none or when listing the
         * interfaces throws.
         */
        public String getLocalIpAddress(boolean ipv4Only) {
            String address = null;
            try {
                // The outer loop stops as soon as an address has been found; the inner break only
                // leaves the current interface.
                for (Iterator<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); networkInterfaces.hasNext() && TextUtils.isEmpty(address);) {
                    NetworkInterface networkInterface = networkInterfaces.next();
                    for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                        if (! inetAddress.isLoopbackAddress()) {
                            if (ipv4Only && !(inetAddress instanceof Inet4Address)) {
                                continue;
                            }
                            address = inetAddress.getHostAddress();
                            if (! TextUtils.isEmpty(address)) {
                                break;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return address;
        }

        /**
         * Starts at -1, so the first broadcast can never count as a repeat and is marked as the
         * first event below.
         */
        private int mLastConnectivityEvent = -1;
        private long mLastConnectivityEventMillis = 0;
        private int mLastConnectionType = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (! ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
                    return;
                boolean connected = false;
                int networkType = -1;
                String ipAddress = null;
                String networkSsid = null;
                String connectionType = "";
                String ssidInfo = "";
                final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                // With no active network the defaults stand: offline, network type -1, and no IP
                // or SSID.
                if (activeNetwork == null) {
                    Log.i(TAG, "Connectivity changed to offline");
                }
                else {
                    try {
                        connected = activeNetwork.isConnected();
                        networkType = activeNetwork.getType();
                        // Any non-Wi-Fi network is logged as cellular. Its IP is read from the
                        // interfaces, trying IPv4 first and falling back to any family.
                        if (networkType != ConnectivityManager.TYPE_WIFI) {
                            connectionType = "cellular";
                            ipAddress = getLocalIpAddress(true);
                            if (TextUtils.isEmpty(ipAddress)) {
                                ipAddress = getLocalIpAddress(false);
                            }
                        }
                        else {
                            connectionType = "WIFI";
                            // The Wi-Fi IP and SSID come from the Wi-Fi manager. The SSID is
                            // compared later to detect a switch between access points.
                            WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                            if (wifiInfo != null) {
                                ipAddress = formatIpAddress(wifiInfo.getIpAddress());
                                networkSsid = wifiInfo.getSSID();
                                ssidInfo = "new SSID: " + networkSsid;
                            }
                        }
                        String online = connected ? "online" : "offline";
                        if (TextUtils.isEmpty(ipAddress)) {
                            Log.e(TAG, "Connectivity changed to " + online + " type: " + connectionType + " but cannot retrieve IP info");
                        }
                        else {
                            Log.i(TAG, "Connectivity changed to " + online + " type: " + connectionType + " new IP: " + ipAddress + " " + ssidInfo);
                        }
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Connectivity changed but exception occurred when trying to get IP address", e);
                    }
                }
                // A broadcast counts as a repeat only if it comes within 1000 ms of the last one
                // handled and has the same online state. For example, two "online" broadcasts 300
                // ms apart with the same IP, type and SSID: the second is only logged.
                boolean isSameConnectivityEvent = false;
                final long currTimestamp = SystemClock.uptimeMillis();
                int newConnectivityEvent = connected ? 1 : 0;
                boolean networkChanged = (networkType != mLastConnectionType);
                if (currTimestamp - mLastConnectivityEventMillis < 1000) { // 1 second
                    if (newConnectivityEvent == mLastConnectivityEvent) {
                        isSameConnectivityEvent = true;
                    }
                }
                // IP and SSID changes count only while connected; an offline broadcast is judged
                // by its online state and network type alone.
                boolean ipAddressChanged = connected && (! TextUtils.equals(ipAddress, mLastIpAddress));
                boolean wifiSsidChanged = connected && (! TextUtils.equals(networkSsid, mLastWifiSSID));
                if (isSameConnectivityEvent && (! ipAddressChanged) && (! networkChanged) && (! wifiSsidChanged)) {
                    Log.i(TAG, "Connectivity changed, online: " + connected + " but ignored (repated)");
                }
                else {
                    // On the very first handled event the stored values are still empty, so any
                    // IP, SSID or type difference comes from that and not from a real change; the
                    // thread below ignores those flags for this event.
                    boolean firstConnectivityEvent = (mLastConnectivityEvent == -1);
                    mLastConnectivityEvent = newConnectivityEvent;
                    mLastConnectivityEventMillis = currTimestamp;
                    mLastIpAddress = ipAddress;
                    mLastConnectionType = networkType;
                    mLastWifiSSID = networkSsid;
                    final boolean reallyConnected = connected;
                    final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    final String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                    // SIP teardown and restart run off the broadcast thread. The values they need
                    // are copied into final locals first, because the fields may change again with
                    // the next broadcast.
                    new Thread() {
                        public void run() {
                            // Locking on the receiver makes these background handlers run one
                            // after another, so two quick broadcasts cannot restart the stack at
                            // the same time.
                            synchronized(ConnectivyBroadcastReceiver.this) {
                                Log.i(TAG, "Connectivity changed bg handler thread, online: " + reallyConnected + ", no connectivity: " + noConnectivity + ", reason: " + reason);
                                if (!firstConnectivityEvent) {
                                    // A changed IP, SSID or network type while online forces an
                                    // offline report. For example, Wi-Fi to cellular: the offline
                                    // report sets the connection-loss flag, so the connected
                                    // branch below then restarts SIP on the new network.
                                    if(ipAddressChanged || wifiSsidChanged || networkChanged)
                                    {
                                        mIsRegistered = false;
                                        mIsOfflineDueToConnectionLoss = true;
                                        onConnectivityOffline();
                                    }
                                }
                                // A real loss of connection always reports offline and sets the
                                // flag, so the stack is restarted when the network comes back.
                                if (! reallyConnected) {
                                    mIsRegistered = false;
                                    mIsOfflineDueToConnectionLoss = true;
                                    onConnectivityOffline();
                                }
                                else if (mIsOfflineDueToConnectionLoss) {
                                    mSipService.onConnectivityOnline();
                                }
                                else {
                                    Log.i(TAG, "Connectivity changed, mIsOfflineDueToConnectionLoss: " + mIsOfflineDueToConnectionLoss);
                                }
                                notifyQxNetworkMonitor(reallyConnected);
                            }
                        }
                    }.start();
                }
            }
            catch (Throwable e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private ConnectivyBroadcastReceiver mConnectivyBroadcastReceiver;

    /**
     * Passing a service registers a new connectivity receiver on it and creates the contact and
     * key helper with the current credentials. Passing null unregisters the receiver from the
     * service that was set before. mService is replaced only at the end, so the unregister still
     * uses the old service.
     */
    public void setService(QliqService service) {
        if (service != null) {
            mConnectivyBroadcastReceiver = new ConnectivyBroadcastReceiver();
            service.registerReceiver(mConnectivyBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mGetAnySipContactHelper = new GetAnySipContactOrPrivateKeyHelper(service, mCredentials);
        }
        else {
            if (mConnectivyBroadcastReceiver != null && mService != null) {
                Log.i(TAG, "Unregistering mConnectivyBroadcastReceiver");
                mService.unregisterReceiver(mConnectivyBroadcastReceiver);
                mConnectivyBroadcastReceiver = null;
            }
        }
        mService = service;
    }

    /**
     * Unregisters the connectivity receiver through the current service. Any error is only
     * printed, so shutdown goes on.
     */
    public void destroy() {
        try {
            Log.d(TAG, "destroy()");
            if (mConnectivyBroadcastReceiver != null) {
                Log.i(TAG, "Unregistering mConnectivyBroadcastReceiver");
                mService.unregisterReceiver(mConnectivyBroadcastReceiver);
                mConnectivyBroadcastReceiver = null;
            }
            else {
                Log.i(TAG, "mConnectivyBroadcastReceiver == null");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a native header object and appends it to the vector that is sent with a registration
     * or a message.
     */
    private void addSipHeader(final String headerName, final String headerValue, SipHeaderVector sipHeaders) {
        SipHeader sipHeader = new SipHeader();
        sipHeader.setHName(headerName);
        sipHeader.setHValue(headerValue);
        sipHeaders.add(sipHeader);
    }

    public void setSipService(SipService service) {
        mSipService = service;
    }

    /**
     * Must be called before sipStart, which reads the profile's host and transport.
     */
    public void setProfile(SipProfile profile, Credentials credentials)
    {
        mSipProfile = profile;
        mCredentials = credentials;
    }

    /**
     * Builds the pjsua2 account settings from the profile. These are identity and registrar URIs,
     * digest credentials when a username exists, the first proxy only, the retry timing and the
     * NAT options. It also adds the registration headers the server reads: the public key hash,
     * the push device key, per-priority notification settings and bulk support.
     */
    private AccountConfig sipProfileToAccountConfig(SipProfile profile)
    {
        AccountConfig accountConfig = new AccountConfig();
        accountConfig.setIdUri(profile.accountSipUri);
        accountConfig.getRegConfig().setRegistrarUri(profile.reg_uri);

        AuthCredInfoVector vec = accountConfig.getSipConfig().getAuthCreds();
        vec.clear();
        if (! TextUtils.isEmpty(profile.username)) {
            // A digest credential is added only when the profile has a username; otherwise the
            // auth list stays empty after the clear.
            vec.add(new AuthCredInfo("digest", profile.realm, profile.username, 0, profile.data));
        }
        // Only the first proxy in the profile is used; any others are ignored.
        if (profile.proxies != null && profile.proxies.length > 0) {
            StringVector proxies = accountConfig.getSipConfig().getProxies();
            proxies.clear();
            proxies.add(profile.proxies[0]);
        }
        // A failed registration is retried after 5 seconds, and later retries wait 30 * 60 = 1800
        // seconds.
        accountConfig.getRegConfig().setFirstRetryIntervalSec(5);
        accountConfig.getRegConfig().setRetryIntervalSec(30 * 60);
        // Contact rewriting, source-port contacts and ICE are all turned off, so the contact the
        // stack builds is used as is.
        accountConfig.getNatConfig().setContactRewriteUse(0);

        accountConfig.getNatConfig().setContactUseSrcPort(0);
        accountConfig.getNatConfig().setIceEnabled(false);
        SipHeaderVector headers;

        // The outbound instance id is the device UUID wrapped as "<urn:uuid:...>". pjSendMessage
        // sends the same value as X-instance on every message.
        String deviceUuid = Device.getUuid(mService);
        if (! TextUtils.isEmpty(deviceUuid)) {
            String urnId = "<urn:uuid:" + deviceUuid + ">";
            accountConfig.getNatConfig().setSipOutboundInstanceId(urnId);
        }

        headers = new SipHeaderVector();

        Log.i(TAG, "profile.publicKeyString: " + profile.publicKeyString);
        // X-hash is the MD5 of the public key text, which lets the server see which key this
        // device holds. An empty key sends no header.
        if (! TextUtils.isEmpty(profile.publicKeyString)) {
            String pubKeyMD5 = MD5.md5(profile.publicKeyString);
            Log.i(TAG, "public key md5: " + pubKeyMD5);
            addSipHeader("X-hash", pubKeyMD5, headers);
        }

        // X-devkey is "android|" plus the push registration id. When no id is available, the
        // header is left out and an error is logged.
        String registrationId = getDeviceKey(getContext());
        if (!TextUtils.isEmpty(registrationId)) {
            Log.i(TAG, "registrationId: " + registrationId);
            addSipHeader("X-devkey", registrationId, headers);
        }
        else {
            Log.e(TAG, "The device key is empty!");
        }

        // The two arrays are parallel: index i pairs a priority with its header name, and the loop
        // bound of 4 must match their length.
        UserNotifications.EventPriority[] eventPriorities = new UserNotifications.EventPriority[] { UserNotifications.EventPriority.NORMAL, UserNotifications.EventPriority.URGENT, UserNotifications.EventPriority.ASAP, UserNotifications.EventPriority.FYI };
        String[] headerNames = new String[] { "X-normal", "X-urgent", "X-asap", "X-fyi" };

        for (int i = 0; i < 4; ++i) {
            final UserNotifications.EventPriority eventPriority = eventPriorities[i];
            final SoundSetting soundSetting = SoundSettingsDAO.getSoundSetting(UserNotifications.SoundEvent.INCOMING, eventPriority);
            SoundNotificationProfile profile21 = soundSetting != null ? soundSetting.getProfile() : null;
            if (profile21 != null) {
                // The stored reminder interval is in minutes and the header value is in seconds.
                // For example, 5 minutes with a path gives repeat=300; sound="path". A priority
                // with no stored setting or profile gets no header.
                int reminderIntervalInSeconds = profile21.getReminderInterval() * 60;
                String soundFilePath = profile21.getSoundFilePath();
                String headerValue = "repeat=" + reminderIntervalInSeconds;
                headerValue += "; sound=\"" + soundFilePath + "\"";
                String headerName = headerNames[i];
                addSipHeader(headerName, headerValue, headers);
            }
        }

        addSipHeader("X-bulk-cn-supported", "yes", headers);

        accountConfig.getRegConfig().setHeaders(headers);

        return accountConfig;
    }

    public boolean isStarted() {
        return created;
    }


    public void setIsNewMessageExpected(boolean value)
    {
        mIsNewMessageExpected = value;
    }

    public boolean getIsNewMessageExpected()
    {
        return mIsNewMessageExpected;
    }

    /**
     * Returns false when the native library is not loaded, or when library creation, library init
     * or transport creation fails. It returns true at once if already started. created is set only
     * after every step has worked, so a failed start can be tried again. mSipProfile and the
     * current user must already be set.
     */
    public boolean sipStart() throws SipService.SameThreadException {
        if (!hasSipStack) {
            Log.e(TAG, "We have no sip stack, we can't start");
            return false;
        }

        if (created) {
            return true;
        }

        Log.i(TAG, "Starting sip stack");
        mStatReceivedMessages = mStatReceivedNotifies = mStatSentMessages = 0;
        // The endpoint is shared and is built only when none exists; cleanPjsua sets it to null so
        // that a restart creates a new one.
        if (endPoint == null) {
            endPoint = new Endpoint();
            try {
                endPoint.libCreate();
                Log.i(TAG, "pjproject version " + endPoint.libVersion().getFull());
            } catch (Exception e) {
                Log.e(TAG, "Failed to create pjsua library objects");
                return false;
            }
        }

        EpConfig epConfig = new EpConfig();
        // Both the file log and the console log level are set to 6, and the log writer set next
        // receives the library output.
        epConfig.getLogConfig().setLevel(6);
        epConfig.getLogConfig().setConsoleLevel(6);
        
        LogConfig logConfig = epConfig.getLogConfig();

        mLogWriter = new MyLogWriter(getContext());
        logConfig.setWriter(mLogWriter);

        // Clears the carriage return and newline decoration bits, so each entry the writer gets is
        // a single line without a line ending.
        logConfig.setDecor(logConfig.getDecor() & ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

        // The user agent joins the app name, the device name, the app version code and the
        // pjproject version, separated by spaces.
        epConfig.getUaConfig().setUserAgent(USER_AGENT + " " + Device.getName() + " (Android " + AppInfo.getAppVersionCode(getContext()) + ") pjproject " + endPoint.libVersion().getFull());

        mQliqSip = new QliqSip();

        try {
            endPoint.libInit(epConfig);
        } catch (Exception e) {
            return false;
        }

        try {
            mTransportConfig = new TransportConfig();
            // Port 0 leaves the choice of local port to the stack.
            mTransportConfig.setPort(0);
            mTransportId = -1;
            // mTransportId is reset before creation, so a failure below leaves it at -1 and not at
            // a stale id.
            mWasIPv6Used = QliqSip.shouldUseIPv6(mSipProfile.host);

            pjsip_transport_type_e transportType = pjsip_transport_type_e.PJSIP_TRANSPORT_UDP;
            
            // The profile transport value 2 selects TCP and 3 selects TLS, each in its IPv6 form
            // when the host needs IPv6; any other value falls back to UDP over IPv4.
            if (mSipProfile.transport.intValue() == 2) {
                if (mWasIPv6Used) {
                    transportType = pjsip_transport_type_e.PJSIP_TRANSPORT_TCP6;
                }
                else {
                    transportType = pjsip_transport_type_e.PJSIP_TRANSPORT_TCP;
                }
            }
            else if (mSipProfile.transport.intValue() == 3) {
                if (mWasIPv6Used) {
                    transportType = pjsip_transport_type_e.PJSIP_TRANSPORT_TLS6;
                }
                else {                    
                    transportType = pjsip_transport_type_e.PJSIP_TRANSPORT_TLS;
                }
                // TLS connections are limited to TLS 1.2.
                mTransportConfig.getTlsConfig().setMethod(pjsip_ssl_method.PJSIP_TLSV1_2_METHOD);
            }

            // The transport type is stored too, because addAccount passes it to the ping setup.
            mTransportId = endPoint.transportCreate(transportType, mTransportConfig);
            mTransportType = transportType;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to create SIP transport: " + e);
            return false;
        }

        // The native helper gets the user's qliq id, email, key pair and the key password, plus a
        // log file path built from the app log path with "_jni" appended.
        String publicKey = Crypto.getInstance().publicKeyString();
        String privateKey = Crypto.getInstance().privateKeyString();
        String p12Pwd = Crypto.getInstance().getPrivateKeyPassword();
        String pathToJniLogFile = LogUtils.getLogFile(QliqApplication.getApp()).filePath + "_jni";
        mQliqSip.init(getMyUser().getQliqId(), mCredentials.getEmail(), publicKey, privateKey, p12Pwd, pathToJniLogFile);

        created = true;

        return true;
    }

    /**
     * Always returns true. Because of that, sipRestart always goes on to sipStart, even when the
     * stack was not running.
     */
    public boolean sipStop() throws SipService.SameThreadException {
        Log.i(TAG, ">> SIP STOP <<");

        if (created){
            cleanPjsua();
        }

        return true;
    }

    /**
     * Shuts the library down first and then frees each native wrapper, setting each field to null
     * so that nothing later uses a deleted object. It expects the account, transport config and
     * log writer built by sipStart and addAccount to exist.
     */
    private void cleanPjsua() throws SipService.SameThreadException {
        Log.i(TAG, "Destroying...");
        System.gc();
        try {
            endPoint.libDestroy();
        } catch (Exception e) {
            Log.e(TAG, "Cannot destroy endPoint:", e);
        }

        // delete() is still called when libDestroy failed above, and endPoint is set to null so
        // the next start builds a fresh one.
        endPoint.delete();
        endPoint = null;

        mQliqSip.delete();
        mQliqSip = null;
        mAccount.delete();

        mAccount = null;
        mTransportConfig.delete();
        mTransportConfig = null;
        mLogWriter.delete();
        mLogWriter = null;

        created = false;
    }

    /**
     * Sends one message through the account and returns false if it was not handed over. Offline
     * is found before any native call and reported to the listener with the pending code. The
     * optional X- headers come from the message fields, and empty fields add nothing. The message
     * is put in mSentMessagesBySeq before the native send, so a status callback can find it.
     */
    private boolean pjSendMessage(SipMessage msg, String mime) {
        String toUri = sipUriFromQliqId(msg.toQliqId);

        Log.i(TAG, "SIP sending message to: " + toUri + ", call-id: " + msg.callId);

        // With no internet connection, nothing is sent and nothing is recorded. The listener sees
        // the pending code, so the caller can treat it as a network error.
        if(!NetworkUtils.hasInternetConnection(mService)){
            Log.e(TAG, "Not sending SIP message because connectivity is offline, call-id: " + msg.callId);
            SipMessageStatusListener l = msg.listener;
            if (l != null) {
                l.onSipMessageStatusChanged(msg, msg.callId, PJSIP_SC_REQUEST_PENDING, null, 0, 0, 0);
            }
            return false;
        }

        SendInstantMessageParam sendIMParam = new SendInstantMessageParam();

        SipHeaderVector headers = new SipHeaderVector();

        // Caller-supplied headers are added first, and the headers built from the message fields
        // follow them.
        if (msg.extraHeaders != null) {
            Set<String> extraHeaderNames = msg.extraHeaders.keySet();
            for (String extraHeaderName : extraHeaderNames) {
                String extraHeaderValue = msg.extraHeaders.get(extraHeaderName);
                addSipHeader(extraHeaderName, extraHeaderValue, headers);
            }
        }

        // X-hash carries the MD5 of the public key the body was encrypted with.
        // onPublicKeyDownloaded compares that same key text to decide whether to resend.
        if (! TextUtils.isEmpty(msg.usedPublicKey)) {
            String pubKeyHash = MD5.md5(msg.usedPublicKey);
            addSipHeader("X-hash", pubKeyHash, headers);
        }

        // The sender's display name goes with offline messages only.
        if (msg.offline) {
            addSipHeader("X-offline", "yes", headers);
            if (mSipProfile != null && !TextUtils.isEmpty(mSipProfile.display_name)) {
                addSipHeader("X-sendername", mSipProfile.display_name, headers);
            }
        }

        if (msg.pushNotify) {
            addSipHeader("X-pushnotify", "yes", headers);
        }

        if (msg.priority != ChatMessage.Priority.UNKNOWN) {
            addSipHeader("X-priority", msg.priority.toString(), headers);
        }

        if (! TextUtils.isEmpty(msg.alsoNotify)) {
            addSipHeader("X-also-notify", msg.alsoNotify, headers);
        }

        if (! TextUtils.isEmpty(msg.serverContext)) {
            addSipHeader("X-server-context", msg.serverContext, headers);
        }

        if (! TextUtils.isEmpty(msg.status)) {
            addSipHeader("X-status", msg.status, headers);
        }

        if (msg.createdAt > 0) {
            addSipHeader("X-created", "at=" + msg.createdAt + ";", headers);
        }

        if (! TextUtils.isEmpty(msg.conversationUuid)) {
            addSipHeader("X-conversation-uuid", msg.conversationUuid, headers);
        }

        if (msg.isBroadcast) {
            addSipHeader("X-group-broadcast", "yes", headers);
        }

        if (!TextUtils.isEmpty(msg.pagerInfo)) {
            addSipHeader("X-send-pager", msg.pagerInfo, headers);
        }

        // Group and other multiparty recipients get X-multiparty with the full recipient URI and
        // X-groupmessage, which is "yes" only for a Group. Plain users and unknown ids get neither
        // header.
        final SipContact.SipContactType contactType = SipContactDAO.getTypeForQliqId(msg.toQliqId);
        if (contactType != SipContact.SipContactType.User && contactType != SipContact.SipContactType.Unknown) {
            addSipHeader("X-multiparty", toUri, headers);
            final String groupMsgHeaderValue = contactType == SipContact.SipContactType.Group ? "yes" : "no";
            addSipHeader("X-groupmessage", groupMsgHeaderValue, headers);
        }

        String deviceUuid = Device.getUuid(mService);
        if (! TextUtils.isEmpty(deviceUuid)) {
            String urnId = "<urn:uuid:" + deviceUuid + ">";
            addSipHeader("X-instance", urnId, headers);
        }

        // X-checksum is the MD5 of the content exactly as sent, which for encrypted messages is
        // the Base64 ciphertext.
        if (!TextUtils.isEmpty(msg.content)) {
            addSipHeader("X-checksum", MD5.md5(msg.content), headers);
        }

        // sipUriFromQliqId drops the scheme, so it is added back here. A URI that already starts
        // with "sip:" is left as it is.
        if (!toUri.startsWith("sip:")) {
            toUri = "sip:" + toUri;
        }


        Log.i(TAG, "Sending sip msg: content length: " + msg.content.length());
        sendIMParam.setContent(msg.content);
        sendIMParam.setContentType(mime);

        sendIMParam.getTxOption().setHeaders(headers);
        try {
            // The message seq is passed as the native user data value, so status callbacks can map
            // back to the message through mSentMessagesBySeq.
            SWIGTYPE_p_void userData = new SWIGTYPE_p_void(msg.seq, false);
            sendIMParam.setUserData(userData);

            mSentMessagesBySeq.put(msg.seq, msg);
            mStatSentMessages++;

            mAccount.sendInstantMessageWithCallId(toUri, sendIMParam, msg.callId);

            String toQliqId = msg.toQliqId;
            Log.i(TAG, "Sent message to " + toQliqId + ", call-id:" + msg.callId);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error sending message to " + msg.toQliqId + ", message len: " + msg.content.length() + " call-id: " + msg.callId + " account id: " + mAccount.getId() + ", exception:" + e);
            SipMessageStatusListener l = msg.listener;
            if (l != null) {
                int statusCode = -1;
                // The status code is taken from a "Code: NNN" part of the exception text. For
                // example, "... Code: 503" reports 503 to the listener, and text without that part
                // reports -1.
                Matcher m = Pattern.compile("Code:\\s+(\\d+)").matcher(e.getMessage());
                if (m.find()) {
                    String statusStr = m.group(1);
                    statusCode = Integer.valueOf(statusStr);
                }
                l.onSipMessageStatusChanged(msg, msg.callId, statusCode, null, 0, 0, 0);
            }
            return false;
        }
    }

    public Context getContext() {
        return mService;
    }

    /**
     * Reuses everything from the '@' onward in the account URI, without the scheme. For example,
     * account "sip:100@host;transport=tls" and qliq id "200" give "200@host;transport=tls". The
     * account URI must contain '@'.
     */
    private String sipUriFromQliqId(String qliqId) {
        String account = mSipProfile.accountSipUri;
        int atPos = account.indexOf("@");
        String domainAndParams = account.substring(atPos);
        return qliqId + domainAndParams;
    }

    /**
     * Returns the part before the first '@', so "200@host" gives "200". The URI must contain '@'
     * and should already have its scheme and angle brackets removed.
     */
    static String qliqIdFromSipUri(String uri) {
        int atPos = uri.indexOf('@');
        return uri.substring(0, atPos);
    }


    public QliqUser getMyUser() {
        return QliqUserDAO.getMyUser();
    }

    /**
     * Replaces the current account with one built from the profile and registers it. It also sets
     * the current user from the qliq id in the account URI. It returns false only when the stack
     * is not started; errors during account creation are logged and it still returns true.
     */
    public boolean addAccount(SipProfile acfg, com.bravilin.sip.service.Credentials credentials)
    {
        if (! created) {
            Log.e(TAG, "PJSIP is not started here, nothing can be done");
            return false;
        }

        setProfile(acfg, credentials);

        // For example, "<sip:100@host>" is cut down to "100@host" and then "100", and that id is
        // looked up as the current user.
        String qliqId = qliqIdFromSipUri(sipUriWithoutDecorators(acfg.accountSipUri));
        QliqUserDAO.setMyUser(QliqUserDAO.getUserWithId(qliqId));

        // A valid previous account is deleted before the new one is created, so only one account
        // is registered at a time.
        if(mAccount != null && mAccount.isValid())
        {
            Log.d(TAG, "Removing previous account");
            mAccount.delete();
            mAccount = null;
        }

        mAccount = new MyAccount(this, sipProfileToAccountConfig(mSipProfile));
        boolean hasMessages = false;
        // The device status is reported to the web service only when the app is in the foreground
        // or push notifications are waiting; a failure there does not stop the registration.
        if(Session.getInstance().isRunningInForeground() || ReceivedPushNotificationDao.selectAll().size() > 0){
            hasMessages = true;
        }
        if(hasMessages){
            SetDeviceStatusService serv = new SetDeviceStatusService(QliqService.getInstance());
            try {
                serv.setDeviceStatus(mCredentials.getEmail(), mCredentials.getPasswordBase64());
            } catch (Throwable A) {
                Log.e(TAG, "Cannot set device status: " + A.getClass().getCanonicalName() + ": " + A.getMessage());
            }
        }

        try {
            // The ping server is set up with the profile host and port and the transport type
            // chosen in sipStart. The account is bound to that transport before it is created and
            // registered.
            mQliqSip.initPingServer(acfg.host, acfg.port, mTransportType.swigValue());
            mAccount.cfg.getSipConfig().setTransportId(mTransportId);
            mAccount.create(mAccount.cfg);
            mAccount.setRegistration(true);
        }
        catch (Throwable e) {
            Log.e(TAG, "addAccount error: " + e.toString());
        }

        return true;
    }

    /**
     * Fully restarts the stack and registers the given profile with the credentials already held.
     * A failed restart skips the registration.
     */
    public void changeAccount(SipProfile acfg) {
        Log.i(TAG, "Trying to restart sip and set new account");
        try {
            if (sipRestart()) {
                addAccount(acfg, mCredentials);
            }
        } catch (SipService.SameThreadException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Restarts the stack and registers again with the stored profile, but only if an account
     * already exists. Tracked outgoing messages are first reported as pending, so their senders do
     * not wait on a transport that is about to be destroyed.
     */
    public void onConnectivityOnline() {
        Log.i(TAG, "Trying to restart SIP connection");
        try {
            if(mAccount != null){
                changeAllSendingMessageStatusToNetworkError();
                if (sipRestart()) {
                    addAccount(mSipProfile, mCredentials);
                }
            }
            else{
                Log.i(TAG, "Cannot restart SIP because no account or invalid account");
            }
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }
    
    /**
     * Stops and then starts. Since sipStop always returns true, the result is that of sipStart.
     */
    public boolean sipRestart() throws SipService.SameThreadException {
        return sipStop() ? sipStart() : false;
    }

    /**
     * These three library status codes mean the recipient could not use the message as sent, so
     * the caller should send it again, for example after fetching a new key.
     */
    public static boolean sipStatusCodeRequiresResending(int statusCode) {
        return (statusCode == pjsip_status_code.PJSIP_SC_UNDECIPHERABLE.swigValue() ||
                statusCode == pjsip_status_code.PJSIP_SC_BAD_REQUEST.swigValue() ||
                statusCode == pjsip_status_code.PJSIP_SC_NOT_ACCEPTABLE.swigValue());
    }
    
    /**
     * The listed codes, including the local pending code, are grouped as connectivity failures and
     * not as rejections of the message.
     */
    public static boolean isNetworkErrorCode(int statusCode) {
        return (statusCode == 408 ||
                statusCode == PJSIP_SC_REQUEST_PENDING ||
                statusCode == 503 ||
                statusCode == 70018);
    }

    public static int undecipherableMessageStatus() {
        return 493;
    }
    

    /**
     * Every listener that matches the exact type, command and subject, plus any listener on the
     * "*" subject, gets the message and its headers. A message with no match is only logged.
     */
    private void onMessageReceived(JsonMessage msg, Map extraHeaders) {
        ArrayList<JsonMessageListener> listeners = getListenersForJsonMessage(msg.type, msg.command, msg.subject, true);
        if (listeners != null) {
            for (JsonMessageListener l : listeners) {
                l.onJsonMessageReceived(msg, extraHeaders);
            }
        }
        else {
            Log.w(TAG, "No listener for message type: " + msg.type + ", command: " + msg.command + ", subject: " + msg.subject);
        }
    }

    /**
     * Decrypts a received body when needed and passes the parsed JSON on to the listeners. When
     * the sender is unknown or a group key is missing or wrong, the raw body is stored and a
     * contact or key download is started; the callbacks later replay it through this method. A
     * body that cannot be decrypted or parsed goes no further.
     */
    void onMessageReceived(String fromQliqId, String toQliqId, String originalMessageBody, String mime, Map extraHeadersMap) {
        boolean decryptionFailed = false;
        // A message from "notifier" skips the sender lookup, so server notifications work without
        // a contact entry.
        boolean isNotificatonFromServer = "notifier".equals(fromQliqId);
        String messageBody = originalMessageBody;
        if (! isNotificatonFromServer) {
            QliqUser fromUser = QliqUserDAO.getUserWithId(fromQliqId);
            // For an unknown sender, the message is stored with its original body and the contact
            // is fetched; onGetSipContactFinished replays it once the contact exists.
            if (fromUser == null) {
                Log.e(TAG, "Received a message from unknown qliq id: " + fromQliqId);
                insertEncryptedSipMessage(fromQliqId, toQliqId, originalMessageBody, mime, extraHeadersMap);
                mGetAnySipContactHelper.getContact(fromQliqId, GetAnySipContactOrPrivateKeyHelper.ProbableContactType.USER, extraHeadersMap, this, null);
                return;
            }
        }

        QliqUser toUser = getMyUser();

        if (MIME_TEXT_BASE64.equals(mime)) {
            // A message addressed to the current user is decrypted with the user's own key. If
            // that fails, or there is no service, decryptionFailed stays true and the message is
            // neither stored nor delivered.
            if (toUser != null && toQliqId.equals(toUser.qliqId)) {
                decryptionFailed = true;
                Log.e(TAG, "To user message remains encrypted here");
                if (mService != null) {
                    try {
                        messageBody = Crypto.getInstance().decryptFromBase64(messageBody);
                        decryptionFailed = false;
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Cannot decrypt message from: " + fromQliqId + ": " + e.toString());
                    }
                }
                else {
                    Log.e(TAG, "mService is null, cannot decrypt message to user");
                }
            }
            else {
                // group or multiparty message, the private key may have to be downloaded
                boolean privateKeyNeeded = false;
                // Any other recipient is taken to be a group or multiparty id, whose messages are
                // decrypted with that contact's private key.
                String privateKey = SipContactDAO.getPrivateKeyForQliqId(toQliqId);
                if (TextUtils.isEmpty(privateKey)) {
                    decryptionFailed = true;
                    privateKeyNeeded = true;
                    Log.w(TAG, "Cannot find private key for: " + toQliqId);
                }
                else {
                    if (mService != null) {
                        try {
                            messageBody = Crypto.decryptWithKeyFromBase64(messageBody, privateKey, "groupchat");
                        }
                        catch (Exception e) {
                            Log.e(TAG, "Cannot decrypt message from: " + fromQliqId + ": " + e.toString());
                            decryptionFailed = true;
                            privateKeyNeeded = true;
                        }
                    }
                    else {
                        Log.e(TAG, "mService is null, cannot decrypt message to group or mp");
                        decryptionFailed = true;
                    }
                }

                // The body stored here is still the original ciphertext, because a failed
                // decryption leaves messageBody unchanged. The key request is typed as a GROUP for
                // known groups and as UNKNOWN otherwise.
                if (privateKeyNeeded)
                {
                    insertEncryptedSipMessage(fromQliqId, toQliqId, messageBody, mime, extraHeadersMap);
                    if (SipContactDAO.getTypeForQliqId(toQliqId) == SipContact.SipContactType.Group) {
                        mGetAnySipContactHelper.getPrivateKey(toQliqId, GetAnySipContactOrPrivateKeyHelper.ProbableContactType.GROUP, extraHeadersMap, this, null);
                    }
                    else {
                        mGetAnySipContactHelper.getPrivateKey(toQliqId, GetAnySipContactOrPrivateKeyHelper.ProbableContactType.UNKNOWN, extraHeadersMap, this, null);
                    }
                }
            }
        }

        if (decryptionFailed)
        {
            return;
        }

        try {
            // Plain text bodies, and bodies decrypted above, are parsed as JSON. The to and from
            // ids are set from the SIP addresses, not from the JSON.
            JsonMessage jsonMessage = JsonMessage.parseJson(messageBody);
            jsonMessage.toQliqId = toQliqId;
            jsonMessage.fromQliqId = fromQliqId;
            onMessageReceived(jsonMessage, extraHeadersMap);
        } catch (Exception e) {
            Log.e(TAG, "Cannot process message from: " + fromQliqId + " the body: '"
                    + messageBody + "'", e);
        }
    }

    /**
     * Encrypts the untouched plain text copy, so a resend with a new key starts again from the
     * original text. The key used is stored on the message for the X-hash header and for later key
     * comparisons.
     */
    private long sendEncryptedMessage(SipMessage msg, String securityKey) {
        msg.content = Crypto.encryptToBase64(msg.plainContentCopy, securityKey);
        msg.usedPublicKey = securityKey;
        return sendPlainTextMessage(msg, MIME_TEXT_BASE64);
    }

    /**
     * Content that is already set is kept; otherwise the plain text copy is sent as is.
     */
    public long sendPlainTextMessage(SipMessage msg) {
        if (TextUtils.isEmpty(msg.content)) { // keep content that was already set
            msg.content = msg.plainContentCopy;
        }
        return sendPlainTextMessage(msg, MIME_TEXT_PLAIN);
    }

    /**
     * Gives a message without a call id a random UUID, so status updates and duplicate checks have
     * an id to use. It returns the message seq on success and -1 on failure. On failure it removes
     * the tracking entry that pjSendMessage may have added before the error.
     */
    private long sendPlainTextMessage(SipMessage msg, String mime) {
        if (TextUtils.isEmpty(msg.callId)) {
            msg.callId = UUID.randomUUID().toString();
        }
        if (!pjSendMessage(msg, mime)) {
            mSentMessagesBySeq.remove(msg.seq);
            return -1;
        }
        return msg.seq;
    }
    
    public long sendMessage(String toQliqId, String messageText,
			boolean offline, boolean pushNotify, String cnrCallID,
			ChatMessage.Priority priority, String alsoNotify, String serverContext, String status, long createdAt,
			String conversationUuid, SipMessageStatusListener statusListener, Object userData) {
    	return sendMessage(toSipMessage(toQliqId, messageText, offline, pushNotify, cnrCallID, priority,
				alsoNotify, serverContext, status, createdAt, conversationUuid, statusListener, userData));
	}

    /**
     * Builds an outgoing message with a new sequence number and the current user as sender; the
     * content stays null until the send path fills it. It requires the current user to be set.
     */
    public SipMessage toSipMessage(String toQliqId, String messageText,
            boolean offline, boolean pushNotify, String callId,
            ChatMessage.Priority priority, String alsoNotify, String serverContext, String status, long createdAt,
            String conversationUuid, SipMessageStatusListener statusListener, Object userData) {
        SipMessage msg = new SipMessage();
        msg.seq = SipMessage.nextSeq();
        msg.fromQliqId = getMyUser().qliqId;
        msg.toQliqId = toQliqId;
        msg.content = null;
        msg.plainContentCopy = messageText;
        msg.usedPublicKey = null;
        msg.isOurMessage = true;
        msg.listener = statusListener;
        msg.userData = userData;
        msg.offline = offline;
        msg.pushNotify = pushNotify;
        msg.callId = callId;
        msg.priority = priority;
        msg.alsoNotify = alsoNotify;
        msg.serverContext = serverContext;
        msg.status = status;
        msg.createdAt = createdAt;
        msg.conversationUuid = conversationUuid;
        return msg;
    }
    
    /**
     * Returns the seq when sent and -1 when the send failed. It returns 0 when the message was
     * queued for a key download or an exception was caught. Pager messages go as plain text.
     * Others are encrypted with the recipient's public key, or queued until one is downloaded.
     */
    public long sendMessage(SipMessage msg) {
    	try {
    		Log.i(TAG, "sendMessage: " + msg.callId);
    		String pubKeyString = findPublicKeyForQliqId(msg.toQliqId);
           // A message with pager info is always sent unencrypted, even when a public key is
           // known.
           if (!TextUtils.isEmpty(msg.pagerInfo)) {
    			return sendPlainTextMessage(msg);
    		} else {
    			if (!TextUtils.isEmpty(pubKeyString)) {
    				return sendEncryptedMessage(msg, pubKeyString);
    			} else {
    				Log.i(TAG, "No pubkey, scheduling message resend " + msg.callId);
    				scheduleMessageResend(msg, msg.toQliqId);
    			}
    		}
    	} catch (Throwable e) {
    		Log.e(TAG, e.toString());
    	}
    	return 0l;
	}

    /**
     * Registers or unregisters the account and returns false if the account call throws. When
     * unregistering, it clears the connection-loss flag so that a later reconnect does not
     * register again. With logout set, it first sends the logout request for this device UUID, but
     * only if an account exists.
     */
    private boolean setRegistered(boolean registered, boolean logout, final String deviceUuid) {
        if (!registered) {
            mIsOfflineDueToConnectionLoss = false;
            if (logout) {
                if (mAccount != null) {
                    Log.i(TAG, "The device uuid for logout request: " + deviceUuid);
                    QliqSip.sendLogoutRequest(mAccount.getId(), deviceUuid);
                }
            }
        }
        Log.i(TAG, "Sending registration: " + registered + " logout: " + logout);
        try {
            if (registered) {
                mAccount.setRegistration(true);
            } else {
                mAccount.setRegistration(false);
            }
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    public boolean setRegistered(boolean registered, boolean logout) {
    	return setRegistered(registered, logout, Device.getUuid(getContext()));
    }

    public com.bravilin.sip.service.Credentials getCredentials() {
        return mCredentials;
    }

    /**
     * Saves the key pair through the native helper; this does nothing while the stack is not
     * started.
     */
    void setKeyPair(String userName, String password, String privateKey, String publicKey) {
        QliqSip qliqSip = mQliqSip;
        if (qliqSip != null) {
            qliqSip.saveKeysForUser(userName, password, privateKey, publicKey);
        }
    }

    /**
     * A message to the user's own qliq id is encrypted with the local public key; any other
     * recipient's key comes from the contact database and may be empty.
     */
    private String findPublicKeyForQliqId(String qliqId) {
    	if (getMyUser() != null && TextUtils.equals(getMyUser().qliqId, qliqId)) {
    		return Crypto.getInstance().publicKeyString();
    	} else {
    		return SipContactDAO.getPublicKeyForQliqId(qliqId);
    	}
    }

    /**
     * Returns true only if X-msg-control has "expires=N", X-created parses, and the current time
     * is later than created plus N. For example, created 1000 and expires=3600 gives 4600, so a
     * message checked at 4601 is dropped. A missing or unreadable X-created, or a control value
     * without a number, keeps the message. xMsgControl must not be null.
     */
    public static boolean processMessageControlHeader(String callId, String xMsgControl, String xCreated) { // returns true if an expired message should be dropped
        String expiresValue = null;
        boolean shouldDropExpiredMessage = false;

        Matcher m = Pattern.compile("expires\\s*=\\s*(\\d+)").matcher(xMsgControl);
        if (m.find()) {
            expiresValue = m.group(1);
            if (!TextUtils.isEmpty(xCreated)) {
                int expires = Integer.parseInt(expiresValue);
                Pair<Boolean, UnixTimestamp> createdAtData = QliqConnect.parseAtTimeFromHeaderValue(xCreated);
                if (createdAtData.first) {
                    UnixTimestamp createdAtTimestamp = createdAtData.second;
                    UnixTimestamp expiresTimestamp = new UnixTimestamp(createdAtTimestamp.getUnixTimestamp() + expires);
                    UnixTimestamp nowTimestamp = UnixTimestamp.now();
                    if (nowTimestamp.getUnixTimestamp() > expiresTimestamp.getUnixTimestamp()) {
                        Log.w(TAG, "Dropping expired message Call-ID " + callId + ", created: " + createdAtTimestamp.toIsoDate() + ", expires: " + expiresValue);
                        shouldDropExpiredMessage = true;
                    }
                }
                else {
                    Log.e(TAG, "Cannot parse X-created value: '" + xCreated + "'");
                }
            }
            else {
                Log.e(TAG, "Found X-msg-control with expires but no X-created header");
            }
        }
        else {
            // A control value that mentions expires but has no number is logged, and the message
            // is still kept.
            if (xMsgControl.contains("expires")) {
                Log.e(TAG, "Cannot parse 'expires' from X-msg-control: '" + xMsgControl + "'");
            }
        }
        return shouldDropExpiredMessage;
    }
    
    /**
     * Posts a notification that opens the splash screen. Request code 0 with FLAG_CANCEL_CURRENT
     * replaces any earlier pending intent from this alert, and CLEAR_TOP brings an existing splash
     * screen forward.
     */
    public static void showCannotRetrievePendingMessageAlert(Context context) {
        Intent i = new Intent(context, SplashActivity.class);
        int count = 1;
        i.putExtra("count", count);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent launchIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        String title = context.getString(R.string.push_notification_new_msg_ticker);
        String message = "A qliq message cannot be retrieved because of connectivity issues. Please check the connectivity and open the app to retrieve the message";
        NotificationHelper.createPushNotification(context, title, message, 0, launchIntent);
    }
    
	/**
	 * Queues the message under the recipient id and starts at most one key download per id: the
	 * user public key task for users, the group key pair task for groups. When neither type fits,
	 * the download fails at once with code 0, so listeners get the generic failure code. A second
	 * message for the same id only joins the queue.
	 */
	void scheduleMessageResend(SipMessage msg, String toQliqId) {
		if (msg == null) {
			Log.e(TAG, "Requested a pubkey download for a null message");
			return;
		}
		if (TextUtils.isEmpty(toQliqId)) {
			Log.e(TAG, "Requested a pubkey download for empty qliq id");
			return;			
		}
		List<SipMessage> pendingMessages = mMessagesToResend.get(toQliqId);
		if (pendingMessages == null) {
			pendingMessages = new ArrayList<SipMessage>();
			mMessagesToResend.put(toQliqId, pendingMessages);
		}
		pendingMessages.add(msg);
		if (!mQliqIdsWithGetKeyTasks.contains(toQliqId)) {
			if (SipContactDAO.getTypeForQliqId(toQliqId) == SipContact.SipContactType.User) {
				Log.i(TAG, "This is an user, starting GetPublicKeyTask for qliq id: " + toQliqId);
				mQliqIdsWithGetKeyTasks.add(toQliqId);
				new GetPublicKeyTask().execute(mCredentials.getEmail(), mCredentials.getPasswordBase64(), toQliqId, this);				
			}
			else if (SipContactDAO.getTypeForQliqId(toQliqId) == SipContact.SipContactType.Group) {
				Log.i(TAG, "This is a group, starting GetGroupKeyPairTask for qliq id: " + toQliqId);
				mQliqIdsWithGetKeyTasks.add(toQliqId);
				new GetGroupKeyPairTask().execute(getContext(), mCredentials.getEmail(), mCredentials.getPasswordBase64(), toQliqId, this);				
			}
			else {
				Log.e(TAG, "Cannot determine if this is an user or group, cannot get pubkey for qliq id: " + toQliqId);
				onPublicKeyDownloadFailed(toQliqId, 0);
			}
		}
		else {
			Log.i(TAG, "There is already a get pubkey task for qliq id: " + toQliqId);
		}
	}

	/**
	 * Removes the queue for the id and reports a failure code to each queued message's listener,
	 * with an empty call id. Web service errors 104, 105 and 106 are mapped to 1104, 1105 and
	 * 1106, and anything else to 1000. The task marker is always cleared, so a later message can
	 * start a new download.
	 */
	@Override
	public void onPublicKeyDownloadFailed(String qliqId, int webServiceErrorCode) {
		Log.i(TAG, "pubkey download failed for qliq id: " + qliqId + " web service error: " + webServiceErrorCode);
		List<SipMessage> pendingMessages = mMessagesToResend.get(qliqId);
		if (pendingMessages != null) {
			mMessagesToResend.remove(qliqId);
			int appErrorCode = 1000;
			switch (webServiceErrorCode) {
			case 104: appErrorCode = 1104; break;
			case 105: appErrorCode = 1105; break;
			case 106: appErrorCode = 1106; break;
			}
			for (SipMessage pm : pendingMessages) {
				SipMessageStatusListener listener = pm.listener;
				if (listener != null) {
					listener.onSipMessageStatusChanged(pm, "", appErrorCode, null, 0, 0, 0);
				}
			}
		}
		onPublicKeyDownloadFinished(qliqId);
	}

	/**
	 * Resends every queued message whose stored key differs from the new one. Messages already
	 * encrypted with this same key are not resent and get status 1001, since sending them again
	 * with the same key would repeat the result. Messages queued because no key existed have no
	 * stored key, so they are always resent.
	 */
	@Override
	public void onPublicKeyDownloaded(String qliqId, String publicKey) {
		List<SipMessage> pendingMessages = mMessagesToResend.get(qliqId);
		if (pendingMessages != null) {
			// The queue is removed before resending, so a resent message that needs queuing again
			// starts a new list instead of being added to the one being iterated.
			mMessagesToResend.remove(qliqId);
			
			List<SipMessage> notResent = new ArrayList<SipMessage>();
			
			for (SipMessage pm : pendingMessages) {
	            if (TextUtils.equals(pm.usedPublicKey, publicKey)) {
	                Log.e(TAG, "Updated public key is the same as the old one. I won't resend the message for " + qliqId);
	            	notResent.add(pm);
	            	continue;
	            }
				Log.i(TAG, "Resending messages with new pubkey for qliq id: " + qliqId);
	            mSipService.sendMessage(pm);
			}
			
			for (SipMessage pm : notResent) {
				SipMessageStatusListener listener = pm.listener;
				if (listener != null) {
					listener.onSipMessageStatusChanged(pm, "", 1001, null, 0, 0, 0);
				}
			}
		}
		else {
			Log.e(TAG, "Downloaded public key but no list of pending messages for qliq id: " + qliqId);
		}
		
		onPublicKeyDownloadFinished(qliqId);
	}

	/**
	 * Clears the one-task-per-id marker, which lets a later scheduleMessageResend start a new
	 * download for this id.
	 */
	private void onPublicKeyDownloadFinished(String qliqId) {
		Log.i(TAG, "pubkey download finished for qliq id: " + qliqId);
		mQliqIdsWithGetKeyTasks.remove(qliqId);		
	}

	/**
	 * Sends a status update about an earlier message, identified by its call id, as an empty plain
	 * text message with an X-status header. Nothing is sent when there is no valid account.
	 */
	private void sendStatus(String status, String toQliqId, String callId, String serverContext, String alsoNotify, SipMessageStatusListener listener) {
		Account acc = mAccount;
		if (acc != null && acc.isValid())
		{
			SipMessage msg = new SipMessage();
			msg.toQliqId = toQliqId;
			msg.callId = callId;
			// The empty content means pjSendMessage adds no X-checksum header.
			msg.content = "";
			msg.status = status;
			msg.serverContext = serverContext;
			msg.alsoNotify = alsoNotify;
			msg.listener = listener;
			Log.i(TAG, "Sending status '" + status + "' for message: " + callId);
			if (!pjSendMessage(msg, MIME_TEXT_PLAIN)) {
				mSentMessagesBySeq.remove(msg.seq);
			}
		}
		else
		{
			Log.e(TAG, "Cannot send status '" + status + "' because cannot get acc info");
		}		
	}

    /**
     * The deleted status is addressed to the user's own qliq id, not to the other party.
     */
    public void sendDeletedStatus(String callId, String serverContext, SipMessageStatusListener listener) {
    	sendStatus("deleted; reason=user", getMyUser().qliqId, callId, serverContext, null, listener);
	}

    public void sendOpenedStatus(String toQliqId, String callId, String serverContext, SipMessageStatusListener listener) {
    	sendStatus("opened", toQliqId, callId, serverContext, null, listener);
	}

    public void sendRecalledStatus(String toQliqId, String callId, String serverContext, String alsoNotify, SipMessageStatusListener listener) {
		sendStatus("deleted; reason=recall", toQliqId, callId, serverContext, alsoNotify, listener);
	}
    
    /**
     * Removes the "sip:" scheme and the angle brackets wherever they appear. For example,
     * "<sip:100@host>" becomes "100@host".
     */
    private static String sipUriWithoutDecorators(String sipUri) {
    	return sipUri.replace("sip:", "").replace("<", "").replace(">", "");
    }
    
    /**
     * Loads the native pjsua2 library once per process. A link error marks the stack as corrupted,
     * so every later call returns false at once. Other exceptions leave both flags unchanged, so
     * loading can be tried again.
     */
    public boolean tryToLoadStack() {
        if (hasSipStack) {
            return true;
        }

        if (sipStackIsCorrupted) {
            return false;
        }

        try {
            Log.i(TAG, "Loading SIP stack");
            System.loadLibrary("pjsua2");
            Log.i(TAG, "SIP stack loaded");
            hasSipStack = true;
            return true;
        }
        catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "We have a problem with the current stack.... NOT YET Implemented", e);
            hasSipStack = false;
            sipStackIsCorrupted = true;
            return false;
        }
        catch (Exception e) {
            Log.e(TAG, "We have a problem with the current stack....", e);
            return false;
        }
    }

	/**
	 * On success, decrypts each stored message addressed to that id with the new private key and
	 * passes it on as plain text. Each stored row is deleted whether or not its decryption worked.
	 * A non-zero status is only logged, and the rows are kept.
	 */
	@Override
	public void onGetPrivateKeyFinished(String qliqId, int statusCode, Object userData, String privateKey) {
		if (statusCode == 0) {
			if (mService == null) {
				Log.e(TAG, "Downloaded private key but mService is null");
				return;
			}
			Log.i(TAG, "Received private key for " + qliqId + " will try to process pending messages now");
			List<EncryptedSipMessage> messages = EncryptedSipMessageDAO.messagesWithToQliqId(qliqId);
			for (EncryptedSipMessage m : messages) {
				try {
					String decryptedContent = Crypto.decryptWithKeyFromBase64(m.body, privateKey, "groupchat");
					onMessageReceived(m.fromQliqId, m.toQliqId, decryptedContent, MIME_TEXT_PLAIN, m.extraHeaders);
				} catch (Exception A) {
					Log.e(TAG, "Cannot decrypt message to: " + m.toQliqId + ", from: " + m.fromQliqId + " with the new key: " + A.toString());
				}
				EncryptedSipMessageDAO.delete(m.id);
			}
		}
		else {
			Log.e(TAG, "Failed to get private key for " + qliqId + " error: " + statusCode);
		}
	}
	
	/**
	 * Stores the raw body with its headers and arrival time, so it can be processed again once a
	 * contact or key arrives. The header map must be a HashMap or null because of the cast.
	 */
	private void insertEncryptedSipMessage(String fromQliqId,
			String toQliqId, String body, String mime, Map extraHeadersMap) {
		EncryptedSipMessage m = new EncryptedSipMessage();
		m.fromQliqId = fromQliqId;
		m.toQliqId = toQliqId;
		m.body = body;
		m.timestamp = UnixTimestamp.now();
		m.mime = mime;
		m.extraHeaders = (HashMap) extraHeadersMap;
		
		EncryptedSipMessageDAO.insert(m);
	}

	/**
	 * Replays stored messages addressed to the id and then those sent from it, deleting each row
	 * after its replay. A replay that still cannot be processed stores itself again as a new row
	 * before the old one is deleted. Status 103 or 104 is only logged, and the stored messages
	 * stay.
	 */
	@Override
	public void onGetSipContactFinished(String qliqId, int statusCode, Object userData) {
		if (statusCode == 0) {
			Log.i(TAG, "Got contact information for received message from: " + qliqId);
			List<EncryptedSipMessage> messages = EncryptedSipMessageDAO.messagesWithToQliqId(qliqId);
			for (EncryptedSipMessage m : messages) {
				try {
					onMessageReceived(m.fromQliqId, m.toQliqId, m.body, m.mime, m.extraHeaders);
				}
				catch (Exception A) {
					Log.e(TAG, "Cannot decrypt message to: " + m.toQliqId + ", from: " + m.fromQliqId + " with the new key: " + A.toString());
				}
				EncryptedSipMessageDAO.delete(m.id);
			}

			messages = EncryptedSipMessageDAO.messagesWithFromQliqId(qliqId);
			for (EncryptedSipMessage m : messages) {
				try {
					onMessageReceived(m.fromQliqId, m.toQliqId, m.body, m.mime, m.extraHeaders);
				}
				catch (Exception A) {
					Log.e(TAG, "Cannot process message to: " + m.toQliqId + ", from: " + m.fromQliqId + " with the new key: " + A.toString());
				}
				EncryptedSipMessageDAO.delete(m.id);
			}
		}
		else if (statusCode == 103 || statusCode == 104) {
			// probably the user is no longer a contact
			Log.i(TAG, "Received a message from an user that is no longer a contact: " + qliqId);
		}
	}

    /**
     * Turns a push notification payload into a received message. The msg, ruser and fuser fields
     * are required, ruser must be the current user, and a call id that already has a chat message
     * is skipped. The xheaders JSON becomes the header map, and everything then goes through the
     * normal receive path.
     */
    public void processRemoteNotificationWithQliqMessage(Map<String, String> data) {
        String msg = data.get("msg");
        String to = data.get("ruser");
        String from = data.get("fuser");
        String toGroup = data.get("touser");
        String xhash = data.get("xhash");
        String callId = data.get("call_id");
        String contentType = data.get("content_type");

        // The expected xhash is the MD5 of the local public key, the same value sent as X-hash at
        // registration.
        String myPubKey = Crypto.getInstance().publicKeyString();
        String expectedXhash = MD5.md5(myPubKey);
        String myQliqId = QliqUserDAO.getMyUser().qliqId;

        Map xheaders = new HashMap();

        if (TextUtils.isEmpty(msg)) {
            Log.e(TAG, "Remote Notification does not have 'msg' field");
            return;
        }
        if (TextUtils.isEmpty(to)) {
            Log.e(TAG, "Remote Notification does not have 'ruser' field");
            return;
        }
        if (! TextUtils.equals(to, myQliqId)) {
            Log.e(TAG, "Remote Notification with message is not for current user: ruser: " + to + " current user: " + myQliqId);
            return;
        }
        if (TextUtils.isEmpty(from)) {
            Log.e(TAG, "Remote Notification does not have 'fuser' field");
            return;
        }
        ChatMessage alreadyReceivedMessage = ChatMessageDAO.getMessageWithUuid(callId);
        if (alreadyReceivedMessage != null) {
            Log.e(TAG, "Already have the message from Remote Notification with Call-ID: " + callId);
            return;
        }

        // Only a Base64 body addressed directly to the current user is decrypted here, and only
        // after its xhash matches the local key. Group bodies go on still encrypted, and
        // onMessageReceived decrypts them with the group key.
        if (TextUtils.equals(toGroup, myQliqId) && TextUtils.equals(contentType, MIME_TEXT_BASE64)) {
            if (TextUtils.isEmpty(xhash)) {
                Log.e(TAG, "Remote Notification does not have 'xhash' field");
                return;
            }
            if (!MD5.equals(xhash, expectedXhash)) {
                Log.e(TAG, "Remote Notification with message has invalid xhash value");
                return;
            }
            try {
                msg = Crypto.getInstance().decryptFromBase64(msg);
                contentType = MIME_TEXT_PLAIN;
            } catch (Exception e) {
                Log.e(TAG, "Cannot decrypt message from Remote Notification call-id: " + callId + " exception: " + e);
                return;
            }
        }

        try {
            // A missing xheaders field gives an empty map. A JSON error stops the copy, keeping
            // any keys already added.
            String xheadersJson = data.get("xheaders");
            JSONObject dataJson = new JSONObject(xheadersJson != null ? xheadersJson : "{}");

            Iterator<String> keys = dataJson.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                String value = dataJson.getString(key);
                xheaders.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onMessageReceived(from, toGroup, msg, contentType, xheaders);
    }

    /**
     * Listeners are indexed by type, then command, then subject. A "*" subject matches every
     * subject under the same type and command.
     */
    private HashMap<String, HashMap<String, HashMap<String, ArrayList<JsonMessageListener>>>> typeJsonListenerMap
            = new HashMap<String, HashMap<String, HashMap<String, ArrayList<JsonMessageListener>>>>();

    /**
     * Creates the nested maps as needed and adds the listener once, so registering the same
     * listener again for the same key does nothing.
     */
    public void addJsonMessageListener(final String type, final String command, final String subject, final JsonMessageListener listener) {
        HashMap<String, HashMap<String, ArrayList<JsonMessageListener>>> commandMap = typeJsonListenerMap.get(type);
        if (commandMap == null) {
            commandMap = new HashMap<String, HashMap<String, ArrayList<JsonMessageListener>>>();
            typeJsonListenerMap.put(type, commandMap);
        }
        HashMap<String, ArrayList<JsonMessageListener>> subjectMap = commandMap.get(command);
        if (subjectMap == null) {
            subjectMap = new HashMap<String, ArrayList<JsonMessageListener>>();
            commandMap.put(command, subjectMap);
        }
        ArrayList<JsonMessageListener> listeners = subjectMap.get(subject);
        if (listeners == null) {
            listeners = new ArrayList<JsonMessageListener>();
            subjectMap.put(subject, listeners);
        }
        if (! listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns null when the type or command has no entry. When wildcards are wanted and "*"
     * listeners exist, it returns a new list: the exact-subject listeners followed by the wildcard
     * ones. For example, with listeners on ("a","b","c") and ("a","b","*"), subject "c" gets both
     * and subject "d" gets only the wildcard one.
     */
    private ArrayList<JsonMessageListener> getListenersForJsonMessage(final String type, final String command, final String subject, final boolean lookForWildcardListeners) {
        final HashMap<String, HashMap<String, ArrayList<JsonMessageListener>>> commandMap = typeJsonListenerMap.get(type);
        if (commandMap != null) {
            final HashMap<String, ArrayList<JsonMessageListener>> subjectMap = commandMap.get(command);
            if (subjectMap != null) {
                ArrayList<JsonMessageListener> listeners = subjectMap.get(subject);
                if (lookForWildcardListeners) {
                    final ArrayList<JsonMessageListener> wildcardListeners = subjectMap.get("*");
                    if (wildcardListeners != null && wildcardListeners.size() > 0) {
                        // Cloning keeps the registered list unchanged when the wildcard listeners
                        // are added to the result.
                        listeners = listeners != null ? (ArrayList<JsonMessageListener>) listeners.clone() : new ArrayList<JsonMessageListener>();
                        listeners.addAll(wildcardListeners);
                    }
                }
                return listeners;
            }
        }
        return null;
    }

    /**
     * Returns "android|" plus the push registration id, or an empty string when there is no id;
     * sipProfileToAccountConfig sends no X-devkey header in that case.
     */
    public static String getDeviceKey(Context ctx) {
        String registrationId = GcmMessagingUtil.getRegistrationId(ctx);
        if (! TextUtils.isEmpty(registrationId)) {
            return "android|" + registrationId;
        }
        else {
            return "";
        }
    }

    public long getStatReceivedMessages() {
        return mStatReceivedMessages;
    }

    public long getStatReceivedNotifies() {
        return mStatReceivedNotifies;
    }

    public long getStatSentMessages() {
        return mStatSentMessages;
    }

    public GetAnySipContactOrPrivateKeyHelper getAnySipContactOrPrivateKeyHelper() {
        return mGetAnySipContactHelper;
    }

	public SipProfile getProfile() {
		return mSipProfile;
	}

	public QliqService getService() {
		return mService;
	}

	public SipService getSipService() {
		return mSipService;
	}

	/**
	 * When the native ping fails, the whole stack is restarted through onConnectivityOnline, which
	 * only happens if an account exists. Nothing is done when the stack was never started.
	 */
	public void pingServerAndShutdownTransportsOnFailure() {
        if (mQliqSip != null) {
            Log.i(TAG, "Attempting to ping server");
            if (mQliqSip.pingServer()) {
                Log.i(TAG, "Ping server sent successfully");
            }
            else {
                Log.e(TAG, "Ping server failed, shutting down SIP transport");
                onConnectivityOnline();
            }
        }
        else {
            Log.e(TAG, "Cannot ping server because mQliqSip is null");
        }
	}

    /**
     * Converts a client time to server time by subtracting the delta. With a delta of 5, client
     * 100 becomes server 95, and adjustedTimeFromNetwork turns 95 back into 100.
     */
    public UnixTimestamp adjustTimeForNetwork(UnixTimestamp clientTimestamp) {
        UnixTimestamp serverTimestamp = new UnixTimestamp(clientTimestamp.getUnixTimestamp() - serverTimeDelta);
        return serverTimestamp;
    }

    public UnixTimestamp adjustedTimeFromNetwork(UnixTimestamp serverTimestamp) {
        UnixTimestamp clientTimestamp = new UnixTimestamp(serverTimestamp.getUnixTimestamp() + serverTimeDelta);
        return clientTimestamp;
    }

    public void setServerTimeDelta(long delta) {
        serverTimeDelta = delta;
    }
}
