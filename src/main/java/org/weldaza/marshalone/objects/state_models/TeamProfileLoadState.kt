/*
 * Sealed set of outcomes for team-profile load, check, save and delete steps, plus Loading and
 * Error, so a `when` can match every case without an else branch.
 */
package org.weldaza.marshalone.objects.state_models

import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.data_objects.TeamProfileFillError

sealed class TeamProfileLoadState {

    data class LoadTeamProfileSuccess(val teamProfile: TeamProfile) : TeamProfileLoadState()



    data class CheckTeamProfileSuccess(val teamProfile: TeamProfile) : TeamProfileLoadState()

    data class SaveTeamProfileSuccess(val teamProfile: TeamProfile) : TeamProfileLoadState()

    /**
     * Returns the profile together with a competitions count in one value from the delete check.
     */
    data class CheckDeleteTeamProfileSuccess(val teamProfile: TeamProfile, val competitionsCount: Int) : TeamProfileLoadState()

    object DeleteTeamProfileSuccess : TeamProfileLoadState()


    /**
     * Carries the checked profile together with its fill errors, so both reach the caller at once.
     */
    data class CheckTeamProfileError(val teamProfile: TeamProfile, val fillErrors: ArrayList<TeamProfileFillError>) : TeamProfileLoadState()

    data class Error(val error: Throwable) : TeamProfileLoadState()

    object Loading : TeamProfileLoadState()
}
