/*
 * Callback that receives an Exception for whatever failure handling the implementor chooses.
 */
package org.weldaza.utils;

public interface ErrorHandler {
    void onError(Exception e);
}
