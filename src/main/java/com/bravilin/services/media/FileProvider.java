package com.bravilin.services.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravilin.base.MediaFilesManager;
import com.bravilin.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Provides support for photo/image loading
 *
 */
public class FileProvider {

	private static final String TAG = "FileProvider";
	/**
	 * Converts bitmap to a byte array
	 * @param bmp of type: {@link Bitmap}
	 * @return converted byte array of the passed bitmap
	 */
    private static byte[] bitmapToBytes(Bitmap bmp) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bmp != null) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        return baos.toByteArray();
    }

    /**
     * Clears memory cache
     */
    public static void clearCache() {
    	mMemoryCache.clear();
    }
    
    private static final int MEMORY_CACHE_SIZE = 20; // number of elements to store in memory cache
    private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE);
    
    /**
     * Overwrites dst. Close errors are ignored, and a failed copy leaves a partial dst.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!src.exists()) {
          throw new IOException("FileCopy: " + "no such source file: "+ src.getName());
        }
        if (!src.isFile()) {
          throw new IOException("FileCopy: " + "can't copy directory: "+ src.getName());
        }
        if (!src.canRead()) {
          throw new IOException("FileCopy: " + "source file is unreadable: " + src.getName());
        }

        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
              out.write(buf, 0, len);
            }
        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException ignor) {
            }
            if (out != null) try {
                out.close();
            } catch (IOException ignor) {
            }
        }

        
      }
      

    /**
     * Gets cache directory
     * @param context Android application context
     * @return cache directory as string
     */
    public synchronized static String getExternalCacheDir(Context context) {
    	return  MediaFilesManager.INSTANCE.getMediaCacheDir(context).getAbsolutePath();
    }

    /**
     * Gets the filename used to store a photo in the cache directory
     * @param url URL to photo
     * @return filename to save photo to the external cache directory
     */
	public static String getLocalFilename(String url) {
		// ':' and '/' are removed, '?' is replaced with '_'
		String fileName = url.replaceAll(":", "").replace("/", "").replace("?", "_");
		// hash the name to keep it short
		return hashCode(fileName);
	}

	/**
	 * Computes a String.hashCode()-style hash of the value
	 * @param value original string
	 * @return hash code to be used as a filename
	 */
    private static String hashCode(String value){
        // Same arithmetic as String.hashCode, with int overflow wrapping. The name can be
        // negative, and different URLs can collide. For example, "ab" gives 97*31+98 = 3105.
        int h = 0;
        int off = 0;
        int tLen = value.length();
        char[] val = value.toCharArray();
        int i = 0;
        for(int offset = off; i < tLen; ++i) 
        {
        	h = h*31 + val[offset++];
        }
    	return "" + h;
    }

	/**
	 * Gets the cached thumbnail image, first from memory cache, then from the cache directory.
	 * @param context Android application context
	 * @param objectURI - the path to regular (not thumbnail size) photo
	 * @return thumbnail bitmap, or {@code null} if it is not cached
	 */
    public static Bitmap getThumbnail(Context context, String objectURI) {
		// The memory cache is keyed by objectURI, while the disk file uses the hashed name.
		Bitmap thumbnail = mMemoryCache.get(objectURI);// first try memory cache
		if (thumbnail != null) {
			return thumbnail;
		}
		String fileName = getLocalFilename(objectURI);

		// search in cache directory
		String path = getExternalCacheDir(context);
		File f = new File(path, fileName);
		if (f.exists()) {
			// Returns null for an empty or undecodable file; nothing is cached then.
			thumbnail =  BitmapFactory.decodeFile(f.getAbsolutePath());
		}
		
		if (thumbnail != null) 
		{
			mMemoryCache.put(objectURI, thumbnail);
		}
		return thumbnail;
	}

    /**
     * Sets thumbnail to a memory cache and to storage
     * @param context Android application context
     * @param objectURI - thumbnail uri
     * @param photo {@link Bitmap} photo
     */
	public static void setThumbnail(Context context, String objectURI , Bitmap photo) {
		String fileName = getLocalFilename(objectURI);
		String path = getExternalCacheDir(context);
    	File f = new File(path, fileName);
    	
    	// if thumbnail already downloaded then return
    	if(f.exists()) 
    		return;
    	
		// An existing file is kept even if photo differs, and the memory cache is not updated in
		// that case.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(bitmapToBytes(photo));
			// Closed here so write errors surface before caching. The bitmap enters memory only
			// after a successful write. The second close in finally changes nothing.
			out.close();
			// set thumbnail to memory cache 
			mMemoryCache.put(objectURI, photo);
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "setThumbnail: Failed to save photo to file because of " + e.getMessage());
		}
		finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException ignore) {}
		}

	}
}
