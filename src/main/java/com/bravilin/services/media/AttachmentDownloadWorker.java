/*
 * Runs an attachment download as a WorkManager job. It loads the attachment by the ID in its input
 * data, marks it as transferring, and gives it a file path if it has none. It then downloads
 * through AttachmentDownloadTask.getFileInBackground with the username and password from the input
 * data. The resulting status is written back; the job succeeds only when that status is 8, and
 * every other outcome asks WorkManager to retry.
 */
package com.bravilin.services.media;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.services.db.ChatMessageAttachmentDAO;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.utils.Log;

import java.io.File;
import java.util.UUID;

public class AttachmentDownloadWorker extends Worker {

    public static final String TAG = "AttachmentDownloadWorker";

    //params
    public static final String ATTACHMENT_ID = "attachmentId";
    public static final String DATA_USERNAME = "username";
    public static final String DATA_PASSWORD = "password";

    public AttachmentDownloadWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {//Called on a background thread
        Log.i(TAG, "doWork");
        Context context = getApplicationContext();
        // A missing ID reads as 0 and goes to the lookup like any other ID.
        long attachmentId = getInputData().getLong(ATTACHMENT_ID, 0L);
        String username = getInputData().getString(DATA_USERNAME);
        String password = getInputData().getString(DATA_PASSWORD);

        Result result;
        ChatMessageAttachment attachment = ChatMessageAttachmentDAO.getAttachmentsWithId(attachmentId);
        if(attachment == null) {
            Log.i(TAG, "attachment not found: "+attachmentId);
            // An attachment that no longer exists ends the job as success, so it is not retried.
            return Result.success();
        }
        try {
            // transferring
            attachment.status = 6;
            String attachmentsDir = QliqConnect.getAttachmentsDirectory(context);
            if (TextUtils.isEmpty(attachment.encryptedPath) && attachmentsDir != null) {
                // Example: fileName "docs/report.pdf" gives "<attachments dir>/<random
                // UUID>_report.pdf"; the UUID keeps two attachments with the same name from
                // sharing a file.
                attachment.encryptedPath = attachmentsDir + File.separator + UUID.randomUUID().toString() + "_" + baseName(attachment.fileName);
            }
            // Saved before the download, so the new path and transferring status are stored even
            // if the download is interrupted.
            ChatMessageAttachmentDAO.updateAttachment(attachment);

            if (attachment.encryptedPath != null) {
                boolean isSuccess = false;
                File file = new File(attachment.encryptedPath);
                // A null task means no progress updates and no cancellation checks.
                int dlResult = AttachmentDownloadTask.getFileInBackground(username, password, attachment.url, file, attachment, null);
                if (dlResult == 200 && file.exists() && file.length()>0){
                    isSuccess = true;
                }

                if(isSuccess) {// successfully downloaded
                    attachment.status = 8;
                }
                else {// download to be resumed
                    attachment.status = 5;
                }
            } else {
                // The status stays 6 here, so the job ends in retry.
                Log.i(TAG, "empty attachment.encryptedPath: "+attachmentId);
            }
        } catch (Throwable error) {
            Log.e(TAG, error.toString(), error);
            attachment.status = 7;
        }

        // Kept in its own try, so a database failure cannot stop the job from returning a result.
        try {
            ChatMessageAttachmentDAO.updateAttachment(attachment);
        } catch (Throwable error) {
            Log.e(TAG, error.toString(), error);
        }

        // Statuses 5, 6 and 7 all lead to retry.
        if (attachment.status == 8)
            result = Result.success();
        else
            result = Result.retry();

        return result;
    }

    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

}
