package com.galrelor.android.util.log;

import android.content.Context;
import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's log facade. Messages are printf-style formats; a two-string call with no format
 * arguments is taken as a tag and a message.
 */
public class Logger {

    private static String tag = "App";

    /**
     * Takes the package name as the default tag.
     */
    public static void init(Context context) {
        tag = context.getPackageName();
    }

    public static void log(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void log(Throwable t, String format, Object... args) {
        Log.i(tag, format(format, args), t);
    }

    public static void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void debug(String tagOrFormat, String message) {
        if (tagOrFormat.contains("%")) {
            Log.d(tag, format(tagOrFormat, message));
        } else {
            Log.d(tagOrFormat, message);
        }
    }

    public static void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void error(String tagOrFormat, String message) {
        if (tagOrFormat.contains("%")) {
            Log.e(tag, format(tagOrFormat, message));
        } else {
            Log.e(tagOrFormat, message);
        }
    }

    public static void error(Throwable t, String format, Object... args) {
        Log.e(tag, format(format, args), t);
    }

    public static void error(String logTag, String message, Throwable t) {
        Log.e(logTag, message, t);
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
