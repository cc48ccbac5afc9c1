/*
 * Drives a map screen that shows competitors' live GPS positions and replays their recorded
 * tracks. users() loads the competitors, then connects a Socket.IO socket and subscribes to their
 * tracker ids. Incoming "gps" events move markers and extend live tracks. "track" replies are
 * split into polylines, stored per user in the synchronized tracks map, and posted to the view.
 * race() replays the stored tracks: a timer advances timeProgress by 2000 ms per tick, and
 * calculateTrack trims every polyline to the points before that time. All results reach the view
 * through LiveData fields, and users() must run before track, race or file saving, since they rely
 * on the user list and the lateinit race fields.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import android.util.Log
import android.util.Xml
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.socket.client.IO
import io.socket.client.Socket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.Instant
import org.json.JSONArray
import org.json.JSONObject
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.FolderOverlay
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.NetworkRepositoryContract
import org.weldaza.osm.clean.domain.interactors.GetUsers
import org.weldaza.osm.clean.domain.models.User
import org.weldaza.osm.clean.domain.repository.LocationRepository
import org.weldaza.osm.clean.domain.repository.ResourceRepository
import org.weldaza.osm.clean.presentation.model.PlaybackSpeed
import org.weldaza.osm.clean.presentation.model.PolylineWithUser
import org.weldaza.osm.clean.presentation.model.TimeGeoPoint
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.attribute
import org.weldaza.utils.document
import org.weldaza.utils.element

@HiltViewModel
class MapViewModel @Inject constructor(
    val getUsers: GetUsers, private val locationRepository: LocationRepository,
    internal val resourceRepository: ResourceRepository,
    private val networkRepository: NetworkRepositoryContract,
    private val databaseRepository: DatabaseRepositoryContract
) : ViewModel(), MapViewModelContract {

    // Io
    internal val socket: Socket = IO.socket(ServerAddress.url("http://203.0.113.10:6575"))
    /**
     * Competitors of the current race. users() replaces the whole list, stopRace clears it, and
     * socket handlers search it by tracker id.
     */
    internal val users = arrayListOf<User>()
    /**
     * Full loaded track per user, as a folder of segment polylines keyed by User. parseEvenTrack
     * writes it on IO threads while calculateTrack and others take snapshots, hence the
     * synchronized blocks.
     */
    private val tracks = hashMapOf<User, FolderOverlay>()

    // Values
    override val errorLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * An empty string clears the status. During replay it carries the HH:mm:ss of the current
     * replay time.
     */
    override val statusLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * Tracker ids whose drawn lines the view should remove.
     */
    override val hideTrackLiveData: MutableLiveData<List<String>> = MutableLiveData()
    override val usersLiveData: MutableLiveData<List<User>> = MutableLiveData()
    override val navigateToUserLiveData: MutableLiveData<GeoPoint> = MutableLiveData()
    /**
     * Folders to draw: trimmed copies during replay, otherwise every loaded track.
     */
    override val trackLiveData: MutableLiveData<List<FolderOverlay>> = MutableLiveData()
    override val toastLiveData: MutableLiveData<String> = MutableLiveData()
    override val markerPositionLiveData: MutableLiveData<Pair<User, GeoPoint>> = MutableLiveData()
    override val addPointToTrackLiveData: MutableLiveData<Pair<User, TimeGeoPoint>> =
        MutableLiveData()
    /**
     * Replay position as a percentage of racePeriod, from 0.0 at the first point to 100.0 at the
     * last.
     */
    override val eventProgress: MutableLiveData<Double> = MutableLiveData()
    override val playbackSpeedIndicator: MutableLiveData<String> = MutableLiveData()
    override val hideMarkerLiveData: MutableLiveData<List<User>> = MutableLiveData()
    override val liveRaceFlag: MutableLiveData<Boolean> = MutableLiveData(true)

    /**
     * Uses ?.not(), so a null value stays null instead of flipping.
     */
    override fun inverseLiveRaceFlag() {
        liveRaceFlag.value = liveRaceFlag.value?.not()
    }

    override val stopRaceEvent: MutableLiveData<Boolean> = MutableLiveData(false)

    override val isMarshalMarkersMode: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Restarts the replay from the current timeProgress. Each tick moves simulated time forward
     * 2000 ms, so the real-time rate depends on the tick period playbackSpeed.speed. For example,
     * a period of 500 ms replays 2 s of race every 0.5 s, which is four times real time.
     */
    override fun race() {
        hideTracksAndMarkers()
        isRace = true

        computeRaceTimeCharacteristic()

        // Cancels any running timer so only one drives timeProgress. increaseProgress and
        // decreaseProgress rely on this to change the period.
        timer?.cancel()
        timer = Timer("race", true).also {
            it.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // Checked before advancing, so the last drawn frame has a deadline at or past
                    // maxRaceTimestamp, and every point is then shown.
                    if (timeProgress > maxRaceTimestamp) {
                        timer?.cancel()
                        timer = null
                        isRace = false
                        status("")
                    } else {
                        timeProgress += 2000
                        calculateTrack(timeProgress)
                        eventProgress.postValue(progress)
                    }
                }
            }, 0, playbackSpeed.speed)
        }
    }

    /**
     * Full reset. The next race() starts from the earliest point at normal speed. stopRaceEvent is
     * set to true here and is not reset in this class.
     */
    override fun stopRace() {
        pauseRace()
        users.clear()

        // Zero makes computeRaceTimeCharacteristic reseed timeProgress with the minimum timestamp.
        timeProgress = 0
        stopRaceEvent.value = true
        playbackSpeed = PlaybackSpeed.x1
        playbackSpeedIndicator.value = ""

        lastUsersPositions.clear()

        progress = 0.0

        eventProgress.postValue(progress)
    }

    // Time bounds of all loaded tracks
    override fun computeRaceTimeCharacteristic() {
        // Zero means unset, so the first TimeGeoPoint seeds both bounds. Example: points at 1000,
        // 4000 and 2500 give min 1000, max 4000 and racePeriod 3000.
        var minTimestamp = 0L
        var maxTimestamp = 0L

        // Copies the values under the lock and iterates outside it, so parsing threads are not
        // blocked during the scan.
        synchronized(tracks) { tracks.values.toList() }.forEach { folder ->
            folder.items.forEach { line ->
                (line as? PolylineWithUser)?.apply {
                    points.forEach { point ->
                        if (point is TimeGeoPoint) {
                            if (minTimestamp == 0L || point.timestamp < minTimestamp)
                                minTimestamp = point.timestamp

                            if (maxTimestamp == 0L || point.timestamp > maxTimestamp)
                                maxTimestamp = point.timestamp
                        }
                    }
                }
            }
        }

        minRaceTimestamp = minTimestamp
        maxRaceTimestamp = maxTimestamp
        racePeriod = maxTimestamp - minTimestamp

        // Keeps a paused position when race() resumes. Only the first run or a run after stopRace
        // starts at the minimum.
        if (timeProgress == 0L)
            timeProgress = minTimestamp
    }

    // Заполняем треки, согласно таймеру
    override fun calculateTrack(progress: Long) = viewModelScope.launch(Dispatchers.IO) {
        // Example: min 1000, period 3000 and progress 2500 give (1500 / 3000) * 100 = 50.0.
        this@MapViewModel.progress = ((progress - minRaceTimestamp) / racePeriod.toDouble()) * 100

        if (tracks.isEmpty()) return@launch

        // A new formatter per call keeps concurrent launches from sharing one SimpleDateFormat,
        // which is not thread-safe. Times are shown in the device's default zone.
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

        val deadline = progress

        Log.d(
            "ZZZ",
            "Period ${sdf.format(Date(minRaceTimestamp))} - ${sdf.format(Date(maxRaceTimestamp))}, Deadline ${sdf.format(
                Date(deadline)
            )}, ${deadline}"
        )

        // Builds new folders instead of trimming the stored ones, so the full tracks stay intact
        // and a later seek backwards can still show earlier points.
        val shownTracks = arrayListOf<FolderOverlay>()

        synchronized(tracks) { tracks.values.toList() }.forEach { folder ->
            val shownFolder = FolderOverlay()
            shownFolder.name = folder.name

            folder.items.forEach { line ->
                (line as? PolylineWithUser)?.let { lineWithPoints ->
                    val pointsToDraw = lineWithPoints.points.filter {
                        // Strictly earlier than the deadline, so a point stamped exactly at the
                        // deadline appears on the next tick. Points without a timestamp are
                        // dropped.
                        it is TimeGeoPoint &&
                                it.timestamp < deadline
                    }

                    // Segments that start after the deadline are left out, and folders with no
                    // visible segment are skipped entirely.
                    if (pointsToDraw.isNotEmpty()) {
                        val shownLine = PolylineWithUser(lineWithPoints.user)
                        shownLine.setPoints(pointsToDraw)

                        shownFolder.add(shownLine)
                    }
                }
            }

            if (shownFolder.items.isNotEmpty())
                shownTracks.add(shownFolder)
        }

        trackLiveData.postValue(shownTracks)
        status(sdf.format(Date(deadline)))
    }

    /**
     * Seek by percentage. Example: min 1000, period 3000 and 50.0 give timeProgress 2500, which is
     * then drawn by the Long overload in its own launch.
     */
    override fun calculateTrack(progress: Double) = viewModelScope.launch(Dispatchers.IO) {
        timeProgress = (minRaceTimestamp + racePeriod * (progress / 100)).toLong()
        calculateTrack(timeProgress)
    }

    /**
     * While true, live GPS events are ignored so they do not disturb the replay.
     */
    internal var isRace = false
    private var timer: Timer? = null

    // Race
    override fun pauseRace() {
        // Leaves timeProgress untouched, so the next race() continues from the same moment.
        timer?.cancel()
        timer = null
        isRace = false
    }

    /**
     * Steps the speed up and restarts the timer with the new period from the current position. The
     * arguments are not read.
     */
    override fun increaseProgress(progress: Int, maxProgress: Int) {
        playbackSpeed = playbackSpeed.increment()
        race()
        playbackSpeedIndicator.value = playbackSpeed.speedName
    }

    override fun decreaseProgress(progress: Int, maxProgress: Int) {
        playbackSpeed = playbackSpeed.decrement()
        race()
        playbackSpeedIndicator.value = playbackSpeed.speedName
    }

    /**
     * Last computed replay percentage, set inside calculateTrack's coroutine.
     */
    private var progress = 0.0
    private var racePeriod = 0L
    /**
     * Current simulated time as epoch milliseconds, or 0 before the bounds are first computed.
     */
    private var timeProgress = 0L
    private var playbackSpeed = PlaybackSpeed.x1

    private var minRaceTimestamp = 0L
    private var maxRaceTimestamp = 0L

    /**
     * Latest marker position reported by the view, preferred by findUser over the user's stored
     * GPS fields.
     */
    private val lastUsersPositions = hashMapOf<User, GeoPoint>()

    override fun setLastUserPosition(user: User, point: GeoPoint) {
        // Stores a fresh GeoPoint with only latitude and longitude, so later changes to the
        // caller's point do not affect it.
        lastUsersPositions[user] = GeoPoint(point.latitude, point.longitude)
    }

    /**
     * Joins the socket arguments with ", " and parses the result as one JSON object, which works
     * when the event carries a single payload. A missing key throws JSONException. Points from
     * trackers not in users are dropped.
     */
    internal suspend fun parseEvenGps(data: Array<Any?>): Unit = withContext(Dispatchers.IO) {
        val jsonString = data.joinToString()
        val json = JSONObject(jsonString)

        val lat = json.getDouble("lat")
        val lon = json.getDouble("lon")
        val uid = json.getString("uid")
        val time = json.getLong("time")

        val point = TimeGeoPoint(lat, lon, time)
        val user = users.find { it.GPSTracker == uid } ?: return@withContext

        // During replay, live points affect neither markers nor tracks.
        if (isRace) return@withContext
        // The marker only moves forward in time, but an out-of-order point is still appended to
        // the track. For example, with GPS.time 5000, a point at 4000 leaves the marker in place
        // but is still added.
        if (time > user.GPS.time) {
            user.GPS.time = time
            markerPositionLiveData.postValue(user to point)
        }

        addPointToTrackLiveData.postValue(user to point)
    }

    /**
     * cUID of the user whose next parsed track is written to a GPX file. Empty means none, and it
     * is cleared after saving.
     */
    internal var saveTrackForUserUid: String = ""

    private lateinit var colors: Array<String>

    /**
     * Handlers are registered before connecting, and on an already connected socket the
     * subscription is sent directly.
     */
    private fun initIO() {
        // Handlers from an earlier load are removed so each event is handled once.
        socket.off()
        socket
            .on(Socket.EVENT_CONNECT) {
                // Runs on every connect, including reconnects, and sends the current tracker ids
                // as a JSON array string.
                val array = users.map { it.GPSTracker }

                socket.emit(EVENT_SUBSCRIBE, JSONArray(array).toString())
            }.on(EVENT_GPS) {
                // Socket callbacks run on the socket's thread. Launching in viewModelScope, where
                // the parse functions switch to IO, ties the work to this ViewModel's lifetime.
                viewModelScope.launch {
                    parseEvenGps(it)
                }
            }.on(EVENT_TRACK) {
                viewModelScope.launch {
                    parseEvenTrack(it)
                }
            }.on(Socket.EVENT_DISCONNECT) {
                Log.d("BONUSPACK", "EVENT_DISCONNECT")
            }.on(Socket.EVENT_CONNECT_ERROR) {
                Log.d("BONUSPACK", "EVENT_CONNECT_ERROR")
                status("")
                error("Failed to connect to server")
            }

        // On a live connection EVENT_CONNECT will not fire again, so the new user list must be
        // subscribed here.
        if (socket.connected())
            socket.emit(EVENT_SUBSCRIBE, JSONArray(users.map { it.GPSTracker }).toString())
        else
            socket.connect()
    }

    private lateinit var classUid: String

    private lateinit var raceUid: String
    internal lateinit var raceTitle: String

    /**
     * postValue can be called from any thread, but if several values are posted before the main
     * thread runs, only the last is delivered.
     */
    internal fun status(message: String) = statusLiveData.postValue(message)

    /**
     * Inside this class, error(...) calls this method rather than Kotlin's throwing error().
     */
    private fun error(message: String) = errorLiveData.postValue(message)

    // IO
    override fun users(
        raceUid: String,
        classUid: String,
        raceTitle: String?,
        colors: Array<String>?
    ) = viewModelScope.launch {
        this@MapViewModel.colors = colors ?: emptyArray()
        this@MapViewModel.raceUid = raceUid
        this@MapViewModel.classUid = classUid
        this@MapViewModel.raceTitle = raceTitle.orEmpty()

        status(resourceRepository.getString(R.string.s_loading_competitors))

        val usersList = try {
            withContext(Dispatchers.IO) { getUsers.invoke(raceUid, classUid) }
        } catch (e: Throwable) {
            e.printStackTrace()

            error(resourceRepository.getString(R.string.s_loading_competitors_error))
            status("")

            return@launch
        }

        status("")

        users.clear()
        users.addAll(usersList)

        // A plain assignment is allowed because viewModelScope.launch runs on the main thread by
        // default.
        usersLiveData.value = users

        initIO()
    }

    override fun track(user: User, isSaveTrackOption: Boolean) = viewModelScope.launch(Dispatchers.Main) {
        // A positive distance marks a user whose track is already loaded, so the old one is
        // removed before the request.
        if (user.distance > 0) {
            hideTrack(user)
        }

        status(resourceRepository.getString(R.string.s_loading_track))

        // Users without a tracker are requested by cUID, and parseEvenTrack matches replies the
        // same way.
        val readyGpsTracker = if (user.GPSTracker.isEmpty()) user.cUID else user.GPSTracker

        // Bounds are sent as UTC without a zone suffix. For example, startGPStime 0 becomes
        // "1970-01-01T00:00:00".
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        val json =
            JSONObject()
                .put("uid", readyGpsTracker)
                .put("timestampStart", sdf.format(Date(user.startGPStime)))
                .put("timestampEnd", sdf.format(Date(user.finGPStime)))

        // Only marks the user. The file is written when the reply arrives in parseEvenTrack.
        if (isSaveTrackOption)
            saveTrackForUserUid = user.cUID

        socket.emit(EVENT_TRACK, json.toString())
    }

    /**
     * Sends one request per user. Replies arrive separately and may be parsed concurrently.
     */
    override fun tracks(users: List<User>) {
        viewModelScope.launch(Dispatchers.IO) {
            users.forEach { track(it, false) }
        }
    }

    internal suspend fun parseEvenTrack(data: Array<Any?>): Unit = withContext(Dispatchers.IO) {
        status(resourceRepository.getString(R.string.s_processing_track))

        val json = JSONObject(data.joinToString())

        val uid = json.getString("uid")
        val points = json.getJSONArray("points")

        // Matches by tracker id first, then by cUID for users without a tracker, mirroring the
        // request in track().
        val user = users.find { it.GPSTracker == uid }
            ?: users.find { it.GPSTracker.isEmpty() && it.cUID == uid } ?: return@withContext
        user.distance = 0.0

        val folder = FolderOverlay()
        folder.name = user.GPSTracker

        val start = System.currentTimeMillis()
        for (i in 0 until points.length()) {
            // Posted for every point, but observers mostly see only the latest count because
            // postValue coalesces values.
            status(
                resourceRepository.getString(
                    R.string.s_rendering_track,
                    i,
                    points.length()
                )
            )

            val gps = points.getJSONObject(i)
            val lat = gps.optDouble("lat", 0.0)
            val lon = gps.optDouble("lon", 0.0)
            val timestamp = gps.optLong("timestamp", 0)

            // Missing fields fall back to defaults and are skipped, and a coordinate of exactly
            // 0.0 is treated as missing.
            if (lat.isNaN() || lat == 0.0 || lon == 0.0 || lon.isNaN() || timestamp == 0L) continue

            val timeGeoPoint = TimeGeoPoint(lat, lon, timestamp)

            // Continue the latest segment that ends close in time and space, otherwise start a new one
            val polyline =
                folder.items.findLast {
                    if (it !is PolylineWithUser) return@findLast false

                    val lastPoint = it.points.lastOrNull() ?: return@findLast false
                    if (lastPoint !is TimeGeoPoint) return@findLast false

                    val timeDiff = timeGeoPoint.timestamp - lastPoint.timestamp

                    val distance = lastPoint.distanceToAsDouble(timeGeoPoint)

                    Log.d("ZZZ", "$lastPoint to $timeGeoPoint = $distance")

                    // Joins a segment only if the point is 0 to 5000 ms after its last point and
                    // at most 350 m away. Example: a last point at t=10000 and a new one at 14000,
                    // 200 m away, is appended. At 16000 it starts a new segment instead.
                    timeDiff >= 0 && timeDiff <= 5000 && !(distance > 350)
                } ?: PolylineWithUser(user).also { folder.add(it) }

            (polyline as? PolylineWithUser)?.addPoint(timeGeoPoint)
        }

        // Sum of the segment distances, so the gaps between segments are not counted.
        user.distance = folder.items.sumOf { (it as? PolylineWithUser)?.distance ?: 0.0 }

        val end = System.currentTimeMillis()

        Log.d("ZZZ", "Loading track at ${end - start}")

        // Если у нас уже есть трек для этого юзера, то просто заменяем трек
        synchronized(tracks) { tracks[user] = folder }

        // Only the user marked by track(..., true) is saved, and the save clears the mark.
        if (saveTrackForUserUid == user.cUID) {
            saveTrackToFile(user, folder) {
                toastLiveData.postValue(resourceRepository.getString(R.string.file_saved_to, it))
            }
        }

        // All loaded tracks, so a reply parsed at the same time is not replaced before it is drawn
        synchronized(tracks) { trackLiveData.postValue(tracks.values.toList()) }

        status("")
    }

    /**
     * Writes GPX 1.1 with one trk and one trkseg per segment, stored under "raceUid_number".
     * success receives the value returned by saveGPSTrackToFile.
     */
    private suspend fun saveTrackToFile(
        user: User,
        folderOverlay: FolderOverlay,
        success: (String) -> Unit
    ) = withContext(Dispatchers.IO) {
        val document = Xml.newSerializer().document {
            element("gpx") {
                attribute("xmlns", "http://www.topografix.com/GPX/1/1")
                attribute("version", "1.1")
                attribute("creator", "MarshalOne")

                element("time", Instant.now().toString())

                element("metadata") {
                    element("name", "$raceTitle ${user.name} ${user.number}")
                    element(
                        "desc",
                        "Track is saved from sport competition management system MarshalOne (competition.example / tracking.example / devteam.example)"
                    )
                }

                element("trk") {
                        element("name", user.number)

                        folderOverlay.items.forEach { polyline ->
                            element("trkseg") {
                                (polyline as PolylineWithUser).points.forEach {
                                    element("trkpt") {
                                        attribute("lat", it.latitude.toString())
                                        attribute("lon", it.longitude.toString())

                                        // Joda's DateTime.toString gives ISO-8601 with the default
                                        // zone's offset.
                                        element("time", DateTime((it as TimeGeoPoint).timestamp).toString())
                                    }
                                }
                            }
                        }
                    }
            }
        }

        saveTrackForUserUid = ""
        success(resourceRepository.saveGPSTrackToFile(document, "${raceUid}_${user.number}"))
    }

    /**
     * Prefers the last position reported by the view. If the number is unknown, an error with that
     * number is posted.
     */
    override fun findUser(number: String) = viewModelScope.launch(Dispatchers.IO) {
        val user = users.find { it.number == number }

        if (user != null) {
            val pos = lastUsersPositions[user]
            navigateToUserLiveData.postValue(pos ?: GeoPoint(user.GPS.lat, user.GPS.lon))
        } else
            error(resourceRepository.getString(R.string.s_cannot_find_competitor, number))
    }

    /**
     * Null clears every track and distance, while a user clears only their own. Resetting distance
     * to 0 is what track() uses to know no track is loaded.
     */
    override fun hideTrack(user: User?) {
        if (user == null) {
            synchronized(tracks) { tracks.clear() }
            users.forEach { it.distance = 0.0 }
        } else {
            synchronized(tracks) { tracks.remove(user) }
            user.distance = 0.0
        }

        hideTrackLiveData.value = if (user == null) null else listOf(user.GPSTracker)

        status("")
    }

    /**
     * Hides every track and marker. Users' distance values are kept.
     */
    override fun hideTracks() {
        synchronized(tracks) { tracks.clear() }
        hideTrackLiveData.value = users.map { it.GPSTracker }

        hideMarkerLiveData.value = users

    }

    /**
     * Hides competitors with no loaded track, so the replay shows only those with data. Each
     * assignment uses setValue, so it must run on the main thread.
     */
    override fun hideTracksAndMarkers() {
        val usersWithoutTracks = arrayListOf<User>()

        users.forEach {
            if (!tracks.keys.contains(it)) usersWithoutTracks.add(it)
        }

        usersWithoutTracks.forEach {
            if (it == null) {
                synchronized(tracks) { tracks.clear() }
                users.forEach { it.distance = 0.0 }
            } else {
                synchronized(tracks) { tracks.remove(it) }
                it.distance = 0.0
            }

            hideTrackLiveData.value = if (it == null) null else listOf(it.GPSTracker)

            hideMarkerLiveData.value = usersWithoutTracks
        }

    }

    override fun changeMarshallMarkersMode() {
        isMarshalMarkersMode.value = isMarshalMarkersMode.value?.not()
    }

    /**
     * Removes the listeners before disconnecting, so no handler launches into a cancelled scope.
     */
    override fun onCleared() {
        socket.off()
        socket.disconnect()
        super.onCleared()
    }

    companion object {
        private const val EVENT_GPS = "gps"
        private const val EVENT_SUBSCRIBE = "subscribe"
        private const val EVENT_TRACK = "track"
    }
}
