/*
 * Takes a registration profile, looks up its competitor by cUID, and posts a CLSENSOR_BUSY
 * registration error that carries the profile and the competitor's name.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.CheckRegistrationFillErrors
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class ClSensorBusyCheckHandler(private val model: RegistrationViewModel) :
    (RegistrationProfile) -> Unit {
    override fun invoke(result: RegistrationProfile) {
        // The lookup runs in viewModelScope on Dispatchers.IO, so it is cancelled with the view
        // model and stays off the main thread; this is why results are posted.
        model.viewModelScope.launch(Dispatchers.IO) {
            // If the lookup fails, the exception goes to competitorLoadState, so no registration
            // error is posted in that case.
            model.db.competitorProfile(result.cUID, { e: Exception ->
                model.competitorLoadState.postValue(
                    CompetitorLoadState.Error(
                        e
                    )
                )
            }, { crew: CompetitorProfile ->
                model.registrationLoadState.postValue(
                    RegistrationLoadState.CheckRegistrationError(
                        result, CheckRegistrationFillErrors.CLSENSOR_BUSY, crew.name
                    )
                )
            })
        }
    }
}
