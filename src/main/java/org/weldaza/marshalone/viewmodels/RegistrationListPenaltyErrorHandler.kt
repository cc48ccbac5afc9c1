/*
 * Wraps an exception in an Error load state and posts it to the view model's loadState, which
 * works from background threads.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class RegistrationListPenaltyErrorHandler(
    private val viewModel: RegistrationListViewModel
):
    (Exception) -> Unit
{
    override fun invoke(it: Exception) {
        viewModel.loadState.postValue(RegistrationListLoadState.Error(it))
    }
}
