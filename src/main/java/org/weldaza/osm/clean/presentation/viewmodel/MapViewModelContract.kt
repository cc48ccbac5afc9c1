/*
 * Sets out the map screen's view model: loading users and tracks, race playback controls and the
 * LiveData streams the view observes. Calls that load or compute data return a coroutine Job, so a
 * caller can wait for or cancel them. The playback and visibility calls return nothing, and their
 * results are meant to arrive through the LiveData fields below.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import androidx.lifecycle.LiveData

import kotlinx.coroutines.Job

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.FolderOverlay
import org.weldaza.osm.clean.domain.models.User
import org.weldaza.osm.clean.presentation.model.TimeGeoPoint

interface MapViewModelContract {
    fun hideTrack(user: User?)
    /**
     * Loads the riders of one class in a race; the title and colour array may be null.
     */
    fun users(raceUid: String, classUid: String, raceTitle: String?, colors: Array<String>?):Job

    fun tracks(users: List<User>)
    fun track(user: User, isSaveTrackOption: Boolean): Job
    fun findUser(number: String): Job
    fun computeRaceTimeCharacteristic()

    val addPointToTrackLiveData: LiveData<Pair<User, TimeGeoPoint>>
    val statusLiveData: LiveData<String>
    val markerPositionLiveData: LiveData<Pair<User, GeoPoint>>
    val trackLiveData: LiveData<List<FolderOverlay>>
    val hideMarkerLiveData: LiveData<List<User>>
    val hideTrackLiveData: LiveData<List<String>>
    val usersLiveData: LiveData<List<User>>
    val navigateToUserLiveData: LiveData<GeoPoint>
    val errorLiveData: LiveData<String>
    val liveRaceFlag: LiveData<Boolean>
    val playbackSpeedIndicator: LiveData<String>
    val toastLiveData: LiveData<String>
    val stopRaceEvent: LiveData<Boolean>
    val eventProgress: LiveData<Double>
    val isMarshalMarkersMode:LiveData<Boolean>

    fun race()
    fun pauseRace()
    fun stopRace()
    fun hideTracks()
    fun hideTracksAndMarkers()
    fun inverseLiveRaceFlag()
    /**
     * Overloads are chosen by argument type: calculateTrack(0.5) takes the Double version. A bare
     * calculateTrack() takes the Long version with its default of 2000.
     */
    fun calculateTrack(progress: Double):Job
    fun calculateTrack(progress: Long = 2000L):Job
    fun changeMarshallMarkersMode()
    /**
     * Both progress steps receive the current and the maximum progress, so the implementation can
     * keep the value inside that range.
     */
    fun decreaseProgress(progress: Int, maxProgress: Int): Unit
    fun increaseProgress(progress: Int, maxProgress: Int): Unit
    fun setLastUserPosition(user: User, point: GeoPoint)


}
