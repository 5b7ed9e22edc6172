/*
 * Wraps Android Base64 with NO_WRAP, so encoded text stays on one line and decode expects the
 * same.
 */
package com.torsazo.utils;

import android.util.Base64;

/**
 * Base64编解码类，结果不含换行
 */
public final class ByteCodec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
