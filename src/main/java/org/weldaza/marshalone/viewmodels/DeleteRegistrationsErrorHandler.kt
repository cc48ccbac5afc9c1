/*
 * Reports a failed deletion by posting a DeleteRegistrationError state to the view model's
 * loadState, carrying both the registrations it was given and the exception.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class DeleteRegistrationsErrorHandler(private val viewModel: RegistrationListViewModel) :
    (ArrayList<RegistrationListElement>, Exception) -> Unit
{
    override fun invoke(registrations: ArrayList<RegistrationListElement>, e: Exception)
    {
        viewModel.loadState.postValue(RegistrationListLoadState.DeleteRegistrationError(registrations, e))
    }
}
