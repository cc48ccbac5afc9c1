/*
 * Converts the user's GPS fixes into GPX WayPoint objects and appends them, in input order, to the
 * view model's pointsOfUserTrack.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import io.ticofab.androidgpxparser.parser.domain.WayPoint

import org.joda.time.DateTime
import org.weldaza.osm.clean.domain.models.Gps

internal class UserTrackPointsHandler(private val viewModel: AuxiliaryTrackViewModel) :
    (List<Gps>) -> Unit {
    override operator fun invoke(gpsPoints: List<Gps>) {
        gpsPoints.forEach {
            // Only longitude, latitude and time are copied; other WayPoint fields stay unset.
            viewModel.pointsOfUserTrack.add(
                WayPoint.Builder()
                    .setLongitude(it.lon)
                    .setLatitude(it.lat)
                    .setTime(DateTime(it.time))
                    .build()
            )
        }
    }
}
