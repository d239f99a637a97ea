// Stand-in for com.pchmn.materialchips.util.ViewUtil of MaterialChipsInput (served by no registry
// here): density-independent pixels to pixels.
package com.pchmn.materialchips.util;

import android.content.res.Resources;

public class ViewUtil {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
