/*
 * Guides the user through entering and confirming a four-digit PIN, optionally after checking the
 * current PIN, and returns the new PIN to the caller as the activity result. A ViewFlipper shows
 * either an info page (child 0) or a shared keypad page (child 1). mPinPage chooses which of three
 * digit listeners is bound to the keypad and which label is shown. Each key press updates that
 * stage's buffer and redraws the four dots, then a delayed handler acts only once four digits are
 * present. Page and buffers are saved and restored when the activity is recreated.
 */
package com.bravilin.ui.common.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.SecurityUtils;
import com.bravilin.widget.AlphaDrawable;

public class SetPinActivity extends BaseActivity {

	/**
	 * Bundle keys for saved state; USER_NAME and EDIT_PIN_MODE are also read as intent extras by
	 * onCreate.
	 */
	private static final String NEW_PIN_VALUE = "NEW_PIN_VALUE";
	private static final String CONFIRM_PIN_VALUE = "CONFIRM_PIN_VALUE";
	private static final String CURRENT_PIN_VALUE = "CURRENT_PIN_VALUE";
	public static final String USER_NAME = "USER_NAME";
	private static final String CURRENT_VIEW = "CURRENT_VIEW";
	public static final String EDIT_PIN_MODE = "EDIT_PIN_MODE";
	
	/**
	 * Values of mPinPage; only PIN_INFO_VIEW maps to flipper child 0, the other three share the
	 * keypad on child 1.
	 */
	private static final int PIN_INFO_VIEW = 0;
	private static final int ENTER_CURRENT_PIN = 1;
	private static final int ENTER_NEW_PIN = 2;
	private static final int CONFIRM_NEW_PIN = 3;
	
	public static final String PIN_PREF = "Pin";
	/**
	 * Result codes for setResult: OK carries the PIN in an intent, LATER carries no data.
	 */
	public final static int SET_PIN_ACTION_OK=0;
	public final static int SET_PIN_ACTION_LATER=1;

	/**
	 * Per-stage digit buffers; they must stay non-null because the handlers call length() and
	 * equals() on them directly, so restores default to "".
	 */
	private String mCurrentPin ="";
	private String mNewPin ="";
	private String mConfirmPin ="";
	private String mUserName;
	private ViewFlipper mFlipper;
	private int mPinPage=0;
	/**
	 * True when launched to change a PIN; it skips the info page and makes back behave normally.
	 */
	private boolean mEditPinMode;

	/**
	 * The check runs 150 ms after the dot redraw is requested, so the fourth dot is drawn before
	 * the handler may switch page or open an alert.
	 */
	private OnClickListener currentPinDigitClickListener= (View v) -> {
		mCurrentPin = handleSymbol(v, mCurrentPin);
		updatePinUi(mCurrentPin);
		v.postDelayed(SetPinActivity.this::handleCurrentPin, 150);
	};

	private OnClickListener newPinDigitClickListener = (View v) -> {
		mNewPin = handleSymbol(v, mNewPin);
		updatePinUi(mNewPin);
		v.postDelayed(SetPinActivity.this::handleNewEnteredPin, 150);
	};

	private OnClickListener confirmPinDigitClickListener=(View v) -> {
		mConfirmPin = handleSymbol(v, mConfirmPin);
		updatePinUi(mConfirmPin);
		v.postDelayed(SetPinActivity.this::handleConfirmPin, 150);
	};

	// A tag of "-1" marks the delete key; any other tag is the digit to append.
	private String handleSymbol(View v, String pinStr) {
		if("-1".equals(v.getTag())){
			if (!TextUtils.isEmpty(pinStr)) {
				pinStr = pinStr.substring(0,pinStr.length()-1);
			}
					
		} else {
			// Presses past the fourth digit are ignored, so a buffer never exceeds four
			// characters; e.g. "123" plus tag 5 gives "1235", and a further digit leaves "1235".
			// Delete on an empty buffer returns it unchanged.
			if (pinStr.length() < 4) {
				pinStr=pinStr+v.getTag();
			}
		}
		return pinStr;
	}

	/**
	 * The error dialog currently open, or null; showAlert checks it so dialogs do not stack.
	 */
	AlertDialog alert=null;
	
	/**
	 * Rebinds all eleven keys to the listener for mPinPage and refreshes dots and label, so
	 * mPinPage must be set before calling it. ENTER_NEW_PIN keeps the default new-PIN listener;
	 * PIN_INFO_VIEW gets the current-PIN listener although the keypad is not shown then.
	 */
	private void initPinUi() {		
		final View view = findViewById(R.id.digits_layout);

		OnClickListener clickListener=newPinDigitClickListener;
		
		if (mPinPage==ENTER_CURRENT_PIN || mPinPage==PIN_INFO_VIEW) {
			clickListener = currentPinDigitClickListener;
			updatePinUi(mCurrentPin);
		} else if (mPinPage==ENTER_NEW_PIN) {
			updatePinUi(mNewPin);
		} else if (mPinPage==CONFIRM_NEW_PIN) {
			clickListener = confirmPinDigitClickListener;
			updatePinUi(mConfirmPin);
		}

		ImageView digit = (ImageView) view.findViewById(R.id.digit0);
		digit.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(this, R.drawable.login_keyboard_0_normal)));
		digit.setOnClickListener(clickListener);
		
		digit = (ImageView) view.findViewById(R.id.digit1);
		digit.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(this, R.drawable.login_keyboard_1_normal)));
		digit.setOnClickListener(clickListener);

		digit = (ImageView) view.findViewById(R.id.digit2);
		digit.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(this, R.drawable.login_keyboard_2_normal)));
		digit.setOnClickListener(clickListener);

		digit = (ImageView) view.findViewById(R.id.digit3);
		digit.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(this, R.drawable.login_keyboard_3_normal)));
		digit.setOnClickListener(clickListener);

		digit = (ImageView) view.findViewById(R.id.digit4);
		digit.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(this, R.drawable.login_keyboard_4_normal)));
		digit.setOnClickListener(clickListener);

		digit = (ImageView) view.findViewById(R.id.digit5);
		digit.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(this, R.drawable.login_keyboard_5_normal)));
		digit.setOnClickListener(clickListener);

		digit = (ImageView) view.findViewById(R.id.digit6);
		digit.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(this, R.drawable.login_keyboard_6_normal)));
		digit.setOnClickListener(clickListener);

		digit = (ImageView) view.findViewById(R.id.digit7);
		digit.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(this, R.drawable.login_keyboard_7_normal)));
		digit.setOnClickListener(clickListener);

		digit = (ImageView) view.findViewById(R.id.digit8);
		digit.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(this, R.drawable.login_keyboard_8_normal)));
		digit.setOnClickListener(clickListener);

		digit = (ImageView) view.findViewById(R.id.digit9);
		digit.setImageDrawable(new AlphaDrawable(ContextCompat.getDrawable(this, R.drawable.login_keyboard_9_normal)));
		digit.setOnClickListener(clickListener);

		// The delete key shares the page's listener; handleSymbol recognises it by its "-1" tag.
		digit = (ImageView) view.findViewById(R.id.digit_del);
		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_removecharacter);
		// getDrawable may return null; the tint is then skipped.
		if( drawable!=null ){
			drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		}		
		
		digit.setImageDrawable(new AlphaDrawable(drawable));
		digit.setOnClickListener(clickListener);
		
	}

	/**
	 * Reached only when both buffers match, so mNewPin is the confirmed PIN sent back under the
	 * "Pin" extra.
	 */
	private void onPinEntered() {
		

		Intent intent=new Intent();
		intent.putExtra("PinLogon", true);
		intent.putExtra("Pin", mNewPin);
		setResult(SET_PIN_ACTION_OK, intent);
		finish();
	}

	private void showAlert(String msg) {
		// A second error raised while one is still showing is dropped.
		if (alert!=null && alert.isShowing()) {
			return;
		}
		alert = new AlertDialog.Builder(this).setTitle(R.string.err_msg)
				.setMessage(msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_dialog_ok, (DialogInterface dialog, int which)-> {
					// On ENTER_CURRENT_PIN the current-PIN page is reopened; in any other state
					// the new-PIN page is reopened with new and confirm buffers cleared, so a
					// confirm mismatch restarts from entering the new PIN.
					alert=null;
					if (mPinPage==ENTER_CURRENT_PIN) {
						showCurrentPinPage();
					} else {
						showEnterPinPage();
					}							
				})
				.create();
		alert.show();

	}
	
	private void updatePinUi(String pinStr) {
		final View view = findViewById(R.id.digits_layout);

		// The count of checked dots equals the buffer length; e.g. "12" checks dots one and two
		// and leaves three and four normal.
		int pinStrSize = TextUtils.isEmpty(pinStr) ? 0 : pinStr.length();
		
		ImageView pinDigit = (ImageView) view.findViewById(R.id.pin_digit1);
		pinDigit.setImageResource(pinStrSize >= 1 ? R.drawable.pin_item_checked
				: R.drawable.pin_item_normal);
		pinDigit = (ImageView) view.findViewById(R.id.pin_digit2);
		pinDigit.setImageResource(pinStrSize >= 2 ? R.drawable.pin_item_checked
				: R.drawable.pin_item_normal);
		pinDigit = (ImageView) view.findViewById(R.id.pin_digit3);
		pinDigit.setImageResource(pinStrSize >= 3 ? R.drawable.pin_item_checked
				: R.drawable.pin_item_normal);
		pinDigit = (ImageView) view.findViewById(R.id.pin_digit4);
		pinDigit.setImageResource(pinStrSize >= 4 ? R.drawable.pin_item_checked
				: R.drawable.pin_item_normal);
		
		if (mPinPage==ENTER_CURRENT_PIN || mPinPage==PIN_INFO_VIEW) {
			((TextView) findViewById(R.id.pin_label)).setText(R.string.enter_current_pin);
		} else if (mPinPage==ENTER_NEW_PIN) {
			((TextView) findViewById(R.id.pin_label)).setText(R.string.enter_pin);
		} else if (mPinPage==CONFIRM_NEW_PIN) {
			((TextView) findViewById(R.id.pin_label)).setText(R.string.confirm_new_pin);			
		}

	}

	protected void handleConfirmPin() {
		if (mConfirmPin.length()==4) {
			if (mNewPin.equals(mConfirmPin)) {
				onPinEntered();
			} else {
				// Both buffers are cleared, and the alert's OK button then returns to new-PIN
				// entry.
				mConfirmPin="";
				mNewPin="";
				String msg=getString(R.string.wrong_pin);
				showAlert(msg);
			}
		}
	}

	protected void handleCurrentPin() {
		if (mCurrentPin.length()==4) {
			// An empty or null message means the entered PIN matched; anything else is shown as
			// the error.
			String err=SecurityUtils.validateCurrentPin(this, mCurrentPin);
			if (TextUtils.isEmpty(err)) {
				showEnterPinPage();				
			} else {
				// Only this buffer is cleared; mPinPage stays ENTER_CURRENT_PIN, so the alert's OK
				// reopens the same page.
				mCurrentPin="";
				showAlert(err);
			}
			
		}
	}

	protected void handleNewEnteredPin() {
		if (mNewPin.length()==4) {
			String err=SecurityUtils.validatePin(SetPinActivity.this, mNewPin);				
			if (TextUtils.isEmpty(err)) {
				showConfirmPinPage();			
			} else {
				// mNewPin is kept until the alert's OK runs showEnterPinPage, which clears it;
				// meanwhile the four dots stay drawn.
				showAlert(err);
				updatePinUi(mNewPin);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Outside edit mode, back from the keypad returns to the info page and back from the info
		// page sends the task to the background instead of finishing.
		if (!mEditPinMode) {
			if (mFlipper.getDisplayedChild() == 1) {
				showPinInfoPage();
				return;
			}
		} else if (mEditPinMode) {
			super.onBackPressed();
			return;
		}
		moveTaskToBack(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The superclass call may already have finished the activity, in which case no views are
		// set up.
		if (isFinishing()) {
			return;
		}
		
		this.setContentView(R.layout.set_pin);
		mFlipper = (ViewFlipper) findViewById(R.id.flipView);

		// When the saved security settings enforce a PIN, the option to defer is hidden.
		if (SecuritySettings.getSaved(this).enforcePin) {
			findViewById(R.id.setPinLater).setVisibility(View.GONE);
			findViewById(R.id.set_pin_later_text_view).setVisibility(View.INVISIBLE);
		}

		// Restored state takes precedence over intent extras, keeping the page and partial input
		// across recreation.
		if (savedInstanceState != null) {
			mPinPage = savedInstanceState.getInt(CURRENT_VIEW,PIN_INFO_VIEW);
			mUserName = savedInstanceState.getString(USER_NAME);
			mCurrentPin = savedInstanceState.getString(CURRENT_PIN_VALUE,"");
			mNewPin = savedInstanceState.getString(NEW_PIN_VALUE,"");
			mConfirmPin =savedInstanceState.getString(CONFIRM_PIN_VALUE,"");
			mEditPinMode=savedInstanceState.getBoolean(EDIT_PIN_MODE, false);
		} else {
			mPinPage=PIN_INFO_VIEW;
			if (getIntent()!=null) {
				mUserName = getIntent().getStringExtra(USER_NAME);
				mEditPinMode = getIntent().getBooleanExtra(EDIT_PIN_MODE, false);
				// Edit mode skips the info page: with no stored PIN it goes straight to new-PIN
				// entry, otherwise the current PIN must be verified first.
				if (mEditPinMode) {
					if (TextUtils.isEmpty(QliqPreferences.getPin())) {
						mPinPage=ENTER_NEW_PIN;
					} else {
						mPinPage=ENTER_CURRENT_PIN;
					}
				}
			}
		}
			
		// initPinUi runs after the child is chosen so the keypad is bound for the restored or
		// initial page.
		mFlipper.setDisplayedChild(mPinPage==PIN_INFO_VIEW?0:1);
		initPinUi();

		findViewById(R.id.setPinLater).setOnClickListener(this::setPinLater);
		findViewById(R.id.pinNext).setOnClickListener((View view)-> {
			showEnterPinPage();
		});

		// In landscape both logos are hidden.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.logo1).setVisibility(View.GONE);
			findViewById(R.id.digits_layout).findViewById(R.id.logo2).setVisibility(View.GONE);			
		}

	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		// Buffers are saved as typed, so partial input survives rotation.
		super.onSaveInstanceState(outState);			
		outState.putString(USER_NAME,mUserName);
		outState.putString(CURRENT_PIN_VALUE,mCurrentPin);
		outState.putString(NEW_PIN_VALUE,mNewPin);
		outState.putString(CONFIRM_PIN_VALUE,mConfirmPin);
		outState.putBoolean(EDIT_PIN_MODE, mEditPinMode);
		outState.putInt(CURRENT_VIEW, mPinPage);
		
	}

	/**
	 * Finishes with SET_PIN_ACTION_LATER and no PIN; the button is hidden when a PIN is enforced.
	 */
	public void setPinLater(View view) {
		setResult(SET_PIN_ACTION_LATER);
		finish();
	}

	public void showConfirmPinPage() {
		// mNewPin is kept here because handleConfirmPin compares against it; only the confirm
		// buffer is reset.
		mConfirmPin = "";
		mFlipper.setDisplayedChild(1);
		mPinPage = CONFIRM_NEW_PIN;
		initPinUi();
	}

	/**
	 * Each show method resets buffers, switches the flipper child and sets mPinPage before
	 * initPinUi, which reads mPinPage to choose listener and label.
	 */
	public void showCurrentPinPage() {
		mConfirmPin = "";
		mNewPin = "";
		mConfirmPin = "";
		mFlipper.setDisplayedChild(1);
		mPinPage = ENTER_CURRENT_PIN;
		initPinUi();
	}

	public void showEnterPinPage() {
		mConfirmPin = "";
		mNewPin = "";
		mConfirmPin = "";
		mFlipper.setDisplayedChild(1);
		mPinPage = ENTER_NEW_PIN;
		initPinUi();
	}
	
	public void showPinInfoPage() {
		mConfirmPin = "";
		mNewPin = "";
		mConfirmPin = "";
		mFlipper.setDisplayedChild(0);
		mPinPage = PIN_INFO_VIEW;
		initPinUi();
	}
}
