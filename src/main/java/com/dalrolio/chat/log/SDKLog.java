/*
 * Every method compares the fixed level with the platform priority before calling Log, so
 * filtering happens here before Logcat sees the message.
 */
package com.dalrolio.chat.log;

import android.util.Log;

/**
 * The SDK's log: android.util.Log behind one level, so that callers can skip building messages
 * that would not be written.
 */
public class SDKLog {

    /**
     * DEBUG is 3 and VERBOSE is 2, so v and isVerboseLoggable are off (3 <= 2 is false), while d,
     * i and e all write.
     */
    private static final int sLevel = Log.DEBUG;

    public static boolean isVerboseLoggable() {
        return sLevel <= Log.VERBOSE;
    }

    public static boolean isDebugLoggable() {
        return sLevel <= Log.DEBUG;
    }

    public static void v(String tag, String msg) {
        if (sLevel <= Log.VERBOSE) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.DEBUG) Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (sLevel <= Log.INFO) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sLevel <= Log.ERROR) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.ERROR) Log.e(tag, msg, tr);
    }
}
