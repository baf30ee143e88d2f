/*
 * Stand-in for the crash reporter's core settings (shrunk name com.a.a.c.i) and its builder a_2.
 * The start-up in b.a.a.a.c_2 does nothing, so the settings are not kept.
 */
package com.a.a.c;

public class i {

    private i() {
    }

    /** Builder of the core settings. */
    public static class a_2 {

        /** Whether crash reporting is switched off. */
        public a_2 a(boolean disabled) {
            return this;
        }

        public i a() {
            return new i();
        }
    }
}
