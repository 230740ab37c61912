/*
 * Sends error and debug messages to Android's log, all under one fixed tag.
 */
package com.cysavik.wansdk.floatwindow;

import android.util.Log;

/**
 * 日志打印工具类
 */

class LogUtil {
    private static final String TAG = "FloatWindow";

    static void e(String msg) {
        Log.e(TAG, msg);
    }

    static void d(String msg) {
        Log.d(TAG, msg);
    }
}
