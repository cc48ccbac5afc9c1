/*
 * Forwards a marker info to the view model's _auxiliaryMarkerFlow from a coroutine.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo

internal suspend fun AuxiliaryTrackViewModel.emitAuxMarkerInfo(info: AuxiliaryMarkerInfo) {
    _auxiliaryMarkerFlow.emit(info)
}
