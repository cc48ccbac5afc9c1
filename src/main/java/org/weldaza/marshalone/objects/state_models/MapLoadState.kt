/*
 * Models map loading as a closed set: waiting, loaded classes, showing one class map, or a
 * failure.
 */
package org.weldaza.marshalone.objects.state_models

import org.weldaza.marshalone.objects.data_objects.ClassProfile

sealed class MapLoadState {
    object Loading : MapLoadState()
    data class LoadMapSuccess(val classes: ArrayList<ClassProfile>) : MapLoadState()
    /**
     * Identifies the map by two uid strings plus the race name.
     */
    data class ShowClassMap(val rUid: String, val clUid: String, val raceName: String) : MapLoadState()
    data class Error(val error: Throwable) : MapLoadState()
}
