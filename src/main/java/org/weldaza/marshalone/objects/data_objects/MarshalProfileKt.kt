@file:JvmName("MarshalProfileKt")

package org.weldaza.marshalone.objects.data_objects

import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo
import org.weldaza.osm.clean.presentation.model.AuxiliaryMarkerType

/**
 * Profiles have no license number, so it is sent empty. The marshal number becomes the start
 * number.
 */
fun MarshalProfile.toAuxiliaryMarkerInfo() = AuxiliaryMarkerInfo(
    name = name,
    licenseNumber = "",
    startNumber = number,
    phone = phone,
    latitude = positionLatLon.latitude,
    longitude = positionLatLon.longitude,
    type = AuxiliaryMarkerType.MARSHAL_POSITION
)
