/*
 * Downloads contacts page by page inside WorkManager, resuming from a page number saved per
 * username. doWork reads the input data written by DownloadContactsService, optionally resets the
 * saved page to 0, and hands off to run. run loops over pages until the last page, a logout, a
 * restart request or an error. Only a ProtocolException asks WorkManager to retry; other errors
 * inside the loop still end in success, and errors escaping run end in failure.
 */
package com.bravilin.services;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.GetPagedContactsService;
import com.bravilin.utils.Log;

public class DownloadContactsWorker extends Worker {
    private static final String TAG = "DownloadContactsWorker";

    public DownloadContactsWorker(
            Context context,
            WorkerParameters params) {
        super(context, params);
    }

    private ListenableWorker.Result run(final Context context, final String username, final String encodedPassword, final String myQliqId) {
        GetPagedContactsService contactsService = new GetPagedContactsService(
                context, username, encodedPassword);
        // A negative value means there is nothing to download, and run returns success without
        // touching the sync status.
        int nextPageNumber = GetPagedContactsService.getNextPageNumber(context, username);
        final long startTime = SystemClock.uptimeMillis();
        if (nextPageNumber > -1) {
            // Starting at page 0 or 1 sets the sync status to 1; resuming from a later page leaves
            // the status as it is.
            if (nextPageNumber == 0 || nextPageNumber == 1) {
                QliqUserDAO.setSyncStatus(1);
            }
            do {
                try {
                    // Both checks run before every page, so a logout between pages stops the loop
                    // before the next request.
                    if (TextUtils.isEmpty(myQliqId)) {
                        Log.i(TAG, "User is not logged in.");
                        break;
                    }
                    if (!DbUtil.isInitializedForUserSession(myQliqId)) {
                        Log.e(TAG, "DownloadContactsService cancelled. Logout detected.");
                        break;
                    }
                    GetPagedContactsService.Result contactsResult = contactsService.getPagedContacts(nextPageNumber);
                    // server asks to restart the paged download from the beginning
                    if (contactsResult.errorCode == 102) {
                        Log.e(TAG, "Server returned 'Restart Get Paged Contact'");
                        // Schedules a full download to start after 60 seconds, which makes doWork
                        // reset the saved page to 0, and ends this run.
                        DownloadContactsService.startDownLoad(username, encodedPassword, true, myQliqId, 60);
                        break;
                    }
                    // After the last page, the DAO marks all other users deleted and sets the sync
                    // status back to 0.
                    if (contactsResult.currentPage >= contactsResult.totalPages) {
                        QliqUserDAO.setAllOtherUserStatusAsDeleted();
                        QliqUserDAO.setSyncStatus(0);
                        break;
                    }
                } catch (Throwable e) {
                    String msg = e.getMessage();
                    Log.e(TAG, "Cannot get paged contacts: " + e.getClass().getSimpleName() + ": " + msg);
                    if (msg != null && msg.contains("ProtocolException:")) {
                        // will retry downloading the contacts later when there is network again
                        Log.e(TAG, "retrying after ProtocolException");
                        return ListenableWorker.Result.retry();
                    } else {
                        // Any other error ends the loop, and run still returns success, so
                        // WorkManager does not retry it.
                        break;
                    }
                }
                ++nextPageNumber;

            } while (true);
            Log.i(TAG, "Total get_paged_contacts time: " +
                    (double) (SystemClock.uptimeMillis() - startTime) / (double) 1000 + " sec");
        } else {
            return ListenableWorker.Result.success();
        }
        return ListenableWorker.Result.success();
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.i(TAG, "doWork");
        final Context context = getApplicationContext();
        try {
            String username = getInputData().getString(DownloadContactsService.KS_KEY_USERNAME);
            boolean areAllContacts = getInputData().getBoolean(DownloadContactsService.KS_KEY_ALL_CONTACTS, false);
            // A full download starts over by saving page 0 before run reads the next page number.
            if (areAllContacts) {
                GetPagedContactsService.saveNextPageNumber(context, username, 0);
            }
            return run(context, username, getInputData().getString(DownloadContactsService.KS_KEY_PASSWORD),
                    getInputData().getString(DownloadContactsService.KS_QLIQ_ID));
        } catch (Throwable e) {
            Log.e(TAG, "doWork Error ", e);
            return ListenableWorker.Result.failure();
        }
    }

}
