/*
 * Wraps Android's Base64 to encode strings to Base64 and decode them back, always going through
 * UTF-8 bytes.
 */
package com.tv189.edu.util;

import java.io.UnsupportedEncodingException;

/**
 * 字符串的Base64编解码(UTF-8)
 */
public class Base64 {
    public static String encodeString(String s) {
        try {
            // NO_WRAP keeps the encoded output on a single line with no line breaks.
            return android.util.Base64.encodeToString(s.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch only satisfies the
            // checked exception.
            throw new RuntimeException(e);
        }
    }

    public static String decodeString(String s) {
        try {
            return new String(android.util.Base64.decode(s, android.util.Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
