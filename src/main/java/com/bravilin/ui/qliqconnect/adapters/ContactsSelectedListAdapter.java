/*
 * Shows a sectioned, selectable list of contacts and groups from a cursor and keeps the recipients
 * the user has picked. getItem turns the current cursor row into a QliqGroup, a selected Contact
 * from the marked part of a merged cursor, or a QliqUser, and flags each as selected by comparing
 * it with mSelectRecipients. bindView draws section headers, avatar, status and a checkbox. A tap
 * on the checkbox goes through onCheck, which applies the group rules, may ask for confirmation,
 * toggles the selection and reports it to the Listener with measured row and header heights.
 * Callers set state through the setters before the list is redrawn.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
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
import com.bravilin.models.sip.SipContact;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.StatusUtils;
import com.bravilin.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContactsSelectedListAdapter extends CursorAdapter {

    private final Context context;
    /**
     * Recipients in the order they were picked; membership is tested with equals.
     * getSelectRecipients returns this same list, so changes the caller makes to it are seen here.
     */
    private List<IRecipient> mSelectRecipients = new ArrayList<IRecipient>();
    /**
     * A no-op default, so callbacks work before any listener is set; getListener returns null only
     * after setListener(null).
     */
    private Listener mListener = (recipient, heightRow, heightHeader, selected, position) -> {
    };
    /**
     * When false, the checkbox is hidden on every row.
     */
    private boolean mMultiSelected = true;
    /**
     * Row and header heights are measured once, at the first header shown, and handed to the
     * Listener with each selection.
     */
    private int mHeightRow = 0;
    private int mHeightHeader = 0;
    /**
     * When true, bindView draws no section headers at all.
     */
    private boolean mExistFiter = false;
    /**
     * When true, bindView returns at once and the rows keep whatever they last showed.
     */
    private boolean mLoadData = false;
    /**
     * qliq ids that earn a "new contacts" separator; null means no row gets one.
     */
    private Set<String> mNewUserQliqIds;

    public ContactsSelectedListAdapter(Context context, Cursor c) {
        super(context, c, 0);
        this.context = context;
    }

    private boolean getMultiSelected() {
        return mMultiSelected;
    }

    public void setMultiSelected(boolean multiSelected) {
        mMultiSelected = multiSelected;
    }

    private boolean getLoadData() {
        return mLoadData;
    }
     public void setExistFilter(boolean exist) {
        mExistFiter = exist;
    }
    private Context getContext() {
        return context;
    }

    public void setLoadData(boolean loadData) {
        mLoadData = loadData;
    }

    /**
     * A group is a recipient whose SipContactType is Group. onCheck uses this to keep a group from
     * being mixed with other recipients.
     */
    private boolean hasGroupSelected() {
        for (IRecipient r : mSelectRecipients) {
            if (r.getSipContactType() == SipContact.SipContactType.Group) {
                return true;
            }
        }
        return false;
    }

    /**
     * A linear scan using equals, so its cost grows with the number of selected recipients.
     */
    private boolean isSelected(IRecipient r) {
        for (IRecipient s : mSelectRecipients) {
            if (s.equals(r)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the row at position 0 can get the separator, and only when its qliq id is in the set.
     * Groups pass a null user and never get one.
     */
    private boolean needSeparatorBefore(QliqUser qliqUser, int posistion) {
        return qliqUser != null && mNewUserQliqIds != null && posistion == 0 && mNewUserQliqIds.contains(qliqUser.qliqId);
    }

    public void setNewUsersQliqIds(Set<String> newUserQliqIds) {
        mNewUserQliqIds = newUserQliqIds;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The position is read first because the getItem calls below move this same cursor.
        final int position = cursor.getPosition();

        if (getLoadData()) {
            return;
        }

        ContactViewHolder holder = (ContactViewHolder) view.getTag();

        QliqUser qliqUser;
        if (holder == null) {
            holder = new ContactViewHolder();
            holder.separatorBefore = (TextView) view.findViewById(R.id.separator_before);
            holder.contactName = (TextView) view.findViewById(R.id.contact_name);
            holder.contactSpeciality = (TextView) view.findViewById(R.id.contact_speciality);
            holder.avatar = (RoundedImageView) view.findViewById(R.id.icon_avatar);
            holder.status = (ImageView) view.findViewById(R.id.icon_status);
            holder.sectionLetterHeader = (TextView) view.findViewById(R.id.section_letter_header);
            holder.listCheckBox = (ImageView) view.findViewById(R.id.local_list_row_checkbox);
            view.setTag(holder);
        }

        boolean showHeader = true;

        // Hidden by default; it is shown only where a section starts.
        holder.sectionLetterHeader.setVisibility(View.GONE);
        Object object;
        if (!mExistFiter) {

            // getItem moves the shared cursor. With a MergeCursor, getColumnIndex answers for the
            // part of the cursor under the current position, so reading it after getItem(position
            // - 1) tells whether the previous row is in the marked selected part.
            // getItem(position) then puts the cursor back on this row, and later reads such as
            // isConnectedToMe2 rely on that.
            if (position != 0) {
                Object prev = getItem(position - 1);
                int prev_matrix = getCursor().getColumnIndex("qu_matrix_cursor");
                boolean prev_is_qu_matrix = (prev_matrix != -1);

                object = getItem(position);

                int index = getCursor().getColumnIndex("qu_matrix_cursor");
                boolean cur_is_qu_matrix = (index != -1);
                // When either row is in the marked part, a header appears only where the parts
                // change, and two marked rows share a header. Otherwise the first letters are
                // compared: "Adams" followed by "Baker" compares "A" with "B" and shows header
                // "B".
                showHeader = cur_is_qu_matrix || prev_is_qu_matrix ?
                        !cur_is_qu_matrix || !prev_is_qu_matrix :
                        !getFirstLetter(object).equalsIgnoreCase(getFirstLetter(prev));
            } else {
                object = getItem(position);
            }
            if (showHeader) {
                holder.sectionLetterHeader.setVisibility(View.VISIBLE);

                // Stays 0 until a header has been laid out, so measuring is tried again on later
                // headers until it gets a nonzero height.
                if (mHeightHeader == 0) {
                    mHeightHeader = holder.sectionLetterHeader.getHeight();
                    mHeightRow = view.getHeight();
                }

                // Rows from the marked part share one "selected" title; all other rows show their
                // upper-cased first letter.
                if (getCursor().getColumnIndex("qu_matrix_cursor") != -1) {
                    holder.sectionLetterHeader.setText(R.string.selected_title_list);
                } else {
                    holder.sectionLetterHeader.setText(getFirstLetter(object).toUpperCase());
                }
            }
        } else {
            // While a filter is active the list is flat, so the row is only fetched.
            object = getItem(position);
        }
        //bind object in position.
        Contact contact = null;

        // A group is wrapped in a new Contact that carries only its name and selected flag, so the
        // checkbox code below treats both kinds alike.
        if (object instanceof QliqGroup) {
            QliqGroup qliqGroup = (QliqGroup) object;
            contact = new Contact();
            contact.firstName = qliqGroup.name;
            contact.selected = qliqGroup.selected;

            holder.contactName.setText(qliqGroup.toString());
            holder.contactName.setTextColor(ContextCompat.getColor(context, R.color.text_color_blue));
            holder.contactSpeciality.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            AvatarLetterUtils.setQliqGroupAvatar(holder.avatar, qliqGroup);
            holder.avatar.setOnClickListener(null);
            holder.separatorBefore.setVisibility(View.GONE);
            holder.status.setVisibility(View.INVISIBLE);
        } else if (object instanceof Contact) {
            final Contact userContact = (Contact) object;

            // Only contacts flagged as qliq users keep a QliqUser; the name color, status icon and
            // separator below are given null for the others.
            if (userContact.isQliqUsers && object instanceof QliqUser) {
                qliqUser = (QliqUser) object;
            } else {
                qliqUser = null;
            }
            String title = qliqUser != null ? qliqUser.getDisplayName() : userContact.getDisplayName();
            holder.contactName.setText(title);
            String speciality = qliqUser != null && !TextUtils.isEmpty(qliqUser.profession) ? qliqUser.profession : "";
            holder.contactSpeciality.setText(speciality);
            holder.contactSpeciality.setVisibility(View.VISIBLE);

            final Context context1 = getContext();

            holder.avatar.setOnClickListener((v) -> context1
                    .startActivity(ContactDetailsActivity.createStartActivityIntent(getContext(), userContact,
                            getContext().getResources().getString(R.string.tab_contacts)))
            );

            // Starts from the default avatar. The user's own avatar is used only when
            // isConnectedToMe2 reports a connection for the current row and the contact is a qliq
            // user.
            if (Contact.QliqContactType.QliqContactTypeQliqUser.equals(userContact.contactType)) {
                holder.avatar.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(R.drawable.contact_default_avatar);
                boolean isConnected = ContactDAO.isConnectedToMe2(cursor, userContact);
                if (isConnected && qliqUser != null) {
                    AvatarLetterUtils.setQliqUserAvatar(holder.avatar, userContact.avatarUrl, title);
                }
            } else if (Contact.QliqContactType.QliqContactTypeAddressBookContact.equals(userContact.contactType) ||
                    Contact.QliqContactType.QliqContactTypeLocalContact.equals(userContact.contactType)) {
                // An id of 45000 or more on a contact that is not a qliq user loads the device
                // photo for the id minus 45000, for example 45007 gives 7. The default avatar
                // stays if that returns null.
                if (!userContact.isQliqUsers && userContact.contactId >= 45000) {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setImageResource(R.drawable.contact_default_avatar);
                    long contactColumnId = userContact.contactId - 45000;
                    Bitmap bm = MediaUtils.loadContactPhoto(getContext(), contactColumnId);
                    if (bm != null) {
                        holder.avatar.setImageBitmap(bm);
                    }
                } else {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setImageResource(R.drawable.contact_default_avatar);
                    boolean isConnected = ContactDAO.isConnectedToMe2(cursor, userContact);
                    if (isConnected && qliqUser != null) {
                        AvatarLetterUtils.setQliqUserAvatar(holder.avatar, userContact.avatarUrl, title);
                    }
                }
            }
            final Contact contactFinal = userContact;
            StatusUtils.setActionForColorContactName(holder.contactName, qliqUser, getContext());

            if (needSeparatorBefore(qliqUser, position)) {
                holder.separatorBefore.setVisibility(View.VISIBLE);
                holder.separatorBefore.setText(context.getString(R.string.new_contacts));
            } else {
                holder.separatorBefore.setVisibility(View.GONE);
            }

            StatusUtils.setActionForStatusImage(holder.status, qliqUser);
            contact = contactFinal;
        }

        holder.listCheckBox.setOnClickListener(null);
        // The checked state comes from the selected flag that getItem set. The tag stores this
        // row's Contact so that onCheck and setActionSelectRecipient can flip that flag.
        holder.listCheckBox.setImageDrawable(ContextCompat.getDrawable(getContext(), (contact != null && contact.selected) ? R.drawable.contact_checked : R.drawable.contact_unchecked));
        holder.listCheckBox.setTag(contact);

        final Object recipient = object;
        // The position is captured here so that onCheck can pass it to the Listener.
        holder.listCheckBox.setOnClickListener((v) -> onCheck((IRecipient) recipient, v, position));
        holder.listCheckBox.setVisibility(getMultiSelected() ? View.VISIBLE : View.GONE);

    }

    /**
     * Applies the selection rules to a checkbox tap. Removing an already selected recipient always
     * goes ahead. Adding fails when a group is already selected, or when a group is added to a
     * non-empty selection. A group with members and an inactive user each need confirmation first.
     */
    public void onCheck(final IRecipient recipient, final View v, int position) {
        Contact c = (Contact) v.getTag();
        boolean canPerformAction = true;

        if (!isSelected(recipient)) {
            boolean isGroupRecipient = recipient.getSipContactType() == SipContact.SipContactType.Group;
            String title = null;
            // With a group already selected, adding another group or a user is refused with a
            // message that says which.
            if (hasGroupSelected()) {
                canPerformAction = false;
                title = (isGroupRecipient) ? context.getString(R.string.participants_cannot_contain_more_one_group) : context.getString(R.string.participants_cannot_contain_group_and_user);

            } else if (mSelectRecipients.size() > 0 && isGroupRecipient) {
                canPerformAction = false;
                title = context.getString(R.string.participants_cannot_contain_group_and_user);
            }

            if (!canPerformAction) {
                UIUtils.showMessage(context, context.getString(R.string.cannot_add_recipient), title);
            } else if (isGroupRecipient) {
                // A group with one or more members is added only from the dialog's yes button. A
                // count of 0 leaves canPerformAction true, so the group is added at once below.
                int i = QliqGroupDAO.getMemberCountForQliqId(recipient.getQliqId());
                if (i > 0) {
                    UIUtils.showMessage(context, context.getString(R.string.warning), context.getString(R.string.selected_group_with_some_members, String.valueOf(i)), R.string.alert_dialog_yes, R.string.alert_dialog_no, (dialog, which) -> {
                        setActionSelectRecipient(recipient, v);
                        if (getListener() != null) {
                            // c.selected is read after the toggle, so the Listener receives the
                            // new state.
                            getListener().selectRecipient(recipient, mHeightRow, mHeightHeader, c.selected, position);
                        }
                    });
                    canPerformAction = false;
                }
            } else if (recipient instanceof QliqUser && TextUtils.equals(((QliqUser) recipient).status, "inactive")) {
                UIUtils.showMessage(context, null, context.getString(R.string.err_user_inactive), R.string.send, R.string.alert_dialog_cancel, (dialog, which) -> {
                    setActionSelectRecipient(recipient, v);
                    if (getListener() != null) {
                        getListener().selectRecipient(recipient, mHeightRow, mHeightHeader, c.selected, position);
                    }
                });
                canPerformAction = false;
            }
        }

        if (canPerformAction) {
            setActionSelectRecipient(recipient, v);
            if (getListener() != null) {
                getListener().selectRecipient(recipient, mHeightRow, mHeightHeader, c.selected, position);
            }
        }
    }

    /**
     * Sets the row's Contact flag to the opposite of the current membership, then adds the
     * recipient or removes it. Both the check and the removal use equals.
     */
    private void setActionSelectRecipient(IRecipient recipient, View v) {
        Contact c = (Contact) v.getTag();
        c.selected = !isSelected(recipient);
        if (isSelected(recipient)) {
            mSelectRecipients.remove(recipient);

        } else {
            mSelectRecipients.add(recipient);
        }
    }

    @Override
    public Object getItem(int position) {
        // CursorAdapter moves the cursor to position and returns it, so the getCursor() reads
        // below see that row.
        Object m = super.getItem(position);
        if (m == null) {
            return null;
        }
        // Rows from the marked part of a merged cursor are always flagged selected. A null
        // type_qliq_user column marks a group there.
        if (m instanceof MergeCursor && getCursor().getColumnIndex("qu_matrix_cursor") != -1) {
            if (getCursor().isNull(getCursor().getColumnIndex("type_qliq_user")))                          //is group
            {
                QliqGroup group = QliqGroupDAO.cursorToGroup(getCursor(), "");
                group.selected = true;
                return group;
            } // is user
            else {
                Contact matrixContact = QliqUserDAO.cursorToMatrixUser(getCursor());
                matrixContact.selected = true;
                return matrixContact;
            }
        } else if (getCursor().getColumnIndex("parent_qliq_id") != -1)                  // is group
        {
            QliqGroup group = QliqGroupDAO.cursorToGroup(getCursor(), "");
            group.selected = isSelected(group);
            return group;
        } // qliq user
        else {
            // When the summary row has neither a first nor a last name, the full user is loaded by
            // qliq id. That load can give null, and null is then returned.
            QliqUser qliqUser =  QliqUserDAO.cursorToSummaryQliqUser(getCursor());
            if(TextUtils.isEmpty(qliqUser.firstName) && TextUtils.isEmpty(qliqUser.lastName)) {
                qliqUser = QliqUserDAO.getUserWithId(qliqUser.qliqId);
            }
            if(qliqUser != null) {
                qliqUser.selected = isSelected(qliqUser);
                // Ids of 45000 or more are flagged as not qliq users, which makes bindView treat
                // them as device contacts.
                qliqUser.isQliqUsers = !(qliqUser.contactId >= 45000);
            }
            return qliqUser;
        }
    }

    /**
     * Gives the upper-cased first character of a recipient's display name, for example "maria"
     * gives "M". It gives an empty string for non-recipients or empty names, so such rows compare
     * equal to each other when headers are chosen.
     */
    private String getFirstLetter(Object o) {
        String firstLetter = "";
        if (o instanceof IRecipient) {
            final String displayName = ((IRecipient) o).getDisplayName();
            if (!TextUtils.isEmpty(displayName)) {
                return displayName.substring(0, 1).toUpperCase();
            }
        }
        return firstLetter;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.contact_selected_list_row, parent, false);
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public List<IRecipient> getSelectRecipients() {
        return mSelectRecipients;
    }

    /**
     * Copies into the existing list rather than keeping the caller's list; null just clears the
     * selection.
     */
    public void setSelectRecipients(List<IRecipient> selectRecipients) {
        mSelectRecipients.clear();
        if (selectRecipients != null) {
            mSelectRecipients.addAll(selectRecipients);
        }
    }

    private static class ContactViewHolder {
        //Section row headers.
        TextView sectionLetterHeader;
        //Row text views.
        TextView contactName;
        TextView contactSpeciality;
        TextView separatorBefore;
        //Row images.
        public RoundedImageView avatar;
        public ImageView status;
        ImageView listCheckBox;
    }

    /**
     * Told of each applied selection change, with the heights measured in bindView, the new
     * selected state and the row position.
     */
    public interface Listener {
        void selectRecipient(IRecipient recipient, int rowHeight, int headerHeight, boolean selected, int position);
    }
}
