/*
 * Reports a failed registration save by posting the exception as RegistrationLoadState.Error.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class SaveRegistrationErrorHandler(private val viewModel: RegistrationViewModel) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        viewModel.registrationLoadState.postValue(RegistrationLoadState.Error(error))
    }
}
