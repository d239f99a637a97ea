package com.bravilin.android.camera.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

/**
 * A list of media items of one provider table (mBaseUri), optionally limited to one bucket.
 * Subclasses supply the query and turn each row into an item.
 */
public abstract class BaseImageList {

    /**
     * Value of sort for oldest first; any other value lists newest first.
     */
    private static final int SORT_ASCENDING = 1;

    protected final ContentResolver mContentResolver;
    protected final Uri mBaseUri;
    protected final int mSort;
    protected final String mBucketId;

    public BaseImageList(ContentResolver resolver, Uri uri, int sort, String bucketId) {
        mContentResolver = resolver;
        mBaseUri = uri;
        mSort = sort;
        mBucketId = bucketId;
    }

    protected abstract Cursor createCursor();

    protected abstract BaseImage loadImageFromCursor(Cursor cursor);

    protected Uri contentUri(long id) {
        return ContentUris.withAppendedId(mBaseUri, id);
    }

    /**
     * Orders by date taken, or by the modification date (seconds, scaled to milliseconds) for rows
     * without one, then by id.
     */
    protected String sortOrder() {
        String ascending = (mSort == SORT_ASCENDING) ? " ASC" : " DESC";
        String dateExpr = "case ifnull(datetaken,0) when 0 then date_modified*1000 else datetaken end";
        return dateExpr + ascending + ", _id" + ascending;
    }
}
