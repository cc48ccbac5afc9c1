/*
 * Passes any exception from registration setup on as a RegistrationLoadState.Error through the
 * view model's registrationLoadState.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class RegistrationInitErrorHandler(private val model: RegistrationViewModel) :
    (Exception) -> Unit {
    override fun invoke(e: Exception) {
        model.registrationLoadState.postValue(RegistrationLoadState.Error(e))
    }
}
