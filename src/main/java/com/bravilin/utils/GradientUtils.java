/*
 * Builds a rectangular drawable filled with a vertical linear gradient from its top edge to its
 * bottom edge. The factory creates the shader on each resize, so the gradient always spans the
 * current height.
 */
package com.bravilin.utils;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class GradientUtils
{

    public static Drawable makeGradientDrawable(final int[] colors, final float[] locations) {
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // locations may be null for even spacing; otherwise it must have one entry per
                // color, each between 0 and 1.
                return new LinearGradient(0, 0, 0, height,
                        colors, locations, Shader.TileMode.REPEAT);
            }
        };

        PaintDrawable grad = new PaintDrawable();

        grad.setShape(new RectShape());
        grad.setShaderFactory(shaderFactory);
        return grad;
    }
}
