/*
 * Static helpers that convert dp to pixels, read the default display width and return the current
 * user's qliqId.
 */
package com.bravilin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;

public class Helper {
    public static int convertDpToPixel(float dp, Resources resources){
        // Scales by densityDpi over the 160 dpi baseline and truncates; 10 dp on a 480 dpi screen
        // gives 10 * 3 = 30 px.
        return (int) (dp * ((float) resources.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int getDisplayWidth(Context ctx)
    {
        WindowManager wm =  (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Returns 0 when no window service or display is available, so callers must treat 0 as an
        // unknown width.
        if(wm == null)
            return 0;

        Display display = wm.getDefaultDisplay();

        if(display == null)
            return 0;

        return display.getWidth();
    }

    /**
     * Returns an empty string, not null, when no user is stored.
     */
    public static String getUsername() {
        QliqUser user = QliqUserDAO.getMyUser();
        if (user != null) {
            return user.qliqId;
        } else {
            return "";
        }
    }

}
