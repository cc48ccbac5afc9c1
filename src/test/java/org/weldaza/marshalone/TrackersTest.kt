/*
 * Robolectric tests of the tracker features in a race's competitor list and in the registration
 * editor, run against the StandIn tracker servers. setUp creates a race with trackers on, an Open
 * class, rider 7 with a fresh random tracker id, rider 8 with none, and the current user as an ORG
 * registrant. openList opens RaceTabActivity on its competitor page, and rows lays out the
 * RecyclerView so its rows can be read by name. menu drives the options menu the way the toolbar
 * would, and scanned answers the QR scanner screen the activity started. The results are checked
 * in the rows, in the database through count, and in the server state through StandIn.http.
 */
package org.weldaza.marshalone

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.database.DatabaseUtils
import android.os.Looper
import android.preference.PreferenceManager
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.util.UUID
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.weldaza.marshalone.activity.RaceTabActivity
import org.weldaza.marshalone.activity.RegistrationProfileActivity
import org.weldaza.marshalone.objects.race.ClassR
import org.weldaza.marshalone.objects.race.Race
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.marshalone.objects.registration.Registration
import org.weldaza.utils.database.DBHelper
import org.weldaza.utils.qrscanner.QRCodeScanner

/** The trackers of a race's competitor list (its menu and QR scans), on the tracker stand-ins. */
@RunWith(RobolectricTestRunner::class)
class TrackersTest {
    /**
     * A getter, so each use reads the current test's application instead of one captured once.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var rUid: String
    private lateinit var tracker: String

    @Before
    fun setUp() {
        StandIn.start()
        AppTestSupport.setDeviceId("trackers-device")
        // A fresh race id each run, so records kept by the shared server do not mix runs.
        rUid = UUID.randomUUID().toString()
        // The first 12 hex digits of a new UUID, uppercased; because it is new each run, the
        // server holds no commands for it yet and the test can expect exactly 2.
        tracker = UUID.randomUUID().toString().replace("-", "").take(12).uppercase()
        Race.createNew(app, rUid, "2023-06-01").apply { name = "Tracker cup"; useTrackers = true }.saveToDB()
        val cls = ClassR.createNew(app, rUid, "Open").apply { saveToDB() }
        // Rider 7 carries the tracker and rider 8 an empty one; the tests rely on this split for
        // the hidden info group and the free registration.
        listOf("7" to tracker, "8" to "").forEach { (number, id) ->
            val cUid = UUID.randomUUID().toString()
            // Inserted with a City, since rows only keeps children that have a city field.
            DBHelper.getInstance(app).writableDatabase.execSQL("INSERT INTO Competitors (cUID, Name, City) VALUES (?, ?, 'Town')", arrayOf(cUid, "Rider $number"))
            Registration.createNew(app, rUid, cUid, cls).apply { this.number = number; gpsTracker = id; saveToDB() }
        }
        val user = UUID.randomUUID().toString()
        // commit, not apply, so userUID is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userUID", user).commit()
        // Makes the user a registrant in an ORG class of the race, which goes with the MAIN_ORG
        // role openList passes.
        Registration.createNew(app, rUid, Competitor.createNew(app, user, "Org"), ClassR.createNew(app, "ORG", rUid, "Org")).saveToDB()
    }

    @After
    fun tearDown() = AppTestSupport.reset()

    private fun waitFor(done: () -> Boolean) = AppTestSupport.waitFor { done() }

    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** The list's rows, laid out, by the competitor's name. */
    private fun rows(activity: Activity): Map<String, View> {
        // Empty while the list is not in the view tree yet, so waitFor keeps polling.
        val list = activity.findViewById<RecyclerView>(R.id.registrationRecyclerView) ?: return emptyMap()
        // Robolectric does not lay the list out by itself; measuring and laying it out at 480x8000
        // makes it bind rows, and the large height fits both riders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.cityTextView) != null }
            .associateBy { it.findViewById<TextView>(R.id.nameTextView).text.toString() }
    }

    /** The race tabs as the race list opens them for the organiser, on the competitor list. */
    private fun openList(): RaceTabActivity {
        val intent = Intent(app, RaceTabActivity::class.java).putExtra("rUID", rUid).putExtra("role", "MAIN_ORG")
        val activity = Robolectric.buildActivity(RaceTabActivity::class.java, intent).setup().get()
        // Page 1 of the pager is the competitor list.
        activity.findViewById<ViewPager>(R.id.container).currentItem = 1
        // Waits until both riders' rows are bound.
        waitFor { rows(activity).size == 2 }
        return activity
    }

    private fun menu(activity: RaceTabActivity, id: Int) {
        // A menu from a PopupMenu is filled by the activity's own create and prepare calls; the
        // visibility assert fails early if an item is hidden for this race or role.
        val menu: Menu = PopupMenu(activity, activity.findViewById(R.id.toolbar)).menu
        activity.onCreateOptionsMenu(menu)
        activity.onPrepareOptionsMenu(menu)
        assertTrue(menu.findItem(id).isVisible)
        activity.onOptionsItemSelected(menu.findItem(id))
        // Runs what the menu action posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The QR scanner the screen started answers with [code]. */
    private fun scanned(activity: Activity, code: String) {
        // Consumes the scanner start, so the next scan in the same test finds its own intent.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(QRCodeScanner::class.java.name, scan.intent.component!!.className)
        // The code goes back in the SCAN_RESULT extra of a RESULT_OK.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Counts rows with a bound-argument query on the app's own database.
     */
    private fun count(sql: String, vararg args: String) = DatabaseUtils.longForQuery(DBHelper.getInstance(app).readableDatabase, sql, args)

    @Test
    fun trackersInfoShowsBatteryLinkVersionAndTimeOnTheRows() {
        // One position for the tracker: battery 87 should show as 87%, link 12 as 12/30, and the
        // old time value as more than a day.
        StandIn.http("/stand-in/positions", """{"uid":"$tracker","lat":55.7,"lon":37.6,"time":1700000000000,"bat":87,"link":12,"version":"2.4"}""")
        val activity = openList()
        menu(activity, R.id.mnuTrackersInfo)
        waitFor { rows(activity)["Rider 7"]!!.findViewById<TextView>(R.id.trackerBatteryValueTextView).text.toString() == "87%" }
        val row = rows(activity)["Rider 7"]!!
        assertEquals(tracker, row.findViewById<TextView>(R.id.trackerIdTextView).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.trackerStateValueTextView).text.startsWith("12/30\n2.4\n"))
        assertTrue(row.findViewById<TextView>(R.id.trackerLastDataValueTextView).text.contains(activity.getString(R.string.s_more_than_day)))
        // Rider 8 has no tracker, so its tracker info stays hidden.
        assertEquals(View.GONE, rows(activity)["Rider 8"]!!.findViewById<View>(R.id.trackerInfoGroup).visibility)
    }

    @Test
    fun commandsGoToTheCheckedTrackersAfterConfirmation() {
        val activity = openList()
        // Select all checks both rows, but only rider 7 has a tracker, so the success message
        // names 1 tracker.
        menu(activity, R.id.mnuSelectAll)
        menu(activity, R.id.mnuSwitchTrackersOff)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitFor { activity.getString(R.string.msg_command_successfully_sent_to_trackers, "1") == dialogMessage() }
        menu(activity, R.id.mnuSelectAll)
        menu(activity, R.id.mnuResetTrackersToNow)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        // The server keeps the commands per tracker id; 2 means both the off and the reset command
        // reached it.
        waitFor { JSONObject(StandIn.http("/stand-in/state", null)).getJSONObject("trackerCommands").optJSONArray(tracker)?.length() == 2 }
        val sent = JSONObject(StandIn.http("/stand-in/state", null)).getJSONObject("trackerCommands").getJSONArray(tracker)
        assertEquals(listOf("off", "reset"), (0 until 2).map { sent.getJSONObject(it).getString("command") })
    }

    /**
     * null unless the latest dialog is an AlertDialog that is still showing.
     */
    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun qrCodeFindsTheTrackersRiderAndIsCheckedWhenAssignedInTheRegistration() {
        val list = openList()
        list.findViewById<View>(R.id.qrScannerImageButton).performClick()
        // Scanning a tracker id filters the list down to the rider who carries it.
        scanned(list, tracker)
        waitFor { rows(list).keys == setOf("Rider 7") }

        // registration edit of rider 8: the busy tracker is refused, a free one fills the field
        val cUid = DatabaseUtils.stringForQuery(DBHelper.getInstance(app).readableDatabase,
            "SELECT cUID FROM Registration WHERE rUID = ? AND cNumber = '8'", arrayOf(rUid))
        val clUid = DatabaseUtils.stringForQuery(DBHelper.getInstance(app).readableDatabase,
            "SELECT clUID FROM Registration WHERE rUID = ? AND cNumber = '8'", arrayOf(rUid))
        val edit = Robolectric.buildActivity(RegistrationProfileActivity::class.java, Intent(app, RegistrationProfileActivity::class.java)
            .putExtra("rUID", rUid).putExtra("role", "MAIN_ORG").putExtra("clUID", clUid).putExtra("cUID", cUid).putExtra("action", "VIEW")).setup().get()
        // The view of the fragment with that tag, or null while it is not attached yet.
        fun view(tag: String) = edit.supportFragmentManager.findFragmentByTag(tag)?.view
        waitFor { view("viewRegistrationProfile")?.findViewById<View>(R.id.editImageView)?.visibility == View.VISIBLE }
        view("viewRegistrationProfile")!!.findViewById<View>(R.id.editImageView).performClick()
        // The empty tracker field shows its hint text.
        waitFor { view("editRegistrationProfile")?.findViewById<TextView>(R.id.gpsTextView)?.text == edit.getString(R.string.hint_gps_tracker) }
        val gps = view("editRegistrationProfile")!!.findViewById<TextView>(R.id.gpsTextView)
        gps.performClick()
        // The tracker already belongs to rider 7, so it is refused with a busy message naming that
        // rider.
        scanned(edit, tracker)
        waitFor { edit.getString(R.string.msg_GPS_tracker_is_busy, "Rider 7") == dialogMessage() }
        gps.performClick()
        scanned(edit, "0A1B2C")
        // A free code is kept in the field's tag.
        waitFor { gps.tag == "0A1B2C" }
    }

    @Test
    fun trackerScannedAsReturnedIsMarkedSoInTheRaceAndTheExchange() {
        val activity = openList()
        menu(activity, R.id.mnuMarkTrackerAsReturned)
        scanned(activity, tracker)
        // The registration that carries the tracker gets a TrackerReturnedAt later than 0.
        waitFor { count("SELECT COUNT(*) FROM Registration WHERE rUID = ? AND GPStracker = ? AND TrackerReturnedAt > 0", rUid, tracker) == 1L }
        // One Exchange row for the markReturned route, whose query starts with rUid|tracker|.
        waitFor { count("SELECT COUNT(*) FROM Exchange WHERE Rout = 'markReturned^MARSHONE' AND ExchangeQuery LIKE ?", "$rUid|$tracker|%") == 1L }
    }
}
