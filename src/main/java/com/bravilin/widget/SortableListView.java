/*
 * A down in the rightmost 20% of a row, with a drop listener set, is intercepted. startDrag then
 * snapshots that row into a bitmap and hides the row. onTouchEvent moves the snapshot with the
 * finger and scrolls near the edges. dispatchDraw draws the list, then the translucent snapshot on
 * top, and updateHiddenRow keeps the right child hidden as rows are recycled. On release, stopDrag
 * restores the rows and frees the bitmap, and only an ACTION_UP passes from and to to the
 * listener.
 */
package com.bravilin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging them by their right-hand end (the grabber
 * area). While a drop listener is set, the dragged row follows the finger, and on release the
 * listener gets the old and the new position.
 */
public class SortableListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Part of the row width, from the right, that starts a drag.
     */
    private static final float GRABBER_WIDTH_RATIO = 0.2f;

    /**
     * Dragging is possible only while this is non-null.
     */
    private DropListener mDropListener;
    /**
     * INVALID_POSITION means no drag is running, and onTouchEvent then hands everything to
     * ListView.
     */
    private int mDragPosition = AdapterView.INVALID_POSITION;
    private Bitmap mDragBitmap;
    private View mHiddenRow;
    private float mDragY;
    /**
     * Distance from the finger to the row's top at the down, so the snapshot keeps its grip point.
     * Example: row top 120 and finger at 150 give 30; the finger later at 300 puts the snapshot's
     * top at 270.
     */
    private int mDragOffsetY;
    private final Paint mDragPaint = new Paint();

    public SortableListView(Context context) {
        super(context);
        // 180 of 255 makes the snapshot translucent.
        mDragPaint.setAlpha(180);
    }

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragPaint.setAlpha(180);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDropListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getX() > getWidth() * (1f - GRABBER_WIDTH_RATIO)) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != AdapterView.INVALID_POSITION) {
                // Returning true sends the rest of the gesture to onTouchEvent.
                startDrag(position, ev.getY());
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startDrag(int position, float y) {
        // The child index is the adapter position minus the first visible position.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        mDragPosition = position;
        mDragOffsetY = (int) y - row.getTop();
        mDragY = y;
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1.
        mDragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        // The row is drawn into the snapshot before it is hidden, so the snapshot shows its
        // content.
        row.draw(new Canvas(mDragBitmap));
        row.setVisibility(View.INVISIBLE);
        mHiddenRow = row;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragY = ev.getY();
                // Scroll when the row is dragged to the top or bottom edge.
                int edge = getHeight() / 6;
                if (mDragY < edge) {
                    smoothScrollBy(-edge / 4, 0);
                } else if (mDragY > getHeight() - edge) {
                    smoothScrollBy(edge / 4, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = mDragPosition;
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (to == AdapterView.INVALID_POSITION) {
                    // The finger is off any row. Above the list the drop goes to the first visible
                    // row, anywhere else to the last visible row.
                    to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                // Drag state is cleared and rows are visible again before the listener runs.
                stopDrag();
                // A cancel only ends the drag, and a drop on the row's own position reports
                // nothing.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDropListener != null && from != to
                        && to != AdapterView.INVALID_POSITION) {
                    mDropListener.drop(from, to);
                }
                break;
            default:
                break;
        }
        // Every event is consumed while a drag runs, so ListView does not scroll or click during
        // it.
        return true;
    }

    private void stopDrag() {
        // Every child is made visible, not just mHiddenRow, because recycled views may still carry
        // the INVISIBLE set on them earlier.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (mHiddenRow != null) {
            mHiddenRow.setVisibility(View.VISIBLE);
            mHiddenRow = null;
        }
        mDragPosition = AdapterView.INVALID_POSITION;
        if (mDragBitmap != null) {
            // Frees the pixel memory. The null stops dispatchDraw from drawing the snapshot.
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Runs before the children draw, so the right child is hidden in this frame.
        updateHiddenRow();
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            // Drawn after the children so it sits on top. x is always 0, and only y follows the
            // finger.
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffsetY, mDragPaint);
        }
    }

    private void updateHiddenRow() {
        if (mDragPosition == AdapterView.INVALID_POSITION) {
            return;
        }
        // After a scroll, the dragged position may map to another child or to none. The view
        // hidden before, which may now show a different row, is made visible again.
        View row = getChildAt(mDragPosition - getFirstVisiblePosition());
        if (row != mHiddenRow) {
            if (mHiddenRow != null) {
                mHiddenRow.setVisibility(View.VISIBLE);
            }
            if (row != null) {
                row.setVisibility(View.INVISIBLE);
            }
            mHiddenRow = row;
        }
    }
}
