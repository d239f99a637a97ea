/*
 * Implements IClipboardManager over the system clipboard service, reading and writing plain text.
 * It uses android.text.ClipboardManager below Honeycomb and android.content.ClipboardManager from
 * Honeycomb on.
 */
package com.bravilin.utils;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;

public class ClipboardAdapter implements IClipboardManager {

    @SuppressWarnings("FieldCanBeLocal")
    private Context mCtx;

    public ClipboardAdapter(Context mCtx) {
        this.mCtx = mCtx;
    }


    /**
     * Method returns current text in clipboard manager
     */
    @Override
    public String getText() {
        // Returns an empty string, never null, when the clipboard holds no text.
        String text = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard =
                    (android.text.ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence charSequence = clipboard.getText();
            if (charSequence != null) {
                text = charSequence.toString();
            }
        } else {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                // Only the first item of the primary clip is read; any further items are ignored.
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                if (item != null) {
                    CharSequence charSequence = item.getText();
                    if (charSequence != null) {
                        text = charSequence.toString();
                    }
                }
            }
        }
        return text;
    }

    /**
     * Method which inserts given text in clipboard manager
     *
     * @param textToClip text which will be inserted in clipboard manager
     */
    @Override
    public void pasteText(String textToClip) {
        // Null, empty or whitespace-only text is ignored and the clipboard is left unchanged; any
        // other text is stored untrimmed.
        if (textToClip != null && textToClip.trim().length() != 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                //noinspection deprecation
                android.text.ClipboardManager clipboard =
                        (android.text.ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(textToClip);
            } else {
                android.content.ClipboardManager clipboard =
                        (android.content.ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is used both as the clip label and as its content.
                clipboard.setPrimaryClip(ClipData.newPlainText(textToClip, textToClip));
            }
        }
    }
}
