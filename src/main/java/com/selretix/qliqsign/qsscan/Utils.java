/*
 * Static image and screen helpers for the scan flow. Images are decoded either at full size
 * through MediaStore or in two passes, where getBitmap reads the bounds, calculateInSampleSize
 * picks a downscale factor and decodeBitmapSafe decodes and raises the factor each time memory
 * runs out. Other helpers create and write JPEG files in app-specific storage, convert pixels and
 * density-independent units, make grayscale copies and read display size.
 */
package com.selretix.qliqsign.qsscan;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Private so the class is used only through its static methods.
     */
    private Utils() {
    }

    /**
     * Divides the longer side by its matching limit and rounds, e.g. 4000x3000 against 2048x2048
     * gives round(1.95) = 2; images within both limits stay at 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            if (options.outWidth > options.outHeight) {
                inSampleSize = Math.round((float) options.outWidth / (float) reqWidth);
            } else {
                inSampleSize = Math.round((float) options.outHeight / (float) reqHeight);
            }
        }
        return inSampleSize;
    }

    public static int convertPxToDP(Context context, int px){
        Resources r = context.getResources();
        // Divides by display density and rounds, e.g. 300 px at density 2.0 gives 150.
        return Math.round(px / r.getDisplayMetrics().density);
    }

    static File createImageFile(Context context) {
        try {
            // createTempFile adds a random part between the timestamp prefix and the suffix, so
            // two calls in the same second still get distinct files; null means the file could not
            // be created.
            return File.createTempFile(
                    getFileNamePrefix(),
                    ".jpg",
                    context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
            );
        } catch (IOException e) {
            return null;
        }
    }

    // retries with a larger sample size when decoding runs out of memory
    private static Bitmap decodeBitmapSafe(ContentResolver cr, Uri uri, int sampleSize) throws IOException {
        InputStream stream = null;
        Bitmap scaledBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Starting at 2, failures retry at 3, 4, 5 and 6, and an error at 6 is rethrown
            // because only sizes up to 5 may retry.
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            stream = cr.openInputStream(uri);
            scaledBitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (OutOfMemoryError ex) {
            if (stream != null) {
                stream.close();
                // Cleared so the close below does not run again on a stream already closed here.
                stream = null;
            }
            System.gc();
            try {
                Thread.sleep(500);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (sampleSize > 5) {
                throw ex;
            }
            scaledBitmap = decodeBitmapSafe(cr, uri, sampleSize + 1);
        }
        if (stream != null) {
            stream.close();
        }
        return scaledBitmap;
    }

    public static double dpToPx(Context context, double dp){
        Resources r = context.getResources();
        return dp * r.getDisplayMetrics().density;
    }

    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        Bitmap bitmap = null;
        try {
            // Decodes at full resolution; on OutOfMemoryError it only requests garbage collection
            // and returns null.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (OutOfMemoryError ex) {
            System.gc();
        }
        return bitmap;
    }

    private static String getFileNamePrefix() {
        // Locale.US keeps the digits ASCII whatever the device language.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String getRealPathFromURI(ContentResolver cr, Uri contentUri) {
        String fileName = null;
        Cursor cursor = cr.query(contentUri, null, null, null, null);
        if (cursor == null) {
            // With no cursor the URI's own path is used, which suits file URIs.
            fileName = contentUri.getPath();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
                    // Null is returned when there is no row or no DATA column.
                    if (index >= 0) {
                        fileName = cursor.getString(index);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return fileName;
    }

    public static Point getSize(Context context){
        Point size = new Point();
        // Returns a zero-sized point when there is no context or display.
        if(context != null){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            if(d != null){
                d.getSize(size);
            }
        }
        return size;
    }

    public static boolean isNeededLayerTypeSoftware() {
        // True only for API levels 11 through 20.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static Uri saveBitmap(Context context, Bitmap bitmap){
        File dir = context.getExternalFilesDir(null);
        // Named by the current time in milliseconds in the app's external files directory.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");

        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100; write errors are only printed, and the file URI is returned either
                // way.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        }  catch (Throwable e) {
            e.printStackTrace();
        }

        return Uri.fromFile(file);
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 reduces each pixel to its luminance, and the result is a new ARGB_8888
        // bitmap of the same size.
        cm.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmpGrayscale;
    }

    public static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
        // The stream is opened twice because the bounds-only pass consumes it; a null stream gives
        // a null bitmap.
        InputStream stream = cr.openInputStream(uri);
        if (stream == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        // Limits both sides to the filter screen's maximum texture size before the real decode.
        options.inSampleSize = Utils.calculateInSampleSize(options,
                QSImageFilterActivity.MAX_TEXTURE_SIZE, QSImageFilterActivity.MAX_TEXTURE_SIZE);
        Bitmap bitmap = null;
        try {
            options.inJustDecodeBounds = false;
            bitmap = decodeBitmapSafe(cr, uri, options.inSampleSize);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }
}
