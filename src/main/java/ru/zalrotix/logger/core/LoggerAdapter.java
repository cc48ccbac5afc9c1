package ru.zalrotix.logger.core;

/** Where Logger sends its lines. */
public interface LoggerAdapter {
    void write(Level level, String tag, String message);
}
