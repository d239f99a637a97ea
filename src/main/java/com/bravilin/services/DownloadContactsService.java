/*
 * Schedules and cancels the background contact download run by DownloadContactsWorker.
 * startDownLoad packs credentials and flags into WorkManager input data under the keys the worker
 * reads. It then enqueues a one-time request under a single unique work name.
 */
package com.bravilin.services;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class DownloadContactsService {
    /**
     * One unique name for all download requests, so cancelDownload and REPLACE act on the same
     * chain.
     */
    private static final String DS_WORK_NAME = "DOWNLOAD_SERVICE_WORK_NAME";
    static final String KS_KEY_USERNAME = "key_username";
    static final String KS_KEY_PASSWORD = "key_password";
    static final String KS_KEY_ALL_CONTACTS = "key_all_contacts";
    static final String KS_QLIQ_ID = "qliq_id";

    public static void cancelDownload() {
        WorkManager.getInstance().cancelUniqueWork(DS_WORK_NAME);
    }

    private static Data createInputData(String username, String pwd, boolean areAllContacts, final String qliqId){
        return new Data.Builder()
                .putString(KS_KEY_USERNAME, username)
                .putString(KS_KEY_PASSWORD, pwd)
                .putBoolean(KS_KEY_ALL_CONTACTS, areAllContacts)
                .putString(KS_QLIQ_ID, qliqId)
                .build();
    }

    public static void startDownLoad(String username, String pwd, boolean areAllContacts, final String qliqId, long startDelaySec) {
        WorkManager u1 = WorkManager.getInstance();
        // Runs only with a connected network and waits startDelaySec before its first attempt. On
        // retry it waits linearly longer: 10, 20, 30 seconds and so on.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(DownloadContactsWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(createInputData(username, pwd, areAllContacts, qliqId))
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .setInitialDelay(startDelaySec, TimeUnit.SECONDS)
                .build();
        // REPLACE cancels any pending or running download of this name before enqueuing the new
        // one.
        u1.beginUniqueWork(DS_WORK_NAME, ExistingWorkPolicy.REPLACE,  workRequest).enqueue();
    }
}
