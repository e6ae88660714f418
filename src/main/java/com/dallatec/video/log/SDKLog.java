/*
 * Forwards debug and error messages, with or without a throwable, straight to android.util.Log
 * under the caller's tag, with no filtering or formatting of its own.
 */
package com.dallatec.video.log;

import android.util.Log;

/**
 * The video module's log: android.util.Log.
 */
public class SDKLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
