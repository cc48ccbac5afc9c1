/*
 * Declares a view model that receives all of its context in one initModel call. That context is
 * the role, the race time-zone offset as an Int, the race date as a Joda LocalDate, and one
 * registration together with its class profile. Each value is then exposed as a read-only
 * property. Loading progress goes out only through the loadState LiveData.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.joda.time.LocalDate
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.CompetitorLapsLoadState

interface CompetitorLapsContract {

    abstract class ViewModel: androidx.lifecycle.ViewModel() {
        abstract fun initModel(role: Role, raceTimeZoneOffset: Int, raceDate: LocalDate,
                               registrationListElement: RegistrationListElement, registrationListClassProfile: RegistrationListClassProfile)

        abstract val loadState: LiveData<CompetitorLapsLoadState>
        abstract val role: Role
        abstract val raceTimeZoneOffset: Int
        abstract val raceDate: LocalDate
        abstract val registrationListElement: RegistrationListElement
        abstract val registrationListClassProfile: RegistrationListClassProfile
    }

}
