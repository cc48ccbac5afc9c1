/*
 * Error callback for removing registrations from a race team. It posts an Error load state with
 * the exception to the view model.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class DeleteFromRaceTeamErrorHandler(private val viewModel: RegistrationListViewModel) : ((Exception) -> Unit) {
    override fun invoke(it: Exception) {
        viewModel.loadState.postValue(RegistrationListLoadState.Error(it))
    }
}
