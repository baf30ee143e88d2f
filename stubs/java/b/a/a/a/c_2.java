/*
 * Stand-in for the crash reporter's start-up entry point (shrunk name b.a.a.a.c_2). No crash
 * reporting service is used here, so starting it does nothing.
 */
package b.a.a.a;

import android.content.Context;

public final class c_2 {

    private c_2() {
    }

    /** Starts the crash reporter with its kits: does nothing. */
    public static void a(Context context, com.a.a.a_2... kits) {
    }
}
