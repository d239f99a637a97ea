/*
 * Video item of a VideoList; adds nothing to BaseImage and passes every constructor argument
 * through unchanged.
 */
package com.bravilin.android.camera.gallery;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * A video of a VideoList.
 */
public class VideoObject extends BaseImage {

    public VideoObject(ContentResolver cr, long id, Uri uri, long miniThumbMagic, long dateTaken) {
        super(cr, id, uri, miniThumbMagic, dateTaken);
    }
}
