/*
 * Maps each Logger level to an Android log priority: Error to Log.e, while Info and Tag both go to
 * Log.i.
 */
package ru.zalrotix.logger.adapter;

import android.util.Log;

import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.LoggerAdapter;

/** Writes Logger's lines to the Android log. */
public class ConsoleLoggerAdapter implements LoggerAdapter {
    @Override
    public void write(Level level, String tag, String message) {
        if (level == Level.Error) {
            Log.e(tag, message);
        } else {
            Log.i(tag, message);
        }
    }
}
