/*
 * Custom view that draws one filled circle with an outline at its centre. Colours, stroke width
 * and radius come from the defaults, from XML attributes or from the four-value constructor, and
 * init turns them into two paints. After construction only the fill colour can change, through
 * setFillColor.
 */
package com.selretix.qliqsign.qsscan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selretix.qliqsign.R;

public class CircleView extends View {

    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * Radius and stroke width are in pixels; attribute values are converted from dimensions when
     * read.
     */
    private int circleRadius = 50;
    private int strokeColor = Color.BLACK; //default
    private int strokeWidth = 5; //default
    private int fillColor = Color.BLACK; //default

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        // Chains to the styled constructor so that attributes given in XML are read.
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any attribute that is missing falls back to the field's current default, passed as the
        // second argument of each getter.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleView, defStyleAttr, 0);
        strokeColor = a.getColor(R.styleable.CircleView_strokeColor, strokeColor);
        strokeWidth = a.getDimensionPixelSize(R.styleable.CircleView_strokeWidth, strokeWidth);
        fillColor = a.getColor(R.styleable.CircleView_fillColor, fillColor);
        circleRadius = a.getDimensionPixelSize(R.styleable.CircleView_circleRadius, circleRadius);
        // The TypedArray must be recycled once its values are read.
        a.recycle();
        init();
    }

    public CircleView(Context context, int strokeColor, int strokeWidth, int fillColor, int circleRadius) {
        super(context);
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.fillColor = fillColor;
        this.circleRadius = circleRadius;
        init();
    }

    /**
     * Must run after the fields are set, because the paints copy the values at this point; only
     * setFillColor updates a paint afterwards.
     */
    private void init() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        setSaveEnabled(true);
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int xpos = getWidth()/2;
        int ypos = getHeight()/2;
        // The fill is drawn first and the stroke second, so the outline stays on top; the stroke
        // is centred on the radius, so radius 50 with width 5 reaches 52.5 pixels from the centre.
        canvas.drawCircle(xpos, ypos, circleRadius, fillPaint);
        canvas.drawCircle(xpos, ypos, circleRadius, strokePaint);
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        // Forces a redraw so the new fill colour appears.
        invalidate();
    }

}
