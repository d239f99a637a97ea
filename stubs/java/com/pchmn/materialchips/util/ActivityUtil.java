// Stand-in for com.pchmn.materialchips.util.ActivityUtil of MaterialChipsInput (served by no
// registry here): finds the Activity behind a Context.
package com.pchmn.materialchips.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtil {

    /**
     * Unwraps ContextWrappers until an Activity is found; null when there is none.
     */
    public static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
