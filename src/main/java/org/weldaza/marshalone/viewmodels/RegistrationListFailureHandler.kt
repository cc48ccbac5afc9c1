/*
 * Wraps the received exception in the generic Error state and posts it, exactly as
 * RegistrationListErrorHandler does.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class RegistrationListFailureHandler(   private val vm: RegistrationListViewModel) :
    (Exception) -> Unit
{
    override fun invoke(e: Exception)
    {
        vm.loadState.postValue(RegistrationListLoadState.Error(e))
    }
}
