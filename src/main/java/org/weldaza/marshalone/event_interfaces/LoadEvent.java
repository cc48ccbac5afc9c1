/*
 * Single no-argument callback, setLoadComplete, that signals the listener.
 */
package org.weldaza.marshalone.event_interfaces;

public interface LoadEvent {
    void setLoadComplete();
}
