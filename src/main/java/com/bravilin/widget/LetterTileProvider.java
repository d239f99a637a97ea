/*
 * Sets avatar images on ImageViews. A non-empty URL is loaded with Picasso. Otherwise a square
 * tile with up to four initials is drawn and kept in an in-memory cache keyed by those initials.
 * getLetters turns names into upper-case first letters, generateBitmap lays one to four of them
 * out on a divided tile, and transform crops a bitmap to a centred circle inside a border ring for
 * getDefaultAvatar. The Paint, Canvas and bounds Rect are shared fields reused by every draw, so
 * one instance must not draw from two threads at once.
 */
package com.bravilin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.utils.AvatarCache;
import com.bravilin.utils.AvatarLetterUtils;

public class LetterTileProvider {
    private static final String LOCAL_URL = "myurl://";
    private final TextPaint mPaint = new TextPaint();
    private final Rect mBounds = new Rect();
    private final Canvas mCanvas = new Canvas();
    private int mTileSize;
    private int mColorBackGround;
    private int mTileBigLetterFontSize;
    private int mTileSmallLetterFontSize;

    private static final int BORDER_COLOR = -1;
    /**
     * Used as the border ring's thickness in pixels. The image circle's radius is the full radius
     * minus this value.
     */
    private static final int BORDER_RADIUS = 5;
    /**
     * Matches the largest letter count generateBitmap lays out. getLetters truncates to this many
     * names.
     */
    public static final int MAX_COUNT_LETTERS = 4;

    private AvatarCache mAvatarCache;


    public LetterTileProvider(Context context) {
        final Resources res = context.getResources();
        mTileSize = res.getDimensionPixelSize(R.dimen.contact_letter_tile_size);

        final int tileLetterFontColor = ContextCompat.getColor(context, R.color.white);
        mColorBackGround = ContextCompat.getColor(context, R.color.color_avatars_bg);

        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(tileLetterFontColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);

        mTileBigLetterFontSize = res.getDimensionPixelSize(R.dimen.contact_big_letter_font_size);
        mTileSmallLetterFontSize = res.getDimensionPixelSize(R.dimen.contact_small_letter_font_size);

        // maxMemory / 1024 gives kilobytes. For example, a 256 MB heap gives 262144 KB and a cache
        // size value of 26214.
        if (mAvatarCache == null) {
            // Use 1/10th of the available memory for this memory cache.
            final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = memClass / 10;
            mAvatarCache = new AvatarCache(cacheSize);
        }
    }

    /**
     * Fills a mTileSize square with the background colour. Length 1 draws one big centred letter.
     * Length 2 draws two big letters either side of a vertical line. Length 3 draws one big letter
     * in the bottom half and two small ones in the top quarters, split by a T of lines. Length 4
     * draws four small letters in the quadrants, split by a cross. Any other length, 0 included,
     * returns a plain background tile.
     */
    private Bitmap generateBitmap(char[] displayNames) {
        final Bitmap bitmap = Bitmap.createBitmap(mTileSize, mTileSize, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(bitmap);

        mCanvas.drawColor(mColorBackGround);
        // The stroke width matters for the divider lines. They are drawn with the same paint, so
        // they take the letter colour.
        mPaint.setStrokeWidth(3);

        int center_x = mTileSize / 2;
        int center_y = mTileSize / 2;

        if (displayNames.length == 1) {
            mPaint.setTextSize(mTileBigLetterFontSize);
            mPaint.getTextBounds(displayNames, 0, 1, mBounds);
            // Text is drawn from its baseline, so adding half the glyph's height brings its middle
            // near the centre. For example, a 96px tile with a 40px-tall glyph gives a baseline at
            // 48 + 20 = 68.
            center_y = (center_y + (mBounds.bottom - mBounds.top) / 2);
            mCanvas.drawText(displayNames, 0, 1, center_x, center_y, mPaint);
        } else if (displayNames.length == 2) { //two letters
            int y;

            mPaint.setTextSize(mTileBigLetterFontSize);
            mPaint.getTextBounds(displayNames, 0, 1, mBounds);
            y = center_y + (mBounds.bottom - mBounds.top) / 2;
            // Letter x positions are the quarter and three-quarter points of the tile. For a 96px
            // tile they are 24 and 72.
            mCanvas.drawText(displayNames, 0, 1, center_x / 2, y, mPaint);

            mPaint.getTextBounds(displayNames, 1, 1, mBounds);
            y = center_y + (mBounds.bottom - mBounds.top) / 2;
            mCanvas.drawText(displayNames, 1, 1, center_x * 3 / 2, y, mPaint);

            mCanvas.drawLine(center_x, 0, center_x, center_y * 2, mPaint);

        } else if (displayNames.length == 3) {
            int y;

            mPaint.setTextSize(mTileBigLetterFontSize);
            mPaint.getTextBounds(displayNames, 0, 1, mBounds);
            y = center_y * 3 / 2 + (mBounds.bottom - mBounds.top) / 2;
            mCanvas.drawText(displayNames, 0, 1, center_x, y, mPaint);

            mPaint.setTextSize(mTileSmallLetterFontSize);
            mPaint.getTextBounds(displayNames, 1, 1, mBounds);
            y = center_y / 2 + (mBounds.bottom - mBounds.top) / 2;
            mCanvas.drawText(displayNames, 1, 1, center_x / 2, y, mPaint);

            mPaint.getTextBounds(displayNames, 2, 1, mBounds);
            // This reuses the baseline computed for the second letter, so both small top letters
            // sit on one line even if their glyph heights differ.
            mCanvas.drawText(displayNames, 2, 1, center_x * 3 / 2, y, mPaint);

            mCanvas.drawLine(center_x, 0, center_x, center_y, mPaint);
            mCanvas.drawLine(0, center_y, center_x * 2, center_y, mPaint);

        } else if (displayNames.length == 4) { //four letters
            int y;

            mPaint.setTextSize(mTileSmallLetterFontSize);
            mPaint.getTextBounds(displayNames, 0, 1, mBounds);
            y = center_y / 2 + (mBounds.bottom - mBounds.top) / 2;
            mCanvas.drawText(displayNames, 0, 1, center_x / 2, y, mPaint);

            mPaint.getTextBounds(displayNames, 1, 1, mBounds);
            mCanvas.drawText(displayNames, 1, 1, center_x * 3 / 2, y, mPaint);

            mPaint.getTextBounds(displayNames, 2, 1, mBounds);
            y = center_y * 3 / 2 + (mBounds.bottom - mBounds.top) / 2;
            mCanvas.drawText(displayNames, 2, 1, center_x / 2, y, mPaint);

            mPaint.getTextBounds(displayNames, 3, 1, mBounds);
            y = center_y * 3 / 2 + (mBounds.bottom - mBounds.top) / 2;
            mCanvas.drawText(displayNames, 3, 1, center_x * 3 / 2, y, mPaint);

            mCanvas.drawLine(center_x, 0, center_x, center_y * 2, mPaint);
            mCanvas.drawLine(0, center_y, center_x * 2, center_y, mPaint);
        }

        return bitmap;
    }

    /**
     * Builds a one-letter tile from the user's display name with the provider returned by
     * AvatarLetterUtils, then crops it to a circle. This path skips the avatar cache and makes a
     * new bitmap on every call.
     */
    public static Bitmap getDefaultAvatar(QliqUser qliqUser) {
        final char[] displayNames = getLetters(new String[]{qliqUser.getDisplayName()});
        return transform(AvatarLetterUtils.getTileProvider().generateBitmap(displayNames));
    }

    /**
     * The cache key is just the initials, so any two name lists with the same initials in the same
     * order share one cached tile.
     */
    private static String getKeyFromDisplayNames(char[] displayNames) {
        return new String(displayNames);
    }

    /**
     * Takes at most MAX_COUNT_LETTERS names and keeps the upper-cased first character of each
     * after trimming. A blank name gives '?'. For example, {" ann", "", "bo"} gives ['A', '?',
     * 'B'], and an empty array gives an empty result.
     */
    private static char[] getLetters(String[] displayNames) {
        final int maxCount = Math.min(MAX_COUNT_LETTERS, displayNames.length);
        final char[] result = new char[maxCount];
        for (int i = 0; i < maxCount; i++) {
            final String name = displayNames[i].trim();
            if (TextUtils.isEmpty(name)) {
                result[i] = '?';
            } else {
                result[i] = Character.toUpperCase(name.charAt(0));
            }
        }
        return result;
    }

    /**
     * Crops the centre square of the bitmap. It then draws a full circle in the border colour and,
     * on top, a circle BORDER_RADIUS pixels smaller that is filled from the crop through a shader.
     * Pixels outside the outer circle stay unpainted in the new bitmap.
     */
    public static Bitmap transform(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(bitmap, x, y, size, size);

        Bitmap result = Bitmap.createBitmap(size, size, bitmap.getConfig());
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        // For example, a 96px tile gives r = 48, so the image circle has radius 43 inside a 5px
        // ring.
        float r = size / 2f;

        Paint borderPaint = new Paint();
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setAntiAlias(true);

        canvas.drawCircle(r, r, r, borderPaint);
        canvas.drawCircle(r, r, r - BORDER_RADIUS, paint);

        squaredBitmap.recycle();
        return result;
    }

    public void setAvatarBitmap(ImageView img, int defaultImage, String url, String[] displayNames) {
        if (img == null) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            // keep only the last embedded https:// address
            int beginCount = url.indexOf("https://", 8);
            if (beginCount > 0) {
                url = url.substring(beginCount);
            }
            Picasso.with(img.getContext()).load(url).placeholder(defaultImage).noFade().into(img);
        } else {
            // Cancels any pending Picasso load into this view. Without it, a slower remote image
            // could arrive later and replace the tile or default image set below.
            Picasso.with(img.getContext()).cancelRequest(img);
            if (displayNames == null || displayNames.length == 0) {
                img.setImageDrawable(null);
                img.setImageResource(defaultImage);
            } else {
                final char[] chars = getLetters(displayNames);

                // For example, {"Ann", "Bob"} uses the prefix plus "AB" as its key. On a miss the
                // tile is drawn once and stored, and later calls reuse the same Bitmap.
                final String identifier = LOCAL_URL + getKeyFromDisplayNames(chars);
                Bitmap icon = mAvatarCache.get(identifier);
                if (icon == null) {
                    icon = generateBitmap(chars);
                    mAvatarCache.put(identifier, icon);
                }
                img.setImageBitmap(icon);
            }
        }
    }

    /**
     * Wraps the single name in a one-element array, so the tile shows a single big letter.
     */
    public void setAvatarBitmap(ImageView img, int defaultImage, String url, String displayName) {
        setAvatarBitmap(img, defaultImage, url, new String[]{displayName});
    }
}
