package com.bravilin.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.R;

/**
 * Small UI helpers: message dialogs, progress dialogs, visibility and screen size.
 */
public class UIUtils {
    private static final String TAG = "UIUtils";

    /**
     * A dialog cannot be shown for an activity that is finishing.
     */
    private static boolean canShowDialog(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /**
     * Creates and shows the builder's dialog. Returns null, showing nothing, when the activity is
     * finishing.
     */
    public static AlertDialog showDialog(Activity activity, AlertDialog.Builder builder) {
        if (!canShowDialog(activity)) {
            return null;
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A message with an OK button. title may be null or empty for no title.
     */
    public static AlertDialog showMessage(Context context, String title, String message) {
        return showMessage(context, title, message, false);
    }

    /**
     * With finishActivity the activity showing the message finishes when the message is closed.
     */
    public static AlertDialog showMessage(final Context context, String title, String message, final boolean finishActivity) {
        if (!canShowDialog(context)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (finishActivity && context instanceof Activity) {
            builder.setOnDismissListener(dialog -> ((Activity) context).finish());
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A question with a positive button (positiveListener runs on it) and a negative button that
     * only closes the dialog. A button id of -1 leaves that button out.
     */
    public static AlertDialog showMessage(Context context, String title, String message, int positiveButtonId,
                                          int negativeButtonId, DialogInterface.OnClickListener positiveListener) {
        if (!canShowDialog(context)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (positiveButtonId != -1) {
            builder.setPositiveButton(positiveButtonId, positiveListener);
        }
        if (negativeButtonId != -1) {
            builder.setNegativeButton(negativeButtonId, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses the dialog if it is showing; a null dialog, or one whose window is already gone, is
     * ignored.
     */
    public static void hideProgress(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w(TAG, "Cannot dismiss progress dialog", e);
        }
    }

    /**
     * Null views are skipped.
     */
    public static void setGone(View... views) {
        for (View view : views) {
            setViewVisibility(view, View.GONE);
        }
    }

    public static void setVisible(View... views) {
        for (View view : views) {
            setViewVisibility(view, View.VISIBLE);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True for large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
