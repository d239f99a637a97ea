/*
 * Provides MD5 helpers that hash a string, a file or a stream into a 32-character lowercase hex
 * digest, and that compare two hex digests loosely. Both hashing paths go through toHex, which
 * pads the BigInteger form back to full width. equals tolerates digests that differ in leading
 * zeros or spaces and in letter case.
 */
package com.bravilin.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
    /**
     * Two null-or-empty values match. Otherwise leading '0' and space characters are skipped on
     * both sides, the remaining lengths must agree, and the rest is compared case-insensitively.
     * For example, "00AB" and "ab" both reduce to two characters and match, while "ab" and "abc"
     * differ in length.
     */
    public static boolean equals(String firstMd5, String secondMd5) {
        if (TextUtils.isEmpty(firstMd5) && TextUtils.isEmpty(secondMd5)) {
            return true;
        }

        if (null == firstMd5) {
            return false;
        }

        if (null == secondMd5) {
            return false;
        }

        int offsetA = 0;
        int offsetB = 0;

        for (int i = 0; i < firstMd5.length(); ++i) {
            if ('0' != firstMd5.charAt(i)
                    && !Character.isSpaceChar(firstMd5.charAt(i))) {
                break;
            }
            ++offsetA;
        }

        for (int i = 0; i < secondMd5.length(); ++i) {
            if ('0' != secondMd5.charAt(i)
                    && !Character.isSpaceChar(secondMd5.charAt(i))) {
                break;
            }
            ++offsetB;
        }

        if (firstMd5.length() - offsetA != secondMd5.length() - offsetB) {
            return false;
        }

        for (int i = offsetA, j = offsetB; i < firstMd5.length(); ++i, ++j) {
            char letterFirst = Character.toLowerCase(firstMd5.charAt(i));
            char letterSecond = Character.toLowerCase(secondMd5.charAt(j));

            if (letterFirst != letterSecond) {
                return false;
            }
        }

        return true;
    }

    /**
     * Hashes the bytes of s in the platform default charset. Any failure, including a null s, is
     * printed and yields null.
     */
    public static String md5(final String s) {
        String hexDigest = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            digest.update(s.getBytes());

            hexDigest = toHex(digest);
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }

        return hexDigest;
    }

    public static String md5OfFile(String filename) throws Exception {
        FileInputStream is = null;
        try {
            is = new FileInputStream(filename);
            return md5OfSteam(is);

        }
        finally {
            if (null != is) {
                is.close();
            }
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns -1. The caller owns the stream and closes it.
     */
    public static String md5OfSteam(InputStream is) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");

        int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];

        int count;
        while ((count = is.read(buffer)) != -1) {
            digest.update(buffer, 0, count);
        }

        byte[] hash = digest.digest();
        BigInteger bi = new BigInteger(1, hash);

        return toHex(bi);
    }

    /**
     * Hashes a bundled asset and writes the digest to the log at info level.
     */
    public static void testMd5(Context context) {
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open("leading_zero_md5_file.bin");
            String md5 = md5OfSteam(is);
            Log.i("MD5", "md5: " + md5);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (null != is) {
                try {
                    is.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Always return 32-char string
     */
    public static String toHex(BigInteger bi) {
        // BigInteger drops leading zero nibbles, so a hash starting with byte 0x0a prints 31
        // digits and gets one '0' prepended to reach 32.
        String hex = bi.toString(16);

        while (hex.length() < 32) {
            hex = "0" + hex;
        }

        return hex;
    }

    public static String toHex(MessageDigest digest) {
        // digest() completes the hash and resets the MessageDigest, so this call consumes it.
        byte[] hash = digest.digest();
        BigInteger bi = new BigInteger(1, hash);

        return toHex(bi);
    }
}
