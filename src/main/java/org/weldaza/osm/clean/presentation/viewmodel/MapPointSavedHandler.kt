/*
 * Handles a saved map point. It adds its marker form to the view model's list and then passes a
 * fresh conversion to the success callback.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo
import org.weldaza.osm.clean.domain.models.MapPoint
import org.weldaza.osm.clean.domain.models.toAuxiliaryMarkerInfo

class MapPointSavedHandler(
    private val model: AuxiliaryTrackViewModel,
    private val successCallback: (AuxiliaryMarkerInfo) -> Unit
) : (MapPoint) -> Unit {
    override fun invoke(point: MapPoint) {
        model.auxiliaryMarkerInfos.add(point.toAuxiliaryMarkerInfo())
        successCallback.invoke(point.toAuxiliaryMarkerInfo())
    }
}
