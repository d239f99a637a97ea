/*
 * Extends QliqEditText to report three events to a single listener. The events are a backspace
 * key-down while the cursor is at the start, focus changes, and the Back key before the keyboard
 * handles it. Backspace is caught by wrapping every input connection handed to the keyboard, so
 * key events sent through it pass sendKeyEvent first. Each event is still forwarded unchanged.
 */
package com.bravilin.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class EditTextBspace extends QliqEditText {

    public interface OnRemoveAttachmentListener {

        void onRemoveAttachment();

        void onBackPressed();

        void onFocused(boolean hasFocus);
    }

    private OnRemoveAttachmentListener listener;

    public EditTextBspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public EditTextBspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBspace(Context context) {
        super(context);
    }


    /**
     * Only key events the keyboard sends through sendKeyEvent are seen here. Text removed through
     * other InputConnection calls does not reach this check.
     */
    private class BspaceInputConnection extends InputConnectionWrapper {
        public BspaceInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

                // A selection start of 0 means no text lies before the cursor, so the delete is
                // read as a request to remove the attachment. The event is still passed on to the
                // wrapped connection afterwards.
                if (EditTextBspace.this.getSelectionStart() == 0 && listener != null) {
                    listener.onRemoveAttachment();
                }
            }

            return super.sendKeyEvent(event);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passing true marks the wrapper as able to take a new target later. Every connection
        // created for this view gets wrapped.
        return new BspaceInputConnection(
                super.onCreateInputConnection(outAttrs),
                true);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (listener != null) {
            listener.onFocused(focused);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The key action is not checked, so onBackPressed can fire for both the down and the up
        // event of one Back press. The event is then still handed to super and is not consumed
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
             listener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnRemoveAttachmentListener(OnRemoveAttachmentListener listener){
        this.listener = listener;
    }
}
