/*
 * Document variant of MediaFilesActivity that lists only MediaUtils.documentsTypes, uses the
 * document title string and turns labels on.
 */
package com.bravilin.ui.qliqconnect.media;

import com.bravilin.R;
import com.bravilin.utils.MediaUtils;

public class DocumentFilesActivity extends MediaFilesActivity {

    @Override
    public String getBackTitle() {
        return getString(R.string.document_files);
    }

    @Override
    public String[] getMimeTypes() {
        return MediaUtils.documentsTypes;
    }

    @Override
    public boolean getShowLabels() {
        return true;
    }
}
