/*
 * Holds one chat message attachment row: its file paths, MIME type, encryption data, transfer
 * status and a Base64 thumbnail, linked to its message by messageUuid. The static decoders turn
 * thumbnail text into rounded-corner bitmaps. The instance getters keep the last decoded bitmap in
 * a weak reference, so it is rebuilt only after the garbage collector drops it. The status
 * constants describe the upload lifecycle (1 to 4) and the download lifecycle (5 to 8) stored in
 * status.
 */
package com.bravilin.models.qliqconnect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.bravilin.QliqApplication;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class ChatMessageAttachment {

    public static final int TO_BE_UPLOADED = 1;     // inserted into DB but not yet uploaded.

    public static final int UPLOADING = 2;          // being uploaded

    public static final int UPLOAD_FAILED = 3;      // failed attempt to upload it to the AS

    public static final int UPLOADED = 4;           // uploaded to the AS

    public static final int TO_BE_DOWNLOADED = 5;   // inserted into DB but not yet downloaded

    public static final int DOWNLOADING = 6;        // being downloaded from the AS

    public static final int DOWNLOAD_FAILED = 7;    // failed attempt to download it from the AS

    public static final int DOWNLOADED = 8;         // downloaded from the AS

    /**
     * Encodes as lossless PNG, so the quality argument has no effect, then Base64; a null bitmap
     * gives an empty string rather than null.
     */
    public static String bitMapToString(Bitmap bitmap){
        if (bitmap == null) {
            return "";
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] b = outputStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Any failure in Base64 or bitmap decoding yields null, as do bytes BitmapFactory cannot read.
     */
    public static Bitmap stringToBitMap(String encodedString){
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        }catch (Throwable t){
            t.getMessage();
            return null;
        }
    }

    public long id;
    public String messageUuid;

    public String originalPath;
    public String mime;
    public String encryptedPath;

    public String fileName;
    public String decryptedPath;

    public String url;
    public String checksum;
    public String thumbnail;
    public String key;

    public int encryptionMethod;
    public int status;
    public long size;
    public int progress;

    public MediaFile mediaFile;

    /**
     * Looks up the owning message in the database on every call; nothing is cached here.
     */
    public ChatMessage getChatMessage(){
        return ChatMessageDAO.getMessageWithUuid(messageUuid);
    }

    private WeakReference<Bitmap> thumbnailBitmap;

    public Bitmap getThumbnailBitmap(){
        // Reuses the cached bitmap while it is still reachable; once collected, and if thumbnail
        // text exists, it is decoded again and re-cached. An empty thumbnail gives null.
        Bitmap bitmap = thumbnailBitmap != null ? thumbnailBitmap.get() : null;
        if (bitmap == null && !TextUtils.isEmpty(thumbnail)) {
            bitmap = getThumbnailBitmap(thumbnail);
            thumbnailBitmap = new WeakReference<>(bitmap);
        }

        return bitmap;
    }

    /**
     * Shares the weak cache with the no-argument getter. When nothing decodes and the MIME type is
     * video, a frame is taken from the encrypted file path; that fallback is not stored in the
     * cache.
     */
    public Bitmap getThumbnailBitmap(float rounding){
        Bitmap bitmap = thumbnailBitmap != null ? thumbnailBitmap.get() : null;
        if (bitmap == null && !TextUtils.isEmpty(thumbnail)) {
            bitmap = getThumbnailBitmap(thumbnail, rounding);
            thumbnailBitmap = new WeakReference<>(bitmap);
            if(bitmap == null){
                Log.e(ChatMessageAttachment.class.getSimpleName(), "Cannot decode bitmap thumbnail for id: " + id);
            }
        }

        //nothing in db, but try to regenerate for video
        if(bitmap == null && MediaUtils.isVideo(mime)){
            bitmap = MediaUtils.getVideoThumbnail(QliqApplication.getApp(), encryptedPath, null);
        }

        return bitmap;
    }

    /**
     * Null or empty text gives null before any decoding; otherwise the decoded bytes are rounded
     * with MediaUtils' default corner radius.
     */
    public static Bitmap getThumbnailBitmap(String thumbnail){
        if(TextUtils.isEmpty(thumbnail)){
            return null;
        }
        byte[] bytes = Base64.decode(thumbnail, Base64.DEFAULT);
        return MediaUtils.getRoundedCornerBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public static Bitmap getThumbnailBitmap(String thumbnail, float rounding){
        byte[] bytes = Base64.decode(thumbnail, Base64.DEFAULT);
        return MediaUtils.getRoundedCornerBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), rounding);
    }
}
