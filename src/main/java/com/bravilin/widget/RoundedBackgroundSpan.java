/*
 * A ReplacementSpan that draws its text as a badge: a rounded rectangle in the badge background
 * color, with the text at two-thirds size in the badge text color. getSize reserves at least the
 * paint's text size plus 5 dp. draw restores the paint's color and size after use.
 */
package com.bravilin.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import com.bravilin.QliqApplication;
import com.bravilin.R;

public class RoundedBackgroundSpan extends ReplacementSpan {

    /**
     * Both colors are resolved once per span instance from the application context.
     */
    private int mBgColor = ContextCompat.getColor(QliqApplication.getApp(), R.color.badge_bg_color);
    private int mTextColor = ContextCompat.getColor(QliqApplication.getApp(), R.color.badge_text_color);

    private int dpToPx(int dp) {
        return Math.round(QliqApplication.getApp().getResources().getDisplayMetrics().density * dp);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        int prevColor = paint.getColor();

        float prevTextSize = paint.getTextSize();
        // With 30 px text, the badge text is 20 px, the spacing is 5, and the baseline is drawn at
        // y - 5 + 1 = y - 4.
        float smallTextSize = prevTextSize * 2 / 3;
        float smallTextSpacing = (prevTextSize - smallTextSize) / 2;
        paint.setTextSize(smallTextSize);

        int sidePadding = dpToPx(2);
        paint.setColor(mBgColor);
        float width = (int) paint.measureText(text, start, end) + 2 * sidePadding;
        // Narrow text is widened to a square of the original text size, with the extra added to
        // the padding to center it; 4 px padding and 10 px of text give width 18, and with 30 px
        // text the padding becomes 4 + 6 = 10 and the width 30.
        if (width < prevTextSize) {
            sidePadding += (prevTextSize - width) / 2f;
            width = prevTextSize;
        }
        // The rectangle is as tall as the original text size and centered in the line; the radius
        // is half the line height.
        int height = bottom - top;
        float radius = height / 2;
        float boundsVerticalMgn = (height - prevTextSize) / 2;
        RectF bgRect = new RectF(x, top + boundsVerticalMgn, x + width, top + boundsVerticalMgn + prevTextSize);
        canvas.drawRoundRect(bgRect, radius, radius, paint);

        paint.setColor(mTextColor);
        canvas.drawText(text, start, end, x + sidePadding, y - smallTextSpacing + 1, paint);

        paint.setColor(prevColor);
        paint.setTextSize(prevTextSize);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // Width is measured at full text size, though draw uses two-thirds, and never less than
        // the text size, plus a 5 dp margin.
        int minWidth = (int) paint.getTextSize();
        int textWidth = (int) paint.measureText(text, start, end);
        int result = textWidth >= minWidth ? textWidth : minWidth;
        return result + dpToPx(5);
    }
}
