/*
 * Draws each row of a cursor of chosen recipients as a group or a contact, with avatar,
 * profession, status and a remove button. Each row is read into an IRecipient through
 * QliqUserDAO.cursorToMatrixIRecipient. The remove button passes that recipient to the registered
 * ActionListener, which does the actual removal. Child views are looked up once per row view and
 * kept in a ViewHolder on the view's tag. Because rows are recycled, each bind sets visibility and
 * content again for whichever kind the row now holds.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.StatusUtils;

public class ContactsPreviewSelectListAdapter extends CursorAdapter {
    /**
     * Receives remove taps; it is null until setListener is called, and taps are then ignored.
     */
    private ContactsPreviewSelectListAdapter.ActionListener mListener;

    public void setListener(ContactsPreviewSelectListAdapter.ActionListener listener) {
        mListener = listener;
    }

    /**
     * Flags 0 register no content observer and request no auto-requery, so the owner must swap in
     * a new cursor to refresh the list.
     */
    public ContactsPreviewSelectListAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Recycled views already carry their holder; a freshly inflated view has none, so one is
        // built and stored on the tag.
        ViewHolder holder = (ViewHolder) view.getTag();

        QliqUser qliqUser = null;
        if (holder == null) {
            holder = new ViewHolder();
            holder.contactName = (TextView) view.findViewById(R.id.contact_name);
            holder.contactGroup = (TextView) view.findViewById(R.id.contact_group);
            holder.contactStatus = (TextView) view.findViewById(R.id.contact_status);
            holder.contactSpeciality = (TextView) view.findViewById(R.id.contact_speciality);
            holder.avatar = (RoundedImageView) view.findViewById(R.id.icon_avatar);
            holder.status = (ImageView) view.findViewById(R.id.icon_status);
            holder.arrow = (ImageView) view.findViewById(R.id.icon_arrow);
            holder.btRemove = (TextView) view.findViewById(R.id.remove);
            holder.contactBasePanel = view.findViewById(R.id.contactBasePanel);

            view.setTag(holder);
        }

        final IRecipient contact = QliqUserDAO.cursorToMatrixIRecipient(cursor);
        // The remove button shows only while the cursor holds more than one row, so the last
        // recipient cannot be removed here: with 3 rows it is visible, with 1 it is gone.
        holder.btRemove.setVisibility(getCursor().getCount() > 1 ? View.VISIBLE : View.GONE);
        // The listener is set again on every bind so that it captures this row's recipient rather
        // than the one a recycled view showed before.
        holder.btRemove.setOnClickListener((v) -> {
                    if (mListener != null) {
                        mListener.removeRecipient(contact);
                    }
                }
        );

        // A group gets a blue name, hidden secondary texts and no avatar click. The status icon is
        // INVISIBLE rather than GONE, so it still takes up its space.
        if (contact instanceof QliqGroup) {
            QliqGroup qliqGroup = (QliqGroup) contact;
            holder.contactName.setText(qliqGroup.name);
            holder.contactName.setTextColor(ContextCompat.getColor(context, R.color.text_color_blue));
            holder.contactGroup.setVisibility(View.GONE);
            holder.contactStatus.setVisibility(View.GONE);
            holder.contactSpeciality.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            AvatarLetterUtils.setQliqGroupAvatar(holder.avatar, qliqGroup);
            holder.avatar.setOnClickListener(null);
            holder.status.setVisibility(View.INVISIBLE);
            holder.contactBasePanel.setVisibility(View.VISIBLE);
        } else if (contact instanceof Contact) {

            Contact userContact = (Contact) contact;
            // qliqUser stays null for contacts that are not qliq users; the StatusUtils calls and
            // the panel visibility below are given that null.
            if (userContact.isQliqUsers && contact instanceof QliqUser) {
                qliqUser = (QliqUser) contact;
            }
            String title = userContact.getDisplayName();
            holder.contactName.setText(title);

            holder.contactStatus.setVisibility(View.VISIBLE);

            final int viewVisibility;

            holder.contactGroup.setVisibility(View.GONE);
            holder.contactSpeciality.setVisibility(View.VISIBLE);
            // The profession shows only for a qliq user with a non-empty one; otherwise empty text
            // clears what a recycled row last showed.
            String speciality = qliqUser != null && !TextUtils.isEmpty(qliqUser.profession) ? qliqUser.profession : "";
            holder.contactSpeciality.setText(speciality);

            final Context context1 = context;
            final Contact contact1 = userContact;

            // Tapping the avatar opens the details screen for this contact and passes the contacts
            // tab title.
            holder.avatar.setOnClickListener((v) ->
                    context1.startActivity(ContactDetailsActivity.createStartActivityIntent(context1, contact1,
                            context1.getResources().getString(R.string.tab_contacts)))
            );

            if (userContact.contactType.equals(Contact.QliqContactType.QliqContactTypeQliqUser)) {
                holder.avatar.setVisibility(View.VISIBLE);
                AvatarLetterUtils.setQliqUserAvatar(holder.avatar, userContact.avatarUrl, title);
            } else if (userContact.contactType.equals(Contact.QliqContactType.QliqContactTypeAddressBookContact)
                    || userContact.contactType.equals(Contact.QliqContactType.QliqContactTypeLocalContact)) {

                // Contacts that are not qliq users and have an id of 45000 or more first get the
                // default avatar. That is then replaced by the device photo for the id minus
                // 45000, for example 45012 gives 12. If no photo loads, the default stays.
                if (!userContact.isQliqUsers && userContact.contactId >= 45000) {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setImageResource(R.drawable.contact_default_avatar);
                    long contactColumnId = userContact.contactId - 45000;
                    Bitmap bm = MediaUtils.loadContactPhoto(context, contactColumnId);

                    if (bm != null) {
                        holder.avatar.setImageBitmap(bm);
                    }
                } else {
                    holder.avatar.setVisibility(View.VISIBLE);
                    AvatarLetterUtils.setQliqUserAvatar(holder.avatar, userContact.avatarUrl, title);
                }
            } else {
                holder.avatar.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(R.drawable.contact_default_avatar);
            }

            StatusUtils.setActionForColorContactName(holder.contactName, qliqUser, context);
            StatusUtils.setActionForStatusText(holder.contactStatus, qliqUser, context);
            StatusUtils.setActionForStatusImage(holder.status, qliqUser);
            // The status text is made visible again after the status helpers have run, whatever
            // they set.
            holder.contactStatus.setVisibility(View.VISIBLE);
            // The base panel is hidden when the contact is not a qliq user, or when its status is
            // exactly "deleted".
            viewVisibility = (qliqUser == null || TextUtils.equals("deleted", qliqUser.status)) ? View.GONE : View.VISIBLE;
            holder.contactBasePanel.setVisibility(viewVisibility);
        }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without attaching, so that the list view can attach the row itself.
        return LayoutInflater.from(context).inflate(R.layout.participant_row, parent, false);
    }

    /**
     * Implemented by the screen that owns the recipient list; it is called with the row's
     * recipient when remove is tapped.
     */
    public interface ActionListener {
        void removeRecipient(IRecipient iRecipient);
    }

    /**
     * Child views looked up once per row view and reused on later binds.
     */
    private static class ViewHolder {
        //Row text views.
        TextView contactName;
        TextView contactGroup;
        TextView contactStatus;
        TextView contactSpeciality;
        TextView btRemove;
        View contactBasePanel;
        //Row images.
        public RoundedImageView avatar;
        public ImageView status;
        ImageView arrow;
    }
}
