/*
 * Turns a native upload record into a flat UI row model and supplies a DiffUtil callback for list
 * adapters showing those rows. fromCpp first copies display fields. It then derives the failed
 * flag, an "x "-prefixed status text and two checkmark visibilities, first from the status enum
 * and then from the record's own failure flag, which takes precedence. DIFF_CALLBACK treats rows
 * with equal databaseId as the same item and compares their visible text and flags to decide
 * whether to rebind.
 */
package com.bravilin.ui.qliqconnect.media;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.bravilin.qx.web.MediaFileUpload;

public class JavaMediaFileUpload {
    public String uuid;
    public String displayName;
    public String url;
    public String statusMessage;
    /**
     * Row identity for DIFF_CALLBACK; two snapshots of the same upload must carry the same value
     * to be diffed as one item.
     */
    public int databaseId;
    public boolean checkMarkQliqCloudHidden;
    public boolean checkMarkQliqStorHidden;
    public boolean isFailed;
    public String thumbnail;
    public String timeLabel;

    public static final DiffUtil.ItemCallback<JavaMediaFileUpload> DIFF_CALLBACK = new DiffUtil.ItemCallback<JavaMediaFileUpload>() {

        @Override
        public boolean areItemsTheSame(JavaMediaFileUpload oldItem, JavaMediaFileUpload newItem) {
            // Matching ids make DiffUtil treat a changed row as an update in place rather than a
            // removal plus an insertion.
            return oldItem.databaseId == newItem.databaseId;
        }

        @Override
        public boolean areContentsTheSame(JavaMediaFileUpload oldItem, JavaMediaFileUpload newItem) {
            // Neither thumbnail nor databaseId is compared here, so two rows that differ only in
            // thumbnail count as unchanged and are not rebound.
            return TextUtils.equals(oldItem.displayName, newItem.displayName)
                    && TextUtils.equals(oldItem.statusMessage, newItem.statusMessage)
                    && TextUtils.equals(oldItem.url, newItem.url)
                    && TextUtils.equals(oldItem.uuid, newItem.uuid)
                    && TextUtils.equals(oldItem.timeLabel, newItem.timeLabel)
                    && oldItem.isFailed == newItem.isFailed
                    && oldItem.checkMarkQliqCloudHidden == newItem.checkMarkQliqCloudHidden
                    && oldItem.checkMarkQliqStorHidden == newItem.checkMarkQliqStorHidden;
        }
    };

    public static JavaMediaFileUpload fromCpp(MediaFileUpload cppFile) {
        JavaMediaFileUpload javaFile = new JavaMediaFileUpload();
        javaFile.displayName = cppFile.getMediaFile().getFileName();
        javaFile.databaseId = cppFile.getDatabaseId();
        javaFile.uuid = cppFile.getUploadUuid();
        javaFile.url = cppFile.getMediaFile().getUrl();
        javaFile.statusMessage = cppFile.statusToUiText();
        javaFile.thumbnail = cppFile.getMediaFile().getThumbnail();
        javaFile.timeLabel = cppFile.getMediaFile().timestampToUiText();

        // Defaults apply to any status not matched below, such as one still in progress: both
        // checkmarks hidden and not failed.
        javaFile.checkMarkQliqCloudHidden = true;
        javaFile.checkMarkQliqStorHidden = true;
        javaFile.isFailed = false;

        MediaFileUpload.OnClientStatus status = cppFile.getStatus();
        // Each of the four failure statuses marks the row failed and prefixes the text, so
        // "Pending" becomes "x Pending".
        if (status == MediaFileUpload.OnClientStatus.UploadToCloudFailedStatus
                || status == MediaFileUpload.OnClientStatus.TemporaryQliqStorFailureErrorStatus
                || status == MediaFileUpload.OnClientStatus.PermanentQliqStorFailureErrorStatus
                || status == MediaFileUpload.OnClientStatus.ThirdPartyFailureStatus) {
            javaFile.statusMessage = String.format("x %s", javaFile.statusMessage);
            javaFile.isFailed = true;
        } else if (status == MediaFileUpload.OnClientStatus.UploadedToCloudStatus) {
            javaFile.checkMarkQliqCloudHidden = false;
            javaFile.checkMarkQliqStorHidden = true;
        } else if (status == MediaFileUpload.OnClientStatus.FinalProcessingSuccesfulStatus
                || status == MediaFileUpload.OnClientStatus.ThirdPartySuccessStatus) {
            javaFile.checkMarkQliqCloudHidden = false;
            javaFile.checkMarkQliqStorHidden = false;
        }
        // The record's own failure flag overrides any success status, hiding both checkmarks
        // again.
        if(cppFile.isFailed()) {
            javaFile.checkMarkQliqCloudHidden = true;
            javaFile.checkMarkQliqStorHidden = true;
            // Prevents a double prefix: a failure status plus isFailed() still yields "x Pending",
            // not "x x Pending".
            if (!javaFile.isFailed) {
                javaFile.statusMessage = String.format("x %s", javaFile.statusMessage);
            }
            javaFile.isFailed = true;
        }
        return javaFile;
    }
}
