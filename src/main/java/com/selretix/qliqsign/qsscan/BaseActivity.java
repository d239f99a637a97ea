/*
 * Shared base for the scanner screens: it keeps the camera capture target (photoFile and
 * capturedUri) across activity recreation, starts the adjust, filter and pages screens for a
 * result, and runs the camera permission flow with its follow-up dialogs. takePictureFromCamera
 * creates the target file, hands its URI to the camera app and records both fields, so they still
 * hold that target when the camera result comes back. progressDialog stays null until
 * initProgressDialog runs.
 */
package com.selretix.qliqsign.qsscan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.github.florent37.runtimepermission.PermissionResult;
import com.github.florent37.runtimepermission.RuntimePermission;
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.selretix.qliqsign.R;
import com.selretix.qliqsign.qsscan.utils.FileProviderUtils;

import java.io.File;
import java.util.ArrayList;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * File the camera photo is written into; it is saved and restored with capturedUri, so the
     * target survives the activity being destroyed while the camera app is in front.
     */
    protected File photoFile;
    protected Uri capturedUri;

    /**
     * Request codes passed to startActivityForResult; each must stay distinct so the returning
     * result can be matched to the screen that produced it.
     */
    static final int REQUEST_CAMERA_ACTIVITY = 100;
    static final int REQUEST_GALLERY_ACTIVITY = 101;
    static final int REQUEST_ADJUST_ACTIVITY = 102;
    static final int REQUEST_PAGES_ACTIVITY = 103;
    static final int REQUEST_PREVIEW_ACTIVITY = 104;
    static final int REQUEST_EDITOR_ACTIVITY = 105;
    static final int REQUEST_CONTACTS_ACTIVITY = 106;
    static final int REQUEST_FILTER_ACTIVITY = 107;

    protected ProgressDialog progressDialog;



    /**
     * Show shouldProvideRationale from runtime permissions library
     */
    private void showAskAgainDialog(final DialogInterface.OnClickListener listener, final PermissionResult permissionResult) {
        // Shown after a plain denial: Yes asks for the permission again through the library's
        // result, and No closes the dialog and forwards the click to listener, which may be null.
        new AlertDialog.Builder(this)
                .setMessage(R.string.permissions_camera)
                .setPositiveButton(R.string.alert_dialog_yes, (dialog, which) -> permissionResult.askAgain())
                .setNegativeButton(R.string.alert_dialog_no, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }).show();
    }

    /**
     * Show Settings dialog from runtime permissions library
     */
    private void showSettingsDialog(final DialogInterface.OnClickListener listener, final PermissionResult permissionResult) {
        // Shown once the permission is denied for good, when asking again no longer brings up the
        // system prompt, so the positive button opens the app's settings instead.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.permissions_camera) + " " + getString(R.string.rationale_camera))
                .setPositiveButton(R.string.setting, (dialog, which) -> permissionResult.goToSettings())
                .setNegativeButton(R.string.not_now, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }).show();
    }

    /**
     * Asks runtime permissions for camera using runtime permissions library for Android
     */
    protected void askCameraPermission(final AcceptedCallback acceptedCallback, final DialogInterface.OnClickListener listener) {
        // acceptedCallback runs only when CAMERA is granted; listener is called only when the user
        // declines one of the two follow-up dialogs, so that is the only refusal signal the caller
        // gets.
        RuntimePermission.askPermission(this)
                .request(Manifest.permission.CAMERA)
                .onAccepted(acceptedCallback)
                .onDenied(permissionResult -> showAskAgainDialog(listener, permissionResult))
                .onForeverDenied(permissionResult -> showSettingsDialog(listener, permissionResult))
                .ask();
    }

    /**
     * The extra key must match the one the target activity reads, and the result returns under the
     * matching request code.
     */
    void gotoAdjustView(Uri image) {
        Intent intent = new Intent(this, QSImageAdjustActivity.class);
        intent.putExtra("selectedImageUri", image);
        startActivityForResult(intent, REQUEST_ADJUST_ACTIVITY);
    }

    void gotoFiltersView(Uri image) {
        Intent intent = new Intent(this, QSImageFilterActivity.class);
        intent.putExtra("scannedResult", image);
        startActivityForResult(intent, REQUEST_FILTER_ACTIVITY);
    }


    /**
     * The whole list goes as one parcelable array extra, which works because Uri is Parcelable.
     */
    void gotoPagesView(ArrayList<Uri> imagesArray) {
        Intent intent = new Intent(this, QSPagesActivity.class);
        intent.putParcelableArrayListExtra("pageImages", imagesArray);
        startActivityForResult(intent, REQUEST_PAGES_ACTIVITY);
    }

    /**
     * Builds a small indeterminate spinner with no message that the user cannot cancel; callers
     * show and dismiss it themselves.
     */
    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(this, R.style.CustomProgressTheme);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.setMessage(null);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null only on recreation, for example after the system killed
        // the activity while the camera app was open; restoring here brings back the pending
        // capture target.
        if (savedInstanceState != null) {
            capturedUri = savedInstanceState.getParcelable("capturedUri");
            photoFile = (File)savedInstanceState.getSerializable("photoFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onCreate, or the capture target is lost on recreation.
        outState.putParcelable("capturedUri", capturedUri);
        outState.putSerializable("photoFile", photoFile);
    }

    public void takePictureFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // The local variable shadows the field, and the field is set right away so the catch
            // block can delete the file.
            File photoFile = Utils.createImageFile(this);
            this.photoFile = photoFile;
            // If no file is created, no camera is started and capturedUri keeps its previous
            // value.
            if (photoFile != null) {
                capturedUri = FileProviderUtils.getUriForFile(this, photoFile);
                FileProviderUtils.grantWritePermission(this, intent, capturedUri);
                // The camera app receives the content URI, not the file path, as its output
                // location.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedUri);
                startActivityForResult(intent, REQUEST_CAMERA_ACTIVITY);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (this.photoFile != null) {
                this.photoFile.delete();
            }
            this.photoFile = null;
            capturedUri = null;
            Toast.makeText(this, "No camera app available", Toast.LENGTH_SHORT).show();
        }
    }
}
