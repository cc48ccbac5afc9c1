/*
 * Posts a CheckTrackerSuccess carrying the checked GPS tracker identifier to the model's
 * registration load state when invoked.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class TrackerCheckSuccessCallback(private val model: RegistrationViewModel, private val gpsTracker: String) : () -> Unit {
    override fun invoke() = model.registrationLoadState.postValue(RegistrationLoadState.CheckTrackerSuccess(gpsTracker))
}
