/*
 * Static helpers that show, hide or toggle the soft keyboard through InputMethodManager, plus a
 * focus listener that asks for the keyboard whenever a view gains focus. Hiding needs a window
 * token, taken from the given view, the focused view or the activity's decor view depending on the
 * method. Only the two activity-based hide methods catch failures; the other helpers expect a
 * non-null context and service.
 */
package com.bravilin.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardListener implements android.view.View.OnFocusChangeListener
{
	private Context mContext;
	

	public KeyboardListener(Context context)
	{
		mContext = context;
	}

	public static void delayedHideVirtualKeyboard(final Activity a, View v)
	{
		// Waits 100 ms on the view's queue before hiding, letting pending focus or layout changes
		// run first.
		v.postDelayed(() -> hideVirtualKeyboard(a), 100);
	}


	public static void hideSoftInput(Context ctx, View v) {
		if (v == null)
			return;

		if (ctx == null)
			return;

		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The flag 0 hides the keyboard whether it was shown explicitly or implicitly.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void hideVirtualKeyboard(final Activity a)
	{
	  if(a == null) { return; }
	  try
	  {
		  // The decor view's token covers the whole window, so this hides the keyboard whichever
		  // view has focus; isActive skips the call when no input connection is active.
		  InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
		  if(imm!=null)
			  if(imm.isActive())
				  imm.hideSoftInputFromWindow(a.getWindow().getDecorView().getWindowToken(), 0);
	  }catch(Throwable t)
	  {
		  t.printStackTrace();
	  }

	}
	
	public static void hideSoftInput(Activity a){
		if(a != null){
			try{
				// With no focused view there is no token to use, so nothing is hidden.
				View activeView = a.getCurrentFocus();
				if(activeView != null){
					InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
	        	 	imm.hideSoftInputFromWindow(activeView.getWindowToken(), 0);
				}
			}catch (Throwable t){
				t.printStackTrace();
			}
		}
	}

	public static void showSoftInput(Context ctx, View v) {
		InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public static void showVirtualKeyboard(final Activity a)
	{
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// toggleSoftInput hides the keyboard when it is already showing, so this call does not
		// always show it.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}
	
	public static void toggleSoftInput(Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // Losing focus does nothing here; hiding is left to the static helpers.
	    if (hasFocus) {
	      imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	    } 
	}
}
