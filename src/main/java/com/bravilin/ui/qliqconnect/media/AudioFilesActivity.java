/*
 * Audio variant of MediaFilesActivity: it limits listing to MediaUtils.audioTypes, titles itself
 * with the audio string, turns labels on, and gives each file the same bundled audio icon as its
 * thumbnail instead of decoding the file.
 */
package com.bravilin.ui.qliqconnect.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.utils.MediaUtils;

public class AudioFilesActivity extends MediaFilesActivity {

    @Override
    public String getBackTitle() {
        return getString(R.string.audio_files);
    }

    @Override
    public String[] getMimeTypes() {
        return MediaUtils.audioTypes;
    }

    @Override
    public Bitmap getThumbnail(MediaFile mediaFile) {
        return BitmapFactory.decodeResource(getResources(),R.drawable.ic_received_audio_file);
    }

    @Override
    public boolean getShowLabels() {
        return true;
    }
}
