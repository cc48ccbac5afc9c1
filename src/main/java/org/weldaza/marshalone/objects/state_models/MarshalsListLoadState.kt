/*
 * Sealed set of states for loading, checking, saving and deleting marshal profiles; all subtypes
 * are declared here, so a when over them can be exhaustive without an else branch.
 */
package org.weldaza.marshalone.objects.state_models

import java.util.ArrayList

import org.weldaza.marshalone.objects.data_objects.MarshalFillError
import org.weldaza.marshalone.objects.data_objects.MarshalProfile

sealed class MarshalsListLoadState {

    object Loading : MarshalsListLoadState()

    data class LoadMarshalsListSuccess(
        val marshals: ArrayList<MarshalProfile>
    ) : MarshalsListLoadState()

    data class StartEditNew(
        val marshal: MarshalProfile,
    ) : MarshalsListLoadState()

    data class CheckMarshalSuccess(
        val marshal: MarshalProfile
    ) : MarshalsListLoadState()

    data class CheckMarshalError(
        val fillErrors: MarshalFillError
    ) : MarshalsListLoadState()

    /**
     * Keeps the marshal number held before the save next to the saved profile.
     */
    data class SaveMarshalSuccess(
        val marshal: MarshalProfile,
        val oldMarshalNumber: Int,
    ) : MarshalsListLoadState()

    data class DeleteMarshalSuccess(
        val marshal: MarshalProfile
    ) : MarshalsListLoadState()

    /**
     * Singleton with no payload, like Loading, so it has one shared instance.
     */
    object CloseEdit : MarshalsListLoadState()

    data class Error(
        val error: Throwable
    ) : MarshalsListLoadState()
}
