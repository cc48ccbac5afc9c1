/*
 * Sealed states for loading one race profile: in progress, loaded with its profile, or failed with
 * the thrown error.
 */
package org.weldaza.marshalone.objects.state_models

import org.weldaza.marshalone.objects.data_objects.RaceProfile

sealed class RaceLoadState {

    object Loading : RaceLoadState()

    data class LoadRaceProfileSuccess(
        val raceProfile: RaceProfile
    ) : RaceLoadState()

    data class Error(
        val error: Throwable
    ) : RaceLoadState()
}
