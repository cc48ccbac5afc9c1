/*
 * Reports an RFID-busy conflict for a registration profile by looking up the competitor whose cUID
 * the profile carries. The lookup runs in a coroutine on the IO dispatcher. A failed lookup posts
 * a CompetitorLoadState.Error. A successful one posts a CheckRegistrationError carrying the
 * profile, RFID_BUSY and the found competitor's name.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.CheckRegistrationFillErrors
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class RfidBusyProfileHandler(private val model: RegistrationViewModel) : (RegistrationProfile) -> Unit {
    override fun invoke(registration: RegistrationProfile) {
        // Launched in viewModelScope, so clearing the model cancels a lookup that is still
        // pending.
        model.viewModelScope.launch(Dispatchers.IO) {
            model.db.competitorProfile(
                registration.cUID,
                { model.competitorLoadState.postValue(CompetitorLoadState.Error(it)) },
                { duplicateCompetitor ->
                    model.registrationLoadState.postValue(
                        RegistrationLoadState.CheckRegistrationError(
                            registration,
                            CheckRegistrationFillErrors.RFID_BUSY,
                            duplicateCompetitor.name
                        )
                    )
                }
            )
        }
    }
}
