/*
 * Removes one captured AuxiliaryMarkerInfo from the view model's list after a point deletion
 * completes.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo
import org.weldaza.osm.clean.domain.models.MapPoint

internal class DeleteMarkerPointRemover(
    private val viewModel: AuxiliaryTrackViewModel,
    private val auxiliaryMarkerInfo: AuxiliaryMarkerInfo
) : (MapPoint) -> Unit {
    /**
     * The MapPoint argument is ignored; the list drops the first entry equal to the captured info.
     */
    override operator fun invoke(it: MapPoint) {
        viewModel.auxiliaryMarkerInfos.remove(auxiliaryMarkerInfo)
    }
}
