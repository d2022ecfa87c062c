/*
 * Holds a per-thread origin for the action in progress; push installs one and the returned Scope
 * restores the prior value on close, so nested pushes unwind in order under try-with-resources.
 */
package com.daldanex.moveearth_addtional.s2.provenance;

public final class ActionContext {
    private static final ThreadLocal<Object> CURRENT = new ThreadLocal<>();

    private ActionContext() {}

    public static Object current() {
        return CURRENT.get();
    }

    public static Scope push(Object origin) {
        Object previous = CURRENT.get();
        CURRENT.set(origin);
        return new Scope(previous);
    }

    public static final class Scope implements AutoCloseable {
        private final Object previous;
        private boolean closed;

        private Scope(Object previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            // A second close does nothing; a null previous removes the entry rather than storing
            // null.
            if (closed) return;
            closed = true;
            if (previous == null) CURRENT.remove();
            else CURRENT.set(previous);
        }
    }
}
