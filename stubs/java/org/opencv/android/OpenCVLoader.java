// Stand-in for org.opencv.android.OpenCVLoader of OpenCV for Android (org.opencv:opencv, whose AAR
// carries Android natives only): loads OpenCV's native library for this host from
// org.openpnp:opencv, which also provides org.opencv.core and org.opencv.imgproc.
package org.opencv.android;

public class OpenCVLoader {

    private static boolean sLoaded;

    /**
     * True once the native library is loaded; false when it cannot be.
     */
    public static synchronized boolean initDebug() {
        if (!sLoaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                sLoaded = true;
            } catch (Throwable e) {
                System.err.println("OpenCVLoader: " + e);
            }
        }
        return sLoaded;
    }
}
