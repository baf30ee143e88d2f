/*
 * Stand-in for the crash reporter kit (shrunk name com.a.a.a_2) and its builder a_3. It only
 * carries its core settings; the start-up in b.a.a.a.c_2 does nothing with it.
 */
package com.a.a;

import com.a.a.c.i;

public class a_2 {

    private a_2() {
    }

    /** Builder of the kit. */
    public static class a_3 {

        /** Sets the core settings. */
        public a_3 a(i core) {
            return this;
        }

        /** Builds the kit. */
        public a_2 a() {
            return new a_2();
        }
    }
}
