package com.bravilin.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Single-layer wrapper that draws its drawable dimmed while the view is disabled or pressed, so an
 * image button needs only one image for all its states.
 */
public class AutoBackgroundDrawable extends LayerDrawable {

    private static final int DISABLED_ALPHA = 90;
    private static final int PRESSED_ALPHA = 160;

    public AutoBackgroundDrawable(Drawable d) {
        super(new Drawable[] { d });
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean enabled = false;
        boolean pressed = false;

        for (int state : states) {
            if (state == android.R.attr.state_enabled)
                enabled = true;
            else if (state == android.R.attr.state_pressed)
                pressed = true;
        }

        mutate();
        if (!enabled) {
            setAlpha(DISABLED_ALPHA);
        } else if (pressed) {
            setAlpha(PRESSED_ALPHA);
        } else {
            setAlpha(255);
        }
        invalidateSelf();

        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
