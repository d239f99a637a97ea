/*
 * Lets the user pick a document source for signing: camera capture, a gallery image, an existing
 * PDF from the app's media files, or a barcode scan. Gallery and PDF picks come back under request
 * 1008 as a media id. DecryptMediaTask decrypts that file off the main thread and opens it in the
 * scan or PDF preview screen under request 1009. Results from request 1009 add an audit log entry
 * for the returned PDF. Barcode results are parsed first in onActivityResult and handed to
 * BarcodeHandler.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentResult;

import com.selretix.qliqsign.QliqSign;
import com.selretix.qliqsign.qsscan.QSPdfPreviewActivity;
import com.selretix.qliqsign.qsscan.QSScanActivity;
import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.databinding.ActivityQliqSignBinding;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.UserFeatureInfo;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.barcode.BarcodeCaptureActivity;
import com.bravilin.ui.qliqconnect.barcode.BarcodeFilesManager;
import com.bravilin.ui.qliqconnect.barcode.BarcodeHandler;
import com.bravilin.ui.qliqconnect.media.ImageGridActivity;
import com.bravilin.ui.qliqconnect.media.PdfFilesActivity;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Main activity for qliqSign.
 */
public class QliqSignActivity extends BaseActivity {
    /**
     * Single progress dialog shared by showProgress and DecryptMediaTask; showProgress hides the
     * previous one before replacing it, so no earlier dialog stays on screen.
     */
    private ProgressDialog mDialog;

    /**
     * Opens only the first id in the "MEDIA_ID" list returned by a picker; a null or empty list,
     * or an id with no stored record, does nothing. A non-numeric id makes Long.valueOf throw,
     * which the caller's catch logs.
     */
    protected void handleOpenMediaFile(Intent returnIntent) {
        ArrayList<String> list = returnIntent.getStringArrayListExtra("MEDIA_ID");

        if(list != null && list.size() > 0) {
            MediaFile mediaFile = MediaFilesDAO.getMediaFileWithId(Long.valueOf(list.get(0)));
            if(mediaFile != null) {
                new DecryptMediaTask().execute(mediaFile);
            }
        }
    }

    public void onBarcodeFromCamera() {
        // The scanner is gated by the user's feature flag; without it a not-activated message is
        // shown and no camera permission is requested.
        if(!UserFeatureInfo.load(this).barcode_scanning){
            UIUtils.showMessage(this, getString(R.string.TitleNotActivated), getString(R.string.barcode_scanning_integration));
            return;
        }

        // Once permission is granted, starts the zxing scanner in BarcodeCaptureActivity, limited
        // to one-dimensional formats with orientation locked; its result arrives in
        // onActivityResult.
        askCameraPermission(result -> new com.google.zxing.integration.android.IntentIntegrator(this).setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ONE_D_CODE_TYPES).setCaptureActivity(BarcodeCaptureActivity.class).setOrientationLocked(true).initiateScan());
    }

    @SuppressLint("StaticFieldLeak")
    private class DecryptMediaTask extends AsyncTask<MediaFile, Integer, File> {
        MediaFile mediaFile;

        @Override
        protected void onCancelled() {
            UIUtils.hideProgress(mDialog);
        }

        @Override
        protected void onPreExecute() {
            showProgress(getResources().getString(R.string.decrypting));
        }

        @Override
        protected File doInBackground(MediaFile... params) {
            mediaFile = params[0];
            File file = null;
            try {
                file = MediaUtils.decryptFile(QliqSignActivity.this, mediaFile.filePath, mediaFile.encryptionKey, null);
            } catch (Exception e) {
                Log.e("BaseActivity","DecryptMediaTask error: " + e.toString());
            }

            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            UIUtils.hideProgress(mDialog);
            if(file != null && file.exists()) {

                Intent detailIntent;
                // The extension test is case sensitive, so "form.pdf" opens the PDF preview while
                // "form.PDF" or "photo.jpg" goes to the scan screen as a gallery image.
                if(file.getName().endsWith(".pdf")) {
                    detailIntent = new Intent(QliqSignActivity.this, QSPdfPreviewActivity.class);
                    detailIntent.putExtra("pdfFileName", file.getAbsolutePath());
                    detailIntent.putExtra("isExistingPDF", false);

                    // Both branches use request 1009, so the finished document reaches the audit
                    // logging in onActivityResult.
                    startActivityForResult(detailIntent, 1009);
                }
                else {
                    detailIntent = new Intent(QliqSignActivity.this, QSScanActivity.class);
                    detailIntent.putExtra("sourceType", 2);//extra photo gallery
                    detailIntent.putExtra("selectedImageUri", Uri.fromFile(file));

                    startActivityForResult(detailIntent, 1009);
                }
            }
            else {
                UIUtils.showMessage(QliqSignActivity.this, null, getString(R.string.file_not_found));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The zxing parser returns null for request codes other than its own scanner request, so a
        // non-null result belongs to the barcode scan and the other branches are skipped.
        IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanResult != null) {
            // Scanned text is offered for saving. Null contents mean the scan was cancelled; if
            // BarcodeFilesManager still holds files, the scanner is reopened by posting to the
            // main looper, which runs after this callback returns.
            if (scanResult.getContents() != null) {
                new BarcodeHandler().showSaveBarcodeDialog(this, scanResult.getContents(), scanResult.getFormatName(), null);
            } else if(BarcodeFilesManager.INSTANCE.hasFiles()) {
                (new Handler(Looper.getMainLooper())).post(this::onBarcodeFromCamera);
            }

            return;
        }

        // Request 1013 expects the value under the "scanned" extra and labels it with the generic
        // format name "Barcode".
        if (requestCode == 1013) { //operation to capture barcode from camera
            if (resultCode == RESULT_OK) {
                String scannedBarcode = data.getStringExtra("scanned");
                Log.i("BaseActivity", "Barcode with value: \"" + scannedBarcode + "\" was read");
                new BarcodeHandler().showSaveBarcodeDialog(this, scannedBarcode, "Barcode", null);
            }
        }
        else if (requestCode == 1008) { //operation to attach file from the files section
            try {
                // Skipped while the activity is finishing, because the decrypt task shows a
                // progress dialog and starts another activity; Throwable is caught so a malformed
                // result cannot crash this callback.
                if(!isFinishing() && resultCode == RESULT_OK) {
                    handleOpenMediaFile(data);
                }
            } catch (Throwable t) {
                Log.e("BaseActivity", t.toString());
            }
        }
        else if (requestCode == 1009) {
            if (resultCode == Activity.RESULT_OK) {
                String pdfFileName = data.getStringExtra("pdfFileName");
                // An audit entry is written only when the local user record exists; for first and
                // last names A and B the description reads "Filled by A B".
                Contact myself = QliqUserDAO.getMyUser();
                String auditEventDescription;
                if (myself != null) {
                    auditEventDescription = "Filled by " + myself.firstName + " " + myself.lastName;
                    QliqSign.getInstance().qliqsignAddAuditLog(this, pdfFileName, 2, new Date(), auditEventDescription);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; when it was the only one in its task, MainActivity is
        // started so the back press lands on the main screen instead of leaving the app.
        super.onBackPressed();
        if (isTaskRoot()) {
            Intent newIntent = new Intent(QliqSignActivity.this, MainActivity.class);
            startActivity(newIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.bravilin.databinding.ActivityQliqSignBinding binding = ActivityQliqSignBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbar();
        setTitleText(getString(R.string.snap_sign));

        // Each button routes to one of the source handlers below, and each of those returns
        // through onActivityResult.
        binding.cameraBtn.setOnClickListener(view -> onFromCamera());
        binding.galleryBtn.setOnClickListener(view -> onFromGallery());
        binding.existDocBtn.setOnClickListener(view -> onFromExistingDocument());
        binding.barcodeFromCamera.setOnClickListener(view -> onBarcodeFromCamera());
        binding.cameraBtn.setOnClickListener(view -> onFromCamera());

    }

    /**
     * Camera capture goes straight to QSScanActivity with source type 0 once permission is
     * granted, skipping the decrypt step, and returns under request 1009.
     */
    public void onFromCamera() {
        askCameraPermission(result -> {
            Intent takeImageIntent = new Intent(QliqSignActivity.this, QSScanActivity.class);
            takeImageIntent.putExtra("sourceType", 0);//extra camera
            startActivityForResult(takeImageIntent, 1009);
        });
    }

    /**
     * Launches the PDF picker with ACTION_PICK under request 1008, so handleOpenMediaFile serves
     * its result; a missing picker activity is only logged.
     */
    public void onFromExistingDocument() {
        try {
            Intent mediaIntent = new Intent(QliqSignActivity.this, PdfFilesActivity.class);
            mediaIntent.putExtra("EXTRA_TITLE_TEXT", getString(R.string.sign_select_pdf));
            mediaIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(mediaIntent, 1008);
        } catch (ActivityNotFoundException e) {
            Log.e("BaseActivity", "Activity not found", e);
        }
    }

    /**
     * Uses the same 1008 request as the PDF picker and differs only in the target activity and
     * title text.
     */
    public void onFromGallery() {
        Intent mediaIntent = new Intent(QliqSignActivity.this, ImageGridActivity.class);
        mediaIntent.setAction(Intent.ACTION_PICK);
        mediaIntent.putExtra("EXTRA_TITLE_TEXT", getString(R.string.sign_select_from_gallery));
        startActivityForResult(mediaIntent, 1008);
    }

    @Override
    protected void setToolbar() {
        // Failures while styling the toolbar are caught and printed so onCreate can continue; a
        // layout without toolbar_top leaves the toolbar untouched.
        try {
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_top);
            if(toolbar != null) {
                setToolBar(toolbar);

                Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                if(backArrow != null) {
                    // SRC_ATOP tints only the arrow's opaque pixels with the blue text color,
                    // keeping its shape.
                    backArrow.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                    toolbar.setNavigationIcon(backArrow);
                }

                toolbar.setNavigationOnClickListener(v -> onBackPressed());
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shows an indeterminate dialog that the back key can cancel but a touch outside cannot;
     * cancelling notifies this activity as its cancel listener.
     */
    public void showProgress(String msg) {
        UIUtils.hideProgress(mDialog);
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(msg);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
        mDialog.show();
    }
}
