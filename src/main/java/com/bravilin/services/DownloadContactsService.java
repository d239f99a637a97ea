package com.bravilin.services;

import androidx.work.a;
import androidx.work.c_2;
import androidx.work.e_2;
import androidx.work.f_2;
import androidx.work.m;
import androidx.work.n;
import androidx.work.u;

import java.util.concurrent.TimeUnit;

public class DownloadContactsService {
    private static final String DS_WORK_NAME = "DOWNLOAD_SERVICE_WORK_NAME";
    /**
     * These keys are read back by DownloadContactsWorker. Renaming one side breaks the other.
     */
    static final String KS_KEY_USERNAME = "key_username";
    static final String KS_KEY_PASSWORD = "key_password";
    static final String KS_KEY_ALL_CONTACTS = "key_all_contacts";
    static final String KS_QLIQ_ID = "qliq_id";

    public static void cancelDownload() {
        u.f().c(DS_WORK_NAME);
    }

    private static e_2 createInputData(String username, String pwd, boolean areAllContacts, final String qliqId){
        return new e_2.a()
                .g(KS_KEY_USERNAME, username)
                .g(KS_KEY_PASSWORD, pwd)
                .e(KS_KEY_ALL_CONTACTS, areAllContacts)
                .g(KS_QLIQ_ID, qliqId)
                .a();
    }

    public static void startDownLoad(String username, String pwd, boolean areAllContacts, final String qliqId, long startDelaySec) {
        u u1 = u.f();
        // Waits for a connected network and startDelaySec. It uses linear backoff starting at
        // 10000 ms, which is ten seconds.
        n workRequest = new n.a(DownloadContactsWorker.class)
                .f(new c_2.a().b(m.CONNECTED).a())
                .h(createInputData(username, pwd, areAllContacts, qliqId))
                .e(a.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .g(startDelaySec, TimeUnit.SECONDS)
                .b();
        // Every download uses DS_WORK_NAME with REPLACE. A new start takes the place of any queued
        // download, and cancelDownload targets whichever one was queued last.
        u1.a(DS_WORK_NAME, f_2.REPLACE,  workRequest).a();
    }
}
