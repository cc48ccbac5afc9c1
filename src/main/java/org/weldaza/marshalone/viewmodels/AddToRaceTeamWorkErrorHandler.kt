/*
 * Error callback for the database add-to-team call. It posts an Error load state carrying the
 * exception to the view model.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class AddToRaceTeamWorkErrorHandler(private val viewModel: RegistrationListViewModel) : ((Exception) -> Unit) {
    override fun invoke(it: Exception) {
        viewModel.loadState.postValue(RegistrationListLoadState.Error(it))
    }
}
