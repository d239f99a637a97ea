package com.bravilin.appinitializers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selretix.qliqsign.QliqSign;
import com.bravilin.R;
import com.bravilin.base.MediaFilesManager;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.UserFeatureInfo;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.ui.qliqconnect.ChooseContactsActivity;
import com.bravilin.ui.qliqconnect.media.ImageGridActivity;
import com.bravilin.utils.FileUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;

import java.io.File;

/**
 * Starts the fill-and-sign library and gives it the app's side of its requests: the feature
 * check, the signer chooser, a gallery page and the saving of a finished document into the media
 * library. The library's PDF engine checks its licence in init; a failed check is logged.
 */
public class QliqSignInitializer implements AppInitializer {
    private static final String TAG = QliqSignInitializer.class.getSimpleName();

    @Override
    public void init(Application application) {
        QliqSign qliqSign = QliqSign.getInstance();
        if (!qliqSign.init(application)) {
            Log.e(TAG, "QliqSign init failed: PDF engine licence not accepted", new Object[0]);
        }

        // Fill and sign is a per-user feature. A null activity (sent when the preview closes)
        // answers false without a message.
        qliqSign.setAuthorizationRequestListener(parentActivity -> {
            if (parentActivity == null) {
                return false;
            }
            UserFeatureInfo featureInfo = UserFeatureInfo.load(parentActivity);
            if (!featureInfo.fill_and_sign) {
                UIUtils.showMessage(parentActivity, parentActivity.getString(R.string.TitleNotActivated),
                        parentActivity.getString(R.string.TextFillSignAuthorization));
            }
            return featureInfo.fill_and_sign;
        });

        // The sign modes (me, me and others, others) match ChooseContactsActivity's types.
        qliqSign.setFillSignTypeRequestListener(ChooseContactsActivity::createStartActivityIntent);

        // ImageGridActivity decrypts the chosen picture and hands it back through
        // QliqSign.returnSelectedImageUri.
        qliqSign.setAddPageGalleryRequestListener(parentActivity -> {
            Intent intent = new Intent(parentActivity, ImageGridActivity.class);
            intent.setAction(Intent.ACTION_PICK);
            intent.putExtra(ImageGridActivity.EXTRA_DECRYPT, true);
            intent.putExtra("EXTRA_TITLE_TEXT", parentActivity.getString(R.string.sign_select_from_gallery));
            parentActivity.startActivity(intent);
        });

        // The document is copied into the media directory and recorded as a media file; the copy's
        // path (null when the copy failed) goes back to the library on the main thread.
        qliqSign.setArchivePathRequestListener((parentActivity, pdfFilePath, isExisting) -> {
            final Context context = parentActivity.getApplicationContext();
            AsyncManager.getInstance().execute(() -> {
                String archivePath = null;
                try {
                    File archived = FileUtils.downloadFile(context, Uri.fromFile(new File(pdfFilePath)),
                            MediaFilesManager.INSTANCE.getMediaDir(context));
                    if (archived != null) {
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.encryptionKey = "";
                        mediaFile.filePath = archived.getAbsolutePath();
                        mediaFile.mimeType = "application/pdf";
                        if (MediaFilesDAO.saveMediaFile(mediaFile)) {
                            archivePath = mediaFile.filePath;
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Cannot archive " + pdfFilePath, e);
                }
                final String path = archivePath;
                new Handler(Looper.getMainLooper()).post(() -> QliqSign.getInstance().returnArchivePath(path));
            });
        });
    }
}
