/*
 * Handles a saved marshal profile by converting it to a marker info. It stores the result in the
 * view model's list before the success callback runs, so the callback already sees it listed.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.data_objects.toAuxiliaryMarkerInfo
import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo

class AuxiliaryMarkerProfileSaved(
    private val model: AuxiliaryTrackViewModel,
    private val successCallback: (AuxiliaryMarkerInfo) -> Unit
) : (MarshalProfile) -> Unit {
    override fun invoke(profile: MarshalProfile) {
        model.auxiliaryMarkerInfos.add(profile.toAuxiliaryMarkerInfo())
        successCallback.invoke(profile.toAuxiliaryMarkerInfo())
    }
}
