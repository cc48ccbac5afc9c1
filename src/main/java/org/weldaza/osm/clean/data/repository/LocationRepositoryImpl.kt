/*
 * Wraps the fused location provider for the domain LocationRepository. One call hands the last
 * known fix to a listener once, and the other starts or stops periodic high-accuracy updates for a
 * callback the caller owns. Both return silently when the app holds neither fine nor coarse
 * location permission, and updates arrive on the main looper.
 */
package org.weldaza.osm.clean.data.repository

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log

import androidx.core.app.ActivityCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import javax.inject.Inject

import org.weldaza.osm.clean.domain.repository.LocationRepository

class LocationRepositoryImpl @Inject constructor(
    private val context: Context
) : LocationRepository {

    /**
     * Created once per repository from the injected context and shared by both methods.
     */
    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    companion object {
        // Both values are milliseconds: updates are requested about every 5 s but may arrive as
        // often as every 2 s.
        const val LOCATION_INTERVAL = 5000L
        const val FASTEST_LOCATION_INTERVAL = 2000L
    }

    @SuppressLint("MissingPermission")
    override suspend fun getCurrentLocation(locationListener: (Location) -> Unit) {
        // Neither fine nor coarse location permission is granted
        if (checkLocationPermission()) return
        // The result arrives asynchronously, after this suspend function has returned; a null fix
        // (no cached location) means the listener is never called.
        fusedLocationClient.lastLocation.addOnSuccessListener {
            if (it != null) locationListener.invoke(it)
        }
    }

    @SuppressLint("MissingPermission")
    override suspend fun requestLocationUpdate(locationCallback: LocationCallback, enable: Boolean) {
        Log.d("LOG_TAG", "requestLocationUpdate: ")
        // Neither fine nor coarse location permission is granted
        if (checkLocationPermission()) return
        if (enable) {
            Log.d("LOG_TAG", "requestLocationUpdate: enable = $enable")
            val locationRequest = LocationRequest.create().apply {
                interval = LOCATION_INTERVAL
                fastestInterval = FASTEST_LOCATION_INTERVAL
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }
            fusedLocationClient.requestLocationUpdates(
                locationRequest, locationCallback, Looper.getMainLooper()
            )
        } else {
            Log.d("LOG_TAG", "requestLocationUpdate: enable = $enable")
            // Stopping only works with the same callback instance that was passed when enabling.
            fusedLocationClient.removeLocationUpdates(locationCallback)
        }
    }

    /**
     * Returns true only when both permissions are denied, so holding either one lets callers
     * continue.
     */
    private fun checkLocationPermission() = ActivityCompat.checkSelfPermission(
        context, Manifest.permission.ACCESS_FINE_LOCATION
    ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED

}
