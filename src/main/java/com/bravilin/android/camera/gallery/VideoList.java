/*
 * Lists videos from the media store as BaseImage items: createCursor queries the base URI for four
 * columns, optionally limited to one bucket and sorted by sortOrder(), and loadImageFromCursor
 * turns each row into a VideoObject. The where clause and its arguments are both set or both null,
 * so the placeholder always gets a value.
 */
package com.bravilin.android.camera.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class VideoList extends BaseImageList {

    private static final String TAG = "BaseImageList";

    private static final String[] VIDEO_PROJECTION = new String[] {
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DATE_TAKEN,
        MediaStore.Video.Media.MINI_THUMB_MAGIC,
        MediaStore.Video.Media.DATE_MODIFIED
    };

    /**
     * These positions must follow the order of VIDEO_PROJECTION, or loadImageFromCursor reads the
     * wrong columns.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_DATE_TAKEN = 1;
    private static final int INDEX_MIMI_THUMB_MAGIC = 2;
    private static final int INDEX_DATE_MODIFIED = 3;

    public VideoList(ContentResolver cr, Uri baseUri, int sort, String bucketId) {
        super(cr, baseUri, sort, bucketId);
    }

    @Override
    protected Cursor createCursor() {
        return MediaStore.Images.Media.query(mContentResolver, mBaseUri,
                VIDEO_PROJECTION, whereClause(), whereClauseArgs(),
                sortOrder());
    }

    @Override
    protected BaseImage loadImageFromCursor(Cursor cursor) {
        long id = cursor.getLong(INDEX_ID);
        long dateTaken = cursor.getLong(INDEX_DATE_TAKEN);
        // DATE_MODIFIED is in seconds and DATE_TAKEN in milliseconds, so a row with DATE_TAKEN 0
        // and DATE_MODIFIED 1500 gets 1500000.
        if (dateTaken == 0L) {
            // If this image does not have a valid value for the DATE_TAKEN
            // column, then try the last modified date.
            dateTaken = 1000L * cursor.getLong(INDEX_DATE_MODIFIED);
        }
        long miniThumbMagic = cursor.getLong(INDEX_MIMI_THUMB_MAGIC);
        return new VideoObject(
                mContentResolver, id, contentUri(id), miniThumbMagic, dateTaken);
    }

    protected String whereClause() {
        // A null bucket id means no filter, so every video under the base URI is listed.
        return (mBucketId != null) ? MediaStore.Video.Media.BUCKET_ID + " = ?" : null;
    }

    protected String[] whereClauseArgs () {
        return (mBucketId != null) ? new String[] { mBucketId } : null;
    }
}
