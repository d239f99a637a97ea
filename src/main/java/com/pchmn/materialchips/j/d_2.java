/*
 * Wraps another Window.Callback and forwards each callback it overrides to it unchanged; only
 * touch dispatch adds work of its own, reading the activity's focused view first. On each
 * ACTION_DOWN that lands outside the focused view's visible rectangle, it calls e() when that view
 * is a DetailedChipView. It hides the soft keyboard when the view is a
 * com.pchmn.materialchips.views.a whose a() returns false. The touch then still goes to the
 * delegate, so the wrapper consumes no events and keeps no state beyond the two objects given at
 * construction.
 */
package com.pchmn.materialchips.j;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import com.pchmn.materialchips.views.DetailedChipView;

public class d_2 implements Window.Callback {

    /**
     * Receives every overridden call; it must be non-null, or each forward throws
     * NullPointerException.
     */
    private Window.Callback delegate;
    /**
     * Supplies the current focus and the input method service, and is read only inside
     * dispatchTouchEvent.
     */
    private Activity activity;

    public d_2(Window.Callback delegate, Activity activity) {
        this.delegate = delegate;
        this.activity = activity;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return delegate.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return delegate.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return delegate.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return delegate.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture is checked; move and up events go straight to the
        // delegate.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // getCurrentFocus may return null, which fails both instanceof checks and falls
            // through to forwarding.
            View v = activity.getCurrentFocus();
            if (v instanceof DetailedChipView) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // The raw coordinates are cast to int and tested against the rectangle filled by
                // getGlobalVisibleRect, so a tap inside the view leaves it alone.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    ((DetailedChipView) v).e();
                }
            }
            if (v instanceof com.pchmn.materialchips.views.a) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    // The keyboard is hidden only when a() returns false; when it returns true the
                    // keyboard is left as it is.
                    if(!((com.pchmn.materialchips.views.a) v).a()) {
                        // touch outside the focused input: hide the soft keyboard
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
        // The event is forwarded regardless of the checks above, so the tapped view still receives
        // the touch.
        return delegate.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return delegate.dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        delegate.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        delegate.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        delegate.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return delegate.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return delegate.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return delegate.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return delegate.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        delegate.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        return delegate.onPreparePanel(featureId, v, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return delegate.onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        delegate.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return delegate.onWindowStartingActionMode(callback);
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return delegate.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return delegate.onWindowStartingActionMode(callback, type);
    }
}
