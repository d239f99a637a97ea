/*
 * Lets the user pick one of four looks for a cropped scan, rotate it, and return the chosen
 * result. onCreate loads the image behind the scannedResult extra through Picasso, capped in size
 * by mBitmapTransformation, into mLoadTarget. mLoadTarget keeps that image as original, deletes
 * the file the URI resolves to, and applies the fTextItem look by clicking that item. Each look is
 * built from original into transformed, which replaces and recycles the previous one; rotation and
 * confirmation act only on transformed. Confirm saves transformed and returns its URI with
 * RESULT_OK, while the crop button returns RESULT_CANCELED.
 */
package com.selretix.qliqsign.qsscan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.selretix.qliqsign.ImageProcessing;
import com.selretix.qliqsign.R;
import com.scanlibrary.ScanActivity;

import java.io.File;

import org.opencv.android.OpenCVLoader;

public class QSImageFilterActivity extends BaseActivity implements View.OnClickListener {
    private static final int DEFAULT_MAX_BITMAP_DIMENSION = 2048;
    public final static int MAX_TEXTURE_SIZE;
    private SubsamplingScaleImageView scannedImageView;
    private ImageView cropBtn;
    private ImageView confirmBtn;
    private ImageView rotateBtn;
    private LinearLayout fOriginItem;
    private LinearLayout fTextItem;
    private LinearLayout fTextPicItem;
    private LinearLayout fPhotoItem;
    private ImageView originIndicator;
    private ImageView textIndicator;
    private ImageView textpicIndicator;
    private ImageView photoIndicator;
    private int curOrientation;
    /**
     * original is the decoded scan that every look starts from. transformed is the one currently
     * shown and the one saved on confirm. onDestroy recycles both.
     */
    private Bitmap original;
    private Bitmap transformed;

    static {
        // Determine how big we can make our bitmaps based on the max texture
        // size reported by the GL engine, never going below the default dimension
        int[] textureSize = new int[1];
        // The query needs a current GL context. If it leaves the array at its initial 0, the max()
        // below gives 2048.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        MAX_TEXTURE_SIZE = Math.max(textureSize[0], DEFAULT_MAX_BITMAP_DIMENSION);
    }

    /**
     * Caps the longer side at MAX_TEXTURE_SIZE and keeps the aspect ratio; smaller images pass
     * through untouched. Example: with a limit of 2048, a 4096x3072 image gets ratio 0.5 and
     * becomes 2048x1536.
     */
    Transformation mBitmapTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int curentMax = Math.max(source.getWidth(), source.getHeight());

            if (curentMax > MAX_TEXTURE_SIZE) {
                float ratio = (float) MAX_TEXTURE_SIZE / curentMax;
                int fHeight = (int) (ratio * source.getHeight());
                int fWidth = (int) (ratio * source.getWidth());

                Bitmap bitmap =
                        Bitmap.createScaledBitmap(source, fWidth, fHeight, false);
                // Picasso expects a transformation that returns a new bitmap to recycle the source
                // itself. The check avoids recycling the result when both are the same object.
                if (bitmap != source)
                    source.recycle();
                return bitmap;
            }
            return source;
        }

        @Override
        public String key() {
            // Picasso uses this string to tell transformations apart when it builds its cache
            // keys.
            return "transformation desiredWidth";
        }
    };
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target. A target held only
     * in a local could be collected before the load finishes.
     */
    private Target mLoadTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            if (isFinishing())
                return;
            try {
                original = bitmap;
                if (original == null) {
                    finish();
                    return;
                }
                // Once the image is decoded, the file behind the incoming URI is deleted. A
                // failure here is only logged, and the default look is still applied below.
                Uri fileUri = getIntent().getParcelableExtra("scannedResult");
                String path = Utils.getRealPathFromURI(getContentResolver(), fileUri);
                File file = new File(path);
                file.delete();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Posting the click lets the current work finish first, then runs the fTextItem branch
            // of onClick so that look is shown first.
            fTextItem.post(() -> fTextItem.performClick());
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Any load failure ends the screen after a toast, and no result is set here.
            Toast.makeText(QSImageFilterActivity.this, "The adjusted image is null.", Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


    @Override
    public void onClick(View view) {
        if (view == cropBtn) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (view == rotateBtn) {
            // The turn angle comes from curOrientation: 0 turns 90 degrees, 90 turns 180, 180
            // turns 270, and 270 turns none. Only transformed is rotated. original stays as
            // loaded, so picking a look afterwards starts again from the unrotated image.
            Matrix matrix = new Matrix();
            switch (curOrientation) {
                case 0:
                    matrix.postRotate(90);
                    break;
                case 90:
                    matrix.postRotate(180);
                    break;
                case 180:
                    matrix.postRotate(270);
                    break;
                case 270:
                    matrix.postRotate(0);
            }
            if (transformed != null) {
                transformed = Bitmap.createBitmap(transformed, 0, 0, transformed.getWidth(), transformed.getHeight(), matrix, false);
                scannedImageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(transformed));
            }
        } else if (view == confirmBtn) {
            if (transformed != null) {
                // If saving returns null, the screen stays open and reports nothing.
                Uri uri = Utils.saveBitmap(this, transformed);
                if (uri != null) {
                    Intent newIntent = new Intent();
                    newIntent.setData(uri);
                    setResult(RESULT_OK, newIntent);
                    finish();
                }
            }
        } else if (view == fOriginItem) {
            try {
                if (transformed != null)
                    transformed.recycle();
                // Clearing the field before building the new bitmap means a throw, such as running
                // out of memory, never leaves it pointing at the bitmap just recycled.
                transformed = null;
                transformed = original.copy(original.getConfig(), true);
                if (transformed != null)
                    scannedImageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(transformed));
                // The chosen item shows its indicator and is dimmed to half opacity, and the other
                // three are reset. The four branches differ only in the call that builds
                // transformed and in which item they mark.
                originIndicator.setVisibility(View.VISIBLE);
                textIndicator.setVisibility(View.INVISIBLE);
                textpicIndicator.setVisibility(View.INVISIBLE);
                photoIndicator.setVisibility(View.INVISIBLE);
                fOriginItem.setAlpha(0.5f);
                fTextItem.setAlpha(1f);
                fTextPicItem.setAlpha(1f);
                fPhotoItem.setAlpha(1f);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Any failure, including running out of memory, is logged and a garbage collection
                // is requested.
                System.gc();
            }
        } else if (view == fTextItem) {
            try {
                if (transformed != null)
                    transformed.recycle();
                transformed = null;
                // Applied automatically once the image has loaded, through the posted click in
                // mLoadTarget.
                transformed = ScanActivity.getInstance().getBWBitmap(original);
                if (transformed != null)
                    scannedImageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(transformed));
                originIndicator.setVisibility(View.INVISIBLE);
                textIndicator.setVisibility(View.VISIBLE);
                textpicIndicator.setVisibility(View.INVISIBLE);
                photoIndicator.setVisibility(View.INVISIBLE);
                fOriginItem.setAlpha(1f);
                fTextItem.setAlpha(0.5f);
                fTextPicItem.setAlpha(1f);
                fPhotoItem.setAlpha(1f);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                System.gc();
            }
        } else if (view == fTextPicItem) {
            try {
                if (transformed != null)
                    transformed.recycle();
                transformed = null;
                transformed = Utils.toGrayscale(original);
                if (transformed != null)
                    scannedImageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(transformed));
                originIndicator.setVisibility(View.INVISIBLE);
                textIndicator.setVisibility(View.INVISIBLE);
                textpicIndicator.setVisibility(View.VISIBLE);
                photoIndicator.setVisibility(View.INVISIBLE);
                fOriginItem.setAlpha(1f);
                fTextItem.setAlpha(1f);
                fTextPicItem.setAlpha(0.5f);
                fPhotoItem.setAlpha(1f);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                System.gc();
            }
        } else if (view == fPhotoItem) {
            try {
                if (transformed != null)
                    transformed.recycle();
                transformed = null;
                transformed = ImageProcessing.Filter.magicColorBitmap(original);
                if (transformed != null)
                    scannedImageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(transformed));
                originIndicator.setVisibility(View.INVISIBLE);
                textIndicator.setVisibility(View.INVISIBLE);
                textpicIndicator.setVisibility(View.INVISIBLE);
                photoIndicator.setVisibility(View.VISIBLE);
                fOriginItem.setAlpha(1f);
                fTextItem.setAlpha(1f);
                fTextPicItem.setAlpha(1f);
                fPhotoItem.setAlpha(0.5f);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                System.gc();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsimage_filter);
        if (!OpenCVLoader.initDebug()) {
            Log.i("QSImageFilter", "loading opencv error, exit");
            finish();
        }
        initProgressDialog();
        scannedImageView = (SubsamplingScaleImageView) findViewById(R.id.scannedImage);
        // Zoom is limited to between 1x and 3x.
        scannedImageView.setMinScale(1f);
        scannedImageView.setMaxScale(3f);
        cropBtn = (ImageView) findViewById(R.id.cropBtn);
        rotateBtn = (ImageView) findViewById(R.id.rotateBtn);
        confirmBtn = (ImageView) findViewById(R.id.confirmBtn);
        fOriginItem = (LinearLayout) findViewById(R.id.originItem);
        fTextItem = (LinearLayout) findViewById(R.id.textItem);
        fTextPicItem = (LinearLayout) findViewById(R.id.textpicItem);
        fPhotoItem = (LinearLayout) findViewById(R.id.photoItem);

        originIndicator = (ImageView) findViewById(R.id.originIndicator);
        textIndicator = (ImageView) findViewById(R.id.textIndicator);
        textpicIndicator = (ImageView) findViewById(R.id.textpicIndicator);
        photoIndicator = (ImageView) findViewById(R.id.photoIndicator);

        cropBtn.setOnClickListener(this);
        rotateBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        fOriginItem.setOnClickListener(this);
        fTextItem.setOnClickListener(this);
        fTextPicItem.setOnClickListener(this);
        fPhotoItem.setOnClickListener(this);

        Utils.getSize(this);

        Uri fileUri = getIntent().getParcelableExtra("scannedResult");

        // NO_CACHE and NO_STORE make Picasso neither read from nor write to its memory cache, so
        // the scan is decoded fresh from the URI every time.
        Picasso.with(this)
                .load(fileUri)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .transform(mBitmapTransformation)
                .into(mLoadTarget);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both bitmaps are released when the screen is destroyed, since neither is shared outside
        // this activity's fields.
        if (transformed != null)
            transformed.recycle();
        if (original != null)
            original.recycle();
        System.gc();
    }
}
