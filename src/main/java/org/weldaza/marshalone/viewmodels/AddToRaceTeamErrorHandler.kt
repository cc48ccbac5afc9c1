/*
 * Reports a failed add-to-race-team step by posting an Error load state that wraps the exception
 * to the view model.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class AddToRaceTeamErrorHandler(private val viewModel: RegistrationListViewModel) : ((Exception) -> Unit) {
    override fun invoke(it: Exception) {
        viewModel.loadState.postValue(RegistrationListLoadState.Error(it))
    }
}
