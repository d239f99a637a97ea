/*
 * Image view drawn inside a circle: onMeasure forces the view to be square, and onDraw clips the
 * canvas to a circle before the image itself is drawn.
 */
package com.selretix.qliqsign.qsscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private Path clipPath;

    public CircleImageView(Context context) {
        super(context);
        init();
    }
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Utils.isNeededLayerTypeSoftware())
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.clipPath = new Path();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is sized from the width alone, which works because onMeasure makes the height
        // equal to it; for example, width 100 gives centre (49.5, 49.5) and radius 50.
        clipPath.addCircle((float)(getWidth() - 1) / 2,
                (float)(getWidth() - 1) / 2, (float)getWidth() / 2, Path.Direction.CCW);
        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored and the measured height copies the width, so a width spec of
        // 200 yields a 200 by 200 view.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = width;

        setMeasuredDimension(width, height);
    }
}
