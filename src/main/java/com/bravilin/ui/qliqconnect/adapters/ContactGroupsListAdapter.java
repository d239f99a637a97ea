/*
 * Cursor-backed list adapter that draws contact group rows, keeps a batch selection and offers
 * join or leave actions per group. Each bind turns the current cursor row into a ContactGroup
 * through getItem, fills a cached view holder, and reads an optional "can_show_button" column to
 * show a join (0) or leave (1) button. Tapping that button opens a confirmation dialog, and
 * confirming runs a background task that calls the membership web service with the session
 * credentials, then reports the result on the activity. Selection lives in a synchronized set that
 * bindView reads to mark rows, and callers change it through the toggle and clear methods.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.CursorAdapter;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.services.db.ContactGroupDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.web.UpdateGroupMembershipService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.Session;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactGroupsListAdapter extends CursorAdapter {

	private Activity activity;

	public ContactGroupsListAdapter(Context context, Cursor c) {
		super(context, c, 0);

		// The resolved activity hosts the confirmation dialogs, toasts and string lookups used by
		// the join and leave flow.
		activity = com.pchmn.materialchips.util.ActivityUtil.scanForActivity(context);
	}

	/**
	 * getItem builds a new ContactGroup on every call, so whether a row counts as selected depends
	 * on ContactGroup equality, not on object identity.
	 */
	private final Set<ContactGroup> batchSelected = Collections.synchronizedSet(new HashSet<ContactGroup>());

	public interface ItemClickListener {
	    void onItemClick(ContactGroup groupRecord);
	    void onItemLongClick(ContactGroup groupRecord);
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		
		// The row is rebuilt from the cursor each time, and getItem repositions the adapter's
		// cursor to this row first.
		ContactGroup oRec = (ContactGroup) getItem(c.getPosition());
		
		ContactGroupsViewHolder uHolder = (ContactGroupsViewHolder) v.getTag();
		
		// Views are recycled, so the holder is built only the first time a view is bound and is
		// then reused through the view's tag.
		if(uHolder == null) {
			uHolder = new ContactGroupsViewHolder();
            uHolder.itemView = v.findViewById(R.id.item_row_group);

            uHolder.itemRowDelimiter = (LinearLayout) v.findViewById(R.id.item_row_delimiter);
            uHolder.avatar = (ImageView) v.findViewById(R.id.icon_avatar);
            uHolder.tv3 = (TextView) v.findViewById(R.id.text3);
            uHolder.tv = (TextView) v.findViewById(R.id.text1);
            uHolder.acronimArea = (LinearLayout) v.findViewById(R.id.parent_acromin_area);
            uHolder.acronimText = (TextView) v.findViewById(R.id.parent_acromin);
            uHolder.operationButton = (TextView) v.findViewById(R.id.group_button);
			v.setTag(uHolder);
		}

        // Selection is set again on every bind so a recycled view never keeps the highlight of the
        // row it showed before.
        uHolder.itemView.setSelected(batchSelected.contains(oRec));
		uHolder.itemRowDelimiter.setVisibility(View.GONE);
		
		// Built-in group types hide the secondary text line
		if(oRec.type == ContactGroup.ContactGroupType.OnCallGroup
		|| oRec.type == ContactGroup.ContactGroupType.LocalList
        || oRec.type == ContactGroup.ContactGroupType.PendingInvitations
        || oRec.type == ContactGroup.ContactGroupType.AndroidContacts
        || oRec.type == ContactGroup.ContactGroupType.AllContacts) {

			uHolder.tv3.setVisibility(View.GONE);
			
		} else {
			
	    	uHolder.tv3.setVisibility(View.VISIBLE);
		}
		
		AvatarLetterUtils.setContactGroupAvatar(uHolder.avatar, oRec);
		
		uHolder.tv.setText(oRec.name);
        
    	// The acronym area appears only for a UserGroup with a non-empty acronym; every other case
    	// hides it so a recycled row drops any old acronym.
    	boolean isValid = false;
    	
		if (oRec.type == ContactGroup.ContactGroupType.UserGroup) {

			isValid = !TextUtils.isEmpty(oRec.acronim);
			uHolder.acronimText.setText(oRec.acronim);
		}
		
		uHolder.acronimArea.setVisibility(isValid? View.VISIBLE : View.GONE);
		
		// A value of -1 means no button; it stays -1 when the column is missing, its text is null
		// or "null", or parsing fails, since the catch swallows any error.
		int canShowJoinLeaveButton = -1;
		
		
		try {
			
			if(c.getColumnIndex("can_show_button") != -1) {
				
				String cursorString = c.getString(c.getColumnIndex("can_show_button"));
				
				if(cursorString != null && !cursorString.equals("null")) {
				
					canShowJoinLeaveButton = Integer.valueOf(cursorString);
				}
			}
			
		} catch (Throwable e) {
		}
		
		
		// Only 0 and 1 show the button. For example "1" shows the leave label, while "2" or an
		// unparsable value hides it.
		if(canShowJoinLeaveButton == 0 || canShowJoinLeaveButton == 1) {
			
			uHolder.operationButton.setVisibility(View.VISIBLE);
			
			if(canShowJoinLeaveButton == 0) {

				uHolder.operationButton.setText(R.string.group_join_button);
				
			} else if(canShowJoinLeaveButton == 1) {

				uHolder.operationButton.setText(R.string.group_leave_button);
			}
		
		} else {
			
			uHolder.operationButton.setVisibility(View.GONE);
		}
		
		// The tag carries the current operation to the listener, which is replaced on each bind so
		// it acts on this row's group.
		uHolder.operationButton.setTag(canShowJoinLeaveButton);
		
		uHolder.operationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int operation = (Integer) v.getTag();
				
				// Only 0 means join; any other tag means leave, though the button is visible only
				// for 0 and 1.
				showDialogBeforeOperation(operation == 0, oRec);
			}
		});
	}
	
	/**
	 * Cancel only closes the dialog. Confirm starts the membership request and then dismisses the
	 * dialog, using the group's toString as the title.
	 */
	private void showDialogBeforeOperation(final boolean joinGroup, final ContactGroup oRec) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(joinGroup? R.string.message_join_group : R.string.message_leave_group));
		builder.setTitle(oRec.toString());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(joinGroup? R.string.group_join_button : R.string.group_leave_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				runOperation(joinGroup, oRec);
				
				dialog.dismiss();
			}
		});
		
		UIUtils.showDialog(activity, builder);
	}


	@Override
	public Object getItem(int position) {
		// A null is returned when the adapter has no valid cursor; otherwise the cursor is moved
		// before the row is read.
		if (mDataValid && getCursor() != null) {
			getCursor().moveToPosition(position);
			return ContactGroupDAO.cursorToContactGroup(getCursor(), activity);
			
		} else {
			return null;
		}
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.contact_group_row, parent, false);
	}
	
	private static class ContactGroupsViewHolder {
		
        View itemView;

		LinearLayout itemRowDelimiter;
		
		public ImageView avatar;
		
		public TextView tv3;
		TextView tv;
    	LinearLayout acronimArea;
    	TextView acronimText;
    	
    	TextView operationButton;
	}
	
	/**
	 * The background work returns an exception instead of throwing it, so a null result means the
	 * join or leave succeeded.
	 */
	@SuppressLint("StaticFieldLeak")
	private void runOperation(final boolean joinGroup, final ContactGroup oRec) {
		
		
		new AsyncTask<Void, Void, Exception>() {
			
			@Override
			protected Exception doInBackground(Void... unused) {

				UpdateGroupMembershipService service = new UpdateGroupMembershipService(activity);
				Credentials oCredentials = Session.getInstance().getCredentials();
				
				List<QliqGroup> oList = new ArrayList<QliqGroup>();
				
				Exception exception = null;
				
				try {

					// The row's id is looked up as a QliqGroup, and the service receives a
					// one-element list.
					QliqGroup oGroup = QliqGroupDAO.getGroupWithQliqId(oRec.id);

					oList.add(oGroup);
					
					if(joinGroup) {
						
						// A false result from the service becomes a generic "update failed"
						// exception, just like a thrown error.
						if (!service.joinGroups(oCredentials.getEmail(), oCredentials.getPasswordBase64(), oList)) exception = new Exception(activity.getString(R.string.updating_failed));
						
					} else {

						if (!service.leaveGroups(oCredentials.getEmail(), oCredentials.getPasswordBase64(), oList)) exception = new Exception(activity.getString(R.string.updating_failed));
					}
					
				} catch(Exception oException) {
					
					exception = oException;

					oException.printStackTrace();
				}
				
				return exception;
			}
			
			@Override
			protected void onPostExecute(Exception result) {
				
				// Results are dropped when the activity is gone or finishing, so nothing is shown
				// on a closing screen.
				if (activity != null && !activity.isFinishing()) {
					
					if(result != null) {
					
						// Without a network connection the toast shows the no-internet text
						// instead of the exception message.
						Toast.makeText(activity, NetworkUtils.hasInternetConnection(activity) ? result.getMessage() : activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
					
					} else {
					
						String message = activity.getString(joinGroup? R.string.successfully_joined_param : R.string.successfully_left_param, oRec.toString());
						
						UIUtils.showMessage(activity, null, message);
					}
				}
			}
			
		}.execute(null, null, null);
	}

	public void toggleSelection(ContactGroup conv) {
		// remove returns false when the group was not selected, so the call adds it; calling it
		// twice leaves the set as it was.
		if (!batchSelected.remove(conv)) {
			batchSelected.add(conv);
		}
	}

	public void clearSelection() {
		batchSelected.clear();
	}

	public Set<ContactGroup> getSelectedItems() {
		// Callers get a read-only copy, so they can iterate it without locking while the live set
		// keeps changing.
		return Collections.unmodifiableSet(new HashSet<>(batchSelected));
	}
	
}
