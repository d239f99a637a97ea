package com.bravilin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports a tap anywhere on it to the panel click listener, while its children
 * still receive every touch (for zoom, scroll and playback controls).
 */
public class TouchLinearLayout extends LinearLayout {

    private OnClickListener mPanelClickListener;
    private float mDownX;
    private float mDownY;
    private long mDownTime;
    private final int mTouchSlop;

    public TouchLinearLayout(Context context) {
        this(context, null);
    }

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelClickListener(OnClickListener listener) {
        mPanelClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                // A short touch that did not move is a tap.
                if (mPanelClickListener != null
                        && Math.abs(ev.getX() - mDownX) < mTouchSlop
                        && Math.abs(ev.getY() - mDownY) < mTouchSlop
                        && ev.getEventTime() - mDownTime < ViewConfiguration.getTapTimeout() * 2L) {
                    mPanelClickListener.onClick(this);
                }
                break;
            default:
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }
}
