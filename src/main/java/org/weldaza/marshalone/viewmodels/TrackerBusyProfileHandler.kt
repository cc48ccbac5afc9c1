/*
 * Reports a tracker-busy conflict for a registration profile, naming the competitor found by the
 * profile's cUID. The lookup runs in a coroutine on the IO dispatcher. Failure goes to the
 * competitor load state as an Error. Success goes to the registration load state as a
 * CheckRegistrationError with TRACKER_BUSY and that competitor's name.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.CheckRegistrationFillErrors
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class TrackerBusyProfileHandler(private val model: RegistrationViewModel) : (RegistrationProfile) -> Unit {
    override fun invoke(registration: RegistrationProfile) {
        // Launched in viewModelScope, so clearing the model cancels a lookup that has not
        // finished.
        model.viewModelScope.launch(Dispatchers.IO) {
            model.db.competitorProfile(
                registration.cUID,
                { model.competitorLoadState.postValue(CompetitorLoadState.Error(it)) },
                { duplicateCompetitor ->
                    model.registrationLoadState.postValue(
                        RegistrationLoadState.CheckRegistrationError(
                            registration,
                            CheckRegistrationFillErrors.TRACKER_BUSY,
                            duplicateCompetitor.name
                        )
                    )
                }
            )
        }
    }
}
