/*
 * Sends every message, unchanged, to Android's log at verbose level.
 */
package com.torsazo.utils;

import android.util.Log;

/**
 * 日志输出类
 */
public final class LogUtils {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
