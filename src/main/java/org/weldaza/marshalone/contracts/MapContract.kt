/*
 * Declares a map view model that initModel sets up with a role and rUid. showClassMap takes a
 * ClassProfile, and results reach observers through loadState.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.MapLoadState

interface MapContract {

    abstract class ViewModel: androidx.lifecycle.ViewModel() {

        abstract fun initModel(role: Role, rUid: String)
        abstract fun showClassMap(classProfile: ClassProfile)

        abstract val loadState: LiveData<MapLoadState>
        abstract val role: Role

    }

}
