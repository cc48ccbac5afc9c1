/*
 * When the NFC check succeeds, posts CheckNfcSuccess to registrationLoadState with the nfc string
 * fixed at construction.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class NfcBusySuccessHandler(
    private val model: RegistrationViewModel,
    private val nfc: String
) : () -> Unit {
    override fun invoke() {
        model.registrationLoadState.postValue(RegistrationLoadState.CheckNfcSuccess(nfc))
    }
}
