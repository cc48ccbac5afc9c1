/*
 * Builds the user's own GPS track, draws point lists as dashed polylines on a map overlay, loads
 * auxiliary GPX tracks from attachments and keeps auxiliary map markers in step with the database.
 * Location fixes are added to pointsOfUserTrack and the whole list is redrawn through
 * displayTrack, which posts one FolderOverlay to masterTrackLiveData; parseGpx sends GPX routes or
 * track points through the same renderer. Attachments pass from getAttachment through
 * handleAttachments to saveAuxiliaryTrack, which uses a file already in the exchange folder or
 * downloads it, then records it in auxiliaryTracks. Marker edits delete before saving and report
 * each saved marker on auxiliaryMarkerFlow. Most repository calls run on Dispatchers.IO, so
 * results reach observers through postValue.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import android.graphics.Color
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import io.ticofab.androidgpxparser.parser.GPXParser
import io.ticofab.androidgpxparser.parser.domain.Point
import io.ticofab.androidgpxparser.parser.domain.WayPoint
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.FolderOverlay
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.NetworkRepositoryContract
import org.weldaza.marshalone.objects.enums.TrackType
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo
import org.weldaza.osm.clean.domain.models.Gps
import org.weldaza.osm.clean.domain.models.toMapPoint
import org.weldaza.osm.clean.domain.models.toMarshalProfile
import org.weldaza.osm.clean.domain.repository.LocationRepository
import org.weldaza.osm.clean.domain.repository.ResourceRepository
import org.weldaza.osm.clean.presentation.model.AuxiliaryMarkerType
import org.weldaza.osm.clean.presentation.model.AuxiliaryTrackInfo
import org.weldaza.osm.clean.presentation.model.DashedPolyline
import org.weldaza.osm.clean.presentation.model.TimeGeoPoint
import org.weldaza.utils.Constants
import org.weldaza.utils.ServerAddress
import org.xmlpull.v1.XmlPullParserException

/**
 * userUID keys both loading the stored current track at construction and saving GPS points.
 */
class AuxiliaryTrackViewModel(val userUID: String,
                              private val locationRepository: LocationRepository,
                              internal val resourceRepository: ResourceRepository,
                              private val databaseRepository: DatabaseRepositoryContract,
                              private val networkRepository: NetworkRepositoryContract
) : ViewModel() {
    /**
     * Set only when tracking is first enabled; disabling checks isInitialized so it never reads it
     * before then.
     */
    private lateinit var locationCallback: LocationCallback
    /**
     * Grows by one point per location fix and is emptied only by clearTrack; each fix redraws the
     * full list.
     */
    internal val pointsOfUserTrack = mutableListOf<Point>()
    val trackToUserLocation = MutableLiveData(false)
    /**
     * The Boolean is true when the position comes from setMarkerToCurrentLocation and false when
     * it comes from a tracking update.
     */
    val currentPositionEvent = MutableLiveData<Pair<GeoPoint, Boolean>>()
    /**
     * Receives a one-element list for whichever track displayTrack drew last, whatever its
     * TrackType.
     */
    val masterTrackLiveData = MutableLiveData<List<FolderOverlay>>()

    val auxiliaryTracks = mutableListOf<AuxiliaryTrackInfo>()
    /**
     * Holds the display names of auxiliaryTracks, in the same order, rebuilt from the whole list
     * on every add.
     */
    val auxiliaryTracksLiveData = MutableLiveData<List<String>>()
    val statusLiveData = MutableLiveData<String>()
    val errorLiveData = MutableLiveData<String>()
    val auxiliaryMarkerInfos = mutableListOf<AuxiliaryMarkerInfo>()

    /**
     * Has no replay, so a marker emitted while nothing collects is not delivered later.
     */
    internal val _auxiliaryMarkerFlow = MutableSharedFlow<AuxiliaryMarkerInfo>()
    val auxiliaryMarkerFlow = _auxiliaryMarkerFlow.asSharedFlow()

    private var testDelta = 0.0001
    private var startLongitude = 45.96522794
    private var startLatitude = 51.56988383



    /**
     * postValue lets these helpers be called from IO coroutines as well as the main thread.
     */
    private fun status(status: String) { statusLiveData.postValue(status) }
    internal fun error(status: String) { errorLiveData.postValue(status) }

    /**
     * Turns a point list into one FolderOverlay named after the track type, grouping points into
     * polylines of the type's colour.
     */
    private fun displayTrack(points: List<Point>, trackType: TrackType) {
        val folderOverlay = FolderOverlay()
        folderOverlay.name = trackType.name

        val start = System.currentTimeMillis()

        // Posts a progress message per point, so a 500-point track sends 500 status updates before
        // the final empty one.
        points.forEachIndexed { index, point ->
            status(resourceRepository.getString(R.string.s_rendering_track, index, points.size))
            val lat = point.latitude
            val long = point.longitude

            // Points with a NaN or exactly zero coordinate are skipped and never start or extend a
            // polyline.
            if (lat.isNaN() || lat == 0.0 || long == 0.0 || long.isNaN()) {
                return@forEachIndexed
            }
            // Every point gets timestamp 0, so the lookup below always takes its else branch: the
            // first kept point opens a polyline and each later point joins it.
            val newPoint = TimeGeoPoint(lat, long, 0L)

            // Continue the latest polyline whose last point is close enough in time and distance
            val polyline = folderOverlay.items.findLast { overlay ->
                if (overlay !is DashedPolyline) return@findLast false
                val lastPoint = overlay.points.lastOrNull() ?: return@findLast false
                if (lastPoint !is TimeGeoPoint) return@findLast false

                // With real timestamps, a gap of 3000 ms and 200 m would join the last polyline; a
                // gap of 6000 ms, a negative gap or 400 m would start a new one.
                val deltaTime = newPoint.timestamp - lastPoint.timestamp
                val deltaDistance = lastPoint.distanceToAsDouble(newPoint)
                Log.d("ZZZ", "$lastPoint to $newPoint = $deltaDistance")
                if (newPoint.timestamp > 0) {
                    if (deltaTime in 0..5000 && deltaDistance <= 350) {
                        return@findLast true
                    }
                    else {
                        return@findLast false
                    }
                }
                else return@findLast true
            } ?: run {
                // USER and SPECTATOR tracks share one colour resource.
                val color = when(trackType) {
                    TrackType.MASTER -> Color.parseColor(resourceRepository.getString(R.string.color_master_track))
                    TrackType.RESCUE -> Color.parseColor(resourceRepository.getString(R.string.color_resque_track))
                    TrackType.USER -> Color.parseColor(resourceRepository.getString(R.string.color_spectator_track))
                    TrackType.SPECTATOR -> Color.parseColor(resourceRepository.getString(R.string.color_spectator_track))
                }
                val newPolyL = DashedPolyline(color)
                folderOverlay.add(newPolyL)
                newPolyL
            }

            (polyline as? DashedPolyline)?.addPoint(newPoint)
        }

        val end = System.currentTimeMillis()
        Log.d("ZZZ", "Loading track at ${end - start}")
        // A fresh overlay is posted on each call rather than changing an earlier one.
        masterTrackLiveData.postValue(listOf(folderOverlay))
        status("")
    }

    init {
        // Loads the user's stored track as soon as the view model is created.
        getCurrentUserTrack()
    }

    fun trackUserLocation(enable: Boolean) {
        if (enable) {
            // A new callback replaces any previous one, so only the latest can be removed later by
            // disabling.
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    result.locations.forEach { location ->
                        pointsOfUserTrack.add(
                            WayPoint.Builder()
                                .setLatitude(location.latitude)
                                .setLongitude(location.longitude)
                                .setTime(DateTime(Date().time))
                                .build()
                        )
                        // Redraws once per location in the batch, so a batch of three fixes
                        // renders three times.
                        displayTrack(pointsOfUserTrack, TrackType.USER)
                        currentPositionEvent.postValue(GeoPoint(location) to false)
                    }
                }
            }
            viewModelScope.launch (Dispatchers.IO) {
                // Registers the callback with the flag true; the disable branch passes the same
                // callback with false.
                locationRepository.requestLocationUpdate(locationCallback, true)
            }

        } else {
            Log.d("LOG_TAG", "trackUserLocation: enable = $enable")
            if (this::locationCallback.isInitialized) {
                viewModelScope.launch (Dispatchers.IO) {
                    locationRepository.requestLocationUpdate(locationCallback, enable)
                }
            }
        }
    }

    fun changeUserLocationState(enable: Boolean) {
        // Uses the value setter, so it must run on the main thread, unlike the postValue calls
        // elsewhere.
        trackToUserLocation.value = enable
    }

    private fun getCurrentUserTrack() {
        viewModelScope.launch (Dispatchers.IO) {
            databaseRepository.getCurrentTrack(userUID, 0L, { it.printStackTrace() }, UserTrackPointsHandler(this@AuxiliaryTrackViewModel))
        }
    }

    fun saveCurrentTrack() {
        Log.d("LOG_TAG", "saveCurrentTrack: ")
        viewModelScope.launch (Dispatchers.IO) {
            // Copies the points into Gps records with time in epoch milliseconds before handing
            // them to the database.
            val points = pointsOfUserTrack.map { point ->
                Gps(
                    latitude = point.latitude, longitude = point.longitude,
                    time = point.time.millis
                )
            }
            Log.d("LOG_TAG", "saveCurrentTrack: points size = ${points.size}")
            databaseRepository.saveGpsPoints(points, userUID, { it.printStackTrace() }) { }
        }
    }

    fun clearTrack() {
        // The local list is emptied at once, before the history clear, which is stamped with the
        // current time, runs.
        pointsOfUserTrack.clear()
        viewModelScope.launch (Dispatchers.IO) {
            databaseRepository.clearGpsHistory(Date().time, { it.printStackTrace() }) { }
        }
    }

    /**
     * Does nothing when no auxiliary track of this type has been recorded.
     */
    fun parseGpx(trackType: TrackType) {
        viewModelScope.launch(Dispatchers.IO) {
            val file = auxiliaryTracks.find { it.trackType == trackType }?.filePath?.let { File(it) }
                ?: return@launch
            val parser = GPXParser()
            try {
                Log.d("LOG_TAG", "parseGpx: path = ${file.absolutePath}")
                // A missing file raises FileNotFoundException, which the IOException handler below
                // catches.
                val inputStream: InputStream = FileInputStream(file)
                val parsed = parser.parse(inputStream)
                Log.d("LOG_TAG", "parseGpx: tracks = ${parsed?.tracks?.size}")
                Log.d("LOG_TAG", "parseGpx: routes = ${parsed?.routes?.size}")
                // Routes win over tracks: a file with one route and two tracks shows only the
                // route points; segments of all tracks are joined into one list.
                parsed?.let { gpx ->
                    if (gpx.routes.size != 0) {
                        displayTrack(gpx.routes.map { it.routePoints }.flatten(), trackType)
                    }
                    else if (gpx.tracks.size != 0) {
                        displayTrack(gpx.tracks.map { track ->
                            track.trackSegments.map { segment -> segment.trackPoints }.flatten()
                        }.flatten(), trackType)
                    }
                }
            }
            catch (e: IOException) {
                Log.d("LOG_TAG", "parseGpx: ${e.message}")
                e.printStackTrace()
            }
            catch (e: XmlPullParserException) {
                Log.d("LOG_TAG", "parseGpx: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * Flags the posted position with true so observers can tell it apart from tracking updates.
     */
    fun setMarkerToCurrentLocation() {
        Log.d("LOG_TAG", "setMarkerToCurrentLocation: ")
        viewModelScope.launch (Dispatchers.IO) {
            locationRepository.getCurrentLocation { location ->
                currentPositionEvent.postValue(GeoPoint(location) to true)
            }
        }
    }

    fun getAttachment(uid: String?) {
        Log.d("LOG_TAG", "getAttachment: uid = $uid")
        // A null uid posts an error message instead of loading.
        uid?.let {
            viewModelScope.launch(Dispatchers.IO) {
                databaseRepository.attachments(
                    uid,
                    Attachment.AttachmentTypes.TRACK,
                    ::handleErrorAttachments,
                    ::handleAttachments
                )
            }
        }
            ?: error(resourceRepository.getString(R.string.s_loading_class_error))
    }

    internal fun handleErrorAttachments(exception: Exception) {
        // Falls back to a resource string when the exception has no message.
        error(exception.message ?: resourceRepository.getString(
            R.string.s_loading_auxiliary_track_error))
    }

    internal fun handleAttachments(attachments: List<Attachment>) {
        attachments.forEach { attachment ->
            try {
                // The description must match an enum name exactly: "MASTER" maps to
                // TrackType.MASTER, while "master" throws and that attachment is skipped silently.
                val auxTrackType = TrackType.valueOf(attachment.description)
                saveAuxiliaryTrack(auxTrackType, attachment)
            }
            catch (e: IllegalArgumentException) { }
        }
    }

    /**
     * Records an auxiliary track either from a local copy or after downloading it; calling twice
     * for one attachment adds two entries.
     */
    private fun saveAuxiliaryTrack(trackType: TrackType, attachment: Attachment) {
        // Drops the extension from the attachment name, so "race1.gpx" becomes "race1". A name
        // with no "." is used whole.
        val fileName = ServerAddress.url("http://tracks.example:6571") + "/files/" + "RACE".lowercase(Locale.ENGLISH) +
                "/uid/" + attachment.url.substringBeforeLast(".")
        Log.d("LOG_TAG", "saveAuxiliaryTrack: file name = $fileName")

        // The local path comes from the attachment URL, so the check below refuses names that
        // resolve outside the exchange folder.
        val file = File(Constants.EXCHANGE_FOLDER, attachment.url)
        if (!isInsideExchangeFolder(file)) {
            error(resourceRepository.getString(R.string.s_loading_auxiliary_track_error))
            return
        }
        if (file.exists()) {
            auxiliaryTracks.add(AuxiliaryTrackInfo(trackType = trackType,
                filePath = file.absolutePath, isDisplay = false))
            // Posts the localised names of all recorded tracks, not just the new one.
            auxiliaryTracksLiveData.postValue(auxiliaryTracks.map { resourceRepository.getString(it.trackType.stringId) })
        }
        else {
            viewModelScope.launch(Dispatchers.IO) {
                networkRepository.downloadFileFromServer(
                    fileName,
                    attachment.url,
                    { error(it.message.orEmpty()) }
                ) {
                    // The track is recorded only when the download succeeds; a failure posts its
                    // message, or an empty string if there is none.
                    auxiliaryTracks.add(AuxiliaryTrackInfo(trackType = trackType,
                        filePath = file.absolutePath, isDisplay = false))
                    auxiliaryTracksLiveData.postValue(auxiliaryTracks.map { resourceRepository.getString(it.trackType.stringId) })
                }
            }
        }
    }

    /**
     * Walks the parents of the file's canonical path up to the root, so "../x.gpx" resolves
     * outside and gives false, while a file directly in the folder has the folder as its parent
     * and gives true; an IOException also gives false.
     */
    private fun isInsideExchangeFolder(file: File): Boolean {
        return try {
            val base = File(Constants.EXCHANGE_FOLDER, "").canonicalFile
            var parent = file.canonicalFile.parentFile
            while (parent != null) {
                if (parent == base) return true
                parent = parent.parentFile
            }
            false
        }
        catch (e: IOException) {
            false
        }
    }

    /**
     * Marshal positions are saved as marshal profiles using both uids, every other type as a map
     * point using rUid only; successCallback runs only after a successful save.
     */
    private fun saveAuxiliaryMarkerInfo(rUid: String, cUid: String,
                                        auxiliaryMarkerInfo: AuxiliaryMarkerInfo,
                                        successCallback: (AuxiliaryMarkerInfo) -> Unit = { }
    ) {
        when (auxiliaryMarkerInfo.markerType) {
            AuxiliaryMarkerType.MARSHAL_POSITION -> {
                viewModelScope.launch (Dispatchers.IO) {
                    databaseRepository.saveMarshal(auxiliaryMarkerInfo.toMarshalProfile(rUid, cUid),
                        { error(it.message.orEmpty()) }) {
                        successCallback(auxiliaryMarkerInfo)
                    }
                }
            }
            else -> {
                viewModelScope.launch (Dispatchers.IO) {
                    databaseRepository.saveMapPoint(auxiliaryMarkerInfo.toMapPoint(rUid),
                        { error(it.message.orEmpty()) }) {
                        successCallback(auxiliaryMarkerInfo)
                    }
                }
            }
        }
    }

    /**
     * Returns the launched Job so a caller can wait for the delete; the marker leaves the local
     * list only on success.
     */
    fun deleteAuxiliaryMarkerInfo(rUid: String, cUid: String,
                                  auxiliaryMarkerInfo: AuxiliaryMarkerInfo
    ): Job {
        return when (auxiliaryMarkerInfo.markerType) {
            AuxiliaryMarkerType.MARSHAL_POSITION -> {
                viewModelScope.launch (Dispatchers.IO) {
                    databaseRepository.deleteMarshal(auxiliaryMarkerInfo.toMarshalProfile(rUid, cUid),
                        { error(it.message.orEmpty()) }) {
                        auxiliaryMarkerInfos.remove(auxiliaryMarkerInfo)
                    }
                }
            }
            else -> {
                viewModelScope.launch (Dispatchers.IO) {
                    databaseRepository.deleteMapPoint(auxiliaryMarkerInfo.toMapPoint(rUid),
                        { error(it.message.orEmpty()) }) {
                        auxiliaryMarkerInfos.remove(auxiliaryMarkerInfo)
                    }
                }
            }
        }
    }
    fun getAuxiliaryMarkerInfos(rUid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Both requests start from the same coroutine, with separate handlers filling the
            // marker list.
            databaseRepository.marshalsList(rUid, { error(it.message.orEmpty()) }, GetMarkerInfosProfilesHandler(this@AuxiliaryTrackViewModel))
            databaseRepository.getMapPoints(rUid, { error(it.message.orEmpty()) }, GetMarkerInfosPointsHandler(this@AuxiliaryTrackViewModel))
            Log.d("LOG_TAG", "getAuxiliaryMarkerInfos: size = ${auxiliaryMarkerInfos.size}")
        }
    }

    fun modifyAuxMarkerInfo(oldAuxiliaryMarkerInfo: AuxiliaryMarkerInfo,
                            newAuxMarkerInfo: AuxiliaryMarkerInfo,
                            rUid: String, cUid: String) {
        // The marker is removed from the local list at once. The save waits for the delete, since
        // both can address the same row. If the save fails, the old marker is gone locally and the
        // new one is never added.
        auxiliaryMarkerInfos.remove(oldAuxiliaryMarkerInfo)
        val deleted = deleteAuxiliaryMarkerInfo(rUid, cUid, oldAuxiliaryMarkerInfo)
        // join suspends on the main dispatcher until the delete job ends, whether it succeeded or
        // failed, and only then starts the save.
        viewModelScope.launch { deleted.join()
        saveAuxiliaryMarkerInfo(rUid, cUid, newAuxMarkerInfo) {
            viewModelScope.launch(Dispatchers.IO) {
                auxiliaryMarkerInfos.add(it)
                _auxiliaryMarkerFlow.emit(it)
            }
        } }
    }

    fun setNewAuxMarkerInfo(newAuxMarkerInfo: AuxiliaryMarkerInfo, rUid: String, cUid: String) {
        // The marker is added locally and emitted only after the database accepts it; a failed
        // save leaves the list unchanged.
        saveAuxiliaryMarkerInfo(rUid, cUid, newAuxMarkerInfo) {
            viewModelScope.launch (Dispatchers.IO) {
                auxiliaryMarkerInfos.add(it)
                _auxiliaryMarkerFlow.emit(it)
            }
        }
    }
}
