/*
 * Decodes with the DEFAULT flags and encodes with NO_WRAP, so encoded text never holds line
 * breaks. Utility.StringToBitMap decodes through this class.
 */
package com.fenrirel.util;

/**
 * Base64 text on one line, handed on to android.util.Base64.
 */
public class Base64 {

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    public static String encodeBytes(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
}
