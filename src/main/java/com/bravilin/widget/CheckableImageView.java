/*
 * An ImageView that keeps a checked flag, shows it to its drawables as state_checked and notifies
 * up to two listeners when it changes. A click calls toggle, which can only check the view;
 * unchecking takes setChecked(false). setChecked calls refreshDrawableState, onCreateDrawableState
 * merges state_checked into the rebuilt state, and drawableStateChanged then forces a redraw.
 */
package com.bravilin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements
		Checkable {

	private final static int[] CheckedStateSet = { android.R.attr.state_checked };

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CheckableImageView checkwedImageView, boolean isChecked);
	}

	private boolean mChecked = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * A package-private second listener slot, called after the public one. Code in this package
	 * can watch changes through it without replacing the caller's listener.
	 */
	private OnCheckedChangeListener mOnCheckedChangeWidgetListener;

	public CheckableImageView(Context context) {
		super(context);
        setClickable(true);
    }

	public CheckableImageView(
			Context context,
			AttributeSet attrs) {
			super(context, attrs);
	        setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
        invalidate();
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that state_checked fits when it is merged into the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CheckedStateSet);
		}
		return drawableState;
	}

	@Override
	public boolean performClick() {
	    /* When clicked, toggle the state */
	    toggle();
	    final boolean handled = super.performClick();
	    // The result of super.performClick is returned unchanged, so callers see whether a click
	    // listener handled the event.
	    if (!handled) {
	        /* View only makes a sound effect if the onClickListener was
	           called, so we'll need to make one here instead */
	        playSoundEffect(SoundEffectConstants.CLICK);
	    }

	    return handled;
	}

	@Override
	public void setChecked(boolean checked) {
		// Listeners fire only on a real change. Setting the value the view already has does
		// nothing and notifies no one.
		if (checked != mChecked) {
			mChecked = checked;
			refreshDrawableState();
			if(mOnCheckedChangeListener != null){
				mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
			}
			if(mOnCheckedChangeWidgetListener != null){
				mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
			}
		}
	}

	/**
	 * This only moves the view from unchecked to checked. On a checked view it does nothing, so
	 * repeated clicks never uncheck it.
	 */
	@Override
	public void toggle() {
		if (!this.isChecked()) {
			setChecked(!mChecked);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
		mOnCheckedChangeListener = listener;
	}
	
	void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener){
		mOnCheckedChangeWidgetListener= listener;
	}
}
