/*
 * Callbacks from KeyboardFragment that pass the current number string on every key press and on
 * Add.
 */
package org.weldaza.marshalone.event_interfaces;

public interface KeyboardEvent {
    void onKeyPressed(String curNumber);
    void onAddPressed(String curNumber);
}
