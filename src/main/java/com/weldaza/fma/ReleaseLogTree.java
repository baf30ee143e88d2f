package com.weldaza.fma;

import android.util.Log;

/**
 * Log tree that drops verbose, debug, info and assert messages.
 */
public class ReleaseLogTree extends d.a.a_2.a_3 {

    /**
     * Verbose, debug, info and assert priorities are not loggable.
     *
     * @param priority android.util.Log
     */
    @Override
    protected boolean a(int priority) {
        // Only warning and error priorities stay loggable; for example Log.WARN gives true and
        // Log.INFO gives false.
        return !(priority == Log.VERBOSE
                || priority == Log.DEBUG
                || priority == Log.INFO
                || priority == Log.ASSERT);
    }

    @Override
    protected void a(int priority, String tag, String message, Throwable t) {
        // Messages below warning priority are dropped here without being passed on.
        if (!a(priority)) return;
        Log.println(priority, tag != null ? tag : "App", t != null ? message + "\n" + Log.getStackTraceString(t) : message);
    }
}
