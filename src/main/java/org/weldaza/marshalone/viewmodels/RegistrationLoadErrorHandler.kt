/*
 * Reports one load failure to both screens by posting the same exception as an Error to
 * registrationLoadState and competitorLoadState.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class RegistrationLoadErrorHandler(private val viewModel: RegistrationViewModel) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        viewModel.registrationLoadState.postValue(RegistrationLoadState.Error(error))
        viewModel.competitorLoadState.postValue(CompetitorLoadState.Error(error))
    }
}
