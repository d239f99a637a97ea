/*
 * A barcode scanning screen built on the journeyapps ZXing CaptureManager. QliqCaptureManager
 * makes decoding single-shot: each decoded code pauses the camera, beeps, and posts
 * showSaveBarcodeDialog through the activity's handler. The MediaFile returned by that dialog is
 * queued in the BarcodeFilesManager singleton. Scan again resumes the camera and re-arms decoding,
 * and Enter pauses the camera and opens the same dialog with no scanned text. Done waits 300 ms,
 * passes any queued files to uploadToQliqStor and then closes. Lifecycle, key and permission
 * callbacks are forwarded to the capture manager.
 */
package com.bravilin.ui.qliqconnect.barcode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.Helper;
import com.bravilin.utils.UIUtils;

import java.util.List;

public class BarcodeCaptureActivity extends BaseActivity {

    /**
     * Overrides decode so that each scan stops after one result, and the user must press Scan
     * again for the next one.
     */
    class QliqCaptureManager extends CaptureManager {
        private BeepManager beepManager;

        QliqCaptureManager(Activity activity, DecoratedBarcodeView barcodeScannerView) {
            super(activity, barcodeScannerView);
            beepManager = new BeepManager(activity);
        }

        @Override
        public void decode() {
            // decodeSingle delivers one result to callback and then stops, unlike the continuous
            // decoding of the base class.
            barcodeScannerView.decodeSingle(callback);
        }

        /**
         * Exposes the inherited closeAndFinish to the activity for the Done button.
         */
        void doneAndFinish() {
            closeAndFinish();
        }

        private BarcodeCallback callback = new BarcodeCallback() {

            @Override
            public void barcodeResult(final BarcodeResult result) {
                // The camera stays paused until Scan again calls onResume and decode.
                barcodeScannerView.pause();
                beepManager.playBeepSoundAndVibrate();
                // The dialog is shown through the handler created in onCreate rather than directly
                // from the callback.
                handler.post(() -> showSaveBarcodeDialog(result));
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        };
    }

    private QliqCaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    /**
     * Created in onCreate before decode starts, so the callback's post always has a handler.
     */
    private Handler handler;

    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.capture_barcode);

        BarcodeView barcodeView = findViewById(R.id.zxing_barcode_surface);
        // The framing rectangle spans UIUtils.getWidth and the pixel value Helper.convertDpToPixel
        // returns for 200f.
        final int scannerHeight = Helper.convertDpToPixel(200f, getResources());
        barcodeView.setFramingRectSize(new Size(UIUtils.getWidth(this), scannerHeight));

        DecoratedBarcodeView view = findViewById(R.id.zxing_barcode_scanner);

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        barcodeScannerView = initializeContent();

        capture = new QliqCaptureManager(this, barcodeScannerView);
        // Reads the launching Intent and saved state before decode() starts scanning.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
        // Hidden until a scan result or manual entry makes it visible.
        UIUtils.setGone(findViewById(R.id.barcode_scan_again));

        findViewById(R.id.barcode_done).setOnClickListener(v -> {
            // After 300 ms on the main looper, any queued files are uploaded, and with none the
            // activity simply closes.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                BarcodeFilesManager barcodeFilesManager = BarcodeFilesManager.INSTANCE;
                if (barcodeFilesManager.hasFiles()) {
                    barcodeFilesManager.uploadToQliqStor(this);
                }
                capture.doneAndFinish();
            }, 300);
        });

        findViewById(R.id.barcode_scan_again).setOnClickListener(v -> {
            UIUtils.setGone(findViewById(R.id.barcode_scan_again));
            // The camera was paused by barcodeResult or by Enter, so onResume must come before
            // decode to scan again.
            capture.onResume();
            capture.decode();
        });

        findViewById(R.id.barcode_enter).setOnClickListener(v -> {
            // Stops the camera while the manual entry dialog is open, and Scan again resumes it.
            capture.onPause();
            UIUtils.setVisible(findViewById(R.id.barcode_scan_again));
            // Null keeps the dialog's default title "Bar Code" and no prefilled text.
            showSaveBarcodeDialog(null);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy and releases the capture manager's own resources.
        capture.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view handles keys first, and the activity default only gets those it does
        // not consume.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the capture manager can act on the camera permission answer.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    /**
     * With rawResult null, the text stays null and the title stays "Bar Code". Otherwise the text
     * is the result's string and the title is its format name, such as QR_CODE. Scan again is made
     * visible in both cases.
     */
    protected void showSaveBarcodeDialog(BarcodeResult rawResult) {
        UIUtils.setVisible(findViewById(R.id.barcode_scan_again));
        String text = null;
        String titile = "Bar Code";
        if (rawResult != null) {
            text = rawResult.toString();
            titile = rawResult.getBarcodeFormat().toString();
        }
        new BarcodeHandler().showSaveBarcodeDialog(this, text, titile, new OnMediaFileListener() {
            @Override
            public void onFieReady(MediaFile file) {
                BarcodeFilesManager manager = BarcodeFilesManager.INSTANCE;
                // Each file from the dialog is queued in the shared manager until Done uploads it.
                manager.addMediaFile(file);
            }
        });
    }
}
