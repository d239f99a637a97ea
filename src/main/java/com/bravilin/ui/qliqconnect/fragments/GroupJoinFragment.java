/*
 * Lets the user pick groups to join from a multi-select list. The groups come from
 * QliqGroupDAO.getGroups(true, false), read on a background thread. The base class calls initViews
 * and then initListView. initViews hides the select-all box and wires the buttons. initListView
 * fills the list and shows the box once rows exist. Apply starts a JoinGroupsTask for the checked
 * groups, then shows an info dialog naming them. Closing that dialog finishes the activity.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.ui.qliqconnect.asynctasks.JoinGroupsTask;
import com.bravilin.utils.BaseActivityUtils;

import java.util.List;

public class GroupJoinFragment extends GroupSelectionListFragment {
    /**
     * Returns message for the info dialog
     *
     * @param joinedGroups
     *            Joined groups list
     * @return Dialog message
     */
    private String getDialogMessage(List<QliqGroup> joinedGroups) {
        // Produces the joined-groups message followed by the display names, separated by commas.
        // For groups A, B and C this gives "... A, B, C". For an empty list it gives the message
        // and a trailing space.
        StringBuilder sb = new StringBuilder();
        sb.append(getActivity().getString(R.string.successfully_joined));
        sb.append(" ");
        for (int i = 0; i < joinedGroups.size(); i++) {
            sb.append(joinedGroups.get(i).getDisplayName());
            if (i != joinedGroups.size() - 1)
                sb.append(", ");
        }
        return sb.toString();
    }

    /**
     * Initialize list view
     */
    @Override
    protected void initListView() {
        super.initListView();

        new AsyncTask<Void, Void, List<QliqGroup>>() {
            @Override
            protected List<QliqGroup> doInBackground(Void... params) {
                if (getActivity().isFinishing())
                    return null;

                return QliqGroupDAO.getGroups(true, false);
            }

            @Override
            protected void onPostExecute(List<QliqGroup> groupList) {
                // isAdded guards against the fragment being detached while the query ran. A null
                // list, returned when the activity was finishing, leaves the list empty.
                if (groupList != null && isAdded()) {
                    ListAdapter groupsAdapter = makeAdapter(groupList);
                    setListAdapter(groupsAdapter);
                    if (groupsAdapter.getCount() > 0) {
                        // The select-all box was hidden by initViews. It appears only when at
                        // least one joinable group was loaded.
                        cbAll.setVisibility(View.VISIBLE);
                    }
                }

            }
        }.execute();
    }

    /**
     * Initialize list fragment views
     */
    @Override
    protected void initViews() {
        super.initViews();

        BaseActivityUtils.setTitleText(getActivity(),getString(R.string.group_join));

        if(getView() != null) {
            TextView tvApply = (TextView) getView().findViewById(R.id.groups_selection_apply);
            tvApply.setText(R.string.group_join_button);

            getView().findViewById(R.id.groups_selection_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            getView().findViewById(R.id.groups_selection_apply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<QliqGroup> selectedGroups = getSelectedGroups();
                    // The info dialog is built from the same selectedGroups list that was handed
                    // to the task.
                    new JoinGroupsTask(getActivity(), selectedGroups).execute();
                    showGroupInfoDialog(getDialogMessage(selectedGroups));
                }
            });
        }
    }
}
