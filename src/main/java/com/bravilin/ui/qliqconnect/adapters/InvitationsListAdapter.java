/*
 * Shows invitations from a cursor, grouped under "received" and "sent" headers. Each row has a
 * name, profession, date, status label, and an avatar when the invitee has a qliq id. getItem
 * converts the cursor row at a position into an Invitation, and bindView compares it with the
 * previous row's Invitation to decide where a header appears. setLoadData(true) makes bindView
 * skip all binding until it is reset. Tapping a row looks the user up by qliq id and opens the
 * contact details screen.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.Invitation;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.InvitationDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.utils.AvatarLetterUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class InvitationsListAdapter extends CursorAdapter {
    private boolean mLoadData = false;

    private Context mContext;

    public InvitationsListAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mContext = context;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bindView(View view, Context context, Cursor cursor) {
        final int position = cursor.getPosition();
        // While loading, rows are returned untouched, so a recycled row keeps whatever it showed
        // before.
        if (getLoadData()) {
            return;
        } else {
            InvitationViewHolder holder = (InvitationViewHolder) view.getTag();
            if (holder == null) {
                InvitationViewHolder localHolder = new InvitationViewHolder();
                localHolder.name = (TextView) view.findViewById(R.id.invitation_row_name);
                localHolder.spec = (TextView) view.findViewById(R.id.invitation_row_speciality);
                localHolder.date = (TextView) view.findViewById(R.id.invitation_row_date);
                localHolder.qSign = (ImageView) view.findViewById(R.id.icon_avatar);
                localHolder.viewButton = (TextView) view.findViewById(R.id.invitation_row_view);
                localHolder.headerArea = (LinearLayout) view.findViewById(R.id.invitation_header);
                localHolder.headerText = (TextView) view.findViewById(R.id.invitations_divider_name);
                view.setTag(localHolder);
                holder = localHolder;
            }
            // Hidden by default, so a recycled row that carried a header loses it unless this row
            // starts a group.
            holder.headerArea.setVisibility(View.GONE);
            // Read before the previous row because getItem repositions the shared cursor. The item
            // object is already built when the cursor moves to position - 1.
            final Invitation item = (Invitation) getItem(position);
            if (position == 0) {
                holder.headerArea.setVisibility(View.VISIBLE);
                if(item.operation == Invitation.InvitationOperation.received) {
                    holder.headerText.setText(mContext.getString(R.string.invitations_received));
                } else {
                    holder.headerText.setText(mContext.getString(R.string.invitations_sent));
                }
            } else {
                final Invitation previousItem = (Invitation) getItem(position - 1);
                // A header appears on the first row and wherever the operation changes, so rows
                // must arrive grouped by operation. For example, received, received, sent puts
                // headers on rows 0 and 2.
                if (!item.operation.equals(previousItem.operation)) {
                    holder.headerArea.setVisibility(View.VISIBLE);
                    if(item.operation == Invitation.InvitationOperation.received) {
                        holder.headerText.setText(mContext.getString(R.string.invitations_received));
                    } else {
                        holder.headerText.setText(mContext.getString(R.string.invitations_sent));
                    }
                }
            }
            holder.qSign.setVisibility(!TextUtils.isEmpty(item.qliqId) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(item.qliqId))  {
                // The avatar slot stays visible even when no user is found, keeping whatever image
                // it already held.
                QliqUser contact = QliqUserDAO.getUserWithId(item.qliqId);
                holder.qSign.setVisibility(View.VISIBLE);
                if (contact != null) {
                    AvatarLetterUtils.setQliqUserAvatar(holder.qSign, contact);
                }
            } else {
                holder.qSign.setVisibility(View.GONE);
            }

            holder.name.setText(item.getDisplayName());
            holder.spec.setText(item.contact != null ? item.contact.profession : null);
            holder.date.setText(toInvitationDate(item.invitedAt));
            String title = item.status.toValue();
            // Capitalizes only the first letter of the status value, so "pending" becomes
            // "Pending". The value must not be empty.
            holder.viewButton.setText(Character.toUpperCase(title.charAt(0)) + title.substring(1));
            holder.viewButton.setVisibility(View.VISIBLE);

            // A new listener is set on every bind and captures this row's item, so a recycled view
            // opens the contact it currently shows.
            view.setOnClickListener(v -> {
                QliqUser contact = QliqUserDAO.getUserWithId(item.qliqId);
                if(contact != null) {
                    mContext.startActivity(ContactDetailsActivity.createStartActivityIntent(mContext, contact, mContext.getResources().getString(R.string.pending_invitations), false, true));
                    // Marks the adapter's data invalid after the details screen is started.
                    notifyDataSetInvalidated();
                }
            });
        }
    }

    @Override
    public Object getItem(int position) {
        Object cursorToInvitation;
        // super.getItem moves the cursor to the position and returns null when the cursor is
        // missing or invalid; in that case no Invitation is built.
        if (super.getItem(position) != null) {
            cursorToInvitation = InvitationDAO.cursorToInvitation(getCursor());
        } else {
            cursorToInvitation = null;
        }
        return cursorToInvitation;
    }

    public boolean getLoadData() {
        return this.mLoadData;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater from = LayoutInflater.from(context);
        return from.inflate(R.layout.invitation_row, parent, false);
    }

    public void setLoadData(boolean mLoadData) {
        this.mLoadData = mLoadData;
    }

    /**
     * Formats the date as month name, day and year using the default locale's month names.
     * Calendar.MONTH is zero-based, matching index 0 for January in getMonths().
     */
    public String toInvitationDate(Calendar calendar) {
        final DateFormatSymbols formater = new DateFormatSymbols();
        StringBuilder sb = new StringBuilder();
        sb.append(formater.getMonths()[calendar.get(Calendar.MONTH)]);
        sb.append(" ");
        sb.append(calendar.get(Calendar.DAY_OF_MONTH));
        sb.append(",");
        sb.append(" ");
        sb.append(calendar.get(Calendar.YEAR));
        return sb.toString();
    }

    private static class InvitationViewHolder {
        TextView date;
        LinearLayout headerArea;
        TextView headerText;
        TextView name;
        ImageView qSign;
        TextView spec;
        TextView viewButton;
    }
}
