/*
 * Binds a cursor of favorite contacts to rows with a name, avatar and status icon. getItem turns
 * the current cursor row into a QliqUser, or into a fixed "edit favorites" entry with contact id 0
 * when the cursor carries a type_fict column, and bindView formats that object into the row.
 * Contact id 0 then marks that entry throughout: it gets a fixed icon, blue text and no status
 * icon. Ids of 45000 and above are handled as address-book entries whose photo is loaded by the id
 * minus 45000.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.StatusUtils;

public class FavoriteContactsListAdapter extends CursorAdapter {
    public static final int FICT_ADD_FAVORITE = 0x00000000;
    private final Context context;

    public FavoriteContactsListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.context = context;
    }

    private Context getContext() {
        return this.context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to the row being bound, so its position is
        // the index getItem needs.
        int cursorPosition = cursor.getPosition();
        QliqUser user = null;

        // Create an object which will keep the references to the UI elements
        ContactViewHolder holder = new ContactViewHolder();
        holder.contactName = view.findViewById(R.id.contact_name);
        holder.avatar = view.findViewById(R.id.icon_avatar);
        holder.status = view.findViewById(R.id.icon_status);

        // Get current item and put its values into the corresponding controls

        Object genericAdapter = getItem(cursorPosition);
        Contact contact = (Contact) genericAdapter;

        // user stays null for non-qliq contacts. Later checks use that null to pick gray text and
        // hide the status icon.
        if (contact.isQliqUsers) {
           if (genericAdapter instanceof QliqUser) {
               user = (QliqUser) genericAdapter;
           }
        }

        // Builds "Last, First Credentials", falling back to the email and then the mobile number
        // when there is no first name. For example, last name Doe, first name Ann and credentials
        // MD give "Doe, Ann MD", and a contact with only an email shows just the email.
        StringBuilder fullname = new StringBuilder();
        if (!TextUtils.isEmpty(contact.firstName)) {
            fullname.append(contact.firstName);
        } else if (!TextUtils.isEmpty(contact.email)){
            fullname.append(contact.email);
        } else {
            fullname.append(contact.mobile);
        }

        if(!TextUtils.isEmpty(contact.lastName)) {
            fullname.insert(0, contact.lastName + ", ");
        }


        if(user!=null) {
            String profession = user.credentials;
            if (!TextUtils.isEmpty(profession)) {
                fullname.append(" ");
                fullname.append(profession);
            }
        }
        holder.contactName.setText(fullname);
        // Id 0 is the edit-favorites entry created in getItem.
        if (contact.contactId == 0x00000000L) {
            holder.avatar.setImageResource(R.drawable.add_to_favorite);
        } else {
            if(contact.contactType.equals(Contact.QliqContactType.QliqContactTypeQliqUser)) {
                holder.avatar.setVisibility(View.VISIBLE);
                AvatarLetterUtils.setQliqUserAvatar(holder.avatar, contact.avatarUrl,
                        fullname.toString());
            } else if( contact.contactType.equals(Contact.QliqContactType.QliqContactTypeAddressBookContact)
                    || contact.contactType.equals(Contact.QliqContactType.QliqContactTypeLocalContact)) {
                // Address-book ids are offset by 45000, so id 45012 loads photo 12. The default
                // avatar is set first and stays if no photo is found.
                if (!contact.isQliqUsers && contact.contactId >= 45000) {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setImageResource(R.drawable.contact_default_avatar);
                    long contact_id = contact.contactId - 45000L;
                    Bitmap bitmap = MediaUtils.loadContactPhoto(getContext(), contact_id);
                    if (bitmap != null) {
                        holder.avatar.setImageBitmap(bitmap);
                    }
                } else {
                    holder.avatar.setVisibility(View.VISIBLE);
                    AvatarLetterUtils.setQliqUserAvatar(holder.avatar, contact.avatarUrl,
                            fullname.toString());
                }
            }
        }
        // set text color for name
        if (user == null) {
          holder.contactName.setTextColor(Color.GRAY);
        } else if (contact.contactId == 0x00000000L) {
          holder.contactName.setTextColor(
                  ContextCompat.getColor(context, R.color.text_color_blue));
        } else if (user.status != null) {
          if (user.status.equals("active")) {
            holder.contactName.setTextColor(
                    ContextCompat.getColor(context, R.color.text_color_blue));
          } else {
            holder.contactName.setTextColor(Color.GRAY);
          }
        } else {
          holder.contactName.setTextColor(Color.GRAY);
        }

        // Set image for status icon
        if (user != null && contact.contactId != 0x00000000L) {
            holder.status.setVisibility(View.VISIBLE);
            // Users who are not active get a fixed inactive icon. Only active users get the icon
            // and action from StatusUtils.
            if ("active".equals(user.status)) {
              StatusUtils.setActionForStatusImage(holder.status, user);
            } else {
              holder.status.setImageResource(R.drawable.status_icon_not_active);
            }
        } else {
            holder.status.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public Object getItem(int position) {
        final Object genericData = super.getItem(position);
        Contact item;
        if (genericData != null) {
            // The check is on the cursor's columns, not on the row, so while the cursor has a
            // type_fict column every row maps to the edit-favorites entry.
            if (this.mCursor.getColumnIndex("type_fict") != -1) {
                QliqUser favoriteImportantInCall = new QliqUser();
                favoriteImportantInCall.firstName = getContext().getString(R.string.edit_favorites);
                favoriteImportantInCall.contactId = 0x00000000;
                item = favoriteImportantInCall;
            } else {
                // Reads the row that super.getItem moved the cursor to. Ids below 45000 mark the
                // user as a qliq user, and bindView relies on that flag to choose the avatar,
                // color and status icon.
                QliqUser user = QliqUserDAO.cursorToSummaryQliqUser(getCursor());
                user.isQliqUsers = (user.contactId < 45000L);
                item = user ;
            }
        } else {
            item = null;
        }
        return item;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.favorite_list_row, parent, false);
    }

    private static class ContactViewHolder {

        TextView contactName;
        public ImageView avatar;
        public ImageView status;

    }
}
