/*
 * A RelativeLayout whose checked state lives in a Checkable direct child, which is found once
 * inflation finishes. isChecked, setChecked and toggle all pass through to that child. With no
 * such child the layout reads as unchecked and ignores setChecked and toggle.
 */
package com.bravilin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private Checkable mCheckbox;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mCheckbox != null && mCheckbox.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are scanned. If several are Checkable, the last one becomes
        // mCheckbox, but every one of them is made non-clickable.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof Checkable) {
                mCheckbox = (Checkable)child;
                // clicks go to this layout, which forwards the checked state
                child.setClickable(false);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (mCheckbox != null) {
            mCheckbox.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        if (mCheckbox != null) {
            mCheckbox.toggle();
        }
    }
}
