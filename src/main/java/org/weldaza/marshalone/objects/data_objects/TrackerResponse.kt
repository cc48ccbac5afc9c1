/*
 * Bundles an optional tracker, an error and a connection status; each field defaults to null.
 */
package org.weldaza.marshalone.objects.data_objects

import org.weldaza.marshalone.objects.enums.ConnectionStatus

data class TrackerResponse(
    val trackerInfo: Tracker? = null,
    val error: Throwable? = null,
    val status: ConnectionStatus? = null,
)
