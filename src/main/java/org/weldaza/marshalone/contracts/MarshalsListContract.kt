/*
 * Declares the view-model surface a marshals list screen talks to, as an abstract subclass of the
 * AndroidX ViewModel nested in a namespace class. Screens observe loadState and call the abstract
 * actions, while subclasses supply the bodies.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.misc.GpsPoint
import org.weldaza.marshalone.objects.state_models.MarshalsListLoadState

class MarshalsListContract {
    abstract class ViewModel: androidx.lifecycle.ViewModel() {
        abstract var role: Role
        abstract val rUid: String
        abstract val loadState: LiveData<MarshalsListLoadState>
        abstract val isEditing: Boolean
        abstract var cUid: String

        /**
         * Default arguments declared here bind for every override, since Kotlin forbids an
         * overriding function from redeclaring them.
         */
        abstract fun marshalsList(rUid: String = "")
        abstract fun startEdit(number: String = "")
        abstract fun checkMarshalProfile(number: String, name: String, phone: String, positionLatLon: GpsPoint)
        abstract fun saveMarshalProfile(marshal: MarshalProfile)
        abstract fun closeEdit()
        abstract fun deleteMarshal(marshal: MarshalProfile)
    }
}
