/*
 * Makes a badge bitmap for a text. makeIcon measures the text with a bold 12sp paint and sizes the
 * bitmap to the text height plus 4dp of padding on each side, with the width never less than the
 * height. It then fills a rounded rectangle whose radius is half the height and centres the text
 * in it. The colours and sizes are fixed when the generator is constructed, and each call returns
 * a new bitmap.
 */
package com.bravilin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.bravilin.R;

/**
 * Draws count badges: the text in bold on a rounded pill in the badge colours, at least as wide
 * as it is high, so a single digit sits in a circle.
 */
public class IconGenerator {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mPadding;

    public IconGenerator(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.badge_bg_color));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.badge_text_color));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
    }

    public Bitmap makeIcon(String text) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        // The height is the ascent-to-descent span plus the padding above and below, rounded up to
        // whole pixels.
        int height = (int) Math.ceil(textHeight + 2 * mPadding);
        // A short text such as "5" measures narrower than the height, so the width equals the
        // height and the shape is a circle. A wider text such as "128" stretches it into a pill.
        int width = Math.max(height, (int) Math.ceil(mTextPaint.measureText(text) + 2 * mPadding));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A radius of half the height makes both ends full semicircles.
        float radius = height / 2f;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, mBackgroundPaint);
        // The baseline that centres the text vertically.
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
        // The x coordinate is the bitmap's centre because the text paint aligns to the centre.
        canvas.drawText(text, width / 2f, baseline, mTextPaint);
        return bitmap;
    }
}
