/*
 * Lists contact groups, each with a checkbox that shows and changes whether one contact belongs to
 * that group. Membership comes from a snapshot of the contact's lists taken in the constructor and
 * refreshed after each checkbox change, and rows compare against it by group name. The adapter
 * starts empty, so the groups themselves are added through the ArrayAdapter methods.
 */
package com.bravilin.ui.qliqconnect.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.services.db.LocalListDAO;

import java.util.List;

public class LocalListsAdapter extends ArrayAdapter<ContactGroup> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private long contactId;
    private List<ContactGroup> localListsForContact;

    public LocalListsAdapter(Context context, long nContactId) {
        super(context, 0);
        contactId = nContactId;
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        // Membership is loaded here and reloaded after each change; isUserInList reads only this snapshot.
        localListsForContact = LocalListDAO.getLocalListsForContact(nContactId);
    }

    /**
     * Matches by name, not identity, so a group appears checked when any of the contact's lists
     * has the same name.
     */
    private boolean isUserInList(ContactGroup localList) {
        for (ContactGroup currentList : localListsForContact) {
            if (currentList.name.equals(localList.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ContactGroup localList = getItem(position);

        // A new row is inflated on every call, and the passed-in view is not reused.
        view = mLayoutInflater.inflate(R.layout.local_list_row, viewGroup, false);
        TextView listName = view.findViewById(R.id.local_list_row_name);
        CheckBox checkBox = view.findViewById(R.id.local_list_row_checkbox);
        listName.setText(localList != null ? localList.name : null);

        // The checked state is set before the listener is attached, so this initial setting does
        // not write to the DAO.
        if (isUserInList(localList)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // Each change writes through LocalListDAO, shows a toast naming the list, then reloads the
        // snapshot so that rows bound later reflect the change.
        checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            if(localList != null) {
                if (checked) {
                    LocalListDAO.addContactToList(contactId, localList);
                    Toast.makeText(mContext, getContext().getString(R.string.contact_added_to_list, listName.getText()), Toast.LENGTH_LONG).show();
                } else {
                    LocalListDAO.removeContactFromList(contactId, localList);
                    Toast.makeText(mContext, getContext().getString(R.string.contact_removed_from_list, listName.getText()), Toast.LENGTH_LONG).show();
                }
                localListsForContact = LocalListDAO.getLocalListsForContact(contactId);
            }
        });
        return view;
    }
}
