package com.bravilin.sip.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.SipServerInfoDAO;
import com.bravilin.sip.SipServerInfo;
import com.bravilin.utils.Crypto;

/**
 * The SIP account of the signed-in user, built from what login stored: the SIP server
 * (sip_server_info), the user's qliq id and name, the saved password and the open public key.
 * Parcelable so QliqService can receive it in its start intent.
 */
public class SipProfile implements Parcelable {

    /**
     * Values of transport; anything else is UDP.
     */
    private static final int TRANSPORT_UDP = 1;
    private static final int TRANSPORT_TCP = 2;
    private static final int TRANSPORT_TLS = 3;

    /**
     * The account address, for example "<sip:111@sip.host>".
     */
    public String accountSipUri;
    /**
     * The registrar, for example "sip:sip.host:5061;transport=tls".
     */
    public String reg_uri;
    /**
     * Outbound proxies; only the first one is used.
     */
    public String[] proxies;
    public String host;
    public Integer port;
    public Integer transport;
    public String realm;
    /**
     * Digest user name and password (data).
     */
    public String username;
    public String data;
    public String passwordBase64;
    public String display_name;
    public String publicKeyString;

    public SipProfile(Context context, QliqUser user) {
        SipServerInfo server = SipServerInfoDAO.getFirstSipServerInfo();
        if (server != null) {
            host = server.fqdn;
            port = server.port;
            transport = transportFromName(server.transport);
        } else {
            transport = TRANSPORT_UDP;
        }

        if (user != null) {
            String address = !TextUtils.isEmpty(user.sipUri) ? SipUri.undecorateSipUri(user.sipUri) : user.qliqId + "@" + host;
            accountSipUri = "<sip:" + address + ">";
            username = user.qliqId;
            display_name = user.getDisplayName();
        }

        if (host != null) {
            String transportParam = "";
            if (transport == TRANSPORT_TCP) {
                transportParam = ";transport=tcp";
            } else if (transport == TRANSPORT_TLS) {
                transportParam = ";transport=tls";
            }
            reg_uri = "sip:" + host + (port != null ? ":" + port : "") + transportParam;
            proxies = new String[]{reg_uri};
        }
        realm = "*";

        passwordBase64 = QliqPreferences.getPassword();
        if (!TextUtils.isEmpty(passwordBase64)) {
            data = new String(Base64.decode(passwordBase64, Base64.NO_WRAP));
        }

        Crypto crypto = Crypto.getInstance();
        if (crypto.isOpen()) {
            publicKeyString = crypto.publicKeyString();
        }
    }

    /**
     * "tcp" and "tls" as the server names them in sip_server_info, in any case; anything else is
     * UDP.
     */
    private static int transportFromName(String name) {
        if ("tcp".equalsIgnoreCase(name)) {
            return TRANSPORT_TCP;
        } else if ("tls".equalsIgnoreCase(name)) {
            return TRANSPORT_TLS;
        }
        return TRANSPORT_UDP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in SipProfile(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountSipUri);
        dest.writeString(reg_uri);
        dest.writeStringArray(proxies);
        dest.writeString(host);
        dest.writeValue(port);
        dest.writeValue(transport);
        dest.writeString(realm);
        dest.writeString(username);
        dest.writeString(data);
        dest.writeString(passwordBase64);
        dest.writeString(display_name);
        dest.writeString(publicKeyString);
    }

    private SipProfile(Parcel source) {
        accountSipUri = source.readString();
        reg_uri = source.readString();
        proxies = source.createStringArray();
        host = source.readString();
        port = (Integer) source.readValue(Integer.class.getClassLoader());
        transport = (Integer) source.readValue(Integer.class.getClassLoader());
        realm = source.readString();
        username = source.readString();
        data = source.readString();
        passwordBase64 = source.readString();
        display_name = source.readString();
        publicKeyString = source.readString();
    }

    public static final Parcelable.Creator<SipProfile> CREATOR = new Parcelable.Creator<SipProfile>() {
        @Override
        public SipProfile createFromParcel(Parcel source) {
            return new SipProfile(source);
        }

        @Override
        public SipProfile[] newArray(int size) {
            return new SipProfile[size];
        }
    };
}
