/*
 * Passes any exception it receives to the view model's loadState as the generic Error state, with
 * no retry or extra handling.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class InitModelErrorHandler(private val viewModel: RegistrationListViewModel) :
    (Exception) -> Unit
{
    override fun invoke(e: Exception)
    {
        viewModel.loadState.postValue(RegistrationListLoadState.Error(e))
    }
}
