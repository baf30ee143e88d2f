package com.galrelor.android.util.log;

import android.content.Context;
import android.util.Log;

/**
 * Writes log lines to android.util.Log. A message with arguments is a format string, as in
 * debug("Saving regId on app version %1$s", version); a message without a format specifier is a
 * tag followed by the message and an optional Throwable, as in debug("MBDataService", "REQUEST=...").
 */
public final class Logger {

    /**
     * Until init() is called, lines without their own tag go out under "Logger".
     */
    private static String tag = "Logger";

    private Logger() {
    }

    /**
     * Lines without their own tag are written under the application's package name.
     */
    public static void init(Context context) {
        tag = context.getPackageName();
    }

    public static void debug(String message, Object... args) {
        write(Log.DEBUG, null, message, args);
    }

    public static void info(String message, Object... args) {
        write(Log.INFO, null, message, args);
    }

    public static void warn(String message, Object... args) {
        write(Log.WARN, null, message, args);
    }

    public static void error(String message, Object... args) {
        write(Log.ERROR, null, message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        write(Log.ERROR, t, message, args);
    }

    public static void log(String message, Object... args) {
        write(Log.INFO, null, message, args);
    }

    public static void log(Throwable t, String message, Object... args) {
        write(Log.INFO, t, message, args);
    }

    private static void write(int priority, Throwable t, String message, Object[] args) {
        String lineTag = tag;
        // Arguments with a message that has no '%' mean the message is the tag. For example,
        // debug("MBDataService", "REQUEST=x") logs "REQUEST=x" under the tag MBDataService.
        if (args.length > 0 && message.indexOf('%') < 0) {
            lineTag = message;
            message = String.valueOf(args[0]);
            // Only a Throwable in the second argument is attached. It replaces one passed
            // explicitly, and later arguments are ignored.
            if (args.length > 1 && args[1] instanceof Throwable) {
                t = (Throwable) args[1];
            }
        } else if (args.length > 0) {
            // Uses the default locale. A message containing '%' but given no arguments is written
            // as is.
            message = String.format(message, args);
        }
        if (t != null) {
            message = message + "\n" + Log.getStackTraceString(t);
        }
        Log.println(priority, lineTag, message);
    }
}
