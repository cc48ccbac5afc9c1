/*
 * Declares the tracker data view model: an abstract AndroidX ViewModel set up with a device id,
 * port number and rUid, exposing a LiveData load state and a writable connection flag.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.misc.GpsPoint
import org.weldaza.marshalone.objects.state_models.TrackerDataLoadState

class TrackerDataContract {
    abstract class ViewModel : androidx.lifecycle.ViewModel() {
        //стейты данных
        abstract val loadState: LiveData<TrackerDataLoadState>
        abstract val raceProfile: RaceProfile?

        abstract fun initModel(deviceId: Int, portNum: Int, rUid: String)

        abstract val deviceId: Int
        abstract val portNum: Int
        abstract var isConnected: Boolean

        abstract var lastRequest: String

        /**
         * Raw tracker data arrives as one String, while saveGpsPoint takes its time separately as
         * a Long.
         */
        abstract fun parseDataFromTracker(rawData: String)
        abstract fun registrationByTracker(trackerId: String)

        abstract fun saveGpsPoint(point: GpsPoint, time: Long)
        abstract val trackerId: String
    }
}
