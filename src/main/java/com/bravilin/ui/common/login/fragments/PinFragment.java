/*
 * Shows a four-slot PIN indicator and a digit keypad. Each keypad tap either appends that view's
 * tag to an in-memory PIN or, for the delete key, drops the last character, and then redraws the
 * slots. When the fourth character arrives, further taps are ignored and a callback posted 200 ms
 * later hands the PIN to the host activity, but only if it implements Listener. The host can call
 * clearDigits to reset the entry, and runWrongAnimation to shake the indicator row and get onFail
 * once the shake ends.
 */
package com.bravilin.ui.common.login.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bravilin.R;
import com.bravilin.utils.Log;
import com.bravilin.widget.AlphaDrawable;

public class PinFragment extends Fragment {
	
	private static final String TAG = PinFragment.class.getSimpleName();
	
	/**
	 * Implemented by the host activity. handleEnteredPin checks getActivity() against this type,
	 * so a host that doesn't implement it never receives the PIN and only a warning is logged.
	 */
	public interface Listener {
		void onPinEntered(final String pin);
	}
	
	/**
	 * Passed to runWrongAnimation and invoked once, after the shake animation ends.
	 */
	public interface PassViewListener {
		void onFail();
	}

	/**
	 * Characters typed so far, from 0 to 4 long. It starts empty and every path assigns a string,
	 * so it is never null.
	 */
	private String mPin = "";
    /**
     * Set when the fourth character is typed and cleared when the delayed handleEnteredPin runs.
     * While it is set, every keypad tap, including delete, is dropped so the submitted PIN can't
     * change.
     */
    private boolean mValidating = false;
	
	/**
	 * Shared by all eleven keypad views. It casts each view's tag to String, so a key view whose
	 * tag isn't a String would throw here.
	 */
	private final OnClickListener pinDigitClickListener = view -> {
		if (mValidating) {
			return;
		}
		
		// "-1" tag marks the delete key
		final String tag = (String)view.getTag();
		if ("-1".equals(tag)) {
			if (!TextUtils.isEmpty(mPin)) {
				mPin = mPin.substring(0, mPin.length() - 1);
			}
		} else {
			// A fifth digit tap is dropped without a redraw, so the PIN never grows past four.
			if (mPin.length() >= 4) {
				return;
			}
			// Appends the tag text, e.g. "12" plus tag "3" gives "123".
			mPin += view.getTag();
		}
		
		updatePinUi(getView(), mPin);
		
		// Only a digit tap can bring the length up to four, so delete never triggers a submission.
		if (mPin.length() == 4) {
			mValidating = true;

			// Captures the value now, so the delayed callback submits exactly these four
			// characters even if mPin is cleared before it runs.
			final String pin = mPin;
			// The 200 ms delay lets the fourth slot draw as filled before the host reacts.
			view.postDelayed(() -> handleEnteredPin(pin), 200L);
		}
	};
	
	private void handleEnteredPin(String pin) {
		// Cleared first, so keypad input resumes even when the PIN is not delivered.
		mValidating = false;
		
		if (pin.length() < 4) {
			return;
		}

		// If the fragment has been detached by the time the delayed callback runs, getActivity()
		// is null, the instanceof test is false, and only the warning is logged.
		if (getActivity() instanceof Listener) {
			((Listener) getActivity()).onPinEntered(pin);
		} else {
			Log.w(TAG, "activity is not instance of Listener class, cannot pass pin to callback");
		}
	}
	
	/**
	 * Wraps each key image in an AlphaDrawable and attaches the shared listener. The character a
	 * key adds comes from its view tag, which this method doesn't set.
	 */
	private void initPinUi(View root, OnClickListener listener) {
		ImageView imageView = (ImageView) root.findViewById(R.id.digit0);
		imageView.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.login_keyboard_0_normal)));
		imageView.setOnClickListener(listener);
		
		imageView = (ImageView) root.findViewById(R.id.digit1);
		imageView.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.login_keyboard_1_normal)));
		imageView.setOnClickListener(listener);
		
		imageView = (ImageView) root.findViewById(R.id.digit2);
		imageView.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.login_keyboard_2_normal)));
		imageView.setOnClickListener(listener);
		
		imageView = (ImageView) root.findViewById(R.id.digit3);
		imageView.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.login_keyboard_3_normal)));
		imageView.setOnClickListener(listener);
		
		imageView = (ImageView) root.findViewById(R.id.digit4);
		imageView.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.login_keyboard_4_normal)));
		imageView.setOnClickListener(listener);
		
		imageView = (ImageView) root.findViewById(R.id.digit5);
		imageView.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.login_keyboard_5_normal)));
		imageView.setOnClickListener(listener);
		
		imageView = (ImageView) root.findViewById(R.id.digit6);
		imageView.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.login_keyboard_6_normal)));
		imageView.setOnClickListener(listener);
		
		imageView = (ImageView) root.findViewById(R.id.digit7);
		imageView.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.login_keyboard_7_normal)));
		imageView.setOnClickListener(listener);
		
		imageView = (ImageView) root.findViewById(R.id.digit8);
		imageView.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.login_keyboard_8_normal)));
		imageView.setOnClickListener(listener);
		
		imageView = (ImageView) root.findViewById(R.id.digit9);
		imageView.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.login_keyboard_9_normal)));
		imageView.setOnClickListener(listener);
		
		imageView = (ImageView) root.findViewById(R.id.digit_del);
		// SRC_ATOP keeps the delete icon's shape but paints it white.
		Drawable removeCharacterDeawable = ContextCompat.getDrawable(root.getContext(), R.drawable.icon_removecharacter);
		removeCharacterDeawable.setColorFilter(ContextCompat.getColor(root.getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
		imageView.setImageDrawable(new AlphaDrawable(removeCharacterDeawable));
		imageView.setOnClickListener(listener);
	}
	
	private Animator shakeAnimator(View view) {
		// Offsets in pixels decay from 25 to 6 and end at 0, so the row comes back to rest after
		// 500 ms.
		return ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(500);
	}
	
	private void updatePinUi(View root, String pin) {
		// Null and empty both count as zero. Slot i is filled when the length is at least i, e.g.
		// "12" fills slots 1 and 2.
		int len = TextUtils.isEmpty(pin) ? 0 : pin.length();

		((ImageView) root.findViewById(R.id.pin_digit1)).setImageResource(len >= 1 ? R.drawable.pin_item_checked : R.drawable.pin_item_normal);
		((ImageView) root.findViewById(R.id.pin_digit2)).setImageResource(len >= 2 ? R.drawable.pin_item_checked : R.drawable.pin_item_normal);
		((ImageView) root.findViewById(R.id.pin_digit3)).setImageResource(len >= 3 ? R.drawable.pin_item_checked : R.drawable.pin_item_normal);
		((ImageView) root.findViewById(R.id.pin_digit4)).setImageResource(len < 4 ? R.drawable.pin_item_normal : R.drawable.pin_item_checked);
	}

	/**
	 * Resets the PIN and redraws it. If there is no view yet, updatePinUi throws on the null root
	 * and the catch absorbs it. mValidating is not touched, so a pending submission still goes
	 * ahead.
	 */
	public void clearDigits() {
    	try {
			mPin = "";
			updatePinUi(getView(), mPin);
		} catch(Throwable t){
    		t.printStackTrace();
		}
    }

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Each time the host activity is created, pending-validation state and any typed digits
		// start fresh.
		mValidating = false;
		clearDigits();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without attaching; container only supplies layout parameters.
		View v = inflater.inflate(R.layout.pin_fragment, container, false);
		initPinUi(v, pinDigitClickListener);
		// Draws the slots from mPin, which outlives a view recreation as long as the fragment
		// instance lives.
		updatePinUi(v, mPin);
		return v;
	}

	public void runWrongAnimation(final PassViewListener listener){
		// Needs a live view, because getView() is dereferenced directly. The listener may be null.
		Animator anim = shakeAnimator(getView().findViewById(R.id.pin_digits));
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if(listener != null){
					listener.onFail();
				}
			}
		});
		anim.start();
	}
}
