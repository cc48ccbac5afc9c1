/*
 * Wraps the received exception in the generic Error state and posts it; its body matches
 * InitModelErrorHandler exactly.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class InitModelFailureHandler(private val viewModel: RegistrationListViewModel) :
    (Exception) -> Unit
{
    override fun invoke(e: Exception)
    {
        viewModel.loadState.postValue(RegistrationListLoadState.Error(e))
    }
}
