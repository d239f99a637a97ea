package com.selretix.qliqsign.qsscan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * UI helpers of the scanner screens.
 */
public class UIUtils {

    private UIUtils() {
    }

    /**
     * Dismisses the dialog if it is showing and its window still exists. A dialog whose activity
     * is already gone is left alone, since dismissing it would throw.
     */
    public static void hideProgress(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already detached.
        }
    }
}
