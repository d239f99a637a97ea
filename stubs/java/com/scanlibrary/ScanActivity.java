// Stand-in for com.scanlibrary.ScanActivity of the scanlibrary module (published by no registry):
// its black-and-white filter for scanned pages, done with OpenCV's Java API (org.opencv.core and
// imgproc, whose natives org.openpnp:opencv carries for this host).
package com.scanlibrary;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ScanActivity {

    private static ScanActivity sInstance;

    public static synchronized ScanActivity getInstance() {
        if (sInstance == null) {
            sInstance = new ScanActivity();
        }
        return sInstance;
    }

    /**
     * Each pixel becomes black or white by comparing it with the mean of its neighbourhood, so
     * uneven lighting across the page does not blacken whole areas.
     */
    public Bitmap getBWBitmap(Bitmap bitmap) {
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        rgba.release();
        Mat smooth = new Mat();
        Imgproc.GaussianBlur(gray, smooth, new Size(3, 3), 0);
        gray.release();
        Mat bw = new Mat();
        Imgproc.adaptiveThreshold(smooth, bw, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 15, 10);
        smooth.release();
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(bw, result);
        bw.release();
        return result;
    }
}
