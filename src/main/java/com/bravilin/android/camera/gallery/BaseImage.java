package com.bravilin.android.camera.gallery;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * One item of a BaseImageList: its row id and content URI, with the thumbnail magic and the time
 * it was taken (milliseconds).
 */
public class BaseImage {
    protected final ContentResolver mContentResolver;
    protected final long mId;
    protected final Uri mUri;
    protected final long mMiniThumbMagic;
    protected final long mDateTaken;

    protected BaseImage(ContentResolver cr, long id, Uri uri, long miniThumbMagic, long dateTaken) {
        mContentResolver = cr;
        mId = id;
        mUri = uri;
        mMiniThumbMagic = miniThumbMagic;
        mDateTaken = dateTaken;
    }
}
