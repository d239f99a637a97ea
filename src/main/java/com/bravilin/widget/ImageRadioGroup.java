/*
 * The group gives one shared listener to every CheckableImageView it reaches, at inflation and
 * whenever a view is added, and keeps the selection in mCheckedId. A child becoming checked calls
 * setCheckedId, which unchecks the old child by id and informs the outside listener; check reaches
 * the same place from code. mProtectFromCheckedChange stops the group's own setChecked calls from
 * re-entering the child listener.
 */
package com.bravilin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A radio group of CheckableImageView children: at most one child is checked, and the listener
 * hears of each new checked id. Children are found at any depth below the group.
 */
public class ImageRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ImageRadioGroup group, int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CheckableImageView.OnCheckedChangeListener mChildListener = (view, isChecked) -> {
        // Unchecks are ignored: only a child turning checked changes the selection.
        if (mProtectFromCheckedChange || !isChecked) {
            return;
        }
        setCheckedId(view.getId());
    };

    public ImageRadioGroup(Context context) {
        super(context);
    }

    public ImageRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachChildren(this);
        // A selection already set through check is kept. Otherwise the first checked child found
        // depth first becomes the selection, without calling the listener.
        if (mCheckedId == View.NO_ID) {
            CheckableImageView checked = findChecked(this);
            if (checked != null) {
                mCheckedId = checked.getId();
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Views added later, including groups holding CheckableImageViews, get the shared listener
        // as well.
        attachChildren(child);
    }

    private void attachChildren(View view) {
        if (view instanceof CheckableImageView) {
            ((CheckableImageView) view).setOnCheckedChangeWidgetListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachChildren(group.getChildAt(i));
            }
        }
    }

    private CheckableImageView findChecked(View view) {
        if (view instanceof CheckableImageView) {
            return ((CheckableImageView) view).isChecked() ? (CheckableImageView) view : null;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckableImageView found = findChecked(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks the child with this id and unchecks the one checked before; the listener is told
     * even when the id is already checked.
     */
    public void check(int id) {
        // Example: with 5 checked, check(5) only repeats the callback with 5 and leaves the views
        // as they are.
        if (id != View.NO_ID && id == mCheckedId) {
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
            }
            return;
        }
        // check(View.NO_ID) checks nothing, and setCheckedId then unchecks the old child, leaving
        // the group empty.
        if (id != View.NO_ID) {
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    public int getCheckedId() {
        return mCheckedId;
    }

    private void setCheckedId(int id) {
        // Skipped when the same id comes again, so a just-checked child is not unchecked.
        if (mCheckedId != View.NO_ID && mCheckedId != id) {
            setCheckedStateForView(mCheckedId, false);
        }
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, matching how attachChildren reaches nested
        // children; with duplicate ids the first match wins.
        View view = findViewById(viewId);
        if (view instanceof CheckableImageView) {
            // The flag brackets setChecked so any callback it fires returns early instead of
            // calling setCheckedId again.
            mProtectFromCheckedChange = true;
            ((CheckableImageView) view).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }
}
