/*
 * Sends the captured registrations and team to the database's addToRaceTeam. The error handler
 * posts an Error load state, and the success handler starts a reload of the registration list.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.TeamProfile

internal class AddToRaceTeamWork(private val viewModel: RegistrationListViewModel,
                                private val registrations: ArrayList<RegistrationListElement>,
                                private val team: TeamProfile) {
    suspend fun run() {
        viewModel.db.addToRaceTeam(registrations, team, AddToRaceTeamWorkErrorHandler(viewModel),
            AddToRaceTeamWorkSuccessHandler(viewModel))
    }
}
