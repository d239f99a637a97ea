/*
 * Media browser limited to video mime types, titled with the video files string and showing each
 * file's name under its default thumbnail.
 */
package com.bravilin.ui.qliqconnect.media;

import com.bravilin.R;
import com.bravilin.utils.MediaUtils;

/**
 * Video browser with labels shown.
 */
public class VideoFilesActivity extends MediaFilesActivity {

    @Override
    public String getBackTitle() {
        return getString(R.string.video_files);
    }

    @Override
    public String[] getMimeTypes() {
        return MediaUtils.videoTypes;
    }

    @Override
    public boolean getShowLabels() {
        return true;
    }
}
