/*
 * Loads a Cursor off the main thread and manages its lifetime for the loader framework. Subclasses
 * supply the query through buildCursor. loadInBackground calls it only while a session is started
 * and no cancel is pending. deliverResult then caches the result, hands it to the client while the
 * loader is started, and closes the cursor it replaces. mIsCanceled is shared between the UI and
 * background threads: cancelLoading or onCanceled set it, and onStartLoading clears it.
 */
package com.bravilin.content;

import android.content.Context;
import android.database.Cursor;

import com.bravilin.ui.common.main.Session;

public abstract class AbstractCursorLoader extends androidx.loader.content.AsyncTaskLoader<Cursor> {
    public CharSequence charSequence;
    /**
     * Once true, loadInBackground returns null without querying, until onStartLoading clears the
     * flag again.
     */
    public boolean mIsCanceled;
    public Context context;
    /**
     * Last delivered cursor, kept so a restart can redeliver it at once; it is closed when
     * replaced or on reset.
     */
    Cursor mCursor = null;

    public AbstractCursorLoader(Context context, CharSequence charSequence) {
        super(context);
        this.context = context;
        this.charSequence = charSequence;
    }

    public void cancelLoading() {
        synchronized (this) {
            this.mIsCanceled = true;
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    @Override
    protected void onStartLoading() {
        synchronized (this) {
            this.mIsCanceled = false;
        }
        if (this.mCursor != null) {
            deliverResult(this.mCursor);
        }
        // A cached cursor is enough unless the content changed since it was loaded. With no
        // cursor, or with a pending change, a new background load runs.
        if (!takeContentChanged() && this.mCursor != null) {
            return;
        }
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only when it differs from the new one and is still open, so
        // redelivering the same cursor keeps it usable.
        if (oldCursor == null || oldCursor == cursor || oldCursor.isClosed()) {
            return;
        }
        oldCursor.close();
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor;
        if (!Session.getInstance().isSessionStarted()) {
            return null;
        }
        synchronized (this) {
            if (mIsCanceled) {
                return null;
            }
        }

        cursor = buildCursor();
        if (cursor != null) {
            // Ensure the cursor window is filled.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void onCanceled(Cursor cursor) {
        // A cancelled load's cursor is never delivered, so it is closed here; the flag also makes
        // any later background load return null until loading is started again.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        mIsCanceled = true;
    }

    protected abstract Cursor buildCursor();
}
