/*
 * Four connection states: connecting, connected, connection error or disconnected.
 */
package org.weldaza.marshalone.objects.enums

enum class ConnectionStatus {
    CONNECTING,
    CONNECTION_ERROR,
    CONNECTED,
    DISCONNECTED
}
