/*
 * A GeoPoint that also carries a timestamp in epoch milliseconds. toString prints the coordinates
 * together with that time formatted as a local date and time.
 */
package org.weldaza.osm.clean.presentation.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.osmdroid.util.GeoPoint

class TimeGeoPoint(
    private val lat: Double,
    private val lon: Double,
    val timestamp: Long
) : GeoPoint(lat, lon) {

    /**
     * Uses 24-hour hours and the device's default locale and time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    override fun toString(): String {
        return "lat = $lat, lon = $lon, timestamp = ${dateFormat.format(Date(timestamp))}"
    }
}
