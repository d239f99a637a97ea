/*
 * Shows a picked image fitted into the screen frame, lets the user drag a four-corner polygon over
 * it, and crops the full-resolution image to that polygon. Once the frame has been laid out,
 * LoadImageTask decodes the image named by the selectedImageUri extra and turns it upright from
 * its EXIF orientation. It keeps the result in originalBitmap, scales a copy to fit the frame and,
 * on newer platforms, seeds the polygon with detected corners. Confirming runs ScanAsyncTask,
 * which maps the polygon back onto originalBitmap, saves the crop and passes its URI to
 * gotoFiltersView. A RESULT_OK with data that comes back to this screen is forwarded to its own
 * caller.
 */
package com.selretix.qliqsign.qsscan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selretix.qliqsign.ImageProcessing;
import com.selretix.qliqsign.R;
import com.selretix.qliqsign.qsscan.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Point;

public class QSImageAdjustActivity extends BaseActivity implements View.OnClickListener {
    private ImageView sourceImageView;
    private ImageView closeBtn;
    private ImageView cropBtn;
    private ImageView confirmBtn;
    private PolygonView polygonView;
    /**
     * Full-resolution, upright decode. LoadImageTask writes it on its worker thread and
     * ScanAsyncTask reads it. The on-screen bitmap is only a scaled copy, so polygon points must
     * be rescaled before they are applied here.
     */
    private Bitmap   originalBitmap;

    /**
     * Decodes the selected image and rotates it upright. The downsizing flag is true only on the
     * retry after a failed load, where it picks the content-resolver overload of Utils.getBitmap.
     * Any Throwable, including running out of memory, yields null, and LoadImageTask turns that
     * null into the retry dialog.
     */
    private Bitmap getBitmap(boolean downsizing) {
        Uri uri = getIntent().getParcelableExtra("selectedImageUri");
        Bitmap bitmap;
        try {
            if (downsizing)
                bitmap = Utils.getBitmap(getContentResolver(), uri);
            else
                bitmap = Utils.getBitmap(this, uri);
            int rotate = 0;
            try {
                // If opening or reading the EXIF data throws, the exception is swallowed and
                // rotate stays 0, so the image is used as decoded.
                androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(Utils.getRealPathFromURI(getContentResolver(), uri));
                int orientation = exif.getAttributeInt("Orientation", 1);
                // EXIF orientation values: 6 = 90, 3 = 180, 8 = 270 degrees
                switch (orientation) {
                    case 6:
                        rotate = 90;
                        break;
                    case 3:
                        rotate = 180;
                        break;
                    case 8:
                        rotate = 270;
                        break;
                }
            } catch (Exception e) {
            }
            // Orientation 1, or any value not listed above, needs no turn. Example: a photo stored
            // as 4000x3000 with orientation 6 comes out 3000x4000.
            if (rotate > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may hand back the same object when nothing changes. Only a distinct
                // copy lets the source be recycled.
                if (newBitmap != bitmap) {
                    bitmap.recycle();
                }
                return newBitmap;
            } else
                return bitmap;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * Corner detection works in dp, so the bitmap size is converted from pixels to dp for
     * detectBestCorners. Each returned corner is then converted back to pixels so it lines up with
     * the scaled bitmap shown under the polygon. Returns null when detection returns null.
     */
    private List<Point> getContourEdgePoints(Bitmap tempBitmap) {
        List<Point> pointFList = ImageProcessing.detectBestCorners(tempBitmap, Utils.convertPxToDP(this, tempBitmap.getWidth()), Utils.convertPxToDP(this, tempBitmap.getHeight()));
        if (null == pointFList) {
            return null;
        }

        List<Point> result = new ArrayList<Point>();
        for (Point pointF : pointFList) {
            result.add(new Point(Utils.dpToPx(this, pointF.x),Utils.dpToPx(this, pointF.y)));
        }
        return result;
    }

    /**
     * Returns null when no corners came back; LoadImageTask then falls back to the padded outline
     * itself.
     */
    private Map<Integer, Point> getEdgePoints(Bitmap tempBitmap) {
        List<Point> pointFList = getContourEdgePoints(tempBitmap);
        if (pointFList == null) {
            return null;
        }
        return orderedValidEdgePoints(tempBitmap, pointFList);
    }

    /**
     * Default crop rectangle, inset by the outlinePadding dimension and keyed 0 top-left, 1
     * top-right, 2 bottom-left, 3 bottom-right. Example: for a 1080x810 bitmap and 20 px padding
     * the corners are (20,20), (1060,20), (20,790) and (1060,790).
     */
    private Map<Integer, Point> getOutlinePoints(Bitmap tempBitmap) {
        int outlinePadding = (int) getResources().getDimension(R.dimen.outlinePadding);
        Map<Integer, Point> outlinePoints = new HashMap<>();
        outlinePoints.put(0, new Point((double) outlinePadding, (double) outlinePadding));
        outlinePoints.put(1, new Point((double) (tempBitmap.getWidth() - outlinePadding), (double) outlinePadding));
        outlinePoints.put(2, new Point((double) outlinePadding, (double) (tempBitmap.getHeight() - outlinePadding)));
        outlinePoints.put(3, new Point((double) (tempBitmap.getWidth() - outlinePadding), (double) (tempBitmap.getHeight() - outlinePadding)));
        return outlinePoints;
    }

    /**
     * Corners that isValidShape rejects are swapped for the padded outline, so a rejected
     * detection is never shown to the user.
     */
    private Map<Integer, Point> orderedValidEdgePoints(Bitmap tempBitmap, List<Point> pointFList) {
        Map<Integer, Point> orderedPoints = polygonView.getOrderedPoints(pointFList);
        if (!polygonView.isValidShape(orderedPoints)) {
            orderedPoints = getOutlinePoints(tempBitmap);
        }
        return orderedPoints;
    }

    /**
     * Crop button handler. It throws away the current polygon and snaps it back to the padded
     * outline of the displayed bitmap. It does nothing until an image has been shown.
     */
    private void resetPoints() {
        if (sourceImageView != null) {
            if (sourceImageView.getDrawable() != null) {
                Bitmap tempBitmap = ((BitmapDrawable) sourceImageView.getDrawable()).getBitmap();
                Map<Integer, Point> pointFMap = getOutlinePoints(tempBitmap);
                polygonView.setPoints(pointFMap);
            }
        }
    }

    /**
     * Fits the bitmap inside width x height and keeps its aspect ratio. Example: 4000x3000 into a
     * 1080x1500 frame scales by min(0.27, 0.5) = 0.27, giving 1080x810.
     */
    private Bitmap scaledBitmap(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, m, true);
    }

    /**
     * Cropping starts only when the polygon has exactly four corners; any other count leads to the
     * error dialog in onClick.
     */
    private boolean isScanPointsValid(Map<Integer, Point> points) {
        return points.size() == 4;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK carrying data goes straight back to this activity's caller and closes this
        // screen. A cancel, or a result without an intent, leaves the screen open so the polygon
        // can be adjusted again.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    private void showErrorDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.cantCrop).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Crops on a worker thread, saves the result, then moves on to the filter step with the saved
     * URI.
     */
    private class ScanAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        private Map<Integer, Point> points;

        ScanAsyncTask(Map<Integer, Point> points) {
            this.points = points;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // If cropping throws, the uncropped full-resolution image is returned instead, so
                // saving and the next step still go ahead.
                return getScannedBitmap(originalBitmap, points);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return originalBitmap;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Saving runs here on the main thread, before the finishing check. If it returns no
            // URI, the screen closes with RESULT_CANCELED.
            Uri uri = Utils.saveBitmap(QSImageAdjustActivity.this, bitmap);
            if (isFinishing())
                return;
            UIUtils.hideProgress(progressDialog);
            if (uri != null) {
                gotoFiltersView(uri);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private Bitmap getScannedBitmap(Bitmap original, Map<Integer, Point> points) {
        // Polygon points are in the on-screen image's coordinates, so each axis gets a factor from
        // the image view size up to the full resolution. Example: a 4000 px wide original in a
        // 1080 px wide view gives 4000/1080 ≈ 3.70 for x.
        return ImageProcessing.confirmedImage(original, points, (float)original.getWidth() / sourceImageView.getWidth(), (float)original.getHeight() / sourceImageView.getHeight());
    }

    /**
     * Loads the image off the main thread once the frame's size is known. width and height are
     * that size, and fallback is passed to getBitmap as its downsizing flag.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        int width;
        int height;
        boolean fallback;
        /**
         * Corners found in doInBackground and read in onPostExecute. Null when detection was
         * skipped or found nothing.
         */
        Map<Integer, Point> pointFs;

        LoadImageTask(int width, int height, boolean fallback) {
            this.width = width;
            this.height = height;
            this.fallback = fallback;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Fills the shared field so ScanAsyncTask can later crop at full resolution.
            originalBitmap = getBitmap(fallback);
            if (originalBitmap == null)
                return null;
            Bitmap bitmap = null;
            try {
                bitmap = scaledBitmap(originalBitmap, width, height);
                // Corner detection runs only above API 27 (O_MR1). On older platforms pointFs
                // stays null and the polygon starts from the padded outline.
                if (bitmap != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    pointFs = getEdgePoints(bitmap);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isFinishing())
                return;
            if (bitmap != null) {
                sourceImageView.setImageBitmap(bitmap);
                if (pointFs == null)
                    pointFs = getOutlinePoints(bitmap);
                polygonView.setPoints(pointFs);
                polygonView.setVisibility(View.VISIBLE);
                // The polygon view is sized to the scaled bitmap and centred like the image, so
                // its points share the bitmap's pixel space.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                layoutParams.gravity = Gravity.CENTER;
                polygonView.setLayoutParams(layoutParams);
            } else {
                // A null bitmap means decoding or scaling failed. Yes frees any partial decode and
                // retries with fallback set; No closes the screen.
                AlertDialog.Builder md = new AlertDialog.Builder(QSImageAdjustActivity.this);
                md.setMessage("System is running out of memory which may affect the resolution of the image processing. Would you like to continue?");
                md.setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    if (originalBitmap != null) {
                        originalBitmap.recycle();
                        originalBitmap = null;
                    }
                    new LoadImageTask(width, height, true).execute();
                });
                md.setNegativeButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
                md.show();
            }
            UIUtils.hideProgress(progressDialog);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeBtn) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (view == cropBtn) {
            resetPoints();
        } else if (view == confirmBtn) {
            Map<Integer, Point> points = polygonView.getPoints();
            if (isScanPointsValid(points)) {
                new ScanAsyncTask(points).execute();
            } else {
                showErrorDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsimage_adjust);
        if (!OpenCVLoader.initDebug()) {
            Log.i("QSImageAdjust", "loading opencv error, exit");
            finish();
        }
        initProgressDialog();
        sourceImageView = (ImageView) findViewById(R.id.sourceImageView);
        closeBtn = (ImageView) findViewById(R.id.closeBtn);
        cropBtn = (ImageView) findViewById(R.id.cropBtn);
        confirmBtn = (ImageView) findViewById(R.id.confirmBtn);
        polygonView = (PolygonView) findViewById(R.id.polygonView);
        closeBtn.setOnClickListener(this);
        cropBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        View sourceFrame = findViewById(R.id.sourceFrame);
        // The frame has no size until its first layout, so loading waits for it. The listener
        // removes itself on its first call, so the load is started once.
        sourceFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = sourceFrame.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }

                // The load starts 300 ms after that layout pass and uses the frame's measured size
                // as the bounds to fit the image into.
                sourceFrame.postDelayed(() ->
                            new LoadImageTask(sourceFrame.getWidth(), sourceFrame.getHeight(), false).execute()
                        , 300);
            }
        });
    }
}
