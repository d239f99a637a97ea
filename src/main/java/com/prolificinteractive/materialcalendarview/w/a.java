package com.prolificinteractive.materialcalendarview.w;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draws a circle below the line
 */
public class a implements LineBackgroundSpan {

  private final float radius;
  private final int color;

  /**
   * Create a span that paints a circle below the line
   *
   * @param radius radius size for circle
   * @param color circle color, 0 keeps the paint's color
   */
  public a(float radius, int color) {
    this.radius = radius;
    this.color = color;
  }

  @Override
  public void drawBackground(
          Canvas canvas, Paint paint,
          int left, int right, int top, int baseline, int bottom,
          CharSequence charSequence,
          int start, int end, int lineNum
  ) {
    final int oldColor = paint.getColor();
    // 0 means keep the paint's color, so fully transparent black cannot be chosen.
    if (color != 0) {
      paint.setColor(color);
    }
    // The center sits radius below bottom, so the circle's top touches the line bottom.
    canvas.drawCircle((left+right)/2, bottom+radius, radius, paint);
    // Restore so later drawing with this paint keeps its color.
    paint.setColor(oldColor);
  }
}
