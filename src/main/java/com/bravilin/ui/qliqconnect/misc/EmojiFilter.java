/*
 * Walks the new text one code point at a time and removes those isEmoji flags, returning null to
 * keep the input unchanged when nothing was removed.
 */
package com.bravilin.ui.qliqconnect.misc;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji and other pictographic symbols from typed or pasted text.
 */
public class EmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean changed = false;
        StringBuilder kept = new StringBuilder(end - start);
        int i = start;
        while (i < end) {
            // codePointAt joins a surrogate pair, so a symbol outside the basic plane is tested
            // whole, and i advances by its char count.
            int codePoint = Character.codePointAt(source, i);
            int count = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                changed = true;
            } else {
                kept.appendCodePoint(codePoint);
            }
            i += count;
        }
        if (!changed) {
            return null;
        }
        // The returned builder is plain text, so spans from the source are lost.
        return kept;
    }

    private static boolean isEmoji(int codePoint) {
        int type = Character.getType(codePoint);
        // Unpaired surrogate halves are dropped too, along with variation selectors and the
        // zero-width joiner used inside emoji sequences.
        return type == Character.SURROGATE
                || type == Character.OTHER_SYMBOL && codePoint > 0x2000
                || codePoint >= 0x1F000 && codePoint <= 0x1FAFF
                || codePoint >= 0xFE00 && codePoint <= 0xFE0F
                || codePoint == 0x200D;
    }
}
