/*
 * Renders contacts, contact groups and on-call users from a database cursor into contact_list_row
 * views. getItem turns the current cursor row into a ContactGroup, a matrix user, a summary
 * QliqUser or an Android address-book contact, depending on which columns the cursor carries.
 * bindView fills a ContactViewHolder cached on each row view: it adds shift times when mOnCallView
 * is set and mQliqUsers has shift data for that position, and an invite button for address-book or
 * local contacts that are not yet connected. Callers set the public fields before binding, and
 * setLoadData(true) pauses binding entirely.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.Invitation;
import com.bravilin.models.qliqconnect.OnCallGroup;
import com.bravilin.models.qliqconnect.OnCallGroups;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.InvitationDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.ui.qliqconnect.NotesDetailActivity;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.StatusUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ContactsListAdapter extends CursorAdapter {
    /**
     * Id of the on-call group being shown; hasNotes uses it to find the group, and the notes click
     * passes it to NotesDetailActivity.
     */
    public String mOnCallGroupId;
    /**
     * Read by cursor position in bindView, so its order must match the cursor rows; entries are
     * cast to QliqUser and supply the shift data.
     */
    public List<IRecipient> mQliqUsers;
    /**
     * Selects the on-call header text: the current time when true, the 24-hour string when false.
     */
    public boolean isOnCallUsersWithHours;
    /**
     * Shift labels are highlighted only when this is true and the shift is active now.
     */
    public boolean mIsToday;
    /**
     * Read once when a row's holder is created (shift views, arrow, notes listener) and again on
     * every bind for the on-call branches, so set it before the first bind.
     */
    public boolean mOnCallView;

    /**
     * Output format for shift times, e.g. a parsed 14:30 is shown as "2:30 PM".
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat fmtTime = new SimpleDateFormat("h:mm a");
    /**
     * Parses the 24-hour "HH:mm" strings stored in shift data; both formatters are shared by every
     * row bind.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat srcTime = new SimpleDateFormat("HH:mm");
    /**
     * While true, bindView returns at once and rows keep whatever they last showed.
     */
    private boolean mLoadData = false;

    /**
     * Caches a row's subviews in the view tag, so findViewById runs once per inflated view.
     * onCallSchedule and onCallSpeciality carry this bind's shift text into view tags for the
     * click handlers.
     */
    private static class ContactViewHolder {
    	TextView sectionHeader;
    	TextView separatorBefore;
        TextView contactName;
        public TextView contactGroup;
        TextView contactStatus;
        TextView contactSpeciality;
        public RoundedImageView avatar;
        public ImageView status;
        Button btnInvite;
        ImageView arrow;
        public TextView startDateLabel;
        public TextView overnightLabel;
        public TextView endDateLabel;
        public View notes;
        public TextView typeLabel;
        View actionsView;
        View onCallHeader;
        TextView onCallDate;
        View onCallShift;
        View onCallShiftDel;
        String onCallSchedule;
        String onCallSpeciality;
    }

    /**
     * The construction context; click handlers use it to start activities.
     */
    private final Context context;
    private Context getContext() {
        return context;
    }

    /**
     * Flag 0 turns off both auto-requery and content-observer registration, so callers must swap
     * or change the cursor themselves.
     */
    public ContactsListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates without attaching to the parent; the holder is built lazily on the first
        // bindView for this view.
        return LayoutInflater.from(context).inflate(R.layout.contact_list_row, parent, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        // CursorAdapter has already moved the cursor to this row; getItem(position) moves it to
        // the same row again before converting it.
        int position = cursor.getPosition();
        if (getLoadData()) {
            return;
        }

        // A missing tag means a freshly inflated view, so the views are looked up and on-call
        // setup runs only this once.
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        if (holder == null) {
            holder = new ContactViewHolder();

            //Section header
            holder.sectionHeader = (TextView) view.findViewById(R.id.section_header);
            holder.separatorBefore = (TextView) view.findViewById(R.id.separator_before);
            // Name
            holder.contactName = (TextView) view.findViewById(R.id.contact_name);

            // Group
            holder.contactGroup = (TextView) view.findViewById(R.id.contact_group);

            // Status text
            holder.contactStatus = (TextView) view.findViewById(R.id.contact_status);

            // Speciality text
            holder.contactSpeciality = (TextView) view.findViewById(R.id.contact_speciality);

            // Avatar image
            holder.avatar = (RoundedImageView) view.findViewById(R.id.icon_avatar);

            // Status image
            holder.status = (ImageView) view.findViewById(R.id.icon_status);

            // Invite button
            holder.btnInvite = (Button) view.findViewById(R.id.btn_invite);

            // arrow
            holder.arrow = (ImageView) view.findViewById(R.id.icon_arrow);

            // On call shift
            holder.onCallShift = view.findViewById(R.id.on_call_shift);

            // On call shift
            holder.onCallShiftDel = view.findViewById(R.id.on_call_shift_del);

            // On call Start Date
            holder.startDateLabel = (TextView) view.findViewById(R.id.startDateLabel);

            // On call Overnight
            holder.overnightLabel = (TextView) view.findViewById(R.id.overnightLabel);

            // On call End date
            holder.endDateLabel = (TextView) view.findViewById(R.id.endDateLabel);

            // On call Type
            holder.typeLabel = (TextView) view.findViewById(R.id.typeLabel);

            // On call Notes
            holder.notes = view.findViewById(R.id.on_call_notes);

            holder.onCallHeader = view.findViewById(R.id.on_call_header);

            holder.actionsView = view.findViewById(R.id.actions_item);

            holder.onCallDate = (TextView) view.findViewById(R.id.on_call_time);

            if (mOnCallView) {
                holder.onCallShift.setVisibility(View.VISIBLE);
                holder.onCallShiftDel.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.VISIBLE);

                holder.notes.setOnClickListener(v -> {
                    // The notes click requires mContext to be a BaseActivity with a right_title
                    // TextView, whose text is passed as the tab name; the note's tag holds the
                    // qliqId set for the row.
                    String tabName = ((TextView) ((BaseActivity)mContext).findViewById(R.id.right_title)).getText().toString();
                    Intent intent = NotesDetailActivity.createStartActivityIntent(mContext, (String) v.getTag(), mOnCallGroupId, tabName);
                    mContext.startActivity(intent);
                });
            }

            view.setTag(holder);
        }

        // Rows are recycled, so the per-row state is reset first; otherwise a previous row's
        // schedule, invite button or header would show on this one.
        holder.onCallSchedule = null;
        holder.onCallSpeciality = null;
        holder.btnInvite.setVisibility(View.GONE);
        holder.onCallHeader.setVisibility(View.GONE);
        holder.actionsView.setVisibility(View.VISIBLE);

        Object obj = getItem(position);
        // Group rows hide the detail lines and clear avatar and invite listeners, so a recycled
        // row's handler cannot open contact details for a group.
        if(obj instanceof ContactGroup) {
        	ContactGroup group = (ContactGroup) obj;
        	// group
        	holder.contactName.setText(group.toString());
        	holder.contactName.setTextColor(ContextCompat.getColor(context, R.color.text_color_blue));
        	holder.contactGroup.setVisibility(View.GONE);
            holder.contactStatus.setVisibility(View.GONE);
            holder.contactSpeciality.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            AvatarLetterUtils.setContactGroupAvatar(holder.avatar, group);
            holder.avatar.setOnClickListener(null);
            holder.btnInvite.setOnClickListener(null);
        	holder.separatorBefore.setVisibility(View.GONE);
            holder.status.setVisibility(View.INVISIBLE);
        } else if(obj instanceof Contact) {
        	Contact contact = (Contact) obj;

            QliqUser qliqUser = null;
            // qliqUser stays null unless getItem marked the row as a qliq user (contactId below
            // 45000) and the object really is a QliqUser.
            if (contact.isQliqUsers && obj instanceof QliqUser) {
                qliqUser = (QliqUser) obj;
            }

            // A user whose qliqId is "-1" is drawn as the on-call header instead of a contact row,
            // with the action area hidden.
            if (mOnCallView && qliqUser != null && qliqUser.qliqId.equals("-1")) {
                holder.onCallHeader.setVisibility(View.VISIBLE);
                holder.actionsView.setVisibility(View.GONE);
                if (isOnCallUsersWithHours) {
                    holder.onCallDate.setText(fmtTime.format(new Date()));
                } else {
                    holder.onCallDate.setText(mContext.getString(R.string.hours_24));
                }
            } else if (mOnCallView && qliqUser != null && mQliqUsers != null && position < mQliqUsers.size()) {
                QliqUser qliqUserWithShift = (QliqUser) mQliqUsers.get(position);

                if (qliqUserWithShift != null && qliqUserWithShift.shift != null) {
                    // Section On Call
                    holder.notes.setTag(qliqUserWithShift.qliqId);
                    holder.typeLabel.setText(qliqUserWithShift.taxonomyCode);
                    try {
                        // For example, weekDay "Mon" with startTime "08:00" becomes "Mon 8:00 AM".
                        // A parse failure or any other throwable clears both labels.
                        holder.startDateLabel.setText(qliqUserWithShift.shift.currentDay.weekDay + " " + fmtTime.format(srcTime.parse(qliqUserWithShift.shift.currentDay.startTime)));
                        holder.endDateLabel.setText(qliqUserWithShift.shift.currentDay.endWeekDay() + " " + fmtTime.format(srcTime.parse(qliqUserWithShift.shift.currentDay.endTime)));
                    } catch (Throwable e) {
                        holder.startDateLabel.setText(null);
                        holder.endDateLabel.setText(null);
                    }
                    // Non-overnight shifts show "-". An overnight shift whose start equals its end
                    // (e.g. "07:00" to "07:00") shows the full-day string, and any other overnight
                    // shift shows the overnight string.
                    holder.overnightLabel.setText(qliqUserWithShift.shift.currentDay.isOvernight() ? getContext().getResources().getString(qliqUserWithShift.shift.currentDay.startTime.equals(qliqUserWithShift.shift.currentDay.endTime) ? R.string.fullday : R.string.overnight) : "-");

                    // Highlighted rows use white text on blue; all others use secondary text on
                    // white.
                    boolean selected = (mIsToday && qliqUserWithShift.shift.currentDay.isActiveNow());
                    int textColor = ContextCompat.getColor(getContext(), selected ? R.color.white : R.color.contacts_secondary_text);
                    int backgroundColor = ContextCompat.getColor(getContext(), selected ? R.color.text_main_blue : R.color.background_white);
                    holder.startDateLabel.setTextColor(textColor);
                    holder.overnightLabel.setTextColor(textColor);
                    holder.endDateLabel.setTextColor(textColor);
                    holder.typeLabel.setTextColor(textColor);
                    holder.startDateLabel.setBackgroundColor(backgroundColor);
                    holder.overnightLabel.setBackgroundColor(backgroundColor);
                    holder.endDateLabel.setBackgroundColor(backgroundColor);
                    holder.typeLabel.setBackgroundColor(backgroundColor);
                    // Each bind calls hasNotes, which fetches the on-call groups again to decide
                    // whether the notes icon is shown.
                    holder.notes.setVisibility(hasNotes(qliqUserWithShift.qliqId, mOnCallGroupId) ? View.VISIBLE : View.GONE);

                    // Combines the labels into e.g. "Mon 8:00 AM - Mon 5:00 PM", which the click
                    // handlers pass on to the details screen.
                    holder.onCallSchedule = holder.startDateLabel.getText().toString() + " - " + holder.endDateLabel.getText().toString();
                    holder.onCallSpeciality = holder.typeLabel.getText().toString();
                }
            }

            String displayName =  contact.getDisplayName();
            holder.contactName.setText(displayName);

            // others
        	holder.contactStatus.setVisibility(View.VISIBLE);
        	holder.contactGroup.setVisibility(View.GONE);
            holder.contactSpeciality.setVisibility(View.VISIBLE);
            String profession = "";
            // Only qliq users show a profession; other contacts get an empty line, which the
            // invite branch may later fill.
            if (qliqUser != null && !TextUtils.isEmpty(qliqUser.profession)) {
                profession = qliqUser.profession;
            }
            holder.contactSpeciality.setText(profession);
            // The handlers read schedule and speciality from view tags set at the end of this
            // branch. When no shift was found for the row, both are null.
            holder.avatar.setOnClickListener(v -> {
                // Returns without opening anything when BaseActivityUtils reports an invalid state
                // for the context.
                if (BaseActivityUtils.hasInValidState(getContext())) return;
                String onCallSchedule = (String) v.getTag(R.id.on_call_text);
                String onCallSpeciality = (String) v.getTag(R.id.on_call_shift);

                getContext().startActivity(
                    ContactDetailsActivity.createStartActivityIntent(getContext(), contact,
                            getContext().getResources().getString(R.string.tab_contacts), onCallSchedule, onCallSpeciality));
            });
            holder.actionsView.setOnClickListener(v -> {
                if (BaseActivityUtils.hasInValidState(getContext())) return;
                String onCallSchedule = (String) v.getTag(R.id.on_call_text);
                String onCallSpeciality = (String) v.getTag(R.id.on_call_shift);
                getContext().startActivity(
                    ContactDetailsActivity.createStartActivityIntent(getContext(), contact,
                            getContext().getResources().getString(R.string.tab_contacts), onCallSchedule, onCallSpeciality));
            });

            if (contact.contactType != null
                    && contact.contactType.equals(Contact.QliqContactType.QliqContactTypeQliqUser)) {
                holder.avatar.setVisibility(View.VISIBLE);
                AvatarLetterUtils.setQliqUserAvatar(holder.avatar, contact.avatarUrl, displayName);
            } else {
                // The double negation holds only when contactType is non-null and is an
                // address-book or local contact; null and other types fall to the default avatar.
                if (!(contact.contactType == null || !(contact.contactType.equals(Contact.QliqContactType.QliqContactTypeAddressBookContact) ||
                        contact.contactType.equals(Contact.QliqContactType.QliqContactTypeLocalContact)))) {

                    // ids from 45000 on are shifted Android address book contact ids
                    if (!contact.isQliqUsers && contact.contactId >= 45000L) {
                        holder.avatar.setVisibility(View.VISIBLE);
                        holder.avatar.setImageResource(R.drawable.contact_default_avatar);
                        long androidContactId = contact.contactId - 45000L;
                        Bitmap photo = MediaUtils.loadContactPhoto(getContext(), androidContactId);
                        if (photo != null) {
                            holder.avatar.setImageBitmap(photo);
                        }
                    } else {
                        holder.avatar.setVisibility(View.VISIBLE);
                        AvatarLetterUtils.setQliqUserAvatar(holder.avatar, contact.avatarUrl, displayName);
                    }
                } else {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setImageResource(R.drawable.contact_default_avatar);
                }
            }

            // A contact that ContactDAO reports as connected, judged from the current cursor row,
            // never gets an invite button.
            if (ContactDAO.isConnectedToMe2(cursor, contact)) {
                holder.btnInvite.setVisibility(View.GONE);
            } else {
                if (contact.contactType == Contact.QliqContactType.QliqContactTypeQliqUser) {
                    holder.btnInvite.setVisibility(View.GONE);
                } else if (contact.contactType == Contact.QliqContactType.QliqContactTypeAddressBookContact ||
                        contact.contactType == Contact.QliqContactType.QliqContactTypeLocalContact) {
                    holder.btnInvite.setVisibility(View.VISIBLE);

                    // Looks up a stored contact by email, falling back to mobile, and then the
                    // QliqUser linked to that contact. Finding such a user hides the invite.
                    Contact savedContact = null;
                    if (!TextUtils.isEmpty(contact.email)) {
                        savedContact = ContactDAO.getContactByEmail(contact.email);
                    }

                    if (savedContact == null && !TextUtils.isEmpty(contact.mobile)) {
                        savedContact = ContactDAO.getContactByMobile(contact.mobile);
                    }

                    QliqUser user = null;
                    if (savedContact != null ) {
                        user = QliqUserDAO.getUserWithContactId(savedContact.contactId);
                    }

                    holder.contactGroup.setVisibility(View.VISIBLE);
                    holder.contactSpeciality.setVisibility(View.VISIBLE);
                    holder.contactSpeciality.setText(null);
                    holder.contactGroup.setText(null);

                    // Builds the secondary line as the email, then the mobile on its own line;
                    // with only one of them present, no newline is added.
                    String contactStr = "";
                    if (!TextUtils.isEmpty(contact.email)) {
                        contactStr += contact.email;
                    }
                    if (!TextUtils.isEmpty(contact.mobile)) {
                        if (!TextUtils.isEmpty(contactStr)) contactStr += "\n";
                        contactStr += contact.mobile;
                    }

                    holder.contactSpeciality.setText(contactStr);

                    Invitation invitation = InvitationDAO.getInvitationForContact(contact);

                    // An existing invitation also hides the button, so each contact shows at most
                    // one invite action.
                    if (user != null || invitation != null) {
                        holder.btnInvite.setOnClickListener(null);
                        holder.btnInvite.setVisibility(View.GONE);
                    } else {
                        holder.btnInvite.setText(R.string.invitations_invite);
                        // Invite opens the contact details screen with the boolean arguments true,
                        // false in place of the on-call strings.
                        holder.btnInvite.setOnClickListener(v -> {
                            getContext().startActivity(ContactDetailsActivity.createStartActivityIntent(getContext(), contact,
                                    getContext().getResources().getString(R.string.tab_contacts), true, false));
                        });
                    }
                }
            }
            // Tags are keyed by the on_call_text and on_call_shift ids and always hold this bind's
            // values, null when the row had no shift.
            holder.avatar.setTag(R.id.on_call_text, holder.onCallSchedule);
            holder.actionsView.setTag(R.id.on_call_text, holder.onCallSchedule);

            holder.avatar.setTag(R.id.on_call_shift, holder.onCallSpeciality);
            holder.actionsView.setTag(R.id.on_call_shift, holder.onCallSpeciality);

            // qliqUser is null for contacts that are not qliq users, and it is passed to the
            // StatusUtils helpers unchanged.
            StatusUtils.setActionForColorContactName(holder.contactName, qliqUser, getContext()) ;
            StatusUtils.setActionForStatusText(holder.contactStatus, qliqUser, context);
        	// hide section header
        	holder.sectionHeader.setVisibility(View.GONE);
            if (needSeparatorBefore(qliqUser, position)) {
                holder.separatorBefore.setVisibility(View.VISIBLE);
            } else {
                holder.separatorBefore.setVisibility(View.GONE);
            }
        	StatusUtils.setActionForStatusImage(holder.status, qliqUser);
            holder.contactStatus.setVisibility(View.VISIBLE);
        }
    }

    private boolean needSeparatorBefore(QliqUser qliU, int position) {
        return false;
    }

    /**
     * The cursor's columns pick the conversion. With a parent_qliq_id column and a null
     * type_qliq_user in this row, a group is built from "qg_" columns and returned straight away.
     * A qu_matrix_cursor column gives a matrix user. Otherwise a profession column (bare or
     * "qu_"-prefixed) gives a summary QliqUser, and every other row is an Android contact.
     */
    @Override
    public Object getItem(int position) {
       // CursorAdapter returns the cursor moved to this position, or null when the data is
       // invalid; the null case is returned unchanged.
       Object item = super.getItem(position);
       if(item!=null){
           if(getCursor().getColumnIndex("parent_qliq_id") !=-1
                   && getCursor().isNull(getCursor().getColumnIndex("type_qliq_user"))){
               return QliqGroupDAO.cursorToGroup(getCursor(), "qg_");
           }else if (getCursor().getColumnIndex("qu_matrix_cursor") != -1) {
              item  =  QliqUserDAO.cursorToMatrixUser(getCursor());
           } else {
            String prefix = "";
            int index = getCursor().getColumnIndex("qliq_id");
            // A cursor without a bare qliq_id column uses joined columns prefixed "qu_".
            if (index == -1) prefix = "qu_";

            index = mCursor.getColumnIndex(prefix + "profession");
            if (index != -1) {
                item  =  QliqUserDAO.cursorToSummaryQliqUser(getCursor());
                // A summary row with empty first and last names is replaced by the full user
                // loaded by qliqId.
                if (TextUtils.isEmpty(((QliqUser) item).firstName) && TextUtils.isEmpty(((QliqUser) item).lastName)) {
                   item = QliqUserDAO.getUserWithId(((QliqUser) item).qliqId);
                }
            } else {
                item = QliqUserDAO.cursorToAndroidUser(getCursor());
             }

            // ids below 45000 belong to qliq users, the rest are shifted Android contact ids
            ((Contact) item).isQliqUsers = ((Contact) item).contactId < 45000L;
           }
        }
        return item;
    }

    /**
     * Converts every cursor row into a recipient and then restores the cursor position, so adapter
     * binding is not left at the last row. An empty cursor gives an empty list.
     */
    public List<IRecipient> getRecipients() {
      List<IRecipient> result = new ArrayList<>();
      int position = getCursor().getPosition();
      if (getCursor().moveToFirst()) do {
        IRecipient recipient = null;
        // Column presence is decided for the whole cursor, so every row becomes a group when
        // neither qliq_id nor qu_qliq_id exists, and every row becomes a full QliqUser otherwise.
        if( (getCursor().getColumnIndex("qu_qliq_id") == -1 && getCursor().getColumnIndex("qliq_id") == -1)){
            recipient = QliqGroupDAO.cursorToGroup(getCursor(), "qg_");
        }else {
            String prefix = "";
            if (getCursor().getColumnIndex("qliq_id") == -1) prefix = "qu_";
            recipient = QliqUserDAO.cursorToFullQliqUser(getCursor(), prefix);
        }
        result.add(recipient);

      } while(getCursor().moveToNext());
      getCursor().moveToPosition(position);
      return result;
    }

    /**
     * Set true to freeze row content while data is being loaded; rows rebind normally once it is
     * false again.
     */
    public void setLoadData(boolean bLoadData) {
        mLoadData = bLoadData;
    }

    public boolean getLoadData() {
        return mLoadData;
    }

    /**
     * Scans the on-call groups for the first one whose qliqId equals groupID and reports whether
     * it holds any note for the user. Missing group data or no matching group gives false.
     */
    private boolean hasNotes(String qliqID, String groupID) {
        boolean result = false;
        OnCallGroups groupsMessage = QliqGroupDAO.getOnCallGroups();
        if ((groupsMessage != null) && (groupsMessage.message != null) && (groupsMessage.message.groups != null)) {
            for (OnCallGroup group : groupsMessage.message.groups) {
                if (group.qliqId.equals(groupID)) {
                    ArrayList<OnCallGroup.Note> notes = group.notesForUser(qliqID);
                    result = (notes != null) && (notes.size() > 0);
                    break;
                }
            }
        }
        return result;
    }

    private boolean isCurrentTimeBetweenTwoDates(String stDate, String edDate)
    {
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            String currentTime = hour + ":" + min ;

            Date currentTimeDate = srcTime.parse(currentTime);
            Date startDate = srcTime.parse(stDate);
            Date endDate = srcTime.parse(edDate);

            // range wraps past midnight: shift one end by a day
            if (startDate.after(endDate) || startDate.equals(endDate)) {
                if (hour > 11 || startDate.equals(endDate)) {
                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(endDate);
                    endCal.add(Calendar.DATE, 1);

                    Date nDate = endCal.getTime();
                    endDate = nDate;
                } else {
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(startDate);
                    startCal.add(Calendar.DATE, -1);
                    Date nDate = startCal.getTime();
                    startDate = nDate;
                }
            }
            if (startDate.before(currentTimeDate) && endDate.after(currentTimeDate)) {
                return true;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
}
