/*
 * RadioGroup meant for segmented buttons. Its constructors and onFinishInflate simply defer to
 * RadioGroup, and its one helper gives the children a segment background.
 */
package com.bravilin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.bravilin.R;

public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void changeButtonsImages() {

        int childCount = super.getChildCount();

        // With zero or one child nothing changes; with three children, index 0, then i = 1 in the
        // loop, then index 2 all get the same segment_center_button drawable.
        if (childCount > 1) {
            super.getChildAt(0).setBackgroundResource(R.drawable.segment_center_button);
            for (int i = 1; i < childCount - 1; i++) {
                super.getChildAt(i).setBackgroundResource(R.drawable.segment_center_button);
            }
            super.getChildAt(childCount - 1).setBackgroundResource(R.drawable.segment_center_button);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
