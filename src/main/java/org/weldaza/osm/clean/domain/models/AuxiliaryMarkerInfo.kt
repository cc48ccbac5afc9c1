/*
 * Holds an auxiliary map marker with a mutable position. An empty mapPointUid means no map point
 * id has been assigned yet.
 */
package org.weldaza.osm.clean.domain.models

import org.weldaza.osm.clean.presentation.model.AuxiliaryMarkerType

data class AuxiliaryMarkerInfo(
    val description: String,
    val mediaLink: String,
    val marshalNumber: Int,
    val marshalPhone: String,
    var latitude: Double,
    var longitude: Double,
    val markerType: AuxiliaryMarkerType,
    val mapPointUid: String = ""
)
