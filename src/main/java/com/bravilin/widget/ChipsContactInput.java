/*
 * A ChipsInput whose chip labels are limited to one line ending in an ellipsis. Once this view has
 * a width, each label is also capped at that width minus 80dp.
 */
package com.bravilin.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pchmn.materialchips.ChipView;
import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.util.ViewUtil;

public class ChipsContactInput extends ChipsInput {


    public ChipsContactInput(Context context, AttributeSet attrs) {
        super(context,attrs);
    }




    @Override
    public ChipView getChipView() {
        ChipView chipView =  super.getChipView();

        // The label is reached by a fixed path through the library's chip layout: the first child,
        // then its first child, then that view's second child. The casts depend on that layout
        // keeping this structure.
        ViewGroup parent =  (ViewGroup) chipView.getChildAt(0);

        ViewGroup child =  (ViewGroup) parent.getChildAt(0);

        TextView textView = (TextView) child.getChildAt(1);

        if (textView != null) {
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // getWidth() is 0 before layout, and then the width cap is skipped. For example, a
            // 1080px view at density 3 gives a label cap of 1080 - 240 = 840px.
            int width = getWidth();
            if (width > 0) {
                textView.setMaxWidth(width - ViewUtil.dpToPx(80));
            }
        }


        return chipView;
    }

    public ChipsContactInput(Context context) {
        super(context);
    }
}
