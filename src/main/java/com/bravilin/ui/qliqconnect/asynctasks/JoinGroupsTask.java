package com.bravilin.ui.qliqconnect.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.services.web.UpdateGroupMembershipService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.Session;

import java.util.List;

/**
 * Runs without a progress dialog or result. Failures are only printed, so the caller never learns
 * whether the join succeeded.
 */
public class JoinGroupsTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private List<QliqGroup> mGroupsToJoin;

    public JoinGroupsTask(Context context, List<QliqGroup> groups) {
        mContext = context;
        mGroupsToJoin = groups;
    }

    @Override
    protected Void doInBackground(Void... params) {
        UpdateGroupMembershipService updateGroupMembershipService = new UpdateGroupMembershipService(mContext);
        // The session credentials are read on the background thread when the task runs, not when
        // it is constructed.
        Credentials credentials = Session.getInstance().getCredentials();
        try {
            updateGroupMembershipService.joinGroups(credentials.getEmail(), credentials.getPasswordBase64(), mGroupsToJoin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
