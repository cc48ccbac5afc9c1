package org.weldaza.marshalone

import android.content.Intent
import android.database.DatabaseUtils
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.weldaza.marshalone.activity.LoginActivity
import org.weldaza.marshalone.fragments.RegistrationListFragment
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.Tracker
import org.weldaza.marshalone.objects.enums.ConnectionStatus
import org.weldaza.marshalone.objects.enums.RaceState
import org.weldaza.marshalone.objects.race.ClassR
import org.weldaza.marshalone.objects.race.Race
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.marshalone.objects.registration.Mark
import org.weldaza.marshalone.objects.registration.Registration
import org.weldaza.marshalone.repository.DatabaseRepositoryImpl
import org.weldaza.marshalone.repository.NetworkRepositoryImpl
import org.weldaza.marshalone.repository.TrackerCommandsSender
import org.weldaza.marshalone.repository.TrackersSocketProvider
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.osm.clean.data.repository.LocationRepositoryImpl
import org.weldaza.osm.clean.data.repository.MapRepositoryImpl
import org.weldaza.osm.clean.data.repository.ResourceRepositoryImpl
import org.weldaza.osm.clean.domain.interactors.GetUsers
import org.weldaza.osm.clean.presentation.di.MapModule
import org.weldaza.osm.clean.presentation.viewmodel.MapViewModel
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service
import org.weldaza.utils.database.DBHelper
import ru.zalrotix.mc.Mc

/** The app's clients for each race server, pointed at the stand-ins by the address preference. */
@RunWith(RobolectricTestRunner::class)
class ServersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    private class Uploaded(val rUid: String, val clUid: String, val cUid: String)

    @Before
    fun setUp() {
        StandIn.start()
    }

    @After
    fun tearDown() = AppTestSupport.reset()

    private fun waitFor(done: () -> Boolean) = AppTestSupport.waitFor { done() }

    // the exchange thread closes the database after each run: a read that meets the close is tried again
    private fun count(sql: String, vararg args: String): Long = try {
        DatabaseUtils.longForQuery(DBHelper.getInstance(app).readableDatabase, sql, args)
    } catch (e: IllegalStateException) {
        count(sql, *args)
    }

    /** Runs the app's background exchange as one device until [done]. */
    private fun exchange(device: String, done: () -> Boolean) {
        App.IMEI = device
        val service = Robolectric.buildService(ExchangeService::class.java, Intent()
            .putExtra(ExchangeService.KEY_EXCHANGE, true).putExtra(ExchangeService.KEY_INTERVAL_RUN, 1))
            .create().startCommand(0, 1)
        try {
            waitFor(done)
        } finally {
            service.withIntent(Intent().putExtra(ExchangeService.KEY_EXCHANGE, false)).startCommand(0, 2)
        }
    }

    /** An organiser's race, class with checkpoint 3, a started rider and a marshal post's marks, uploaded by device A. */
    private fun uploadRace(tracker: String = ""): Uploaded {
        val rUid = UUID.randomUUID().toString()
        Race.createNew(app, rUid, "2023-06-01").apply { name = "Stand-in cup" }.saveToDB()
        val cls = ClassR.createNew(app, rUid, "Open").apply { checkpoints = "3" }
        cls.saveToDB()
        val reg = Registration.createNew(app, rUid, Competitor.createNew(app, UUID.randomUUID().toString(), "Rider"), cls)
        reg.number = "7"
        reg.gpsTracker = tracker
        reg.saveToDB()
        reg.setStart(START)
        // a marshal's post: its marks go up as putMark records alone
        prefs.edit().putInt("marshalNumber", 3).commit()
        Mark.addMark(app, rUid, reg.competitor.cUID, "7", cls.clUID, 3, START + 40_000)
        Mark.addMark(app, rUid, reg.competitor.cUID, "7", cls.clUID, 0, START + 100_000)
        exchange("device-A-$rUid") { count("SELECT COUNT(*) FROM Exchange") == 0L }
        return Uploaded(rUid, cls.clUID, reg.competitor.cUID)
    }

    @Test
    fun exchangedRaceGivesTheResults() {
        val up = uploadRace()
        // (one device's uploads reaching another: ExchangeTest)
        // results, asked for as RaceResultsFragment does
        val msm = Mc(app)
        msm.connect(ServerAddress.host("results.example"), "6570", "10", "RACE", "RACE")
        msm.run("getResults^MARSHONE", null, null, up.rUid)
        val comp = msm.outArray.first { it.startsWith("COMP|") }.split("|")
        assertEquals(listOf(up.cUid, "7"), comp.subList(1, 3))
        assertEquals("1", comp[9])
        assertEquals("100000", comp[10])
    }

    @Test
    fun signInChecksPhoneAndPasswordAgainstTheAccounts() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.phoneEditText).setText("89000000001")
        activity.findViewById<EditText>(R.id.passwordEditText).setText("secret")
        activity.findViewById<View>(R.id.loginButton).performClick()
        waitFor { activity.isFinishing }
        assertEquals("c0000000-0000-4000-8000-000000000001", shadowOf(activity).resultIntent.getStringExtra("userUID"))
    }

    @Test
    fun aFileUploadedToTheFileServerComesBackByItsUid() {
        val file = File(app.cacheDir, "logo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        val uid = Service.uploadFile(app, file, "race")
        // the address RaceProfileViewFragment shows a race logo from
        val url = ServerAddress.url("http://racefiles.example:6571") + "/files/race/uid/" + uid
        assertArrayEquals(file.readBytes(), OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes())
    }

    @Test
    fun timingServerKeepsTheRaceStateAndReportsProgressFromTheMarks() {
        val up = uploadRace()
        val network = NetworkRepositoryImpl(app)
        runBlocking {
            val stateSet = CompletableDeferred<Unit>()
            network.manageRaceState(up.rUid, RaceState.RACE_STARTED, { stateSet.completeExceptionally(it) }) { stateSet.complete(Unit) }
            withTimeout(20_000) { stateSet.await() }
            val results = CompletableDeferred<ArrayList<RegistrationListElement>>()
            network.loadFinalResultsFromServer(up.rUid, arrayListOf(RegistrationListElement(up.rUid, clUid = up.clUid, cUid = up.cUid)),
                { results.completeExceptionally(it) }) { results.complete(it) }
            val row = withTimeout(20_000) { results.await() }.single()
            assertEquals(listOf(1, 1), listOf(row.position, row.laps))
            assertEquals(100_000L, row.raceTime)
        }
        val state = JSONObject(StandIn.http("/stand-in/state", null))
        assertEquals("started", state.getJSONObject("raceStates").getString(up.rUid))
    }

    @Test
    fun mapListsTheClassAndFollowsItsTrackerLiveAndItsTrack() {
        val tracker = "tracker-" + UUID.randomUUID()
        val up = uploadRace(tracker)
        StandIn.http("/stand-in/positions", """{"uid":"$tracker","lat":55.75,"lon":37.61,"time":${START + 50_000}}""")
        val map = MapViewModel(GetUsers(MapRepositoryImpl(MapModule.provideMapService())), LocationRepositoryImpl(app),
            ResourceRepositoryImpl(app), NetworkRepositoryImpl(app), DatabaseRepositoryImpl(app))
        map.users(up.rUid, up.clUid, "Stand-in cup", null)
        waitFor { map.usersLiveData.value?.isNotEmpty() == true }
        assertEquals(55.75, map.usersLiveData.value!!.single().GPS.lat, 1e-9)

        var time = START + 60_000
        waitFor {
            StandIn.http("/stand-in/positions", """{"uid":"$tracker","lat":55.76,"lon":37.62,"time":${time++}}""")
            map.markerPositionLiveData.value != null
        }
        assertEquals(37.62, map.markerPositionLiveData.value!!.second.longitude, 1e-9)
        map.track(map.usersLiveData.value!!.single(), false)
        waitFor { map.trackLiveData.value != null }
    }

    @Test
    fun trackerCommandsReachTheTrackerServer() {
        val id = "tracker-" + UUID.randomUUID()
        var sent = false
        TrackerCommandsSender(RegistrationListFragment.TrackerCommands.SWITCH_OFF, 3, arrayListOf(Tracker(id)), { throw it }) { sent = true }.run()
        assertTrue(sent)
        val command = JSONObject(StandIn.http("/stand-in/state", null)).getJSONObject("trackerCommands").getJSONArray(id).getJSONObject(0)
        assertEquals("off", command.getString("command"))
        assertTrue(command.has("timestampEnd"))
    }

    @Test
    fun trackerInfoComesOverTheSocket() {
        val id = "tracker-" + UUID.randomUUID()
        StandIn.http("/stand-in/positions", """{"uid":"$id","lat":55.7,"lon":37.6,"time":1700000000000,"bat":87}""")
        val provider = TrackersSocketProvider()
        val channel = provider.startSocket(arrayListOf(Tracker(id)))
        try {
            runBlocking {
                withTimeout(20_000) {
                    var response = channel.receive()
                    while (response.trackerInfo == null) {
                        check(response.status != ConnectionStatus.CONNECTION_ERROR) { "${response.error}" }
                        response = channel.receive()
                    }
                    assertEquals(87, response.trackerInfo!!.battery)
                    assertEquals(1700000000000L, response.trackerInfo!!.lastDataAt)
                }
            }
        } finally {
            provider.closeSocket()
        }
    }

    companion object {
        const val START = 1_690_000_000_000L
    }
}
