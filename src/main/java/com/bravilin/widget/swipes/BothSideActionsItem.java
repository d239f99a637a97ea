/*
 * onInterceptTouchEvent watches each gesture and takes it once horizontal movement passes the
 * touch slop. onTouchEvent then moves the last child's translationX, clamped between minus the
 * right action's width and plus the left action's width. On release it animates the content to one
 * side fully open or back to 0. Both methods record mDownX and mStartTranslation, so a drag
 * continues from wherever the content was left.
 */
package com.bravilin.widget.swipes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row with an action under each side: the last child is the row's content, the children
 * below it are the actions. Swiping the content right reveals the left action (the first child),
 * swiping it left reveals the right action (the second child). A short swipe closes again.
 */
public class BothSideActionsItem extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX;
    /**
     * The content's translation at the down, so a drag from an open state starts from that offset.
     */
    private float mStartTranslation;
    private boolean mSwiping;

    public BothSideActionsItem(Context context) {
        this(context, null);
    }

    public BothSideActionsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int actionWidth(int index) {
        // Needs at least three children: two actions plus the content. An index of the content or
        // beyond gives 0. A hidden action gives 0, so its side cannot open. With fewer than three
        // children both widths are 0 and the content cannot move.
        if (getChildCount() < 3 || index >= getChildCount() - 1) {
            return 0;
        }
        View action = getChildAt(index);
        return action.getVisibility() == View.VISIBLE ? action.getWidth() : 0;
    }

    /**
     * Moves the content back over both actions.
     */
    public void close() {
        View content = content();
        if (content != null) {
            // Animates over 150 ms.
            content.animate().translationX(0f).setDuration(150).start();
        }
    }

    public boolean isOpened() {
        View content = content();
        // Any nonzero translation counts as open, including a partial drag or a close still
        // animating.
        return content != null && content.getTranslationX() != 0f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mStartTranslation = content.getTranslationX();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is tested, so a mostly vertical move is never taken and
                // the list keeps scrolling.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mSwiping = true;
                    // From here the list cannot take the gesture back until the release.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return mSwiping;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        int left = actionWidth(0);
        int right = actionWidth(1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mStartTranslation = content.getTranslationX();
                // The down reaches here only if no child consumed it. Returning true keeps the
                // rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float translation = mStartTranslation + ev.getX() - mDownX;
                // Example: left 120 and right 80 give the range -80 to 120. Starting at 0, a
                // finger moved 150 to the right stops at 120.
                content.setTranslationX(Math.max(-right, Math.min(left, translation)));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float translation = content.getTranslationX();
                float target = 0f;
                // A side opens only when dragged past half its width. With left 120, a release at
                // 70 opens to 120, and one at 50 closes.
                if (translation > left / 2f && left > 0) {
                    target = left;
                } else if (translation < -right / 2f && right > 0) {
                    target = -right;
                }
                content.animate().translationX(target).setDuration(150).start();
                mSwiping = false;
                // Gives the parent back its right to intercept, which was taken at the swipe
                // start.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            default:
                return super.onTouchEvent(ev);
        }
    }
}
