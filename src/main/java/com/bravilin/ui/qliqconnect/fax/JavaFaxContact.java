/*
 * Holds a Java copy of one native fax contact, built by fromCpp, for use as a list row, as a chip,
 * and as a fax target for upload. It is Serializable so lists of it can travel in intent extras,
 * and DIFF_CALLBACK lets paged adapters tell rows apart by uuid.
 */
package com.bravilin.ui.qliqconnect.fax;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.pchmn.materialchips.model.ChipInterface;
import com.bravilin.qx.web.FaxContact;
import com.bravilin.qx.web.UploadToQliqStorWebService;

import java.io.Serializable;

public class JavaFaxContact implements Serializable, ChipInterface {
    public String organization;
    public String contactName;
    public String description;
    public String displayName;
    public String uuid;
    public String faxNumber;
    public String voiceNumber;

    static JavaFaxContact fromCpp(FaxContact contact) {
        JavaFaxContact res = new JavaFaxContact();
        // The display name joins the contact name and fax number. For example, name "Billing" with
        // fax "5550100" becomes "Billing (5550100)".
        res.displayName = contact.getContactName() + " (" + contact.getFaxNumber() + ")";
        res.uuid = contact.getUuid();
        res.description = contact.toMultiLineString();
        res.faxNumber = contact.getFaxNumber();
        res.voiceNumber = contact.getVoiceNumber();
        res.contactName = contact.getContactName();
        res.organization = contact.getOrganization();
        return res;
    }


    /**
     * Two rows are the same item when their uuids match. Their contents are equal only when every
     * text field matches, and TextUtils.equals treats two nulls as equal.
     */
    static final DiffUtil.ItemCallback<JavaFaxContact> DIFF_CALLBACK = new DiffUtil.ItemCallback<JavaFaxContact>() {
        @Override
        public boolean areItemsTheSame(@NonNull JavaFaxContact oldConcert, @NonNull JavaFaxContact newConcert) {
            return TextUtils.equals(oldConcert.uuid, newConcert.uuid);
        }

        @Override
        public boolean areContentsTheSame(@NonNull JavaFaxContact oldConcert, @NonNull JavaFaxContact newConcert) {
            return TextUtils.equals(oldConcert.displayName, newConcert.displayName)
                    && TextUtils.equals(oldConcert.uuid, newConcert.uuid)
                    && TextUtils.equals(oldConcert.description, newConcert.description)
                    && TextUtils.equals(oldConcert.faxNumber, newConcert.faxNumber)
                    && TextUtils.equals(oldConcert.voiceNumber, newConcert.voiceNumber)
                    && TextUtils.equals(oldConcert.faxNumber, newConcert.faxNumber)
                    && TextUtils.equals(oldConcert.organization, newConcert.organization)
                    && TextUtils.equals(oldConcert.faxNumber, newConcert.faxNumber)
                    && TextUtils.equals(oldConcert.contactName, newConcert.contactName);
        }
    };

    @Override
    public Object getId() {
        return uuid;
    }

    @Override
    public Uri getAvatarUri() {
        return null;
    }

    @Override
    public Drawable getAvatarDrawable() {
        return null;
    }

    @Override
    public String getLabel() {
        return organization;
    }

    @Override
    public String getInfo() {
        return description;
    }

    /**
     * Copies only the fax and voice numbers, organization and contact name; uuid, description and
     * displayName are not carried into the target.
     */
    public UploadToQliqStorWebService.UploadParams.FaxTarget toFaxTarget() {
        UploadToQliqStorWebService.UploadParams.FaxTarget ft = new UploadToQliqStorWebService.UploadParams.FaxTarget();
        ft.setNumber(faxNumber);
        ft.setVoiceNumber(voiceNumber);
        ft.setOrganization(organization);
        ft.setContactName(contactName);
        return ft;
    }

}
