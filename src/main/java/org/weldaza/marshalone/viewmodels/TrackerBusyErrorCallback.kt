/*
 * Posts any exception it receives to the model's registration load state, wrapped as
 * RegistrationLoadState.Error.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class TrackerBusyErrorCallback(private val model: RegistrationViewModel) : (Exception) -> Unit {
    override fun invoke(it: Exception) = model.registrationLoadState.postValue(RegistrationLoadState.Error(it))
}
