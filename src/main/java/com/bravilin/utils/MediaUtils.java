/*
 * Helpers for media attachments: they pick thumbnails and type icons for files, decrypt encrypted
 * files into the media cache directory, reshape bitmaps, map MIME types to extensions and play
 * short asset sounds. The thumbnail entry points first resolve a readable file and a MIME type,
 * often derived from the path's extension. They then branch into video frames with an overlay,
 * audio icons, Picasso-loaded image crops or bundled document icons. Thumbnails are cached through
 * FileProvider under a key such as the path or the media file id, stored square and returned with
 * rounded corners. Sound playback keeps one static MediaPlayer, which playSound and stopPlayback
 * share under the class lock.
 */
package com.bravilin.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import com.bravilin.R;
import com.bravilin.base.MediaFilesManager;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.services.media.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtils {

    /**
     * Corner radius in pixels offered to callers of the two-argument getRoundedCornerBitmap; the
     * one-argument overload uses the 12-pixel radius below instead.
     */
    public static final float mRoundCornerPx4 = 4;
    private static final float mRoundCornerPx12 = 12;


    /**
     * The single player shared by playSound and stopPlayback, both synchronized on the class; the
     * completion listener in playSound also clears it after releasing the player.
     */
    private static MediaPlayer mp;
    /**
     * Set true by the completion listener once a sound ends, and false when the player reports
     * that it is prepared.
     */
    private static boolean isPlaybackCompleted;

    private static final String TAG = "MediaUtils";
    /**
     * Base name for a decrypted copy when decryptFile gets no original file name; the source
     * path's extension is appended after a dot.
     */
    public static String DECRYPTED = "decrypted";
    /**
     * Entries mix full MIME types with bare extensions in several spellings, so a value matches
     * whether it came from a content type or a file suffix; getExtensionForMime compares with
     * exact, case-sensitive equals.
     */
    public static final String[] imageTypes = {"image/tiff", "image/x-tiff", "image/jpeg", "image/jpg", "image/pjpeg", "image/gif",
            "image/png", "image/bmp", "image/x-icon", "image/x-xbitmap", "image/x-xbm", "image/xbm", "jpg", "jpeg", "png", "PNG", "xbm", "gif", "bmp"};
    /**
     * Same mixed form as imageTypes; getExtensionForMime and getThumbnailFromResources match
     * against it with exact equals, and the former searches it before the image list.
     */
    public static final String[] audioTypes = {"audio/aiff", "audio/x-aiff", "audio/mpeg3", "audio/x-mpeg-3", "audio/wav", "audio/x-wav", "mp3", "wav",
            "MP3", "WAV", "aiff", "audio/mpeg", "audio/mp4", "audio/3gp", "audio/aac"};
    public static final String[] videoTypes = {"mp4", "video/mp4", "3gp", "video/3gp", "video/quicktime"};
    /**
     * isDocumentFile tests with exact equals, so a value counts as a document only when spelled
     * and cased as listed, for example pdf but not PDF.
     */
    public static final String[] documentsTypes = {"text/rtf", "rtf", "application/msexcel", "xls", "xlsx", "txt", "text/plain",
            "text/comma-separated-values", "application/pdf", "application/txt", "application/vnd.msword",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-office", "application/msword",
            "doc", "docx" , "pdf", "application/x-pdf", "application/octet-stream", "application/zip", "text/yml"};
    public static final String[] pdfTypes = {"application/pdf", "pdf", "application/x-pdf"};


    /**
     * These short words are tested as substrings with contains, so any type holding excel
     * anywhere, such as application/vnd.ms-excel, is treated as a spreadsheet.
     */
    public static final String DOC = "doc";
    public static final String PDF = "pdf";
    public static final String RTF = "rtf";
    public static final String XLS = "xls";
    public static final String EXCEL = "excel";
    public static final String SPREADSHEETML = "spreadsheetml";
    public static final String TEXT = "text";
    public static final String WORD = "word";
    public static final String VIDEO = "video";
    public static final String TXT = "txt";
    public static final String MP4 = "mp4";
    public static final String YML = "text/yml";
    public static final String AUDIO_3GP = "audio/3gp";

    public static final String IMAGE_PNG = "image/png";
    public static final String AUDIO_MP4 = "audio/mp4";
    public static final String AUDIO_ALL = "audio/*";
    public static final String IMAGE_ALL = "image/*";
    public static final String FILE_ALL = "*/*";

	/**
	 * Edge length in pixels of the square thumbnails built for video, audio and image files.
	 */
	private static final int THUMBNAIL_SIZE = 128;


	/**
	 * Calculate sample size value based on target image size
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Reads the bounds already decoded into options, and the factor follows the longer side.
		// Example: 4000x3000 with 1000x1000 requested gives round(4000/1000) = 4, and 500x2000
		// gives round(2000/1000) = 2. An image of 1200x1100 gives round(1.2) = 1, so a slightly
		// oversized image is not subsampled.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image within both limits keeps 1, which means no subsampling.
		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				inSampleSize = Math.round((float)width / (float)reqWidth);
			} else {
				inSampleSize = Math.round((float)height / (float)reqHeight);
			}

		}
		Log.v(TAG, "Required size: "+reqWidth+"x"+reqHeight+" bitmap size: "+width+"x"+height+" sampleSize: "+inSampleSize);
		return inSampleSize;
	}

    /**
     * Writes a readable copy of the file into the media cache directory and returns that copy,
     * either decrypting it with the key or copying it as is.
     */
    public static File decryptFile(Context context, String filePath, String encryptionKey, String originalFileName) throws IOException {

        File decryptedFile;
        File cacheDir = MediaFilesManager.INSTANCE.getMediaCacheDir(context);
        String extension = null;
        // With no original name, the copy is named decrypted plus the extension of the source
        // path.
        if (TextUtils.isEmpty(originalFileName)) {
            originalFileName = DECRYPTED + "." + UriPathUtils.getExtension(filePath);
        } else {
            // Splits at the last dot. report.final.pdf keeps base report.final and extension pdf.
            // In notes. the dot is last, so the base is notes and there is no extension. A name
            // without a dot is used whole.
            int iExt = originalFileName.lastIndexOf('.');
            if (iExt != -1) {
                if (iExt < originalFileName.length() - 1) {
                    extension = originalFileName.substring(iExt + 1);
                }
                originalFileName = originalFileName.substring(0, iExt);
            }
        }

        // Rebuilds the name from base and extension, adding the dot back only when an extension
        // was found.
        decryptedFile = new File(cacheDir, originalFileName + (extension == null ? "" : "." + extension) );

        // A non-empty key decrypts with Crypto.aesDecrypt, and a null result from it is reported
        // as an IOException. A null or empty key only copies the source.
        if (encryptionKey != null && encryptionKey.length() > 0) {
            if (Crypto.aesDecrypt(new FileInputStream(filePath), new FileOutputStream(decryptedFile), encryptionKey) == null) {
                throw new IOException("Invalid checksum");
            }
        } else {
            File origFile = new File(filePath);
            FileProvider.copyFile(origFile, decryptedFile);
        }

        return decryptedFile;
    }

	/**
	 * Returns a new ARGB bitmap the size of src, with src drawn over a white, blurred copy of its
	 * own alpha, which shows as a white glow around opaque shapes. The glow is clipped at the
	 * borders because the output is not enlarged.
	 */
	public static Bitmap doHighlightImage(Bitmap src) {
		// create new bitmap, which will be painted and becomes result image
		Bitmap bmOut = Bitmap.createBitmap(src.getWidth() , src.getHeight(), Bitmap.Config.ARGB_8888);
		// setup canvas for painting
		Canvas canvas = new Canvas(bmOut);
		// clear the canvas
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// create a blur paint for capturing alpha
		Paint ptBlur = new Paint();
		// Blur radius 15 sets how far the glow spreads past the opaque pixels.
		ptBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        // extractAlpha stores here the x and y offset of the blurred mask relative to src, and the
        // drawBitmap call below uses it to line the glow up with the image.
        int[] offsetXY = new int[2];
		// capture alpha into a bitmap
		Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
		// create a color paint
		Paint ptAlphaColor = new Paint();
		ptAlphaColor.setColor(0xFFFFFFFF);
		// paint color for captured alpha region (bitmap)
		canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);
		// free memory
		bmAlpha.recycle();
		// paint the image source
		canvas.drawBitmap(src, 0, 0, null);

		// return out final image
		return bmOut;
	}


    /**
     * Rotates the bitmap by the EXIF orientation of the image at bitmapUri. Any failure is
     * printed, and the bitmap is returned as it stood at that point.
     */
    public static Bitmap fixRotation(Context context, Uri bitmapUri, Bitmap bitmap) {
        try {
            int orientationDegrees = ExifUtils.getExifOrientation(context, bitmapUri);
            if (orientationDegrees == 0) {
                return bitmap;
            }
            // Tested after the orientation, so a null bitmap that needs no rotation comes back as
            // null rather than as the icon.
            if (bitmap == null) {
                // no bitmap to rotate, fall back to the generic image icon
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.file_group_image);
            }

            Matrix bitmapMatrix = new Matrix();
            bitmapMatrix.postRotate(orientationDegrees);
            // createBitmap can return its source instance, so the source is recycled only when a
            // new bitmap was made; recycling a shared instance would spoil the returned bitmap.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, true);
            if (bitmap != rotatedBitmap) {
                bitmap.recycle();
            }
            bitmap = rotatedBitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }


	/**
	 * Maps a MIME type to a file extension without a leading dot, except that audio/mpeg maps to
	 * .mp3. A null or unknown type gives an empty string.
	 */
	public static String getExtensionForMime(String mime) {
        String ext = "";
        if (mime != null) {
            for (String audioType : audioTypes) {
                if (mime.equals(audioType)) {
                    // The text after the slash becomes the extension, so image/x-icon yields
                    // x-icon and audio/3gp yields 3gp. An entry with no slash, such as wav, is
                    // already an extension and is returned as is.
                    int iCut = audioType.indexOf("/");
                    if ( (iCut > 0) && (iCut < audioType.length() - 1) ) {
                        ext = audioType.substring(iCut + 1);
                        if (ext.length() <= 2 ) {
                            ext = "";
                        }
                    } else {
                        ext = audioType;
                    }
                    if (ext.equals("mpeg")) {
                        return ".mp3";
                    }
                    return ext;
                }
            }

            for (String imageType : imageTypes) {
                if (mime.equals(imageType)) {
                    int iCut = imageType.indexOf("/");
                    if ( (iCut > 0) && (iCut < imageType.length() - 1) ) {
                        ext = imageType.substring(iCut + 1);
                        if (ext.length() <= 2 ) {
                            ext = "";
                        }
                    } else {
                        ext = imageType;
                    }
                    return ext;
                }
            }
            // Remaining types are matched by substring in this order, so application/vnd.ms-excel
            // gives xls and a Word processing type containing word gives doc. text/plain contains
            // none of the tested words and yields an empty string.
            if (mime.contains(PDF)) {
                return PDF;
            } else {
                if (mime.contains(EXCEL)) {
                    return XLS;
                } else {
                    if (mime.contains(RTF)) {
                        return RTF;
                    } else {
                        if (mime.contains(TXT)) {
                            return TXT;
                        } else {
                            if (mime.contains(WORD)) {
                                return DOC;
                            }
                        }
                    }
                }
            }
		}
		return "";
	}

    /**
     * Returns the display name for a media file's stored path, or null when the path is null. An
     * unencrypted file just uses the last path segment.
     */
    public static String getFileName(MediaFile mf) {
        if (mf.filePath != null) {
            String name = new File(mf.filePath).getName();
            if (TextUtils.isEmpty(mf.encryptionKey)) {
                return name;
            } else {
                // For an encrypted file, everything after the first underscore in the whole path
                // is returned, so /m/ab12_report.pdf gives report.pdf.
                int posUnderscore = mf.filePath.indexOf('_');
                if (posUnderscore >= 0) {
                    return mf.filePath.substring(posUnderscore + 1);
                } else {
                    // Without an underscore, leading hexadecimal characters are dropped, so
                    // 3fa9report.pdf gives report.pdf. A name made only of hex characters is
                    // returned whole.
                    for (int pos = 0; pos < name.length(); pos++) {
                        if (Character.digit(name.charAt(pos), 16) == -1) {
                            return name.substring(pos);
                        }
                    }
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy of bitmap whose corners, of the given radius, are transparent. If the output
     * cannot be allocated, the error is logged, garbage collection is requested and the input is
     * returned unchanged.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float ROUND_CORNER) {
		Bitmap output = null;

		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
		} catch (Throwable t) {
			Log.e(TAG, "getRoundedCornerBitmap", t);
			System.gc();
		}

		if (output == null) {
			return bitmap;
		}
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the new canvas to fully transparent, so everything outside the rounded rectangle
		// stays see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Paints the rounded mask; only its alpha matters to the next step, not its gray color.
		canvas.drawRoundRect(rectF, ROUND_CORNER, ROUND_CORNER, paint);

		// SRC_IN keeps source pixels only where the mask was painted, which leaves the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

    /**
     * Uses the file's absolute path both as the path and as the cache key.
     */
    public static String getStringThumbnail (Context context, File file, String type) {
        return getStringThumbnail(context, file.getAbsolutePath(), type, true);

    }

    /**
     * readOnly picks the cache key. True passes the path, so getThumbnail reads and stores
     * FileProvider's cached thumbnail under it. False passes null and bypasses the cache.
     */
    public static String getStringThumbnail (Context context, String path, String type, boolean readOnly) {
        Bitmap thumbnail = getThumbnail(context, path, readOnly ? path : null, type);
        return getStringThumbnail(thumbnail);
    }

    /**
     * Encodes as JPEG at quality 80, which drops transparency, and then as Base64 with default
     * flags, which breaks the text into lines. A null bitmap gives null.
     */
    public static String getStringThumbnail(Bitmap thumbnail) {
        String sThumbnail = null;
        if (thumbnail != null) {
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, bStream);
            byte[] byteArray = bStream.toByteArray();
            sThumbnail = Base64.encodeToString(byteArray, Base64.DEFAULT);
            Log.d(TAG, "Thumbnail bytes: " + byteArray.length + ", base64: " + sThumbnail.length());
        }

        return sThumbnail;
    }

    /**
     * Tries FileProvider's cached thumbnail under a non-null key first, then builds one by type.
     * Video frames, audio icons and images are stored back under the key, and any throwable yields
     * the unsupported-file icon.
     */
    public static Bitmap getThumbnail (Context context, String filePath, String key, String mimeType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = THUMBNAIL_SIZE;
        options.outWidth = THUMBNAIL_SIZE;
        Bitmap img;
        try {
            if (key != null) {
                Bitmap fileThumbnail = FileProvider.getThumbnail(context, key);
                if (fileThumbnail != null) {
                    return fileThumbnail;
                }
            }

            // Without a MIME type, one is looked up from the path's extension. It can stay null,
            // which leads to the resource-icon branch at the end.
            if (mimeType == null) {
                String extension = UriPathUtils.getExtension(filePath);
                if (!TextUtils.isEmpty(extension)) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }
            }

            if (isVideo(mimeType)) {
                // extractThumbnail center-crops the mini frame to 128x128. When no frame can be
                // read, the plain video overlay icon is returned instead.
                Bitmap tempBmp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                if (tempBmp != null)
                    img = ThumbnailUtils.extractThumbnail(tempBmp, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                else {
                    return getVideoThumbnail(context, key, null);
                }
                // The cropped frame gets the video overlay, is cached unrounded and is returned
                // with rounded corners.
                return getVideoThumbnail(context, key, img);

            } else if (isAudio(mimeType)) {
                // The scaled copy replaces the decoded icon, which is recycled unless
                // createScaledBitmap returned it unchanged.
                Bitmap audioIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_received_audio_file);
                img = Bitmap.createScaledBitmap(audioIcon, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
                if (audioIcon != img) {
                    audioIcon.recycle();
                }
                if (key != null) {
                    FileProvider.setThumbnail(context, key, img);
                }
            }else if ( isImage(mimeType)){
                // In simple cases, we need to resize the bitmap only
                img = Picasso.with(context)
                        .load("file://" + filePath)
                        .resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE)
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .get();

                // The get() call above loads synchronously with memory caching off; Picasso
                // refuses it on the main thread, and the catch below turns that into the
                // unsupported icon. The square crop is cached before rounding, so a later cache
                // hit returns square corners while this call returns rounded ones.
                if (key != null) {
                    FileProvider.setThumbnail(context, key, img);
                }
                img = getRoundedCornerBitmap(img);
                return img;
            }else {
                // Any other type gets a bundled icon, falling back to the unsupported-file icon.
                img = getThumbnailFromResources(context, mimeType, filePath, true);
            }
            return img;
        } catch (Throwable e) {
            e.printStackTrace();
            // Errors of any kind, out-of-memory included, are caught and answered with the
            // unsupported-file icon.
            img = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_received_unsupported_file);
            return img;
        }
    }

    /**
     * Picks a bundled icon for the file type, preferring the MIME type derived from the path's
     * extension over the passed type. When mustReturnDefault is false, the result is null if
     * nothing matches.
     */
    public static Bitmap getThumbnailFromResources(Context context, String type, String path, boolean mustReturnDefault) {
        Bitmap img = null;
        String extension = UriPathUtils.getExtension(path);
        if (!TextUtils.isEmpty(extension)) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (!TextUtils.isEmpty(mimeType)) {
                type = mimeType;
            }
        }
        if (type != null){
            for (String audioType : audioTypes) {
                if (type.equals(audioType)) {
                        img = BitmapFactory
                                .decodeResource(context.getResources(),
                                        R.drawable.ic_received_audio_file);
                    break;
                }
            }

            // The yml test runs on both the extension and the type and returns at once, before the
            // substring checks below.
            if (isBarcodeFile(extension) || isBarcodeFile(type)) {
                img = BitmapFactory
                        .decodeResource(context.getResources(),
                                R.drawable.ic_received_yml_file);
                return img;
            }

            // Tested in this order, so text/rtf gets the rtf icon rather than the text icon, and
            // spreadsheetml types get the spreadsheet icon.
            if (type.contains(PDF)) {
                img = BitmapFactory
                        .decodeResource(context.getResources(),
                                R.drawable.ic_received_pdf_file);
            } else {
                if (type.contains(EXCEL) || type.contains(SPREADSHEETML)) {
                    img = BitmapFactory
                            .decodeResource(context.getResources(),
                                    R.drawable.ic_received_xls_file);
                } else {
                    if (type.contains(RTF)) {
                        img = BitmapFactory
                                .decodeResource(context.getResources(),
                                        R.drawable.ic_received_rtf_file);
                    } else {
                        if (type.contains(TXT) || type.contains(TEXT)) {
                            img = BitmapFactory
                                    .decodeResource(context.getResources(),
                                            R.drawable.ic_received_txt_file);
                        } else {
                            if (type.contains(WORD)) {
                                img = BitmapFactory
                                        .decodeResource(context.getResources(),
                                                R.drawable.ic_received_doc_file);
                            }
                        }
                    }
                }
            }
        }
        if (img == null && mustReturnDefault) {
            img = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.ic_received_unsupported_file);
        }
        return img;
    }


	/**
	 * Resolves the URI to a readable file. The content is copied into the media cache directory
	 * when there is no local file, or when the local file lies outside the app's media directory.
	 * The resulting path then serves as both path and cache key.
	 */
	public static Bitmap getThumbnail(Activity context, Uri bitmapUri, String mtype) {

        String filePath;

        File file = UriPathUtils.getFile(context, bitmapUri);
        if (file == null) {
            file = FileUtils.downloadFile(
                    context,
                    bitmapUri,
                    MediaFilesManager.INSTANCE
                            .getMediaCacheDir(context));
            // A failed download leaves the path null.
            filePath = file != null ? file.getAbsolutePath() : null;
        } else {
            filePath = file.getAbsolutePath();
            if (!isAppLocalFile(context, filePath)) {
                file = FileUtils.downloadFile(
                        context,
                        bitmapUri,
                        MediaFilesManager.INSTANCE
                                .getMediaCacheDir(context));
                // If the copy fails, the original path outside the app is kept.
                if (file != null) {
                    filePath = file.getAbsolutePath();
                }
            }
        }

        return getThumbnail(context, filePath, filePath, mtype);
    }


	/**
	 * Returns null when the contact has no photo, and otherwise the result of decodeStream; once
	 * opened, the stream is closed in the finally block.
	 */
	public static Bitmap loadContactPhoto(Context context, long id) {
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
				context.getContentResolver(), contactUri);
		if (input == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays a file from the app's assets, not from the file system, through a fresh player on the
	 * notification stream.
	 */
	public static synchronized void playSound(Context context,
			final String soundFilePath) throws IOException {
		if (soundFilePath == null) {
			throw new IllegalArgumentException(
					"Sound file path cann't be null!");
		}
		// Releases any earlier player first, so only one sound plays at a time.
		stopPlayback();
		mp = new MediaPlayer();
		mp.setVolume(1f, 1f);

        final AssetFileDescriptor afd;
        try {
            // openFd works only for assets stored uncompressed; otherwise it throws
            // FileNotFoundException, and the catch below releases the new player and rethrows it.
            afd = context.getAssets().openFd(soundFilePath);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player holds its own copy of the descriptor.
            afd.close();
            // add a listener that stop the playback after end of the playing
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The parameter shadows the static field, hence MediaUtils.mp when clearing
                    // it; clearing the field lets stopPlayback skip a player already released
                    // here.
                    if (mp != null) {
                        try {
                            mp.reset();
                            mp.release();
                            MediaUtils.mp = null;
                            isPlaybackCompleted = true;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    if (afd != null) {
                        try {
                            afd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mp.release();
            mp = null;
            throw e;
        }

		// mark the playback as running once the player is prepared
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				isPlaybackCompleted = false;
			}
		});
		// The stream type is set before prepare, as MediaPlayer requires. prepare then runs
		// synchronously on the calling thread before start.
		mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
		mp.prepare();
		mp.start();

	}

    /**
     * Method checks whether we should send thumbnail for file with given file name.
     * Currently, image files and videos must have a thumbnail. Format of fileName
     * must be "filename.ext"
     *
     * @param fileName name of file
     * @return true if file with given name must have thumbnail
     */
    public static boolean shouldSendThumbnailForFileName(String fileName) {
        if (fileName == null) {
            Log.e(TAG, "fileName passed to shouldSendThumbnailForFileName() is null");
            return false;
        }
        int index = fileName.lastIndexOf('.');
        // index > 0 rejects a name whose only dot comes first, such as .png. The extension is
        // lower-cased, so Photo.JPG counts, while clip.mov does not.
        if (index > 0) {
            String ext = fileName.substring(index + 1).toLowerCase();
            return TextUtils.equals(ext, "jpg") || TextUtils.equals(ext, "jpeg") || TextUtils.equals(ext, "png") ||
                    TextUtils.equals(ext, "mp4");
        }
        return false;
    }

	public static synchronized void stopPlayback() {
		if (mp != null) {

			// Any player still held is released. A completed player has already released
			// itself in its completion listener and cleared the field.
			mp.reset();
			mp.release();
			mp = null;

		}

	}

    public static boolean isVideo(String mtype) {
        return mtype != null && mtype.startsWith("video/");
	}

    /**
     * Because the bare prefix text is tested, any value starting with text matches, text/html
     * included. The prefixes yml, txt and ini also let bare extensions through.
     */
    public static boolean isTextFile(String mimetype) {
        return  mimetype != null &&
                (mimetype.startsWith("text/plain") ||
                mimetype.startsWith("text/csv") ||
                mimetype.startsWith("text/yml") ||
                mimetype.startsWith("yml") ||
                mimetype.startsWith("txt") ||
                mimetype.startsWith("text") ||
                mimetype.startsWith("ini") ||
                mimetype.startsWith("text/xml")
                );
    }

    /**
     * Matches HTML and PHP text types by prefix; such values also satisfy isTextFile.
     */
    public static boolean isWebFile(String mimetype) {
        return  mimetype != null &&
                (mimetype.startsWith("text/html") ||
                        mimetype.startsWith("text/php")
                );
    }

    public static boolean isAudio(String mtype) {
		return mtype != null && mtype.startsWith("audio/");
	}

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isOctetStreamFile (String mtype) {
        return mtype != null && mtype.startsWith("application/octet-stream");
    }


	/**
	 * Case-insensitive substring test, so it works on an extension such as YML as well as on
	 * text/yml.
	 */
	public static boolean isBarcodeFile(String mtype) {
        return mtype != null && mtype.toLowerCase().contains("yml");
    }

    /**
     * Case-insensitive substring test, so application/x-pdf and a bare PDF both count.
     */
    public static boolean isPdf(String mType) {
        return mType != null && mType.toLowerCase().contains(PDF);
    }

    /**
     * Prefix match against the media directory's absolute path. filePath must not be null, and a
     * null media directory makes every path count as outside.
     */
    public static boolean isAppLocalFile(Activity context,
                                         String filePath) {
        File cacheDir = MediaFilesManager.INSTANCE.getMediaDir(context);
        return cacheDir != null && filePath.startsWith(cacheDir.getAbsolutePath());
    }

    public static boolean isDocumentFile(String mtype) {
        if (mtype != null) {
            for (String docType : documentsTypes) {
                if (mtype.equals(docType)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * With no frame, returns only the overlay icon scaled to 128x128, neither cached nor rounded.
     * Otherwise it scales the frame, paints the overlay in the middle, caches the square result
     * under key and returns a rounded copy.
     */
    public static Bitmap getVideoThumbnail (Context context, String key, Bitmap bmp) {
        if (bmp == null) {
            Bitmap smallOverlayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.videooverlay);
            return Bitmap.createScaledBitmap(smallOverlayIcon, THUMBNAIL_SIZE,
                    THUMBNAIL_SIZE, false);
        }


        // Scale videoIcon to fix bitmap as an overlay image to demonstrate it is a video
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
        // The unscaled frame is recycled only when scaling produced a new bitmap.
        if (bmp != scaledBmp) {
            bmp.recycle();
        }
        bmp = scaledBmp;
        Bitmap smallOverlayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.videooverlay);
        // Add small overlay icon image to video thumbnail
        Canvas canvas;
        canvas = new Canvas(bmp);

        // center the overlay icon on the thumbnail
        Matrix mMotrixImg = new Matrix();
        // (128 - 85) / 2 is 21 in integer arithmetic, so the 85-pixel icon covers pixels 21 to 105
        // on both axes.
        mMotrixImg.postTranslate((THUMBNAIL_SIZE - 85) / 2, (THUMBNAIL_SIZE - 85) / 2);
        smallOverlayIcon = Bitmap.createScaledBitmap(smallOverlayIcon, 85, 85, false);
        canvas.drawBitmap(smallOverlayIcon, mMotrixImg, null);

        Bitmap roundedBmp = getRoundedCornerBitmap(bmp);
        if (key != null) {
            // The square, unrounded bitmap is cached, while the rounded copy goes to the caller.
            FileProvider.setThumbnail(context, key, bmp);
        }
        return roundedBmp;
    }

	/**
	 * Tries sources in order: the attachment's own bitmap, then the stored Base64 thumbnail, then
	 * a thumbnail or icon chosen by type. A MIME type derived from the path's extension overrides
	 * the stored one.
	 */
	public static Bitmap getThumbnail(MediaFile mediaFile, ChatMessageAttachment attachment, Context context) {
		if ( attachment != null) {
			return attachment.getThumbnailBitmap();
		} else if (!TextUtils.isEmpty(mediaFile.thumbnail)) {
			return ChatMessageAttachment.getThumbnailBitmap(mediaFile.thumbnail);
		} else {
			String mimeType = mediaFile.mimeType;
			String extension = UriPathUtils.getExtension(mediaFile.filePath);
			if (!TextUtils.isEmpty(extension)) {
				String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				if (!TextUtils.isEmpty(mime)) {
					mimeType = mime;
				}
			}
			if (isImage(mimeType)) {
				// Images go through the decrypting overload, which returns null for a file without
				// an encryption key.
				return getThumbnail(context, mediaFile);
			} else {
				if (isAudio(mimeType)) {
					// The file path serves as both path and cache key.
					return getThumbnail(context, mediaFile.filePath, mediaFile.filePath, mimeType);
				} else {
					if (isVideo(mimeType)) {
						// The path is the cache key, and a null frame yields the overlay icon
						// alone.
						return getVideoThumbnail(context, mediaFile.filePath,
								ThumbnailUtils.createVideoThumbnail(mediaFile.filePath, MediaStore.Images.Thumbnails.MINI_KIND));
					} else {
						if (isBarcodeFile(extension) || isBarcodeFile(mimeType)) {
							return BitmapFactory
									.decodeResource(context.getResources(),
											R.drawable.ic_received_yml_file);
						} else {
							// mimeType is non-null here, since isDocumentFile matched it against
							// the list. The substring order is the same as in
							// getThumbnailFromResources.
							if (isDocumentFile(mimeType)) {
								if (mimeType.contains(PDF)) {
									return BitmapFactory
											.decodeResource(context.getResources(),
													R.drawable.ic_received_pdf_file);
								} else {
									if (mimeType.contains(EXCEL) || mimeType.contains(SPREADSHEETML)) {
										return BitmapFactory
												.decodeResource(context.getResources(),
														R.drawable.ic_received_xls_file);
									} else {
										if (mimeType.contains(RTF)) {
											return BitmapFactory
													.decodeResource(context.getResources(),
															R.drawable.ic_received_rtf_file);
										} else {
											if (mimeType.contains(TXT) || mimeType.contains(TEXT)) {
												return BitmapFactory
														.decodeResource(context.getResources(),
																R.drawable.ic_received_txt_file);
											} else {
												if (mimeType.contains(WORD)) {
													return BitmapFactory
															.decodeResource(context.getResources(),
																	R.drawable.ic_received_doc_file);
												} else {
													if (mimeType.contains(VIDEO) || mimeType.contains(MP4)) {
														return ThumbnailUtils.createVideoThumbnail(mediaFile.filePath, MediaStore.Images.Thumbnails.MINI_KIND);
													} else {
														return BitmapFactory
																.decodeResource(context.getResources(),
																		R.drawable.ic_received_unsupported_file);
													}
												}
											}
										}
									}
								}
							} else {
								// Anything else, including a null type, goes to the decrypting
								// overload.
								return getThumbnail(context, mediaFile);
							}
						}
					}
				}
			}
		}
	}

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
            return getRoundedCornerBitmap(bitmap, mRoundCornerPx12);
    }

    /**
     * Decrypts the file into the media cache and builds its thumbnail with the media file id as
     * cache key. It then deletes the decrypted copy and returns a rounded version. Returns null
     * when there is no key or any step throws.
     */
    public static Bitmap getThumbnail(Context context, MediaFile mediaFile) {
        try {
            String key = mediaFile.encryptionKey;
            if (key != null) {
                File file = decryptFile(context, mediaFile.filePath, key, new File(mediaFile.filePath).getName());
                Bitmap bitmap = MediaUtils.getThumbnail(context, file.getAbsolutePath(), ""+mediaFile.mediafileId, mediaFile.mimeType);
                // The decrypted copy is needed only to build the thumbnail and is deleted right
                // after.
                file.delete();
                if (bitmap != null) {
                    return MediaUtils.getRoundedCornerBitmap(bitmap);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "getThumbnail error: " + t.toString());
        }
        return null;
    }
}
