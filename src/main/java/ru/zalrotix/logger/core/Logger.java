/*
 * Fans each line out to every registered adapter. The overloads differ only in how tag and message
 * are built from the caller object and, in the forms without a message, from the calling method's
 * name.
 */
package ru.zalrotix.logger.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Static log facade: each line is tagged with the caller's class and handed to every adapter. */
public final class Logger {
    /**
     * Copy-on-write, so an adapter can be added while another thread is writing.
     */
    private static final List<LoggerAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addAdapter(LoggerAdapter adapter) {
        adapters.add(adapter);
    }

    /** Logs that the calling method was entered. */
    public static void log(Object caller) {
        write(Level.Info, tagOf(caller), callerMethod());
    }

    public static void log(Object caller, String message) {
        write(Level.Info, tagOf(caller), message);
    }

    public static void log(Level level, Object caller, String message) {
        write(level, tagOf(caller), message);
    }

    public static void log(String tag, Object caller) {
        // With an explicit tag, the caller's class moves into the message: log("net", this) in
        // MainActivity.onResume gives tag net and message "MainActivity: onResume".
        write(Level.Info, tag, tagOf(caller) + ": " + callerMethod());
    }

    public static void log(String tag, Object caller, String message) {
        write(Level.Info, tag, tagOf(caller) + ": " + message);
    }

    private static String tagOf(Object caller) {
        return caller == null ? "null" : caller.getClass().getSimpleName();
    }

    private static String callerMethod() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Frame 0 is callerMethod, 1 the log overload, 2 the method that called it; a shorter
        // trace gives an empty name.
        return trace.length > 2 ? trace[2].getMethodName() : "";
    }

    private static void write(Level level, String tag, String message) {
        for (LoggerAdapter adapter : adapters) {
            adapter.write(level, tag, String.valueOf(message));
        }
    }
}
