/*
 * Lays items one itemHeight apart along the virtual offset mScrollY, so item i is centered when
 * mScrollY is i times itemHeight. A touch moves mScrollY directly. On release, an OverScroller
 * fling starts with its end snapped to a row. computeScroll advances the fling, and when it stops
 * after a user release it snaps again and reports a changed selection. setSelectedPosition stops
 * any fling and jumps straight to a row.
 */
package com.selretix.qliqsign.qsscan.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The item in the middle is the selected one; the user scrolls
 * or flings the wheel and it settles on an item, which is then reported through onItemSelected.
 * Selecting by code (setSelectedPosition) reports nothing.
 */
abstract class WheelPicker extends View {

    /**
     * The measured default height fits five rows.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> mItems = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    /**
     * Scroll offset in pixels, kept between 0 and maxScroll.
     */
    private int mScrollY;
    private int mSelectedPosition;
    /**
     * Set only on release, so the end-of-fling report in computeScroll follows user scrolling.
     */
    private boolean mUserScroll;

    WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(16f * scaled);
        mPaint.setColor(0xFF888888);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setTextSize(18f * scaled);
        mSelectedPaint.setColor(0xFF000000);
        mScroller = new OverScroller(context);
    }

    /**
     * Called after the user scrolled the wheel to another item.
     */
    protected abstract void onItemSelected(int position, String item);

    protected void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        // The old selection is kept, clamped to the new list. An empty list gives 0.
        setSelectedPosition(Math.min(mSelectedPosition, Math.max(0, mItems.size() - 1)));
    }

    protected int getItemCount() {
        return mItems.size();
    }

    protected int getSelectedPosition() {
        return mSelectedPosition;
    }

    protected void setSelectedPosition(int position) {
        if (mItems.isEmpty()) {
            mSelectedPosition = 0;
        } else {
            // With 12 items, 15 becomes 11 and -1 becomes 0.
            mSelectedPosition = Math.max(0, Math.min(mItems.size() - 1, position));
        }
        mScroller.forceFinished(true);
        // Jumps without animation and calls no listener.
        mScrollY = mSelectedPosition * itemHeight();
        invalidate();
    }

    private int itemHeight() {
        // Twice the selected text size. For example, 36 px text gives 72 px rows.
        return (int) (mSelectedPaint.getTextSize() * 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
        // The default width is five times the selected text size.
        int width = resolveSize((int) (mSelectedPaint.getTextSize() * 5f), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        // A zero height would divide by zero below.
        if (itemHeight == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // Only the rows in view are drawn, plus one extra at each side. With height 360, rows of
        // 72 and mScrollY 144, this gives first 0 and last 5, capped at the last item.
        int first = Math.max(0, (mScrollY - getHeight() / 2) / itemHeight - 1);
        int last = Math.min(mItems.size() - 1, (mScrollY + getHeight() / 2) / itemHeight + 1);
        // The row nearest the center uses the selected paint even mid-scroll, while
        // mSelectedPosition changes only after settling.
        int current = Math.round(mScrollY / (float) itemHeight);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - mScrollY;
            Paint paint = i == current ? mSelectedPaint : mPaint;
            canvas.drawText(mItems.get(i), x, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
        // Two lines frame the center slot where the selected row rests.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty list consumes no touches.
        if (mItems.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                // Keeps a scrolling parent from taking the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up increases the offset, which brings later items to the
                // center.
                mScrollY = clampScroll(mScrollY + (int) (mLastY - event.getY()));
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second. It is negated because an upward fling, with
                // negative velocity, must increase the offset.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mUserScroll = true;
                mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, maxScroll());
                int itemHeight = itemHeight();
                // The fling's end is moved to the nearest row. With rows of 72, an end at 250
                // rounds to row 3, which is 216.
                int target = Math.round(mScroller.getFinalY() / (float) itemHeight) * itemHeight;
                mScroller.setFinalY(clampScroll(target));
                // Drives the computeScroll calls that play the fling.
                postInvalidateOnAnimation();
                return true;
            default:
                return false;
        }
    }

    private int maxScroll() {
        return Math.max(0, (mItems.size() - 1) * itemHeight());
    }

    private int clampScroll(int scrollY) {
        return Math.max(0, Math.min(maxScroll(), scrollY));
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame is clamped so the fling never runs past the list.
            mScrollY = clampScroll(mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (mUserScroll) {
            mUserScroll = false;
            int itemHeight = itemHeight();
            // Snaps to a row again in case the scroll ended between rows. The listener hears only
            // a real change of position.
            int position = itemHeight == 0 ? 0 : Math.round(mScrollY / (float) itemHeight);
            position = Math.max(0, Math.min(mItems.size() - 1, position));
            mScrollY = position * itemHeight;
            invalidate();
            if (position != mSelectedPosition) {
                mSelectedPosition = position;
                onItemSelected(position, mItems.get(position));
            }
        }
    }
}
