package org.weldaza.marshalone

import android.app.Dialog
import android.content.Intent
import android.database.DatabaseUtils
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.weldaza.marshalone.activity.SpectatorActivity
import org.weldaza.marshalone.objects.race.ClassR
import org.weldaza.marshalone.objects.race.Race
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.marshalone.objects.registration.Registration
import org.weldaza.marshalone.repository.DatabaseRepositoryImpl
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.osm.clean.presentation.model.MarkerWithLabel
import org.weldaza.osm.clean.presentation.view.InfoDialog
import org.weldaza.osm.clean.presentation.view.MapFragment
import org.weldaza.utils.database.DBHelper

/** The map (osm MapFragment) as the spectator screen and the race tabs show it, on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MapTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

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

    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun position(tracker: String, lat: Double, time: Long) =
        StandIn.http("/stand-in/positions", """{"uid":"$tracker","lat":$lat,"lon":37.61,"time":$time}""")

    /** An organiser's race with rider no. 7 carrying a tracker, uploaded through the exchange; the user organises it. */
    private fun uploadRace(): Uploaded {
        val rUid = UUID.randomUUID().toString()
        val tracker = UUID.randomUUID().toString().replace("-", "").take(12).uppercase()
        Race.createNew(app, rUid, "2023-06-01").apply { name = "Map cup" }.saveToDB()
        val cls = ClassR.createNew(app, rUid, "Open").apply { saveToDB() }
        val rider = Competitor.createNew(app, UUID.randomUUID().toString(), "Rider").apply {
            phone = "79001234567"; birthDate = "1990-05-01"
        }
        runBlocking { DatabaseRepositoryImpl(app).saveCompetitor(Competitor.convertToCompetitorProfile(rider), { throw it }) { } }
        Registration.createNew(app, rUid, rider, cls).apply { number = "7"; gpsTracker = tracker; saveToDB(); setStart(START) }
        val user = UUID.randomUUID().toString()
        prefs.edit().putString("userUID", user).commit()
        Registration.createNew(app, rUid, Competitor.createNew(app, user, "Org"), ClassR.createNew(app, "ORG", rUid, "Org")).saveToDB()
        App.IMEI = "map-device-$rUid"
        val service = Robolectric.buildService(ExchangeService::class.java, Intent()
            .putExtra(ExchangeService.KEY_EXCHANGE, true).putExtra(ExchangeService.KEY_INTERVAL_RUN, 1)).create().startCommand(0, 1)
        waitFor { DatabaseUtils.longForQuery(DBHelper.getInstance(app).readableDatabase, "SELECT COUNT(*) FROM Exchange", null) == 0L }
        service.withIntent(Intent().putExtra(ExchangeService.KEY_EXCHANGE, false)).startCommand(0, 2)
        position(tracker, 55.75, START + 10_000)
        return Uploaded(rUid, cls.clUID, tracker)
    }

    /** SpectatorActivity as the title screen opens it with the race picker's answer. */
    private fun openSpectatorMap(up: Uploaded): SpectatorActivity {
        val intent = Intent(app, SpectatorActivity::class.java)
            .putExtra("rUID", up.rUid).putExtra("clUID", up.clUid).putExtra("raceTitle", "Map cup")
        return Robolectric.buildActivity(SpectatorActivity::class.java, intent).setup().get()
    }

    private fun mapFragment(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MapFragment>().single()

    private fun riderMarker(activity: FragmentActivity): MarkerWithLabel {
        val map = activity.findViewById<MapView>(R.id.map)
        val cluster = map.overlays.filterIsInstance<RadiusMarkerClusterer>().single()
        waitFor { cluster.items.isNotEmpty() }
        return cluster.items.single() as MarkerWithLabel
    }

    /** The marker's own click listener, as a tap on it calls it. */
    private fun tap(marker: Marker, map: MapView) {
        val field = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        (field.get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, map)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : View> Dialog.find(type: Class<T>): T = window!!.decorView.let { all(it) }.filterIsInstance(type).first()
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun spectatorMapShowsTheClassMovesItLiveFindsByNumberAndOpensTheRidersInfo() {
        val up = uploadRace()
        val activity = openSpectatorMap(up)
        val map = activity.findViewById<MapView>(R.id.map)
        val marker = riderMarker(activity)
        assertEquals(55.75, marker.position.latitude, 1e-9)

        // socket.io gps events move the marker
        var time = START + 20_000
        waitFor { position(up.tracker, 55.76, time++); marker.position.latitude == 55.76 }

        // find by number: the map centres on the rider
        map.controller.setCenter(org.osmdroid.util.GeoPoint(0.0, 0.0))
        activity.findViewById<View>(R.id.btnFindUserByNumber).performClick()
        val find = ShadowDialog.getLatestDialog()
        find.find(EditText::class.java).setText("7")
        (find as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitFor { Math.abs(map.mapCenter.latitude - 55.76) < 1e-6 }

        // marker -> InfoDialog with the organiser's dial
        tap(marker, map)
        val info = mapFragment(activity).childFragmentManager.fragments.filterIsInstance<InfoDialog>().single()
        val phone = info.requireView().findViewById<TextView>(R.id.phoneTextView)
        assertEquals("7", info.requireView().findViewById<TextView>(R.id.numberTextView).text.toString())
        phone.performClick()
        assertEquals("tel:+79001234567", shadowOf(activity).nextStartedActivity.data.toString())
    }

    companion object {
        const val START = 1_690_000_000_000L
    }
}
