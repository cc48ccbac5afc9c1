/*
 * Declares suspend operations for one current-location lookup delivered to a listener and for
 * turning a LocationCallback's updates on or off.
 */
package org.weldaza.osm.clean.domain.repository

import android.annotation.SuppressLint
import android.location.Location

import com.google.android.gms.location.LocationCallback

interface LocationRepository {
    suspend fun getCurrentLocation(locationListener: (Location) -> Unit)

    @SuppressLint("MissingPermission")
    suspend fun requestLocationUpdate(locationCallback: LocationCallback, enable: Boolean)
}
