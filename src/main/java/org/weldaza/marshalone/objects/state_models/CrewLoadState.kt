/*
 * Lists the states of loading a crew list and checking one crew member, as a sealed hierarchy so
 * callers branch over every case.
 */
package org.weldaza.marshalone.objects.state_models

import java.util.ArrayList

import org.weldaza.marshalone.objects.data_objects.CompetitorProfile

sealed class CrewLoadState {

    object Loading : CrewLoadState()

    data class LoadCrewSuccess(
        val crew: ArrayList<CompetitorProfile>
    ) : CrewLoadState()

    data class CheckCrewMemberSuccess(
        val competitorProfile: CompetitorProfile,
    ) : CrewLoadState()

    data class Error(
        val error: Throwable
    ) : CrewLoadState()
}
