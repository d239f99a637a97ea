/*
 * Straightens and filters bitmaps with OpenCV. detectBestCorners resizes, smooths, binarizes and
 * edge-detects an image, finds Hough lines, splits them into two orientation groups with k-means,
 * intersects lines across the groups, and keeps the intersection nearest each corner of the frame.
 * confirmedImage takes four corner points and warps the quadrilateral they enclose into an upright
 * rectangle, sizing it with getDistance. Filter offers grayscale, two contrast stretches and an
 * adaptive threshold. Each method releases the Mats it creates once their data has been copied
 * into a Bitmap or Java objects, because Mats hold native memory.
 */
package com.selretix.qliqsign;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;

public class ImageProcessing {

    /**
     * Each filter writes its result into a new mutable ARGB_8888 copy of the input with the same
     * size, and only reads the input's pixels.
     */
    public static class Filter {
        /**
         * bitmapToMat fills the Mat with four-channel RGBA data whatever type it was created with,
         * hence the RGBA2GRAY conversion; the caller owns the returned Mat and must release it.
         */
        private static Mat cvMatGrayFromAdjustedUIImage(Bitmap image){
            Mat mat = new Mat(image.getHeight(), image.getWidth(), CvType.CV_8UC1);
            Utils.bitmapToMat(image, mat);
            Mat grayMat = new Mat();
            Imgproc.cvtColor(mat, grayMat, Imgproc.COLOR_RGBA2GRAY);
            mat.release();
            return grayMat;
        }

        public static Bitmap grayScale(Bitmap image){
            Mat grayMat = cvMatGrayFromAdjustedUIImage(image);
            // The copy gives a bitmap with the same dimensions as grayMat, which matToBitmap
            // requires; the one-channel gray values are expanded into its RGBA pixels.
            Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
            Utils.matToBitmap(grayMat, result);
            grayMat.release();
            return result;
        }

        public static Bitmap magicColorBitmap(Bitmap image){
            Mat mat = new Mat(image.getHeight(), image.getWidth(), CvType.CV_8UC3);
            Utils.bitmapToMat(image, mat);
            Mat dest = Mat.zeros(mat.size(), mat.type());
            double alpha = 1.9;
            double beta = -80;
            // convertTo computes saturate(1.9*p - 80) on every channel: 100 becomes 110, 30 gives
            // -23 and clamps to 0, 200 clamps to 255, and an opaque alpha of 255 stays 255.
            mat.convertTo(dest, -1, alpha, beta);

            mat.release();
            Bitmap resultBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
            Utils.matToBitmap(dest, resultBitmap);
            dest.release();
            return resultBitmap;
        }

        public static Bitmap textAndPhotoBitmap(Bitmap image){
            Mat mat = cvMatGrayFromAdjustedUIImage(image);
            Mat dst = Mat.zeros(mat.size(), mat.type());
            double alpha = 1.4;
            double beta = -50;
            // With 1.4 and -50, gray 100 becomes 90, 200 becomes 230, and 220 gives 258, which
            // clamps to 255.
            mat.convertTo(dst, -1, alpha, beta);
            mat.release();
            Bitmap resultBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
            Utils.matToBitmap(dst, resultBitmap);
            dst.release();
            return resultBitmap;
        }

        public static Bitmap textBitmap(Bitmap image){
            Mat mat = cvMatGrayFromAdjustedUIImage(image);
            Mat blur = new Mat();
            // A sigma of 0 makes OpenCV derive it from the 11x11 kernel; the blur smooths noise
            // before thresholding.
            Imgproc.GaussianBlur(mat, blur, new Size(11, 11), 0);
            Mat dst = new Mat();
            // A pixel becomes 255 when it is above the Gaussian-weighted mean of its 11x11
            // neighbourhood minus 2, otherwise 0; for example, 120 with a local mean of 121
            // exceeds 119 and turns white.
            Imgproc.adaptiveThreshold(blur, dst, 255d, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 11, 2);
            blur.release();
            mat.release();

            Bitmap resultBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
            Utils.matToBitmap(dst, resultBitmap);
            dst.release();
            return resultBitmap;
        }
    }

    /**
     * The map must hold keys 0 to 3, or get(...).x throws NullPointerException; each point's x is
     * multiplied by widthBitmap and its y by heightBitmap. Keys 0, 1, 3 and 2 are warped to the
     * top-left, top-right, bottom-right and bottom-left of the output.
     */
    public static Bitmap confirmedImage(Bitmap image, Map<Integer, org.opencv.core.Point> pointsBitmap, float widthBitmap, float heightBitmap){
        org.opencv.core.Point point1 = new org.opencv.core.Point(pointsBitmap.get(0).x * widthBitmap, pointsBitmap.get(0).y * heightBitmap);
        org.opencv.core.Point point2 = new org.opencv.core.Point(pointsBitmap.get(1).x * widthBitmap, pointsBitmap.get(1).y * heightBitmap);
        org.opencv.core.Point point3 = new org.opencv.core.Point(pointsBitmap.get(3).x * widthBitmap, pointsBitmap.get(3).y * heightBitmap);
        org.opencv.core.Point point4 = new org.opencv.core.Point(pointsBitmap.get(2).x * widthBitmap, pointsBitmap.get(2).y * heightBitmap);

        // l1 and l2 are the edges between keys 2-3 and 0-1, and w1 and w2 the edges between keys
        // 3-1 and 2-0; the shorter edge of each pair sets the size, so edges of 400 and 380 give a
        // width of 380.
        double l1 = getDistance(point4, point3);
        double l2 = getDistance(point1, point2);
        double w1 = getDistance(point3, point2);
        double w2 = getDistance(point4, point1);
        double l = l1 < l2 ? l1 : l2;
        double w = w1 < w2 ? w1 : w2;

        // Truncation to int means an edge shorter than 1 gives a size of 0, and
        // Bitmap.createBitmap below then throws.
        int resultWidth = (int)l;
        int resultHeight = (int)w;

        Mat src = new Mat();
        Utils.bitmapToMat(image, src);
        MatOfPoint2f cvScreenPoints = new MatOfPoint2f();
        // This order must match the target corners on the next line, clockwise from the top-left.
        cvScreenPoints.fromArray(point1, point2, point3, point4);
        MatOfPoint2f cvViewPoints = new MatOfPoint2f();
        cvViewPoints.fromArray(new org.opencv.core.Point(0, 0), new org.opencv.core.Point(resultWidth - 1, 0), new org.opencv.core.Point(resultWidth - 1, resultHeight - 1), new org.opencv.core.Point(0, resultHeight - 1));
        // The 3x3 homography maps the four source corners exactly onto the output rectangle.
        Mat transformMat = Imgproc.getPerspectiveTransform(cvScreenPoints, cvViewPoints);
        Mat resultMat = new Mat(new Size((double)resultWidth, (double)resultHeight), CvType.CV_8UC3);
        Imgproc.warpPerspective(src, resultMat, transformMat, new Size((double)resultWidth, (double)resultHeight));

        // The bitmap is created with the warped Mat's dimensions, which matToBitmap requires.
        Bitmap resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(resultMat, resultBitmap);
        cvScreenPoints.release();
        cvViewPoints.release();
        transformMat.release();
        src.release();
        resultMat.release();
        return resultBitmap;
    }

    /**
     * The returned corners are in the coordinates of the width by height resized image, not the
     * original bitmap; the result is null when fewer than four line intersections are found.
     */
    public static List<Point> detectBestCorners(Bitmap image, int width, int height){
        Mat mat = new Mat();
        Utils.bitmapToMat(image, mat);
        Mat resizedImage = new Mat();
        Imgproc.resize(mat, resizedImage, new Size(width, height));
        mat.release();

        Mat rgbMat = new Mat();
        // pyrMeanShiftFiltering accepts only 8-bit three-channel input, so the alpha channel is
        // dropped first.
        Imgproc.cvtColor(resizedImage, rgbMat, Imgproc.COLOR_RGBA2RGB);
        resizedImage.release();

        Mat resultMat = new Mat();
        // Integer division keeps the value odd, as the GaussianBlur kernel requires: width 400
        // gives 10*2+1 = 21 with a colour radius of 43, width 1000 gives 51, and any width below
        // 40 gives 1.
        double var = (width/40) * 2 + 1;
        Imgproc.pyrMeanShiftFiltering(rgbMat, resultMat, var, var * 2 + 1);
        rgbMat.release();

        Mat blurMat = new Mat();
        Imgproc.GaussianBlur(resultMat, blurMat, new Size(var, var), 0);
        resultMat.release();

        Mat grayMat = new Mat();
        Imgproc.cvtColor(blurMat, grayMat, Imgproc.COLOR_RGB2GRAY);
        blurMat.release();

        Mat cannyMat = new Mat();
        // THRESH_OTSU makes OpenCV choose the threshold from the histogram, so the 0 passed here
        // is ignored.
        Imgproc.threshold(grayMat, cannyMat, 0, 255, Imgproc.THRESH_BINARY + Imgproc.THRESH_OTSU);
        grayMat.release();

        Mat edgeMat = new Mat();
        Imgproc.Canny(cannyMat, edgeMat, 50, 255);
        cannyMat.release();

        // Standard Hough Transform
        MatOfPoint2f lines = new MatOfPoint2f();
        // HoughLines uses a resolution of 1 pixel and 1 degree and needs 75 votes; each row is
        // (rho, theta) for the line x*cos(theta) + y*sin(theta) = rho.
        Imgproc.HoughLines(edgeMat, lines, 1, Math.PI / 180, 75);
        edgeMat.release();

        SparseArray<List<org.opencv.core.Point>> segmented = segment_by_angle_kmeans(lines);
        List<org.opencv.core.Point> points = segmented_intersections(segmented);
        List<Point> quad = get_best_quad(width, height, points);
        // lines is released only after segmenting, because segment_by_angle_kmeans reads it row by
        // row.
        lines.release();
        return quad;
    }


    public static double getDistance(org.opencv.core.Point p1, org.opencv.core.Point p2){
        return Math.sqrt(Math.pow((p2.x - p1.x), 2) + Math.pow((p2.y - p1.y), 2));
    }

    /**
     * The list must be non-empty. Because the test is <=, a tie goes to the last equally near
     * point, and comparing the first element with itself changes nothing.
     */
    public static org.opencv.core.Point getPointClosestTo(List<org.opencv.core.Point> points, org.opencv.core.Point p){
        if(points.size() == 1) return points.get(0);
        org.opencv.core.Point result = points.get(0);
        double minDistance = getDistance(result, p);
        for(org.opencv.core.Point point : points){
            double dist = getDistance(point, p);
            if(dist <= minDistance) {
                minDistance = dist;
                result = point;
            }
        }
        return result;
    }

    /**
     * The result is ordered by nearness to the top-right, bottom-right, bottom-left and top-left
     * corners of the frame; the same point can fill several slots.
     */
    public static List<Point> get_best_quad(int width, int height, List<org.opencv.core.Point> points){
        List<Point> quadPoints = new ArrayList<>();
        org.opencv.core.Point topLeft = new org.opencv.core.Point(0,    0);
        org.opencv.core.Point topRight = new org.opencv.core.Point(width, 0);
        org.opencv.core.Point bottomRight = new org.opencv.core.Point(width, height);
        org.opencv.core.Point bottomLeft = new org.opencv.core.Point(0,    height);

        // Fewer than four candidates, including none when segmentation returned an empty array,
        // yield null.
        if((points == null) || (points.size() < 4)) return null;
        org.opencv.core.Point q1 = getPointClosestTo(points, topRight);
        org.opencv.core.Point q2 = getPointClosestTo(points, bottomRight);
        org.opencv.core.Point q3 = getPointClosestTo(points, bottomLeft);
        org.opencv.core.Point q4 = getPointClosestTo(points, topLeft);

        quadPoints.add(q1);
        quadPoints.add(q2);
        quadPoints.add(q3);
        quadPoints.add(q4);
        return quadPoints;
    }

    /**
     * Each point is a Hough line stored as x = rho and y = theta, as built in
     * segment_by_angle_kmeans.
     */
    private static org.opencv.core.Point intersection(org.opencv.core.Point o1, org.opencv.core.Point o2){
        double cosA1 = Math.cos(o1.y);
        double sinA1 = Math.sin(o1.y);
        double cosA2 = Math.cos(o2.y);
        double sinA2 = Math.sin(o2.y);
        return intersection(cosA1, sinA1, o1.x, cosA2, sinA2, o2.x);
    }

    /**
     * Doubling the angle maps theta values near 0 and near pi, which are nearly parallel lines, to
     * close points: 0.05 and 3.10 become about (0.995, 0.10) and (0.996, -0.08). k-means then
     * splits the lines into two orientation groups.
     */
    private static  SparseArray<List<org.opencv.core.Point>> segment_by_angle_kmeans(MatOfPoint2f lines){
        SparseArray<List<org.opencv.core.Point>> segmented = new SparseArray<>();
        TermCriteria criteria = new TermCriteria(TermCriteria.COUNT + TermCriteria.EPS, 10, 1.0);

        List<org.opencv.core.Point> points = new ArrayList<>();

        for(int i = 0; i < lines.rows(); i++){
            double theta = lines.get(i, 0)[1];
            points.add(new org.opencv.core.Point(Math.cos(2 * theta), Math.sin(2 * theta)));
        }

        // kmeans with two clusters needs at least two samples; with fewer, the empty array leads
        // to no intersections.
        if(points.size() < 2) return segmented;

        MatOfPoint2f pointMat = new MatOfPoint2f();
        pointMat.fromList(points);
        Mat labels = new Mat();
        // The call asks for two clusters and makes 10 attempts with random starting centres, each
        // stopping after 10 iterations or once the centres move less than 1.0.
        Core.kmeans(pointMat, 2, labels, criteria, 10, Core.KMEANS_RANDOM_CENTERS);
        pointMat.release();

        for(int i = 0; i< lines.rows(); i++){
            // Row i of labels holds the cluster of line i, which keys the group that receives that
            // line's (rho, theta).
            int key = (int)labels.get(i, 0)[0];
            List<org.opencv.core.Point> seg = segmented.get(key);
            if(seg == null){
                seg = new ArrayList<>();
                segmented.put(key, seg);
            }
            seg.add(new org.opencv.core.Point(lines.get(i, 0)[0], lines.get(i, 0)[1]));
        }

        labels.release();
        return segmented;
    }

    /**
     * Since j starts after i, only lines from different groups are intersected; groups of 5 and 4
     * lines give at most 20 points, with parallel pairs skipped.
     */
    private static List<org.opencv.core.Point> segmented_intersections(SparseArray<List<org.opencv.core.Point>> lines){
        List<org.opencv.core.Point> intersections = new ArrayList<>();
        for(int i = 0; i < lines.size(); i++){
            for(org.opencv.core.Point o1 : lines.valueAt(i)){
                for(int j = i + 1; j < lines.size(); j++){
                    for(org.opencv.core.Point o2 : lines.valueAt(j)){
                        org.opencv.core.Point intersection = intersection(o1, o2);
                        if(intersection != null)
                            intersections.add(intersection);
                    }
                }
            }
        }
        return intersections;
    }

    public static org.opencv.core.Point intersection(double cosA1, double sinA1, double rho1, double cosA2, double sinA2, double rho2){
        org.opencv.core.Point intersection = null;
        // Cramer's rule solves the two line equations; the determinant equals sin(theta2 - theta1)
        // and is zero only for exactly parallel lines. For x = 100 (theta 0, rho 100) and y = 50
        // (theta pi/2, rho 50), the determinant is 1 and the result is (100, 50).
        double determinant = cosA1 * sinA2 - sinA1 * cosA2;
        if(determinant != 0.0){
            double x = (rho1*sinA2 - sinA1*rho2) / determinant;
            double y = (cosA1*rho2 - rho1*cosA2) / determinant;
            // The cast to float narrows precision before the values are stored in the Point's
            // doubles.
            intersection = new org.opencv.core.Point((float)x, (float) y);
        }
        return intersection;
    }
}
