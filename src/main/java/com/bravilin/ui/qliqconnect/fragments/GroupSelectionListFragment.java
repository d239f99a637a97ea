package com.bravilin.ui.qliqconnect.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.services.db.QliqGroupDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base list screen for choosing several groups, with a select-all checkbox and an apply button
 * that is enabled only while something is checked. onCreateView looks up the button and checkbox.
 * onActivityCreated calls initViews and then initListView, which subclasses extend to load data
 * and set button actions. Each row is a map whose "qliq_group" entry holds the group object, and
 * getQliqGroup reads it back by position. Checked positions from the ListView drive the apply
 * button and the checkbox, and showGroupInfoDialog finishes the activity when confirmed.
 */
public class GroupSelectionListFragment extends ListFragment{
    protected CheckBox cbAll;
    private Button mGroupsSelectionApplyButton;
    private Dialog mDialog;

    /**
     * Checked listener for select all checkbox
     */
    CompoundButton.OnCheckedChangeListener onCheckedAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            selectAll(isChecked);
        }
    };

    /**
     * Returns {@link QliqGroup} object for selected list item in the list view
     *
     * @param position
     *            {@link QliqGroup} item position in the list view
     */
    @SuppressWarnings("unchecked")
    protected QliqGroup getQliqGroup(int position) {
        // Assumes the adapter was built by makeAdapter, so each item is a map with a "qliq_group"
        // key.
        return (QliqGroup)((Map<String, Object>) getListAdapter().getItem(position)).get("qliq_group");
    }

    /**
     * Returns list of groups selected in the list view
     *
     * @return selected groups list
     */
    protected List<QliqGroup> getSelectedGroups() {
        List<QliqGroup> result = new ArrayList<QliqGroup>();
        ListView list = getListView();
        // This is null when the list is in CHOICE_MODE_NONE. It can also hold positions that were
        // checked and later unchecked with value false, which is why each value is tested below.
        SparseBooleanArray checkedItem = list.getCheckedItemPositions();

        if(checkedItem == null) {
            return result;
        }

        int size = checkedItem.size();
        for (int i = 0; i < size; i++) {
            int key = checkedItem.keyAt(i);
            boolean isChecked = checkedItem.valueAt(i);

            if (isChecked) {
                result.add(getQliqGroup(key));
            }
        }
        return result;
    }

    /**
     * Initialize list view and list view item click listener.
     */
    protected void initListView() {
        ListView list = getListView();
        list.setItemsCanFocus(false);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Recounts the checked rows after each tap. The apply button is enabled for one or
                // more rows.
                int itemsChecked = getSelectedGroups().size();
                if (itemsChecked > 0) {
                    mGroupsSelectionApplyButton.setEnabled(true);
                } else {
                    mGroupsSelectionApplyButton.setEnabled(false);
                }
                // The listener is detached around setChecked so the programmatic change does not
                // call selectAll and re-check or clear every row. For example, with 3 rows and 2
                // checked, the box is cleared. With 3 of 3 checked, it is set. With 0 checked, it
                // is left as it is.
                if (itemsChecked > 0 && itemsChecked < adapterView.getCount()) {
                    cbAll.setOnCheckedChangeListener(null);
                    cbAll.setChecked(false);
                    cbAll.setOnCheckedChangeListener(onCheckedAllListener);
                } else if (itemsChecked > 0 && itemsChecked == adapterView.getCount()) {
                    cbAll.setOnCheckedChangeListener(null);
                    cbAll.setChecked(true);
                    cbAll.setOnCheckedChangeListener(onCheckedAllListener);
                }

            }
        });
    }

    /**
     * Initialize list fragment views
     */
    protected void initViews() {
        cbAll.setOnCheckedChangeListener(onCheckedAllListener);
        // Hidden until a subclass has loaded rows and decides to reveal it.
        cbAll.setVisibility(View.GONE);
    }

    /**
     * Fill fragment list with group items
     *
     * @param groups
     *            Groups to show
     * @return fragment list adapter
     */
    protected ListAdapter makeAdapter(List<QliqGroup> groups) {
        String[] from = { "line1", "line2" };
        int[] to = { R.id.groups_selection_list_row_name, R.id.groups_selection_list_row_subject };
        List<Map<String, Object>> groupsList = new ArrayList<Map<String, Object>>();
        for(QliqGroup group: groups) {
            Map<String, Object> groupsData = new HashMap<String, Object>();
            // Groups with a parent show "acronym.name" over the parent group's name. Top-level
            // groups show their name over an empty line.
            if (group.parentQliqId != null) {
                // Looks up the parent group synchronously for each child row. An unknown parent
                // leaves the second line empty.
                QliqGroup parentGroup = QliqGroupDAO.getGroupWithQliqId(group.parentQliqId);

                //line1
                groupsData.put(from[0], group.acronym + "." + group.name);

                //line2
                groupsData.put(from[1], parentGroup != null ? parentGroup.name : "");
            } else {
                //line1
                groupsData.put(from[0], group.name);

                //line2
                groupsData.put(from[1], "");
            }
            // Stores the group itself in the row map so getQliqGroup can recover it by position;
            // SimpleAdapter only binds the "line1" and "line2" keys.
            groupsData.put("qliq_group", group);
            groupsList.add(groupsData);
        }

        return new SimpleAdapter(getActivity(), groupsList, R.layout.group_selection_list_row, from, to);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity().isFinishing())
            return;

        initViews();
        initListView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_selection_list, container, false);

        mGroupsSelectionApplyButton = (Button) view.findViewById(R.id.groups_selection_apply);
        // Starts disabled because nothing is checked when the view is created.
        mGroupsSelectionApplyButton.setEnabled(false);

        cbAll = (CheckBox) view.findViewById(R.id.groups_selection_select_all);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still open when the fragment is destroyed, so it does not outlive its
        // window.
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * Select/Unselect items in list view
     *
     * @param action
     *            if true - all items select
     */
    protected void selectAll(boolean action) {
        ListView list = getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Checking every row programmatically does not go through the item click listener.
            list.setItemChecked(i, action);
        }
        // Apply is enabled only when selecting and at least one row exists. Select-all on an empty
        // list leaves it disabled.
        if (action && getSelectedGroups().size() > 0) {
            mGroupsSelectionApplyButton.setEnabled(true);
        } else {
            mGroupsSelectionApplyButton.setEnabled(false);
        }
    }

    /**
     * Shows info dialog with the given message and finishes the activity on OK
     */
    protected void showGroupInfoDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.info);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(message);
        // Not cancelable, so OK is the only way out, and it always finishes the host activity.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                getActivity().finish();
            }
        });

        mDialog = builder.create();
        mDialog.show();
    }
}
