/*
 * Accepts the saved marker info and does nothing, so a successful save has no follow-up.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo

internal object SaveMarkerInfoSuccessHandler : (AuxiliaryMarkerInfo) -> Unit {
    override operator fun invoke(it: AuxiliaryMarkerInfo) {}
}
