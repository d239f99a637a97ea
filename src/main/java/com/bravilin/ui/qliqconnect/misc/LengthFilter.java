package com.bravilin.ui.qliqconnect.misc;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the text to a maximum number of characters; input past the limit is cut off.
 */
public class LengthFilter implements InputFilter {

    private final int mMax;

    public LengthFilter(int max) {
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = mMax - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            // keep original
            return null;
        } else {
            keep += start;
            // Do not split a surrogate pair.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }

    public int getMax() {
        return mMax;
    }
}
