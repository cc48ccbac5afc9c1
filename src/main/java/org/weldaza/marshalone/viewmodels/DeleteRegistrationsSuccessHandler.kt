/*
 * Reports a finished deletion by posting a DeleteRegistrationSuccess state holding the
 * registrations it receives, leaving the view model's cached mRegistrations untouched.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class DeleteRegistrationsSuccessHandler(private val viewModel: RegistrationListViewModel) :
    (ArrayList<RegistrationListElement>) -> Unit
{
    override fun invoke(registrations: ArrayList<RegistrationListElement>)
    {
        viewModel.loadState.postValue(RegistrationListLoadState.DeleteRegistrationSuccess(registrations))
    }
}
