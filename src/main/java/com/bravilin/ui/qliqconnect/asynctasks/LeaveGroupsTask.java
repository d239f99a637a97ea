/*
 * Asks the server, on a background thread, to remove the session user from the given groups, using
 * the email and Base64 password from Session's credentials. doInBackground sets mFailed when
 * leaveGroups returns false or throws. onPostExecute then reads that flag on the UI thread and
 * shows a long "updating failed" toast, and nothing is returned to the caller.
 */
package com.bravilin.ui.qliqconnect.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.services.web.UpdateGroupMembershipService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.Session;

import java.util.List;

/**
 * Runs without a progress dialog or result. Failures are printed and reported to the user with a
 * short message.
 */
public class LeaveGroupsTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private List<QliqGroup> mGroupsToLeave;
    /**
     * Set only in doInBackground and read only in onPostExecute, which runs after it.
     */
    private boolean mFailed;

    public LeaveGroupsTask(Context context, List<QliqGroup> groups) {
        mContext = context;
        mGroupsToLeave = groups;
    }

    @Override
    protected Void doInBackground(Void... params) {
        UpdateGroupMembershipService updateGroupMembershipService = new UpdateGroupMembershipService(mContext);
        // Credentials are fetched when the task runs, not when it is constructed.
        Credentials credentials = Session.getInstance().getCredentials();
        try {
            // A false return and an exception both count as failure.
            mFailed = !updateGroupMembershipService.leaveGroups(credentials.getEmail(), credentials.getPasswordBase64(), mGroupsToLeave);
        } catch (Exception e) {
            mFailed = true;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mFailed) {
            Toast.makeText(mContext, R.string.updating_failed, Toast.LENGTH_LONG).show();
        }
    }
}
