/*
 * Small string helpers for blank checks, joining and splitting, where empty input gives null
 * rather than an empty result.
 */
package com.bravilin.utils;

import android.text.TextUtils;

import java.util.List;

public class StringUtils {
	public static boolean isBlank(String str) {
		return str==null || str.trim().length()==0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * An empty array gives null, not an empty string; a single element is returned without any
	 * separator.
	 */
	public static String join(String[] stringArray, String separator) {
		int length = stringArray.length;
		if( length == 0 ) return null;
		StringBuilder out = new StringBuilder();
		out.append(stringArray[0]);
		for (int i = 1; i < length; i++) {
			out.append(separator);
			out.append(stringArray[i]);
		}
		return out.toString();
	}

    /**
     * The delimiter is a regular expression, as String.split takes it, so characters such as | or
     * . must be escaped.
     */
    public static String[] split(String participants, String delimiter) {
        if (TextUtils.isEmpty(participants)) {
            return null;
        }
        return participants.split(delimiter);
    }

	public static String join(List<String> list, String separator) {
		int length = list.size();
		if( length == 0) return null;
		StringBuilder out = new StringBuilder();
		out.append(list.get(0));
		for (int i = 1; i < length; i++) {
			out.append(separator);
			out.append(list.get(i));
		}
		return out.toString();
	}
}
