/*
 * Removes one captured AuxiliaryMarkerInfo from the view model's list after a profile deletion
 * completes.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo

internal class DeleteMarkerProfileRemover(
    private val viewModel: AuxiliaryTrackViewModel,
    private val auxiliaryMarkerInfo: AuxiliaryMarkerInfo
) : (MarshalProfile) -> Unit {
    /**
     * The returned MarshalProfile is ignored; only the info captured at construction decides what
     * is removed.
     */
    override operator fun invoke(it: MarshalProfile) {
        viewModel.auxiliaryMarkerInfos.remove(auxiliaryMarkerInfo)
    }
}
