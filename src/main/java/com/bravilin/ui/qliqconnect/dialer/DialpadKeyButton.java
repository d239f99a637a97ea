package com.bravilin.ui.qliqconnect.dialer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.widget.FrameLayout;

/**
 * One key of the dial pad: a clickable frame holding the key's number and letters. A press gives
 * a short haptic feedback.
 */
public class DialpadKeyButton extends FrameLayout {

    public DialpadKeyButton(Context context) {
        this(context, null);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public boolean performClick() {
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        return super.performClick();
    }
}
