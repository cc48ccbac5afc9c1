/*
 * Posts the exception from markTrackerAsReturned as the generic Error state;
 * MarkTrackerRegistrationsHandler passes an instance of it as that call's error callback.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class MarkTrackerCoroutineErrorHandler(private val viewModel: RegistrationListViewModel) :
    (Exception) -> Unit
{
    override fun invoke(e: Exception)
    {
        viewModel.loadState.postValue(RegistrationListLoadState.Error(e))
    }
}
