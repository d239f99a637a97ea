/*
 * Draws its drawable through its own matrix: fitImage builds a base matrix that fits and centers
 * the image, and mScale holds the zoom relative to that fit, with 1 meaning fitted. Pinch and
 * double tap go through zoom, and one-finger drags go through onTouchEvent; both then call
 * keepInBounds and apply the matrix. A new image or a size change resets to the fitted state.
 * mMatrix and mRect are reused work objects, changed only from these callbacks.
 */
package com.bravilin.ui.qliqconnect.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its image in the view and lets the user zoom it with two fingers or a
 * double tap (up to 5x) and move the zoomed image around. A single tap still reaches the parent.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Upper zoom limit, relative to the fitted size.
     */
    private static final float MAX_SCALE = 5f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    /**
     * Compared against 1 to decide panning, what a double tap does and whether the parent may
     * intercept.
     */
    private float mScale = 1f;
    /**
     * Last finger position, used for the drag delta of the next move.
     */
    private float mLastX;
    private float mLastY;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: when zoomed it returns to fit, when fitted it zooms 2.5x
                // around the tap.
                if (mScale > 1f) {
                    fitImage();
                } else {
                    zoom(2.5f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a tap that is not part of a double tap becomes a click.
                return performClick();
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A new image discards the previous zoom and pan.
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is recomputed.
        fitImage();
    }

    /**
     * Centers the image and scales it to fit the view.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Called from the super constructor for an image set in XML, before the fields exist.
        if (mMatrix == null) {
            return;
        }
        // Nothing can be fitted before layout, without an image, or for drawables with no
        // intrinsic size, which report -1.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Example: a 1000x500 image in a 500x500 view gives fit = min(0.5, 1.0) = 0.5, so it is
        // drawn 500x250 and shifted down (500 - 250) / 2 = 125.
        float fit = Math.min(getWidth() / dw, getHeight() / dh);
        mMatrix.reset();
        mMatrix.postScale(fit, fit);
        mMatrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamps the result to 1..5 and rescales the factor to match: at mScale 4 a factor of 2
        // becomes 5 / 4 = 1.25; at mScale 1 a factor of 0.8 becomes 1, a no-op.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = newScale / mScale;
        mScale = newScale;
        mMatrix.postScale(factor, factor, focusX, focusY);
        // Scaling around the focus point can pull an edge inside the view, which keepInBounds
        // corrects.
        keepInBounds();
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps the image edges from moving inside the view; a smaller image stays centered.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The image's intrinsic bounds mapped through the matrix give its rectangle on screen.
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        float dx = 0;
        float dy = 0;
        // Example: view 500 wide, image 300 wide at left 50 gives dx = (500 - 300) / 2 - 50 = 50,
        // centering it; an image wider than the view at left 20 gets dx = -20.
        if (mRect.width() <= getWidth()) {
            dx = (getWidth() - mRect.width()) / 2f - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < getWidth()) {
            dx = getWidth() - mRect.right;
        }
        if (mRect.height() <= getHeight()) {
            dy = (getHeight() - mRect.height()) / 2f - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < getHeight()) {
            dy = getHeight() - mRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the drag handling below.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only when zoomed, with one finger and no pinch in progress.
                if (!mScaleDetector.isInProgress() && mScale > 1f && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInBounds();
                    setImageMatrix(mMatrix);
                }
                // Updated even when not panning, so the next drag does not jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger lifts, tracking moves to a remaining finger: lifting index 0
                // uses index 1, otherwise index 0.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            default:
                break;
        }
        // While zoomed, the parent must not take the gesture for scrolling.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        }
        // Every event is consumed so the detectors receive whole gestures.
        return true;
    }
}
