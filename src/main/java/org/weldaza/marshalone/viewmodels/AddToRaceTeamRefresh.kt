/*
 * Suspending step that asks the view model to reload the registration list.
 */
package org.weldaza.marshalone.viewmodels

internal class AddToRaceTeamRefresh(private val viewModel: RegistrationListViewModel) {
    suspend fun run() {
        viewModel.registrationList()
    }
}
