/*
 * Thin static wrappers that pass each tag, message and throwable straight to android.util.Log at
 * debug, info or error level.
 */
package com.calvoria.ij.h.util;

import android.util.Log;

/**
 * The SDK's logging.
 */
public final class NSLog {
    private NSLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
