/*
 * Keeps a clip copied inside the app and decides what a paste should return. setText stores the
 * text in memory, writes a fixed tag to the system clipboard and records what the system then
 * reports. getText returns the system text if it no longer matches that record. Otherwise it
 * returns the stored text, falling back to the system text when nothing is stored.
 */
package com.bravilin.content;

import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.utils.ClipboardAdapter;
import com.bravilin.utils.IClipboardManager;

public class ClipboardManager {
    private static ClipboardManager ourInstance = new ClipboardManager();
    private CharSequence mTextClip;
    private String mSystemClip;

    private ClipboardManager() {
    }

    public static ClipboardManager getInstance() {
        return ourInstance;
    }

    public CharSequence getText() {
        ClipboardAdapter clipboard = new ClipboardAdapter(QliqApplication.getApp());
        String systemClip = clipboard.getText();
        if (systemClip != null && mSystemClip != null && !systemClip.equals(mSystemClip)) {
            //copying from somewhere outside of qliq
            return systemClip;
        }
        if (!TextUtils.isEmpty(mTextClip)) {
            return mTextClip;
        }
        return systemClip;
    }

    /**
     * Any error thrown while reading either clip counts as no text.
     */
    public boolean hasText() {
        try {
            CharSequence text = getText();
            return !TextUtils.isEmpty(text);
        } catch (Throwable e) {
            return false;
        }
    }

    public void setText(CharSequence text) {
        String unifTag = "qliq";
        IClipboardManager clipboard = new ClipboardAdapter(QliqApplication.getApp());
        mTextClip = text;
        clipboard.pasteText(unifTag);
        mSystemClip = clipboard.getText();
    }
}
