package com.bravilin.services.sip;

import com.bravilin.models.qliqconnect.ChatMessageAttachment;

/**
 * Progress and end of an attachment download (AttachmentDownloadTask).
 */
public interface AttachmentTransferListener {
    /**
     * percentage runs from 0 to 100.
     */
    void onAttachmentTransferProgress(ChatMessageAttachment attachment, int percentage);

    void onAttachmentTransferFinished(ChatMessageAttachment attachment, boolean succeeded);
}
