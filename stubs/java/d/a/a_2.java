/*
 * Stand-in for the log facade with planted trees (shrunk name d.a.a_2; a_3 is the tree base
 * class). Messages go to every planted tree; with no tree planted nothing is written.
 */
package d.a;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {

    private static final List<a_3> FOREST = new CopyOnWriteArrayList<>();

    /** Hands each message to every planted tree. */
    private static final a_3 ALL_TREES = new a_3() {
        @Override
        void prepare(int priority, Throwable t, String message, Object[] args) {
            for (a_3 tree : FOREST) {
                tree.prepare(priority, t, message, args);
            }
        }

        @Override
        protected void a(int priority, String tag, String message, Throwable t) {
        }
    };

    private a_2() {
    }

    /** Plants a tree. */
    public static void a(a_3 tree) {
        FOREST.add(tree);
    }

    /** Sets a one-time tag for the next message on this thread. */
    public static a_3 a(String tag) {
        for (a_3 tree : FOREST) {
            tree.explicitTag.set(tag);
        }
        return ALL_TREES;
    }

    /** Debug message. */
    public static void b(String message, Object... args) {
        ALL_TREES.b(message, args);
    }

    /** Error message with its exception. */
    public static void c(Throwable t, String message, Object... args) {
        ALL_TREES.c(t, message, args);
    }

    /** Warning message. */
    public static void d(String message, Object... args) {
        ALL_TREES.d(message, args);
    }

    /** Tree base class. */
    public abstract static class a_3 {

        final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        public void b(String message, Object... args) {
            prepare(Log.DEBUG, null, message, args);
        }

        public void c(Throwable t, String message, Object... args) {
            prepare(Log.ERROR, t, message, args);
        }

        public void d(String message, Object... args) {
            prepare(Log.WARN, null, message, args);
        }

        /** Whether a message of this priority is logged. */
        protected boolean a(int priority) {
            return true;
        }

        /** Writes one message. */
        protected abstract void a(int priority, String tag, String message, Throwable t);

        void prepare(int priority, Throwable t, String message, Object[] args) {
            String tag = explicitTag.get();
            explicitTag.remove();
            if (!a(priority)) {
                return;
            }
            if (message != null && args != null && args.length > 0) {
                message = String.format(message, args);
            }
            a(priority, tag, message, t);
        }
    }
}
