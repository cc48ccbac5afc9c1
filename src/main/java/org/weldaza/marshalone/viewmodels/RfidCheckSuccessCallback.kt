/*
 * Posts a CheckRfidSuccess carrying the checked RFID string to the model's registration load state
 * when invoked.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class RfidCheckSuccessCallback(private val model: RegistrationViewModel, private val rfid: String) : () -> Unit {
    override fun invoke() = model.registrationLoadState.postValue(RegistrationLoadState.CheckRfidSuccess(rfid))
}
