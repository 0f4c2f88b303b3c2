package com.me.fdaaa.core;

/**
 * The FdAaaContext of the current thread. A thread without one gets a fresh context.
 */
public final class FdAaaThreadLocal {

    private static final ThreadLocal<FdAaaContext> CONTEXT = ThreadLocal.withInitial(FdAaaContext::new);

    private FdAaaThreadLocal() {
    }

    public static FdAaaContext get() {
        return CONTEXT.get();
    }

    public static void set(FdAaaContext context) {
        CONTEXT.set(context);
    }

    public static void clear() {
        CONTEXT.remove();
    }
}
