/*
 * Models a user contact with identity, keys, presence and professional details, and adds
 * recipient, SIP contact and chip-list views on top of the inherited Contact fields.
 * EstablishedPresenceStatus maps between numeric ids, API strings and constants. getPresenceStatus
 * lets the pager flag override the stored status. The display strings, the JSON built by toJson
 * and the QliqSignUser conversion all draw on the same name and credential fields, and equality
 * and hashing use only qliqId.
 */
package com.bravilin.models.qliqconnect;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.pchmn.materialchips.model.ChipInterface;
import com.selretix.qliqsign.QliqSignUser;
import com.bravilin.models.sip.SipContact;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;


public class QliqUser extends Contact implements SipContact, IRecipient, Serializable, ChipInterface {
    public String qliqId;
    public String sipUri;
    public String publicKey;
    public String simpleName;
    public String npi;
    public String taxonomyCode;
    public String credentials;
    public String status;
    public String establishedForwardingQliqId;
    public EstablishedPresenceStatus establishedPresenceStatus;
    public String establishedPresenceMessage;
    public boolean isPagerUser;
    public String participantRole;
    public String profession;
    public String pagerInfo;
    public String nameDescription;
    public boolean service;

    // Transient property to hold the shift for a user that belongs to an on-call group.
    public transient OnCallGroup.OnCallShift shift;


    public QliqUser(){}


    /**
     * Each constant carries a numeric id, written to JSON under presence_status, and an API string
     * used by getFromString and toQliqSignUser.
     */
    public enum EstablishedPresenceStatus {
        OFFLINE(0, "offline"),
        ONLINE(1, "online"),
        DO_NOT_DISTURB(2, "dnd"),
        AWAY(3, "away"),
        PAGER_USER(4, "pager_user");

        private int id;
        private String apiString;

        private EstablishedPresenceStatus(int id, String apiString) {
            this.id = id;
            this.apiString = apiString;
        }

        /**
         * Searches the constants linearly and returns null for an unknown id such as 7, so callers
         * must handle null.
         */
        public static EstablishedPresenceStatus fromId(int id) {
            EstablishedPresenceStatus status = null;
            for (EstablishedPresenceStatus s : values()) {
                if (s.getId() == id) {
                    status = s;
                    break;
                }
            }
            return status;
        }

        /**
         * Unlike fromId, this falls back to ONLINE for null or unknown input, such as "busy". The
         * match is case-sensitive, so "Away" also gives ONLINE.
         */
        public static EstablishedPresenceStatus getFromString(String statusString) {
            EstablishedPresenceStatus status = EstablishedPresenceStatus.ONLINE;
            for (EstablishedPresenceStatus s : values()) {
                if (s.getApiString().equals(statusString)) {
                    status = s;
                    break;
                }
            }
            return status;
        }

        public String getApiString() {
            return apiString;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Equality requires the same class and an equal qliqId, and hashCode uses the same field,
     * which keeps the two consistent.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() == obj.getClass()) {
            return qliqId.equals(((QliqUser) obj).qliqId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return qliqId.hashCode();
    }

    /**
     * Builds "Last<connector>First M. Credentials". The middle initial is added only when both
     * first and middle names are present, and the last name with the connector is prepended
     * afterwards. For example, last "Doe", getFirstName() returning "Jane", middle "Ann" and
     * credentials "MD" with ", " give "Doe, Jane A. MD".
     */
    public String getDisplayName(String connector) {
        StringBuilder sb = new StringBuilder();
        sb.append(getFirstName());
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(middleName)) {
            sb.append(" ").append(middleName.substring(0, 1)).append(".");
        }

        if (!TextUtils.isEmpty(lastName)) {
            sb.insert(0, lastName + connector);
        }

        if (!TextUtils.isEmpty(credentials)) {
            sb.append(" ").append(credentials);
        }
        return sb.toString();
    }

    @Override
    public String getDisplayName() {
        return getDisplayName(", ");
    }

    /**
     * Same as getDisplayName but with a space as connector, giving for example "Doe Jane A. MD".
     */
    public String getDisplayName2() {
        return getDisplayName(" ");
    }


    /**
     * Like getDisplayName but without the middle initial, for example "Doe, Jane MD". getInfo also
     * returns this as the chip info text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(lastName)) {
            sb.append(lastName).append(", ");
        }
        sb.append(getFirstName());
        if (!TextUtils.isEmpty(credentials)) {
            sb.append(" ").append(credentials);
        }
        return sb.toString();
    }

    @Override
    public String getQliqId() {
        return qliqId;
    }

    @Override
    public String getSipUri() {
        return sipUri;
    }

    @Override
    public SipContactType getSipContactType() {
        return SipContactType.User;
    }

    @Override
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Always null for users, unlike QliqGroup, which returns its stored private key.
     */
    @Override
    public String getPrivateKey() {
        return null;
    }

    /**
     * Chips get no image from this class, since both avatar accessors return null.
     */
    @Override
    public Uri getAvatarUri() {
        return null;
    }

    @Override
    public Drawable getAvatarDrawable() {
        return null;
    }

    @Override
    public String getInfo() {
        return toString();
    }

    @Override
    public String getLabel() {
        return getDisplayName();
    }

    @Override
    public Object getId() {
        return qliqId;
    }

    /**
     * The pager flag takes precedence, so a pager user reports PAGER_USER whatever
     * establishedPresenceStatus holds; otherwise the result may be null.
     */
    public EstablishedPresenceStatus getPresenceStatus() {
        return isPagerUser ? EstablishedPresenceStatus.PAGER_USER : establishedPresenceStatus;
    }

    /**
     * Identity, pager and service values are always put, but org.json drops a key whose value is
     * null. Optional fields are added only when non-empty. presence_status uses the stored status
     * id, not getPresenceStatus, so pager state travels only in pager_user. Returns null if any
     * put throws.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("qliq_id", qliqId);
            json.put("primary_email", email);
            json.put("sip_uri", sipUri);
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            if (!TextUtils.isEmpty(middleName)) {
                json.put("middle", middleName);
            }
            if (!TextUtils.isEmpty(address)) {
                json.put("address", address);
            }
            if (!TextUtils.isEmpty(city)) {
                json.put("city", city);
            }
            if (!TextUtils.isEmpty(state)) {
                json.put("state", state);
            }
            if (!TextUtils.isEmpty(zip)) {
                json.put("zip", zip);
            }
            if (!TextUtils.isEmpty(mobile)) {
                json.put("mobile", mobile);
            }
            if (!TextUtils.isEmpty(phone)) {
                json.put("phone", phone);
            }
            if (!TextUtils.isEmpty(fax)) {
                json.put("fax", fax);
            }
            if (!TextUtils.isEmpty(profession)) {
                json.put("profession", profession);
            }
            if (!TextUtils.isEmpty(credentials)) {
                json.put("credentials", credentials);
            }
            if (!TextUtils.isEmpty(taxonomyCode)) {
                json.put("taxonomy_code", taxonomyCode);
            }
            if (!TextUtils.isEmpty(npi)) {
                json.put("npi", npi);
            }

            if (establishedPresenceStatus != null) {
                json.put("presence_status", establishedPresenceStatus.getId());
            }

            if (!TextUtils.isEmpty(establishedPresenceMessage)) {
                json.put("presence_message", establishedPresenceMessage);
            }

            if (!TextUtils.isEmpty(establishedForwardingQliqId)) {
                json.put("forwarding_qliq_id", establishedForwardingQliqId);
            }


            json.put("pager_info", pagerInfo);
            json.put("pager_user", isPagerUser);


            json.put("service", service);


        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    /**
     * Compares status with the pending invitation value using TextUtils.equals, which accepts a
     * null status without throwing.
     */
    public boolean isPendingUser() {
        return TextUtils.equals(status, Invitation.InvitationStatus.InvitationStatusPending.toValue());
    }


    /**
     * Copies identity fields into a QliqSignUser keyed by qliqId. Its status is the API string of
     * getPresenceStatus, or null when there is none. Initials are the uppercased first letters of
     * the first and last names; for example, "jane" and "doe" give "JD", and a missing last name
     * gives "J".
     */
    public QliqSignUser toQliqSignUser() {
        QliqSignUser user = new QliqSignUser();
        user.avatarUrl = avatarUrl;
        user.email = email;
        user.firstName = firstName;
        user.lastName = lastName;
        user.profession = profession;
        user.key = qliqId;
        EstablishedPresenceStatus presenceStatus = getPresenceStatus();
        user.status = presenceStatus != null ? presenceStatus.getApiString() : null;

        // initials
        String initials = "";
        if (!TextUtils.isEmpty(firstName)) {
            initials += firstName.substring(0, 1).toUpperCase();
        }
        if (!TextUtils.isEmpty(lastName)) {
            initials += lastName.substring(0, 1).toUpperCase();
        }
        user.initials = initials;

        return user;
    }

}
