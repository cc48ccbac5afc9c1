/*
 * Turns a map point back into a marker with no marshal data (number -1, empty phone) and keeps the
 * point's uid.
 */
@file:JvmName("MapPointKt")

package org.weldaza.osm.clean.domain.models

import org.weldaza.osm.clean.presentation.model.AuxiliaryMarkerType

/**
 * An empty link makes a spectator position, and any other link makes a media position.
 */
fun MapPoint.toAuxiliaryMarkerInfo() = AuxiliaryMarkerInfo(
    description = this.description,
    mediaLink = this.link,
    marshalNumber = -1,
    marshalPhone = "",
    latitude = this.latitude,
    longitude = this.longitude,
    markerType = if(this.link.isEmpty()) AuxiliaryMarkerType.SPECTATOR_POSITION
    else AuxiliaryMarkerType.MEDIA_POSITION,
    mapPointUid = this.uid
)
