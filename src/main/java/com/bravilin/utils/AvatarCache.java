package com.bravilin.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of generated avatar bitmaps keyed by identifier. The size is counted in kilobytes,
 * so a cache made with 1024 holds about 1 MB of bitmaps; the least recently used ones are dropped
 * first.
 */
public class AvatarCache extends LruCache<String, Bitmap> {

    public AvatarCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
