/*
 * When the class-sensor check succeeds, posts CheckClSensorSuccess to registrationLoadState,
 * carrying the sensor string fixed at construction.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class ClSensorBusySuccessHandler(
    private val model: RegistrationViewModel,
    private val sensor: String
) : () -> Unit {
    override fun invoke() {
        model.registrationLoadState.postValue(
            RegistrationLoadState.CheckClSensorSuccess(
                sensor
            )
        )
    }
}
