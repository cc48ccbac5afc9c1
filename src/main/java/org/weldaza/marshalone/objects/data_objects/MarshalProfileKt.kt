@file:JvmName("MarshalProfileKt")

package org.weldaza.marshalone.objects.data_objects

import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo
import org.weldaza.osm.clean.presentation.model.AuxiliaryMarkerType

/**
 * Profiles have no media link, so it is sent empty. The marshal's name becomes the description.
 */
fun MarshalProfile.toAuxiliaryMarkerInfo() = AuxiliaryMarkerInfo(
    description = name,
    mediaLink = "",
    marshalNumber = number,
    marshalPhone = phone,
    latitude = positionLatLon.latitude,
    longitude = positionLatLon.longitude,
    markerType = AuxiliaryMarkerType.MARSHAL_POSITION
)
