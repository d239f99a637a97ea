/*
 * Draws the whole control from one value, mPosition: the track, the passed-part overlay, the
 * fading text and the round cursor with its arrow. onTouchEvent starts a drag only when the down
 * lands on the cursor, maps the finger's x to mPosition, and on release calls completeSlide or
 * resetSlide. completeSlide animates to 1 and then chains resetSlide, which animates back to 0.
 * From the start of either animation until the reset animation ends, mAnimating is set and every
 * touch is ignored. The listener is called at the start and end of each animation.
 */
package com.bravilin.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A "slide to act" control: a rounded track with a round cursor that the user drags to the far
 * end. Releasing past the threshold completes the slide, otherwise the cursor goes back. The
 * listener hears of the complete and reset animations. Reversed, the cursor starts at the right
 * and is dragged to the left.
 */
public class SlideToActView extends View {

    /**
     * A completed slide calls these in order: complete started, complete ended, reset started,
     * reset ended. A slide released too early calls only the two reset callbacks.
     */
    public interface OnSlideToActAnimationEventListener {
        void onSlideCompleteAnimationStarted(SlideToActView view, float threshold);

        void onSlideCompleteAnimationEnded(SlideToActView view);

        void onSlideResetAnimationStarted(SlideToActView view);

        void onSlideResetAnimationEnded(SlideToActView view);
    }

    /**
     * A release with ACTION_UP at mPosition 0.8 or more completes the slide. ACTION_CANCEL resets
     * it at any position.
     */
    private static final float COMPLETE_THRESHOLD = 0.8f;
    /**
     * Milliseconds for each animation. A completed slide runs two animations back to back, so
     * touches stay blocked for about 600 ms.
     */
    private static final long ANIMATION_DURATION = 300L;

    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOuterPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mArrow = new Path();

    private CharSequence mText = "";
    private boolean mReversed = false;
    /**
     * Cursor position from 0 (start) to 1 (end).
     */
    private float mPosition = 0f;
    /**
     * Set only by a down on the cursor. It decides whether later move and up events are handled at
     * all.
     */
    private boolean mDragging = false;
    /**
     * True from the start of completeSlide or resetSlide until the reset animation ends.
     */
    private boolean mAnimating = false;
    private OnSlideToActAnimationEventListener mListener;

    public SlideToActView(Context context) {
        this(context, null);
    }

    public SlideToActView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOuterPaint.setColor(0xFF3F51B5);
        mOuterPaint2.setColor(0xFF3F51B5);
        // A translucent cursor, so the icon shows in any of its colors.
        mInnerPaint.setColor(0x50FFFFFF);
        mIconPaint.setColor(0xFFFFFFFF);
        mIconPaint.setStyle(Paint.Style.STROKE);
        mIconPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 16 scaled pixels, converted to real pixels.
        mTextPaint.setTextSize(16f * getResources().getDisplayMetrics().scaledDensity);
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(CharSequence text) {
        // Null is stored as empty, so onDraw's toString call always has a value.
        mText = text == null ? "" : text;
        invalidate();
    }

    public boolean isReversed() {
        return mReversed;
    }

    public void setReversed(boolean reversed) {
        mReversed = reversed;
        invalidate();
    }

    /**
     * The color of the track and the cursor icon.
     */
    public void setOuterColor(int color) {
        mOuterPaint.setColor(color);
        invalidate();
    }

    /**
     * The color of the track part the cursor has already passed.
     */
    public void setOuterColor2(int color) {
        mOuterPaint2.setColor(color);
        invalidate();
    }

    public void setIconColor(int color) {
        mIconPaint.setColor(color);
        invalidate();
    }

    public OnSlideToActAnimationEventListener getOnSlideToActAnimationEventListener() {
        return mListener;
    }

    public void setOnSlideToActAnimationEventListener(OnSlideToActAnimationEventListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is 56 dp. Width is the spec's size in every mode, so wrap_content
        // still takes the full offered width.
        int defaultHeight = (int) (56f * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float cursorSize() {
        // The cursor is a square as tall as the padded height, which is why drawOval makes it a
        // circle.
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float cursorLeft() {
        // travel is how far the cursor's left edge can move. In reverse the position is flipped,
        // so 0 sits at the right. Example: width 300, no padding, height 50 gives travel 250;
        // position 0.4 puts the left edge at 100, or at 150 when reversed.
        float travel = getWidth() - getPaddingLeft() - getPaddingRight() - cursorSize();
        float position = mReversed ? 1f - mPosition : mPosition;
        return getPaddingLeft() + travel * position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float radius = (bottom - top) / 2f;
        float size = cursorSize();
        float cursorLeft = cursorLeft();

        // The full track goes down first, so the overlay and cursor draw on top of it.
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mOuterPaint);

        // The passed part of the track
        if (mReversed) {
            mRect.set(cursorLeft, top, right, bottom);
        } else {
            mRect.set(left, top, cursorLeft + size, bottom);
        }
        canvas.drawRoundRect(mRect, radius, radius, mOuterPaint2);

        // Alpha follows the logical position, so the text fades the same way in both directions:
        // 255 at 0, about 51 at 0.8, 0 at 1.
        mTextPaint.setAlpha((int) (255 * (1f - mPosition)));
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text is centered vertically.
        float textY = (top + bottom) / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText.toString(), (left + right) / 2f, textY, mTextPaint);

        // The cursor circle is inset 8% of its size on every side.
        float inset = size * 0.08f;
        mRect.set(cursorLeft + inset, top + inset, cursorLeft + size - inset, bottom - inset);
        canvas.drawOval(mRect, mInnerPaint);

        // Arrow pointing in the slide direction
        float cx = cursorLeft + size / 2f;
        float cy = (top + bottom) / 2f;
        float arm = size * 0.15f;
        // dir flips the chevron: its tip is at cx plus dir times half an arm, so it points right
        // normally and left when reversed.
        float dir = mReversed ? -1f : 1f;
        mIconPaint.setStrokeWidth(size * 0.07f);
        mArrow.reset();
        mArrow.moveTo(cx - dir * arm / 2f, cy - arm);
        mArrow.lineTo(cx + dir * arm / 2f, cy);
        mArrow.lineTo(cx - dir * arm / 2f, cy + arm);
        canvas.drawPath(mArrow, mIconPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are not consumed while disabled or animating, so a gesture that starts during an
        // animation is lost to this view.
        if (!isEnabled() || mAnimating) {
            return false;
        }
        float size = cursorSize();
        float travel = getWidth() - getPaddingLeft() - getPaddingRight() - size;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float cursorLeft = cursorLeft();
                // Only the cursor's horizontal span is tested. Returning false otherwise means
                // this view gets no further events from the gesture.
                if (event.getX() >= cursorLeft && event.getX() <= cursorLeft + size) {
                    mDragging = true;
                    // Stops a scrolling parent from taking over the gesture in the middle of a
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                if (mDragging && travel > 0) {
                    // This keeps the finger at the cursor's center. With travel 250, size 50 and x
                    // 225, the result is 200/250 = 0.8, or 0.2 when reversed. It is then clamped
                    // to 0..1. The travel > 0 check avoids dividing by zero when the view is no
                    // wider than the cursor.
                    float position = (event.getX() - getPaddingLeft() - size / 2f) / travel;
                    if (mReversed) {
                        position = 1f - position;
                    }
                    mPosition = Math.max(0f, Math.min(1f, position));
                    invalidate();
                }
                // Moves are consumed only during a drag.
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mPosition >= COMPLETE_THRESHOLD && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    completeSlide();
                } else {
                    resetSlide();
                }
                return true;
            default:
                return false;
        }
    }

    private void completeSlide() {
        // The position at release (0.8 to 1) is captured before the animator starts changing
        // mPosition.
        final float threshold = mPosition;
        mAnimating = true;
        if (mListener != null) {
            mListener.onSlideCompleteAnimationStarted(this, threshold);
        }
        animatePosition(1f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onSlideCompleteAnimationEnded(SlideToActView.this);
                }
                // The completed cursor always returns to the start. mAnimating stays true across
                // both animations, so no touch gets in between them.
                resetSlide();
            }
        });
    }

    private void resetSlide() {
        mAnimating = true;
        if (mListener != null) {
            mListener.onSlideResetAnimationStarted(this);
        }
        animatePosition(0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The only place that clears mAnimating, which lets touches in again.
                mAnimating = false;
                if (mListener != null) {
                    mListener.onSlideResetAnimationEnded(SlideToActView.this);
                }
            }
        });
    }

    private void animatePosition(float target, AnimatorListenerAdapter listener) {
        // The animation starts from the current position and always lasts the full duration,
        // however short the distance. Each frame writes mPosition and redraws.
        ValueAnimator animator = ValueAnimator.ofFloat(mPosition, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            mPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(listener);
        animator.start();
    }
}
