package com.bravilin.utils;

/**
 * Plain-text access to the system clipboard.
 */
public interface IClipboardManager {

    /**
     * Current text in the clipboard.
     */
    String getText();

    /**
     * Puts the given text into the clipboard.
     */
    void pasteText(String textToClip);
}
