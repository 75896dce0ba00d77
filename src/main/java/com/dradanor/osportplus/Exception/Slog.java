/*
 * Sends every debug and error line to Logcat under the single tag "Osport"; the two-argument error
 * form also logs the throwable's stack trace.
 */
package com.dradanor.osportplus.Exception;

import android.util.Log;

/**
 * 统一日志输出，所有日志使用同一个 TAG
 */
public class Slog {
    private static final String TAG = "Osport";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
