/*
 * Lists image files and handles a picked one either through the parent's default handling or, when
 * the launching intent sets EXTRA_DECRYPT, by decrypting it on a background task. While decryption
 * runs, a progress dialog is shown. On success the decrypted file's Uri is passed to the QliqSign
 * singleton and the activity finishes. The single mDialog field is shared by showProgress,
 * hideProgress and the task's callbacks, so at most one dialog is tracked at a time.
 */
package com.bravilin.ui.qliqconnect.media;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.selretix.qliqsign.QliqSign;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.UIUtils;

import java.io.File;

public class ImageGridActivity extends MediaFilesActivity {

    /**
     * Stays null until the first showProgress call, so an earlier hideProgress throws inside its
     * try block and only logs.
     */
    private ProgressDialog mDialog;
    /**
     * Boolean intent extra read on each selection; when it is absent the default of false sends
     * the file to the parent handler.
     */
    public static final String EXTRA_DECRYPT = "EXTRA_DECRYPT";

    @Override
    public String getBackTitle() {
        return getString(R.string.image_files);
    }

    @Override
    public String[] getMimeTypes() {
        return MediaUtils.imageTypes;
    }

    public void hideProgress() {
        try {
            if(mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            Log.d("MediaFilesActivity", "cannot dismiss dialog");
        }
    }

    public void showProgress(String message, boolean indeterminate) {
        // Dismisses any dialog still tracked before the field is overwritten, so an older dialog
        // is not left on screen.
        hideProgress();
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(message);
        mDialog.setIndeterminate(indeterminate);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
        // A determinate dialog gets a horizontal bar on a 0 to 100 scale; the decrypt task only
        // asks for the indeterminate form.
        if(!indeterminate) {
            mDialog.setMax(100);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        mDialog.show();
    }

    @Override
    protected void onFileSelected(MediaFile selectedFile) {
        // A null selection is ignored, with no decryption and no parent call.
        if(selectedFile != null) {
            Intent data = getIntent();
            boolean decrypt = data.getBooleanExtra(EXTRA_DECRYPT, false);
            if(decrypt) {
                // Each selection starts its own task, so repeated taps can run several
                // decryptions.
                new DecryptMediaTask().execute(selectedFile);
            } else {
                super.onFileSelected(selectedFile);
            }
        }
    }

    private class DecryptMediaTask extends AsyncTask<MediaFile, Integer, File> {
        MediaFile mediaFile;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            String message = getResources().getString(R.string.decrypting);
            showProgress(message, true);
        }

        @Override
        protected File doInBackground(MediaFile... mediaFiles) {
            // Only the first argument is used; any further files passed to execute are ignored.
            mediaFile = mediaFiles[0];
            File decryptedFile = null;
            try {
                // Any exception is logged and leaves the result null, which onPostExecute reports
                // to the user as file not found.
                decryptedFile = MediaUtils.decryptFile(ImageGridActivity.this, mediaFile.filePath, mediaFile.encryptionKey, null);
            } catch (Exception e) {
                Log.e("MediaFilesActivity", "DecryptMediaTask error: " + e.toString());
            }
            return decryptedFile;

        }

        @Override
        protected void onPostExecute(File file) {
            // The dialog is dismissed before either outcome, so the error message or finish never
            // sits behind it.
            hideProgress();
            // One check covers both a failed decryption (null) and a returned path with no file on
            // disk.
            if (file != null && file.exists()) {
                Uri uri = Uri.fromFile(file);
                QliqSign.getInstance().returnSelectedImageUri(uri);
                finish();
            } else {
                UIUtils.showMessage(ImageGridActivity.this, null, getString(R.string.file_not_found));
            }
        }
    }
}
