package com.bravilin.ui.qliqconnect.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.utils.MediaUtils;

/**
 * PDF browser, used to pick a PDF to sign or to fax; every file gets the same document icon.
 */
public class PdfFilesActivity extends MediaFilesActivity {

    @Override
    public String getBackTitle() {
        return getString(R.string.document_files);
    }

    @Override
    public String[] getMimeTypes() {
        return MediaUtils.pdfTypes;
    }

    @Override
    public Bitmap getThumbnail(MediaFile mediaFile) {
        return MediaUtils.getThumbnailFromResources(this, mediaFile.mimeType, mediaFile.filePath, true);
    }

    @Override
    public boolean getShowLabels() {
        return true;
    }
}
