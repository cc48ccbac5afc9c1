/*
 * Turns a device location into a GeoPoint and posts it, paired with true, as the current position
 * event.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import android.location.Location
import android.util.Log

import org.osmdroid.util.GeoPoint

class CurrentLocationHandler(
    private val model: AuxiliaryTrackViewModel
) : (Location) -> Unit
{

    override fun invoke(location: Location)
    {
        Log.d("LOG_TAG", "setMarkerToCurrentLocation: point = $location")

        model.currentPositionEvent.postValue(GeoPoint(location) to true)
    }

}
