// Stand-in for com.radaee.pdf.Global of the Radaee PDF SDK (a vendor library no registry serves):
// the settings the qliqsign screens share. Init sets up the temporary folder and then REFUSES the
// licence activation: no key is accepted and Init always answers false. The PDF work itself is
// done by Apache PDFBox (org.apache.pdfbox:pdfbox) in the stand-in Document and Page.
package com.radaee.pdf;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

public class Global {

    public static String tmp_path;
    public static boolean debug_mode;
    /** The layout QSPDFReadView opens documents in; 0 is the vertical layout. */
    public static int def_view;
    public static float inkWidth = 2.0f;
    public static int inkColor = 0xFF0000FF;
    public static int textColor = 0xFF0000FF;
    public static int dateColor = 0xFF0000FF;
    public static int checkColor = 0xFF0000FF;
    public static int circleColor = 0xFF0000FF;

    /** Licence activation: refused. */
    public static boolean Init(Context context) {
        setTmpPath(context);
        return false;
    }

    /** Licence activation with a key: refused, whatever the key. */
    public static boolean Init(ContextWrapper context, int licenseType, String key, String company, String email) {
        setTmpPath(context);
        return false;
    }

    private static void setTmpPath(Context context) {
        File dir = new File(context.getCacheDir(), "rdtmp");
        dir.mkdirs();
        tmp_path = dir.getAbsolutePath();
    }

    /** Deletes the files left in the temporary folder. */
    public static void RemoveTmp() {
        if (tmp_path == null) {
            return;
        }
        File[] files = new File(tmp_path).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static float sqrtf(float value) {
        return (float) Math.sqrt(value);
    }
}
