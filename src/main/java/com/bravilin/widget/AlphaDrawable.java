/*
 * Wraps one drawable in a one-layer LayerDrawable. The layer dims while the hosting view is both
 * enabled and pressed, and goes back to full opacity in every other state.
 */
package com.bravilin.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class AlphaDrawable extends LayerDrawable {

    public AlphaDrawable(Drawable d) {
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

        // mutate() comes before setAlpha so the alpha change stays on this drawable and does not
        // reach other drawables that share its constant state.
        mutate();
        if (enabled && pressed) {
            // Alpha runs from 0 to 255, so 70 leaves the content at about 27% opacity.
            setAlpha(70);
        } else {
            setAlpha(255);
        }
        invalidateSelf();

        return super.onStateChange(states);
    }

    /**
     * Returning true tells the hosting view to pass its state changes to onStateChange. Without it
     * the pressed dimming never runs.
     */
    @Override
    public boolean isStateful() {
        return true;
    }
}
