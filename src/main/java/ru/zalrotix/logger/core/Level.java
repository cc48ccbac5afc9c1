package ru.zalrotix.logger.core;

/** How a log line is meant: an error, plain information, or a tagged event (#name) for statistics. */
public enum Level {
    Error, Info, Tag
}
