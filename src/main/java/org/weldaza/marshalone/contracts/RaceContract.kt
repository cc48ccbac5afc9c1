/*
 * Declares the race screen's view model as an abstract AndroidX ViewModel nested in an interface,
 * which Kotlin allows for classes. Views observe raceLoadState and may set isRaceProfileEditing,
 * while role stays read-only.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.enums.RaceState
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.RaceLoadState

interface RaceContract {
    abstract class ViewModel: androidx.lifecycle.ViewModel() {
        abstract var isRaceProfileEditing: Boolean
        abstract val role: Role
        abstract val isRaceProfilesChanged: Boolean
        abstract val raceLoadState: LiveData<RaceLoadState>
        abstract fun saveRaceProfile(raceProfile: RaceProfile)
        abstract fun checkRaceProfileFill(raceProfile: RaceProfile)
        abstract fun manageRaceState(action: RaceState)
        /**
         * Role arrives only through this call, since the role property exposes no setter.
         */
        abstract fun initModel(role: Role, rUid: String)
    }
}
