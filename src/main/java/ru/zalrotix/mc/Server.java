package ru.zalrotix.mc;

/**
 * Доступные сервера (для выбора при запуске query)
 */

public enum Server {
    Local,
    Main
}
