/*
 * StringToBitMap decodes Base64 text and reads the bytes as a bitmap. It gives null both when an
 * exception is thrown, such as for malformed Base64, and when BitmapFactory cannot read the bytes
 * as an image.
 */
package com.fenrirel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Utility {

    /**
     * Base64 text to a bitmap, or null when the text cannot be decoded.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            return null;
        }
    }
}
