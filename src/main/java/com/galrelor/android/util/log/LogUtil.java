/*
 * Passes an error message, with or without a throwable, to android.util.Log at error level under
 * the caller's tag.
 */
package com.galrelor.android.util.log;

import android.util.Log;

/**
 * Tagged error logging.
 */
public class LogUtil {

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
