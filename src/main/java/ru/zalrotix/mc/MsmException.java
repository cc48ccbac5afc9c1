/*
 * An IOException subtype that MsmDriver.run(Server, ...) rethrows unchanged instead of rewrapping.
 */
package ru.zalrotix.mc;

import java.io.IOException;

/**
 * Исключение при работе драйвера
 */

public class MsmException extends IOException {
    public MsmException(String msg) {super(msg);}
    public MsmException(Exception ex) {super(ex);}
}
