/*
 * Converts a marker into a MarshalProfile under the given race and class uids, or into a MapPoint
 * under the race uid.
 */
@file:JvmName("AuxiliaryMarkerInfoKt")

package org.weldaza.osm.clean.domain.models

import java.util.UUID

import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.misc.GpsPoint

fun AuxiliaryMarkerInfo.toMarshalProfile(rUid: String, cUid: String): MarshalProfile {
    return MarshalProfile(
        rUid,
        marshalNumber,
        cUid,
        description,
        marshalPhone,
        GpsPoint(latitude, longitude)
    )
}

fun AuxiliaryMarkerInfo.toMapPoint(rUid: String) = MapPoint(
    rUid,
    if (this.mapPointUid.trim().isNotEmpty()) this.mapPointUid else UUID.randomUUID().toString(),
    this.latitude,
    this.longitude,
    this.description,
    this.mediaLink
)
