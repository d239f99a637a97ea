package com.bravilin.models.qliqconnect;

import com.bravilin.utils.UnixTimestamp;

import java.io.Serializable;

/**
 * A row of the mediafiles table (MediaFilesDAO): a file of the media library, usually stored
 * encrypted with encryptionKey. Serializable so lists of files can travel in an Intent.
 */
public class MediaFile implements Serializable {
    /**
     * Row id; -1 after a failed insert.
     */
    public long mediafileId;
    public String filePath;
    public String mimeType;
    public String encryptionKey;
    /**
     * The deleted and archived columns as read from the row ("0" or "1"); a new file is neither.
     */
    public String deleted = "0";
    public String archived = "0";
    public UnixTimestamp timestamp;

    // Filled in for the media lists from the message the file came with; not stored in the table.
    public String name;
    public String thumbnail;
    public String timeLabel;
    public boolean isReceivedMessage;
    public String fromUserId;
    public String fromUserDisplayName;
    public String toUserId;
    public String toUserDisplayName;
}
