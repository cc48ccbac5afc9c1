/*
 * Converts loaded map points into AuxiliaryMarkerInfo entries and appends them to the view model's
 * list.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import org.weldaza.osm.clean.domain.models.MapPoint
import org.weldaza.osm.clean.domain.models.toAuxiliaryMarkerInfo

internal class GetMarkerInfosPointsHandler(private val viewModel: AuxiliaryTrackViewModel) :
    (List<MapPoint>) -> Unit {
    override operator fun invoke(it: List<MapPoint>) {
        // Existing entries are kept, so a repeated load adds duplicates; an empty list adds
        // nothing.
        viewModel.auxiliaryMarkerInfos.addAll(it.map { point -> point.toAuxiliaryMarkerInfo() })
    }
}
