/*
 * Callback that, when invoked, starts the add-to-race-team work on an IO coroutine. It sends the
 * registrations and team given at construction and does not use the list passed to invoke.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.TeamProfile

internal class AddToRaceTeamLaunch(private val viewModel: RegistrationListViewModel,
                          private val registrations: ArrayList<RegistrationListElement>,
                          private val team: TeamProfile) : ((ArrayList<RegistrationListElement>) -> Unit) {
    override fun invoke(it: ArrayList<RegistrationListElement>) {
        // Launching in viewModelScope ties the work to the view model, so the coroutine is
        // cancelled when the view model is cleared.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            AddToRaceTeamWork(viewModel, registrations, team).run()
        }
    }
}
