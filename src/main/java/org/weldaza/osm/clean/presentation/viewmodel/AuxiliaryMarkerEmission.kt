/*
 * Extension that pushes an auxiliary marker info into the view model's marker flow.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo

suspend fun AuxiliaryTrackViewModel.emitAuxiliaryMarkerInfo(auxiliaryMarkerInfo: AuxiliaryMarkerInfo)
{
    _auxiliaryMarkerFlow.emit(auxiliaryMarkerInfo)
}
