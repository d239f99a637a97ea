/*
 * The constructor reads the theme's listDivider drawable once. getItemOffsets reserves its
 * intrinsic height below each child, or its width to the right, and onDraw paints the drawable
 * into that reserved strip for every attached child. With no divider in the theme, no space is
 * reserved and nothing is drawn.
 */
package com.bravilin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between the rows of a RecyclerView. Orientation 1 is vertical
 * (a line under each row), 0 horizontal (a line after each column).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    private final Drawable mDivider;
    private final int mOrientation;
    /**
     * Reused for every child in onDraw, so drawing allocates no Rect.
     */
    private final Rect mBounds = new Rect();

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // A TypedArray must be recycled after use; the drawable already read stays usable.
        a.recycle();
        mOrientation = orientation;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null || parent.getLayoutManager() == null) {
            return;
        }
        c.save();
        final int childCount = parent.getChildCount();
        if (mOrientation == VERTICAL) {
            final int left = parent.getPaddingLeft();
            // The line spans the list's width between its paddings, not the child's width.
            final int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // Adding translationY lets the divider follow a row moved by an item animation.
                // Example: decorated bounds ending at 200, translationY 10.4 and a 2 px divider
                // give bottom 210 and top 208.
                final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                // The divider fills the bottom strip that getItemOffsets reserved inside the
                // decorated bounds.
                final int top = bottom - mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // Same as the vertical case on the x axis: the divider ends at the child's
                // translated right edge.
                final int right = mBounds.right + Math.round(child.getTranslationX());
                final int left = right - mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
