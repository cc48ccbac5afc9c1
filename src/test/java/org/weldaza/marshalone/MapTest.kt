package org.weldaza.marshalone

import android.Manifest
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import io.ticofab.androidgpxparser.parser.GPXParser
import java.io.File
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.FolderOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.weldaza.marshalone.activity.RaceTabActivity
import org.weldaza.marshalone.activity.SpectatorActivity
import org.weldaza.marshalone.fragments.MapViewFragment
import org.weldaza.marshalone.objects.data_objects.TwoLinesListItem
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.race.ClassR
import org.weldaza.marshalone.objects.race.Race
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.marshalone.objects.registration.Registration
import org.weldaza.marshalone.repository.DatabaseRepositoryImpl
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.osm.clean.presentation.model.AuxiliaryMarker
import org.weldaza.osm.clean.presentation.model.AuxiliaryMarkerType
import org.weldaza.osm.clean.presentation.model.MarkerWithLabel
import org.weldaza.osm.clean.presentation.view.InfoDialog
import org.weldaza.osm.clean.presentation.view.MapFragment
import org.weldaza.osm.clean.presentation.view.dialogs.AuxiliaryMarkerDialog
import org.weldaza.utils.Constants
import org.weldaza.utils.Service
import org.weldaza.utils.database.DBHelper

/** The map (osm MapFragment) as the spectator screen and the race tabs show it, on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MapTest {
    /**
     * A getter, so each access asks Robolectric for the current application, and prefs reads that
     * application's default shared preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * The ids a test needs after building a race: the race, its class Open, and rider no. 7's
     * tracker.
     */
    private class Uploaded(val rUid: String, val clUid: String, val tracker: String)

    @Before
    fun setUp() {
        StandIn.start()
        AppTestSupport.setDeviceId("map-device")
        // a device has shared storage (the map asks for all-files access on it)
        ShadowEnvironment.addExternalDir("sdcard")
    }

    @After
    fun tearDown() = AppTestSupport.reset()

    /**
     * Wraps AppTestSupport.waitFor so the tests can pass a plain lambda.
     */
    private fun waitFor(done: () -> Boolean) = AppTestSupport.waitFor { done() }

    private fun position(tracker: String, lat: Double, time: Long) =
        StandIn.http("/stand-in/positions", """{"uid":"$tracker","lat":$lat,"lon":37.61,"time":$time}""")

    /** A race the user organises, with rider no. 7 in class Open carrying a tracker (and no. 8 for each of [others]). */
    private fun localRace(vararg others: String): Uploaded {
        // A random race id per call, so each test works on a race of its own.
        val rUid = UUID.randomUUID().toString()
        // A tracker id is the first 12 hex digits of a random UUID, upper-cased; the other
        // trackers in the tests are made the same way.
        val tracker = UUID.randomUUID().toString().replace("-", "").take(12).uppercase()
        // useTrackers is switched on, so the race's registrations carry GPS trackers.
        Race.createNew(app, rUid, "2023-06-01").apply { name = "Map cup"; useTrackers = true }.saveToDB()
        val cls = ClassR.createNew(app, rUid, "Open").apply { saveToDB() }
        val rider = Competitor.createNew(app, UUID.randomUUID().toString(), "Rider").apply {
            phone = "79001234567"; birthDate = "1990-05-01"
        }
        // The rider is saved through the repository's suspending call inside runBlocking. The
        // error callback rethrows, so a failed save fails the test at once.
        runBlocking { DatabaseRepositoryImpl(app).saveCompetitor(Competitor.convertToCompetitorProfile(rider), { throw it }) { } }
        // No. 7 gets the tracker and a start at START; the uploaded positions are timed 10 s or
        // more after it.
        Registration.createNew(app, rUid, rider, cls).apply { number = "7"; gpsTracker = tracker; saveToDB(); setStart(START) }
        // Each extra tracker gets a no. 8 on a new competitor with no phone or birth date. The
        // info dialog test relies on that missing birth date.
        others.forEach { Registration.createNew(app, rUid, Competitor.createNew(app, UUID.randomUUID().toString(), "Other"), cls).apply { number = "8"; gpsTracker = it; saveToDB(); setStart(START) } }
        // Stored as userUID before the next registration, so the app takes USER as the signed-in
        // user.
        prefs.edit().putString("userUID", USER).commit()
        // USER is registered into the race under a separate class, created with "ORG" as its first
        // argument.
        Registration.createNew(app, rUid, Competitor.createNew(app, USER, "Org"), ClassR.createNew(app, "ORG", rUid, "Org")).saveToDB()
        return Uploaded(rUid, cls.clUID, tracker)
    }

    /** [localRace] uploaded through the app's exchange, with positions of its trackers 2 s apart, 111 m north each. */
    private fun uploadRace(points: Int = 1, vararg others: String): Uploaded {
        // App.IMEI is built from the race id, so each upload uses a device id of its own.
        val up = localRace(*others)
        App.IMEI = "map-device-${up.rUid}"
        // One exchange run is started with the exchange flag on and an interval of 1. The wait
        // below lasts until every queued Exchange row has been sent and removed.
        val service = Robolectric.buildService(ExchangeService::class.java, Intent()
            .putExtra(ExchangeService.KEY_EXCHANGE, true).putExtra(ExchangeService.KEY_INTERVAL_RUN, 1)).create().startCommand(0, 1)
        waitFor { count("SELECT COUNT(*) FROM Exchange") == 0L }
        // A second command with the exchange flag off goes to the same service once the queue has
        // drained.
        service.withIntent(Intent().putExtra(ExchangeService.KEY_EXCHANGE, false)).startCommand(0, 2)
        // Positions go to every tracker, 2 s apart and 0.001° (about 111 m) further north each.
        // With points = 4 the latitudes are 55.75, 55.751, 55.752 and 55.753, at START + 10 s
        // through START + 16 s.
        for (tracker in listOf(up.tracker, *others)) for (i in 0 until points) position(tracker, 55.75 + i * 0.001, START + 10_000 + i * 2_000)
        return up
    }

    /**
     * Runs a single-value query on the app's own database, so a test can check what a screen
     * wrote.
     */
    private fun count(sql: String, vararg args: String) = DatabaseUtils.longForQuery(DBHelper.getInstance(app).readableDatabase, sql, args)

    /** SpectatorActivity as the title screen opens it with the race picker's answer. */
    private fun openSpectatorMap(up: Uploaded): SpectatorActivity {
        // The same three extras the race picker hands over: race id, class id and title.
        val intent = Intent(app, SpectatorActivity::class.java)
            .putExtra("rUID", up.rUid).putExtra("clUID", up.clUid).putExtra("raceTitle", "Map cup")
        return Robolectric.buildActivity(SpectatorActivity::class.java, intent).setup().get()
    }

    /**
     * single() fails unless the activity hosts exactly one MapFragment.
     */
    private fun mapFragment(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MapFragment>().single()

    /**
     * Rider markers are loaded asynchronously into the one clusterer on the map, so the helper
     * waits until it has items. It then picks no. 7, which must be unique.
     */
    private fun riderMarker(activity: FragmentActivity): MarkerWithLabel {
        val map = activity.findViewById<MapView>(R.id.map)
        val cluster = map.overlays.filterIsInstance<RadiusMarkerClusterer>().single()
        waitFor { cluster.items.isNotEmpty() }
        return cluster.items.map { it as MarkerWithLabel }.single { it.user.number == "7" }
    }

    /** The marker's own click listener, as a tap on it calls it. */
    private fun tap(marker: Marker, map: MapView) {
        (field(Marker::class.java, "mOnMarkerClickListener").get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, map)
        // The click listener is read by reflection from osmdroid's Marker and called directly,
        // which skips touch hit-testing. Idling the main looper then runs what it posted, such as
        // showing a dialog fragment.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Opens a private field of an osmdroid class by reflection.
     */
    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    /**
     * The first view of the given type in the dialog's tree, in the depth-first order all
     * produces.
     */
    private fun <T : View> Dialog.find(type: Class<T>): T = window!!.decorView.let { all(it) }.filterIsInstance(type).first()
    /**
     * Lists a view and every descendant depth-first, parent before its children.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** Picks an entry of the popup menu a map button opened. */
    private fun popupList() = WindowManagerGlobal.getInstance().windowViews.flatMap { all(it) }.filterIsInstance<ListView>().last()

    /**
     * The popup list is the last ListView found across all window root views, taken to be the
     * popup opened most recently. Idling runs the item's handler.
     */
    private fun popupItem(position: Int) {
        popupList().performItemClick(null, position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Tracks are drawn as FolderOverlays named after a tracker id or a label such as MASTER or
     * USER. The result is null once a track is hidden.
     */
    private fun folder(map: MapView, name: String) = map.overlays.filterIsInstance<FolderOverlay>().firstOrNull { it.name == name }
    /**
     * Adds up the points of every polyline in the folder and counts a missing folder as 0, so the
     * waits can compare against a point count.
     */
    private fun points(folder: FolderOverlay?) = folder?.items?.sumOf { (it as Polyline).actualPoints.size } ?: 0

    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /**
     * Recording has begun once the app holds a GPS location request, so fixes sent before that
     * would be missed.
     */
    private fun recording() {
        waitFor { locations.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
    }

    /**
     * Feeds a GPS fix to the shadow LocationManager. elapsedRealtimeNanos follows the fix time,
     * e.g. START + 5_000 gives 5_000 ms, which is 5_000_000_000 ns. Idling delivers the fix to the
     * listeners.
     */
    private fun location(lat: Double, time: Long) {
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 37.5; this.time = time
            elapsedRealtimeNanos = (time - START) * 1_000_000 })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Checks the live path: markers from uploaded positions, moves from new positions, find by
     * number, and the info dialog's call button.
     */
    @Test
    fun spectatorMapShowsTheClassMovesItLiveFindsByNumberAndOpensTheRidersInfo() {
        val up = uploadRace()
        val activity = openSpectatorMap(up)
        // its own expiry check: the toast and finish(), and the rest of onCreate still runs
        assertEquals(activity.getString(R.string.msg_demo_period_is_over), ShadowToast.getTextOfLatestToast())
        // The screen is already finishing after its expiry toast, yet the rest of the test still
        // uses its map.
        assertTrue(activity.isFinishing)
        val map = activity.findViewById<MapView>(R.id.map)
        val marker = riderMarker(activity)
        assertEquals(55.75, marker.position.latitude, 1e-9)

        // socket.io gps events move the marker
        var time = START + 20_000
        // Keeps posting the new latitude with a time one higher on each try until the marker
        // arrives there, so no post repeats an earlier fix.
        waitFor { position(up.tracker, 55.76, time++); marker.position.latitude == 55.76 }

        // find by number: the map centres on the rider
        map.controller.setCenter(GeoPoint(0.0, 0.0))
        activity.findViewById<View>(R.id.btnFindUserByNumber).performClick()
        val find = ShadowDialog.getLatestDialog()
        find.find(EditText::class.java).setText("7")
        (find as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        // The centre is compared with a 1e-6° tolerance, not exactly.
        waitFor { Math.abs(map.mapCenter.latitude - 55.76) < 1e-6 }

        // marker -> InfoDialog with the organiser's dial
        tap(marker, map)
        val info = mapFragment(activity).childFragmentManager.fragments.filterIsInstance<InfoDialog>().single()
        val phone = info.requireView().findViewById<TextView>(R.id.phoneTextView)
        assertEquals("7", info.requireView().findViewById<TextView>(R.id.numberTextView).text.toString())
        phone.performClick()
        // The rider's stored 79001234567 is dialled with a plus added in front.
        assertEquals("tel:+79001234567", shadowOf(activity).nextStartedActivity.data.toString())
    }


    /** The race screen's map tab, as its organiser picks the class Open in it. */
    private fun raceTabMap(up: Uploaded): ActivityController<RaceTabActivity> {
        // Opened with the MAIN_ORG role. The pager is used only after all three pages exist, and
        // the third one is the map.
        val intent = Intent(app, RaceTabActivity::class.java).putExtra("rUID", up.rUid).putExtra("role", "MAIN_ORG")
        val race = Robolectric.buildActivity(RaceTabActivity::class.java, intent).setup()
        val pager = race.get().findViewById<ViewPager>(R.id.container)
        waitFor { pager.adapter!!.count == 3 }
        pager.currentItem = 2
        val classes = race.get().findViewById<AutoCompleteTextView>(R.id.classAutocompleteTextView)
        waitFor { classes.adapter != null }
        // The class list is searched for the entry whose id is the class uid. Calling its click
        // listener stands in for the user picking it.
        val open = (0 until classes.adapter.count).single { (classes.adapter.getItem(it) as TwoLinesListItem).id == up.clUid }
        classes.onItemClickListener.onItemClick(null, null, open, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return race
    }

    /**
     * On the race screen the MapFragment sits inside MapViewFragment's child fragments, not in the
     * activity's own.
     */
    private fun raceMap(race: ActivityController<RaceTabActivity>) = race.get().supportFragmentManager.fragments
        .filterIsInstance<MapViewFragment>().single().childFragmentManager.fragments.filterIsInstance<MapFragment>().single()

    @Test
    fun raceTabMapShowsTheClassChosenInIt() {
        val up = uploadRace()
        val race = raceTabMap(up)
        // The map takes the class picked in the tab as its classUid.
        assertEquals(up.clUid, raceMap(race).classUid)
        assertEquals(55.75, riderMarker(race.get()).position.latitude, 1e-9)
    }

    @Test
    fun historyReplaysTheChosenRidersTrackWithPauseSeekAndSpeed() {
        val other = UUID.randomUUID().toString().replace("-", "").take(12).uppercase()
        // Two trackers with four points each, so both replayed tracks can be counted.
        val up = uploadRace(points = 4, other)
        val activity = openSpectatorMap(up)
        val map = activity.findViewById<MapView>(R.id.map)
        val marker = riderMarker(activity)

        activity.findViewById<View>(R.id.btnShowHistory).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The history chooser is the only DialogFragment in the activity. Every checkbox in it is
        // ticked, so both riders are replayed.
        val choose = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog!!
        all(choose.window!!.decorView).filterIsInstance<CheckBox>().forEach { it.performClick() }
        (choose as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        // both riders' tracks are drawn, however close together their replies come
        waitFor { points(folder(map, up.tracker)) == 4 && points(folder(map, other)) == 4 }
        // Three steps of 0.001° north give about 3 × 111 = 333 m; the 5 m tolerance absorbs the
        // distance formula.
        assertEquals(333.0, marker.user.distance, 5.0)

        activity.findViewById<View>(R.id.ivFastForward).performClick()
        // One press of fast forward shows the speed as x2.
        assertEquals("x2", activity.findViewById<TextView>(R.id.tvPlaybackSpeed).text.toString())
        activity.findViewById<View>(R.id.ivPause).performClick()
        // a timer tick already under way when paused still draws: let it land before seeking
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // seek to the middle: the points before it are drawn
        val seekBar = activity.findViewById<SeekBar>(R.id.seekBar)
        // Progress 50 of a four-point track should leave the first 2 points drawn. The listener is
        // called with fromUser true, as a drag reports it.
        seekBar.progress = 50
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 50, true)
        waitFor { points(folder(map, up.tracker)) == 2 }
        activity.findViewById<View>(R.id.ivPlay).performClick()
        // Play resumes from the seek point until all 4 points are drawn again.
        waitFor { points(folder(map, up.tracker)) == 4 }
    }

    @Test
    fun infoDialogShowsHidesAndSavesTheRidersTrackAsGpx() {
        val up = uploadRace(points = 3, UUID.randomUUID().toString().replace("-", "").take(12).uppercase())
        val activity = openSpectatorMap(up)
        val map = activity.findViewById<MapView>(R.id.map)
        val marker = riderMarker(activity)
        // Taps the marker again before each button. last() takes the newest InfoDialog, since
        // earlier ones may still be in the fragment manager.
        fun button(id: Int): Button {
            tap(marker, map)
            return mapFragment(activity).childFragmentManager.fragments.filterIsInstance<InfoDialog>().last().requireView().findViewById(id)
        }

        button(R.id.showTrackButton).performClick()
        waitFor { points(folder(map, up.tracker)) == 3 }
        // After a track is shown, the same button reads as the hide label, and pressing it removes
        // the track's folder.
        button(R.id.showTrackButton).apply { assertEquals(activity.getString(R.string.s_hide_track), text.toString()) }.performClick()
        waitFor { folder(map, up.tracker) == null }

        button(R.id.saveTrackButton).performClick()
        // The file is named after the race id and the rider number, in the app's external
        // Downloads directory.
        val gpx = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "${up.rUid}_7.gpx")
        // the file is written on another thread: it is read once it parses whole
        waitFor { gpx.exists() && GPXParser().parse(gpx.inputStream()).tracks.size == 1 }
        val track = GPXParser().parse(gpx.inputStream()).tracks.single()
        // The three uploaded latitudes come back in order as one segment.
        assertEquals(listOf(55.75, 55.751, 55.752), track.trackSegments.single().trackPoints.map { it.latitude })

        // a rider with no birth date on record: the info opens, without an age
        tap(map.overlays.filterIsInstance<RadiusMarkerClusterer>().single().items.single { (it as MarkerWithLabel).user.number == "8" }, map)
        val info = mapFragment(activity).childFragmentManager.fragments.filterIsInstance<InfoDialog>().last().requireView()
        assertEquals("8", info.findViewById<TextView>(R.id.numberTextView).text.toString())
        // For no. 8, which has no birth date, the age field is left empty and the dialog still
        // opens.
        assertEquals("", info.findViewById<TextView>(R.id.ageTextView).text.toString())
    }

    @Test
    fun classReferenceTrackIsDownloadedAndShownOrHiddenFromTheTracksMenu() {
        val up = localRace()
        // A three-point class reference track, written to the cache dir so it can be uploaded.
        val gpxFile = File(app.cacheDir, "master.gpx").apply {
            writeText("""<gpx version="1.1"><trk><trkseg><trkpt lat="55.7" lon="37.6"/><trkpt lat="55.701" lon="37.6"/><trkpt lat="55.702" lon="37.601"/></trkseg></trk></gpx>""")
        }
        val uid = Service.uploadFile(app, gpxFile, "race")
        runBlocking {
            DatabaseRepositoryImpl(app).saveAttachment(MiscObjectType.CLASS, up.clUid, Attachment(Attachment.AttachmentTypes.TRACK, "$uid.gpx", "MASTER"), { throw it }) { }
            // a track named without an extension is fetched under its whole name
            DatabaseRepositoryImpl(app).saveAttachment(MiscObjectType.CLASS, up.clUid, Attachment(Attachment.AttachmentTypes.TRACK, "rescue", "RESCUE"), { throw it }) { }
        }
        val activity = openSpectatorMap(up)
        val map = activity.findViewById<MapView>(R.id.map)
        // the host's download manager fetches what the app asked for
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Download ids are tried from 0 through requestCount, and missing ones are skipped.
        val requests = { (0L..downloads.requestCount).mapNotNull { downloads.getRequest(it) }.map { shadowOf(it) } }
        // The wait is on the extension-less RESCUE request. The MASTER request is then looked up
        // by its URL, which ends with the bare uid.
        waitFor { requests().any { it.uri.toString().endsWith("/files/race/uid/rescue") } }
        val request = requests().first { it.uri.toString().endsWith("/files/race/uid/$uid") }
        // into the public Downloads, the app's exchange folder (fixed at its first start; Robolectric moves it with each test)
        File(Constants.EXCHANGE_FOLDER, File(request.destination.path!!).name).apply { parentFile!!.mkdirs() }
            .writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL

        // the track joins the menu once the download manager is done
        activity.findViewById<View>(R.id.btnTracks).performClick()
        // The tracks menu grows to 4 entries once the download is done; entry 3 then shows MASTER
        // and, on a second pick, hides it.
        waitFor { popupList().adapter.count == 4 }
        popupItem(3)
        waitFor { points(folder(map, "MASTER")) == 3 }
        activity.findViewById<View>(R.id.btnTracks).performClick()
        popupItem(3)
        assertEquals(null, folder(map, "MASTER"))
    }

    @Test
    fun ownLocationIsMarkedAndTheRecordedTrackIsSavedAndLoadedAgain() {
        val up = localRace()
        // Location permission is granted and a fix is simulated before the map opens, so a
        // position is already there when the current-position button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        location(55.70, START)
        val activity = openSpectatorMap(up)
        val map = activity.findViewById<MapView>(R.id.map)
        activity.findViewById<View>(R.id.btnCurrentPosition).performClick()
        waitFor { map.overlays.any { it is Marker && it.position.latitude == 55.70 } }

        // recording: each location joins the USER track; stopping saves it to GPS
        activity.findViewById<View>(R.id.btnTracks).performClick()
        // Entry 2 of the tracks menu starts recording; picking it again stops it and saves the
        // points.
        popupItem(2)
        recording()
        location(55.71, START + 5_000)
        location(55.72, START + 10_000)
        waitFor { points(folder(map, "USER")) == 2 }
        activity.findViewById<View>(R.id.btnTracks).performClick()
        popupItem(2)
        // Both recorded fixes are stored in GPS under USER, the signed-in user.
        waitFor { count("SELECT COUNT(*) FROM GPS WHERE uid = ?", USER) == 2L }

        // the saved track is loaded with the next map and continued
        val again = openSpectatorMap(up)
        again.findViewById<View>(R.id.btnTracks).performClick()
        popupItem(2)
        recording()
        location(55.73, START + 15_000)
        // Three points means the two saved ones were loaded and the new fix was added to them.
        waitFor { points(folder(again.findViewById(R.id.map), "USER")) == 3 }
    }

    @Test
    fun organiserPlacesEditsMovesAndDeletesMapPoints() {
        val up = localRace()
        var activity = openSpectatorMap(up)
        // Taps a marker, fills its newest AuxiliaryMarkerDialog and confirms it. A type is picked
        // by calling the list's listener with the enum ordinal as the position.
        fun dialog(marker: Marker, type: AuxiliaryMarkerType?, vararg fields: Pair<Int, String>) {
            tap(marker, activity.findViewById(R.id.map))
            val view = mapFragment(activity).childFragmentManager.fragments.filterIsInstance<AuxiliaryMarkerDialog>().last().requireView()
            type?.let { view.findViewById<AutoCompleteTextView>(R.id.actvAuxiliaryMarkerType).onItemClickListener.onItemClick(null, null, it.ordinal, 0) }
            fields.forEach { (id, text) -> view.findViewById<EditText>(id).setText(text) }
            view.findViewById<View>(R.id.btnAuxiliaryMarkerOk).performClick()
        }
        // Idles first so markers added by posted work are on the map when the overlays are read.
        fun markers(): List<AuxiliaryMarker> {
            shadowOf(Looper.getMainLooper()).idle()
            return activity.findViewById<MapView>(R.id.map).overlays.filterIsInstance<AuxiliaryMarker>()
        }

        // Edit mode adds a placement marker, the last Marker overlay; every new point is made by
        // tapping it.
        activity.findViewById<View>(R.id.btnMarkersEdit).performClick()
        val work = activity.findViewById<MapView>(R.id.map).overlays.filterIsInstance<Marker>().last()
        // a marshal's point needs its number: the field says so and nothing is saved
        dialog(work, null, R.id.etMarshalPhone to "79005555555")
        val empty = mapFragment(activity).childFragmentManager.fragments.filterIsInstance<AuxiliaryMarkerDialog>().last().requireView()
        // With only a phone given, the number field shows the empty-field error and the dialog
        // stays open.
        assertEquals(activity.getString(R.string.error_empty_field), empty.findViewById<TextInputLayout>(R.id.tilMarshalNumber).error)
        empty.findViewById<View>(R.id.btnAuxiliaryMarkerCancel).performClick()
        dialog(work, null, R.id.etMarshalNumber to "5", R.id.etMarshalPhone to "79005555555", R.id.etMarshalDescription to "Bridge")
        dialog(work, AuxiliaryMarkerType.SPECTATOR_POSITION, R.id.etMarshalDescription to "Hill")
        waitFor { markers().size == 2 }
        // The marshal point is stored in Marshals, and one putMarshal row is queued in Exchange.
        // The spectator point is stored in MapPoints.
        assertEquals(1L, count("SELECT COUNT(*) FROM Marshals WHERE rUID = ? AND mNumber = 5 AND Phone = '79005555555'", up.rUid))
        assertEquals(1L, count("SELECT COUNT(*) FROM Exchange WHERE Rout = 'putMarshal^MARSHONE'"))
        assertEquals(1L, count("SELECT COUNT(*) FROM MapPoints WHERE rUid = ? AND description = 'Hill'", up.rUid))

        // saved points come back with the next map; edit the marshal's, drag and delete the spectators'
        activity = openSpectatorMap(up)
        activity.findViewById<View>(R.id.btnMarkersEdit).performClick()
        waitFor { markers().size == 2 }
        val marshal = markers().single { it.info.markerType == AuxiliaryMarkerType.MARSHAL_POSITION }
        dialog(marshal, null, R.id.etMarshalPhone to "79006666666")
        waitFor { count("SELECT COUNT(*) FROM Marshals WHERE rUID = ? AND mNumber = 5 AND Phone = '79006666666'", up.rUid) == 1L }
        waitFor { markers().any { it.info.markerType == AuxiliaryMarkerType.SPECTATOR_POSITION } }
        val hill = markers().single { it.info.markerType == AuxiliaryMarkerType.SPECTATOR_POSITION }
        // A drag is simulated by setting the position and calling the drag-end listener read by
        // reflection; the new latitude must reach MapPoints.
        hill.position = GeoPoint(55.5, 37.5)
        (field(Marker::class.java, "mOnMarkerDragListener").get(hill) as Marker.OnMarkerDragListener).onMarkerDragEnd(hill)
        waitFor { count("SELECT COUNT(*) FROM MapPoints WHERE rUid = ? AND lat = 55.5", up.rUid) == 1L }
        // a long press on the moved point opens its menu: Delete
        val map = activity.findViewById<MapView>(R.id.map)
        waitFor { markers().any { it.info.markerType == AuxiliaryMarkerType.SPECTATOR_POSITION && it.position.latitude == 55.5 } }
        val moved = markers().single { it.info.markerType == AuxiliaryMarkerType.SPECTATOR_POSITION }
        map.controller.setCenter(moved.position)
        // Drawing once lays the map out at the new centre before toPixels turns the marker's
        // position into screen pixels.
        map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
        val at = map.projection.toPixels(moved.position, null)
        // The long press lands 2 px above the marker's point and opens its info window, which has
        // the Delete entry.
        moved.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x.toFloat(), at.y - 2f, 0), map)
        moved.infoWindow.view.findViewById<View>(R.id.tvAuxiliaryMarkerDelete).performClick()
        // Delete removes the point's MapPoints row, leaving none for the race.
        waitFor { count("SELECT COUNT(*) FROM MapPoints WHERE rUid = ?", up.rUid) == 0L }
    }

    @Test
    fun riderInfoAndNewMapPointDialogsWorkAfterTheScreenTurns() {
        val up = uploadRace()
        val race = raceTabMap(up)
        // The info dialog is opened before the activity is recreated. It must come back as the
        // single InfoDialog with a working show-track button.
        tap(riderMarker(race.get()), race.get().findViewById(R.id.map))
        race.recreate()
        raceMap(race).childFragmentManager.fragments.filterIsInstance<InfoDialog>().single().requireView().findViewById<View>(R.id.showTrackButton).performClick()
        waitFor { folder(race.get().findViewById(R.id.map), up.tracker) != null }

        // a new map point keeps its coordinates and chosen type, and is saved
        race.get().findViewById<View>(R.id.btnMarkersEdit).performClick()
        val map = race.get().findViewById<MapView>(R.id.map)
        // The placement marker is moved before it is tapped, so the new point's dialog starts with
        // those coordinates.
        tap(map.overlays.filterIsInstance<Marker>().last().apply { position = GeoPoint(55.6, 37.4) }, map)
        raceMap(race).childFragmentManager.fragments.filterIsInstance<AuxiliaryMarkerDialog>().single().requireView()
            .findViewById<AutoCompleteTextView>(R.id.actvAuxiliaryMarkerType).onItemClickListener.onItemClick(null, null, AuxiliaryMarkerType.SPECTATOR_POSITION.ordinal, 0)
        // The turn comes after the type is chosen but before OK. The restored dialog must keep the
        // coordinates and type and still save.
        race.recreate()
        // the track shown before the turn is drawn again
        waitFor { folder(race.get().findViewById(R.id.map), up.tracker) != null }
        val view = raceMap(race).childFragmentManager.fragments.filterIsInstance<AuxiliaryMarkerDialog>().single().requireView()
        assertEquals("55.6, 37.4", view.findViewById<TextView>(R.id.tvAuxiliaryMarkerCoordinates).text.toString())
        view.findViewById<View>(R.id.btnAuxiliaryMarkerOk).performClick()
        waitFor { count("SELECT COUNT(*) FROM MapPoints WHERE rUid = ? AND lat = 55.6", up.rUid) == 1L }
    }

    companion object {
        /**
         * The time base in epoch milliseconds: registrations start at it, and position and
         * location times are offsets from it.
         */
        const val START = 1_690_000_000_000L
        /**
         * The signed-in user's id, stored as userUID and registered into each race; the recorded
         * GPS rows are saved under it.
         */
        const val USER = "c0000000-0000-4000-8000-00000000a011"
    }
}
