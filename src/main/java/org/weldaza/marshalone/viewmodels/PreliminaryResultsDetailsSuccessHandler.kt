/*
 * Posts the single registration it receives as a ResultsDetailsSuccess state; mRegistrations is
 * not modified here.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class PreliminaryResultsDetailsSuccessHandler(private val viewModel: RegistrationListViewModel) :
    (RegistrationListElement) -> Unit
{
    override fun invoke(registration: RegistrationListElement)
    {
        viewModel.loadState.postValue(RegistrationListLoadState.ResultsDetailsSuccess(registration))
    }
}
