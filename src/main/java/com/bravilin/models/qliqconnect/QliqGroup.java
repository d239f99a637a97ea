/*
 * Models a group contact that can be parsed from server JSON, persisted along with its keys,
 * parent group and storage user, and then ordered, compared and displayed. parseJson builds an
 * unsaved instance from one JSON object. parseJsonAndSave calls it, copies over the private and
 * public keys already stored for the same qliqId, and saves the group. It then links the given
 * user, saves or creates the parent group, and sets or deletes the storage user through
 * QliqGroupDAO and QliqUserDAO. Equality and hashing use only qliqId, while compareTo orders by
 * acronym and then by name.
 */
package com.bravilin.models.qliqconnect;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.bravilin.models.sip.SipContact;
import com.bravilin.services.db.IDbAdapter;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.utils.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QliqGroup implements SipContact, Comparable<QliqGroup>, IRecipient, Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TAG = QliqGroup.class.getSimpleName();

    public static final String STATUS_QLIQ_STOR = "qliqstor";
    public static final String STATUS_QLIQ_DIRECT = "qliqdirect";
    public static final String PART_EMAIL_QLIQ_STOR_NET = "@storage.example";

    public boolean isDeleted;
    public String parentQliqId;

    @SerializedName("qliq_id")
    public String qliqId;
    @SerializedName("name")
    public String name;
    @SerializedName("acronym")
    public String acronym;

    public String address;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public String fax;
    @SerializedName("sip_uri")
    public String sipUri;
    public String privateKey;
    public String publicKey;
    public String taxonomyCode;
    public String npi;
    public String accessType;
    public boolean openMembership;
    public boolean belongs;
    @SerializedName("can_broadcast")
    public boolean canBroadcast;
    @SerializedName("can_group_message")
    public boolean canMessage;

    public boolean selected;

    /**
     * Outcome of parseJsonAndSave: group is null when parsing failed, and isNew is true only when
     * no stored keys were found for the group's qliqId.
     */
    public static class SavingResult {
        public boolean isNew;
        public QliqGroup group;
    }

    /**
     * Compares case-insensitively, putting non-null strings before null and treating two nulls as
     * equal; for example, ("b", null) gives -1 and ("a", "B") gives a negative value.
     */
    public static int nullSafeStringComparator(final String one, final String other) {
        // Exactly one is null: the non-null value sorts first
        if (one == null ^ other == null) {
            return (one != null) ? -1 : 1;
        }

        if (one == null && other == null) {
            return 0;
        }

        return one.compareToIgnoreCase(other);
    }

    /**
     * Builds a group from JSON without touching storage. qliq_id and name are required, so a
     * missing one makes getString throw and the method return null. Optional strings come back as
     * "" from optString when absent. Booleans are read as text and parsed, so only text equal to
     * "true" in any case sets a flag: true or "TRUE" yields true, while 1 or "yes" yields false.
     */
    public static QliqGroup parseJson(final JSONObject json) {
        try {
            final QliqGroup g = new QliqGroup();
            g.qliqId = json.getString("qliq_id");
            g.name = json.getString("name");
            g.acronym = json.optString("acronym");
            g.address = json.optString("address");
            g.city = json.optString("city");
            g.state = json.optString("state");
            g.zip = json.optString("zip");
            g.phone = json.optString("phone");
            g.fax = json.optString("fax");
            g.sipUri = json.optString("sip_uri");
            g.npi = json.optString("npi");
            g.taxonomyCode = json.optString("taxonomy_code");
            g.accessType = json.optString("access_type");
            g.openMembership = Boolean.parseBoolean(json.optString("open_membership"));
            g.belongs = Boolean.parseBoolean(json.optString("belongs"));
            g.canBroadcast = Boolean.parseBoolean(json.optString("can_broadcast"));
            g.canMessage = Boolean.parseBoolean(json.optString("can_group_message"));
            // A parent_group object that lacks qliq_id throws here, which makes the whole parse
            // return null.
            final JSONObject parentGroup = json.optJSONObject("parent_group");
            if (parentGroup != null) {
                g.parentQliqId = parentGroup.getString("qliq_id");
            }
            return g;
        } catch (final JSONException e) {
            return null;
        }
    }

    public static SavingResult parseJsonAndSave(
            final JSONObject json,
            final QliqUser user,
            final IDbAdapter dbAdapter)
    {
        final SavingResult result = new SavingResult();
        result.isNew = false;
        // When parsing fails, every database step is skipped and the result returns with isNew
        // false and group null.
        result.group = parseJson(json);

        if (result.group != null) {
            // Keys are not part of the JSON, so the stored ones are copied onto the fresh instance
            // before it is handed to saveGroup. The second saveGroup argument tells it whether a
            // stored row was found.
            QliqGroup groupInDb = QliqGroupDAO.getGroupKeys(result.group.qliqId, dbAdapter);
            if (groupInDb != null) {
                result.group.privateKey = groupInDb.privateKey;
                result.group.publicKey = groupInDb.publicKey;
            } else {
                result.isNew = true;
            }

            // The user is linked only after a successful save. The parent and storage steps below
            // run even when this save fails.
            if (!QliqGroupDAO.saveGroup(result.group, groupInDb != null)) {
                Log.e(TAG, String.format("Cant save qliqGroup: %s", result.group));
            } else if (user != null) {
                if (!QliqGroupDAO.addUser(user, result.group)) {
                    Log.e(TAG, String.format("Cant add user: %s to qliqGroup: %s", user, result.group));
                }
            }

            // Looks the parent up by qliqId and, if it is absent, saves a stub holding only
            // qliqId, name and acronym. A missing name or acronym throws, skips the rest of this
            // block and leaves the parent unsaved. parentQliqId is reassigned only when the parent
            // exists or was saved.
            try {
                final JSONObject parentGroupJson = json.optJSONObject("parent_group");
                if (parentGroupJson != null) {
                    final String qliqId = parentGroupJson.getString("qliq_id");
                    QliqGroup parentGroup = QliqGroupDAO.getGroupWithQliqId(qliqId);
                    if (null == parentGroup) {
                        parentGroup = new QliqGroup();
                        parentGroup.qliqId = qliqId;
                        parentGroup.name = parentGroupJson.getString("name");
                        parentGroup.acronym = parentGroupJson.getString("acronym");

                        if (!QliqGroupDAO.saveGroup(parentGroup)) {
                            Log.e(TAG, String.format("Cant save parent group: %s", parentGroup));
                            parentGroup = null;
                        }
                    }

                    if (parentGroup != null) {
                        if (user != null) {
                            if (!QliqGroupDAO.addUser(user, parentGroup)) {
                                Log.e(TAG, String.format("Cant add user: %s to parent group: %s", user, parentGroup));
                            }
                        }
                        result.group.parentQliqId = parentGroup.qliqId;
                    }
                }
            } catch (final JSONException e) {
            }

            // When qliq_stor_info is present, a storage user is built, saved and bound to the
            // group, and its public key is carried over from any stored user with the same id.
            // When it is absent, any existing binding is deleted. A missing qliq_id or sip_uri
            // throws and leaves the binding untouched.
            try {
                final JSONObject qliqStorInfoJson = json.optJSONObject("qliq_stor_info");
                if (qliqStorInfoJson != null) {
                    QliqUser qliqStor = new QliqUser();
                    qliqStor.qliqId = qliqStorInfoJson.getString("qliq_id");
                    qliqStor.sipUri = qliqStorInfoJson.getString("sip_uri");
                    qliqStor.email = qliqStorInfoJson.optString("email");
                    if (TextUtils.isEmpty(qliqStor.email)) {
                        qliqStor.email = qliqStor.qliqId + PART_EMAIL_QLIQ_STOR_NET;
                    }
                    qliqStor.status = STATUS_QLIQ_STOR;

                    QliqUser u = QliqUserDAO.getUserWithId(qliqStor.qliqId);
                    if (null != u) {
                        qliqStor.publicKey = u.publicKey;
                    }

                    QliqUserDAO.saveUser(qliqStor);
                    QliqGroupDAO.setQliqStorForGroup(result.group, qliqStor);
                } else {
                    QliqGroupDAO.deleteQliqStorForGroup(result.group);
                }
            } catch (final JSONException e) {
            }
        }

        return result;
    }

    /**
     * Orders by acronym and then by name, each compared case-insensitively with nulls last; for
     * example, "ER" and "er" tie, so the names decide.
     */
    @Override
    public int compareTo(final QliqGroup another) {
        final int c = nullSafeStringComparator(acronym, another.acronym);
        return c != 0 ? c : nullSafeStringComparator(name, another.name);
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getSipUri() {
        return sipUri;
    }

    @Override
    public String getQliqId() {
        return qliqId;
    }


    @Override
    public SipContactType getSipContactType() {
        return SipContactType.Group;
    }

    @Override
    public String getPublicKey() {
        return publicKey;
    }

    @Override
    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * Equal only when both objects are the same class and share a non-null qliqId. Two groups
     * without a qliqId differ unless they are the same instance, yet both hash to 0.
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
            return qliqId != null && qliqId.equals(((QliqGroup)obj).qliqId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return qliqId != null ? qliqId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; for example, acronym null and name "Cardio" gives "null •
        // Cardio".
        return acronym + " \u2022 " + name;
    }

    /**
     * True when qliqId is null or has zero length, such as a group that never received an id.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(qliqId);
    }
}
