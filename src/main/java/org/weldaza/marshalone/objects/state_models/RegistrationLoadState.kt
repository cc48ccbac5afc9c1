/*
 * States for loading, checking and saving a registration profile and for checking its device
 * identifiers. The class is sealed, so a `when` over it can cover every case without an else
 * branch. Profile states carry the whole profile; device checks carry only a string.
 */
package org.weldaza.marshalone.objects.state_models

import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.CheckRegistrationFillErrors

sealed class RegistrationLoadState {
    object Loading : RegistrationLoadState()
    data class LoadRegistrationSuccess(val registrationProfile: RegistrationProfile) : RegistrationLoadState()
    data class CheckRegistrationSuccess(val registrationProfile: RegistrationProfile) : RegistrationLoadState()
    /**
     * Keeps the profile beside the error type and message, so the rejected input stays available.
     */
    data class CheckRegistrationError(
        val registrationProfile: RegistrationProfile,
        val errorType: CheckRegistrationFillErrors,
        val errorMessage: String
    ) : RegistrationLoadState()

    data class CheckNfcSuccess(val nfc: String) : RegistrationLoadState()
    data class CheckRfidSuccess(val rfid: String) : RegistrationLoadState()
    data class CheckTrackerSuccess(val gpsTracker: String) : RegistrationLoadState()
    data class CheckClSensorSuccess(val clSensor: String) : RegistrationLoadState()
    /**
     * Carries the raw Throwable rather than a prepared message.
     */
    data class Error(val error: Throwable) : RegistrationLoadState()
    data class SaveRegistrationSuccess(val registrationProfile: RegistrationProfile) : RegistrationLoadState()
}
