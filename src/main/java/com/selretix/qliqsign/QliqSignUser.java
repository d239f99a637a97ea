/*
 * Carries one user's profile strings between Android components as a Parcelable. writeToParcel
 * writes the eight fields in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.selretix.qliqsign;

import android.os.Parcel;
import android.os.Parcelable;

public class QliqSignUser implements Parcelable {
    public String avatarUrl;
    public String email;
    public String firstName;
    public String lastName;
    public String initials;
    public String key;
    public String profession;
    public String status;

    public QliqSignUser() {
        super();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly; changing one
     * without the other moves each value into the wrong field. Null fields survive, because Parcel
     * writes and reads null strings.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatarUrl);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(initials);
        dest.writeString(key);
        dest.writeString(profession);
        dest.writeString(status);
    }

    public static final Parcelable.Creator<QliqSignUser> CREATOR = new Parcelable.Creator<QliqSignUser>() {
        public QliqSignUser createFromParcel(Parcel in) {
            return new QliqSignUser(in);
        }

        public QliqSignUser[] newArray(int size) {
            return new QliqSignUser[size];
        }
    };

    public QliqSignUser(Parcel in) {
        avatarUrl = in.readString();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        initials = in.readString();
        key = in.readString();
        profession = in.readString();
        status = in.readString();
    }
}
