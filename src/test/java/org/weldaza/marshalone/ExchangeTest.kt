/*
 * Robolectric tests of ExchangeService and the parts around it: the Exchange rows each model save
 * queues, and the upload of those rows as StandIn's state reports them. They also cover the
 * download of another device's records into an emptied database, the stop and restart rules tied
 * to GPS tracking, and the read-only SQL viewer. Each test starts the service from the exact
 * intent the app queued, taken off the shadow application's started-service queue by
 * nextExchangeIntent. Every controller is kept so that tearDown can send each one a stop intent.
 * Device identity is set through App.IMEI or AppTestSupport.setDeviceId.
 */
package org.weldaza.marshalone

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.DatabaseUtils
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.weldaza.marshalone.activity.TitleActivity
import org.weldaza.marshalone.objects.race.ClassR
import org.weldaza.marshalone.objects.race.Race
import org.weldaza.marshalone.objects.registration.Mark
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.marshalone.services.GPSService
import org.weldaza.utils.Constants
import org.weldaza.utils.Service
import org.weldaza.utils.database.DBHelper
import ru.zalrotix.viewer.WebSqlService

/** The background exchange with the race server (stand-in) and the app's other background parts. */
@RunWith(RobolectricTestRunner::class)
class ExchangeTest {
    /**
     * app and prefs are getters, so each access fetches the current test's application and its
     * preferences rather than keeping them from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Every controller that exchangeFor made, so tearDown can stop each one.
     */
    private val services = mutableListOf<ServiceController<ExchangeService>>()

    @Before
    fun setUp() = StandIn.start()

    @After
    fun tearDown() {
        // Each service gets an intent with KEY_EXCHANGE false under a new start id before
        // AppTestSupport.reset runs.
        services.forEach { it.withIntent(Intent().putExtra(ExchangeService.KEY_EXCHANGE, false)).startCommand(0, 99) }
        AppTestSupport.reset()
    }

    private fun waitFor(done: () -> Boolean) = AppTestSupport.waitFor { done() }

    /**
     * The vararg strings bind to the ? placeholders in order, and longForQuery reads the first
     * column of the first row.
     */
    private fun count(sql: String, vararg args: String) =
        DatabaseUtils.longForQuery(DBHelper.getInstance(app).readableDatabase, sql, args)

    /** The exchange service as Android runs it: created for the start intent the app sent. */
    private fun exchangeFor(sent: Intent) = Robolectric.buildService(ExchangeService::class.java, sent).create()
        .startCommand(0, 1).also { services += it }

    /**
     * Intents for other services are taken off the queue and lost on the way; null means the queue
     * ran dry.
     */
    private fun nextExchangeIntent(): Intent? {
        while (true) {
            val sent = shadowOf(app).nextStartedService ?: return null
            if (sent.component?.className == ExchangeService::class.java.name) return sent
        }
    }

    private fun uploads() = JSONObject(StandIn.http("/stand-in/state", null)).getJSONArray("uploads")

    /** The log index (1-based) of the stand-in's first upload matching [match], or 0. */
    private fun uploadIndex(match: (JSONObject) -> Boolean) =
        uploads().let { u -> (0 until u.length()).firstOrNull { match(u.getJSONObject(it)) }?.plus(1) ?: 0 }

    /** This app as [device]: a race and its class saved, exchanged until the queue is empty. */
    private fun raceUploadedBy(device: String): String {
        App.IMEI = device
        val rUid = UUID.randomUUID().toString()
        // Saving the race and its class queues their Exchange rows. The exchange is started with
        // interval 1, and an empty Exchange table is the sign that every row went out. The stop
        // request then goes to the same controller under start id 2.
        Race.createNew(app, rUid, "2023-06-01").apply { name = "Exchange cup" }.saveToDB()
        ClassR.createNew(app, rUid, "Open").saveToDB()
        Service.actionOnExchangeService(app, true, 1)
        val service = exchangeFor(nextExchangeIntent()!!)
        waitFor { count("SELECT COUNT(*) FROM Exchange") == 0L }
        Service.actionOnExchangeService(app, false, 0)
        service.withIntent(nextExchangeIntent()).startCommand(0, 2)
        return rUid
    }

    /** Another app instance: a new, empty database and no download index yet. */
    private fun newInstance() = synchronized(ExchangeService::class.java) {   // after a cycle still running from before the stop
        // The helper is closed before its singleton field mInstance is cleared by reflection and
        // the moDB file is deleted, so the next getInstance opens a new database.
        DBHelper.getInstance(app).close()
        DBHelper::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        app.deleteDatabase("moDB")
        prefs.edit().remove("keyLastIndex").commit()
    }

    @Test
    fun aRaceSavedOnOneInstanceReachesAnotherThroughTheServer() {
        val a = "device-A-" + UUID.randomUUID()
        val rUid = raceUploadedBy(a)
        // the server got A's records by routine under A's id; A deleted the rows it acknowledged
        val index = uploadIndex { it.getString("device") == a && it.getString("rout") == "putRace^MARSHONE" && it.getString("record").startsWith("$rUid|") }
        assertTrue(index > 0)
        assertTrue(uploadIndex { it.getString("device") == a && it.getString("rout") == "newUpload^EXCHANGE" } > 0)

        newInstance()
        // The receiver collects every rUID that the ACTION_EXCHANGE broadcasts carry. TIMESHIFT is
        // removed so that its return shows a server time was read; the wait needs both.
        val changed = ArrayList<String>()
        ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intent.getStringArrayListExtra(ExchangeService.EXCHANGE_RUID)?.let(changed::addAll)
            }
        }, IntentFilter(ExchangeService.ACTION_EXCHANGE), ContextCompat.RECEIVER_NOT_EXPORTED)
        App.IMEI = "device-B-" + UUID.randomUUID()
        prefs.edit().remove("TIMESHIFT").commit()
        // what the exchange prints on the way (a server time it can't read would show as a NumberFormatException)
        val printed = ByteArrayOutputStream()
        val stderr = System.err
        // stderr goes into a buffer during the exchange and is restored in finally; the buffer
        // then serves as the failure message for the check below.
        System.setErr(PrintStream(printed, true))
        try {
            Service.actionOnExchangeService(app, true, 1)
            exchangeFor(nextExchangeIntent()!!)
            waitFor { rUid in changed && prefs.contains("TIMESHIFT") }
        } finally {
            System.setErr(stderr)
        }
        assertEquals(1L, count("SELECT COUNT(*) FROM Race WHERE rUID = ? AND Name = 'Exchange cup'", rUid))
        assertEquals(1L, count("SELECT COUNT(*) FROM Classes WHERE rUID = ?", rUid))
        // keyLastIndex is stored as a string. It must reach at least the position of A's race
        // upload, so B's download went past that record.
        assertTrue(prefs.getString("keyLastIndex", "0")!!.toInt() >= index)
        assertEquals(5, prefs.getInt("INTERVAL_RUN", 0))
        // the shift comes from the server's clock, here the same as the device's
        assertTrue(printed.toString(), !printed.toString().contains("setTimeshift"))
        assertTrue(Math.abs(prefs.getLong("TIMESHIFT", Long.MAX_VALUE)) < 5_000)
    }

    @Test
    fun aTooOldVersionLocksTheTitleScreenAndUploadsNothing() {
        // The version name 0.9 is set on the package info before the title screen opens.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9"
        val device = "device-old-" + UUID.randomUUID()
        AppTestSupport.setDeviceId(device)
        Race.createNew(app, UUID.randomUUID().toString(), "2023-06-01").saveToDB()
        val title = Robolectric.buildActivity(TitleActivity::class.java).setup().get()
        exchangeFor(nextExchangeIntent()!!)
        // the expiry check stopped the exchange at the start; the old-version broadcast makes the title stop it again
        val sent = ArrayList<Boolean>()
        // KEY_EXCHANGE flags are collected from every queued exchange intent, defaulting to true
        // when the extra is absent, until two have arrived; both must be false.
        waitFor { sent.addAll(generateSequence { nextExchangeIntent() }.map { it.getBooleanExtra(ExchangeService.KEY_EXCHANGE, true) }); sent.size >= 2 }
        assertEquals(listOf(false, false), sent)
        assertTrue(title.findViewById<TextView>(R.id.lblInfo).text.contains(title.getString(R.string.msg_demo_period_is_over)))
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.any {
            it.extras.getString(NotificationCompat.EXTRA_TEXT)!!.contains(title.getString(R.string.msg_old_version))
        })
        // Worked example: the two rows left are the newUpload and putRace rows the race save
        // queued, as the queue test below shows, so nothing left the device, and no upload carries
        // its id.
        assertEquals(2L, count("SELECT COUNT(*) FROM Exchange"))
        assertEquals(0, uploadIndex { it.getString("device") == device })
    }

    @Test
    fun firstLoadBroadcastsFillTheTitleProgressBarAndEndTheFirstLoad() {
        // Another device uploads the race; a fresh instance with a new id then downloads it.
        // firstTimeProgramLaunch turning false marks the end of the first load.
        val rUid = raceUploadedBy("device-other-" + UUID.randomUUID())
        val index = uploadIndex { it.getString("record").startsWith("$rUid|") }
        newInstance()
        AppTestSupport.setDeviceId("device-new-" + UUID.randomUUID())
        // behind the expiry check the title shows no loading frame, but its receiver takes the broadcasts
        val title = Robolectric.buildActivity(TitleActivity::class.java).setup().get()
        exchangeFor(nextExchangeIntent()!!)
        waitFor { !prefs.getBoolean("firstTimeProgramLaunch", true) }
        val bar = title.findViewById<ProgressBar>(R.id.progressBarFirstLoad)
        // The bar's max must cover at least the race's upload position, and its progress must
        // equal its max.
        assertTrue(bar.max >= index)
        assertEquals(bar.max, bar.progress)
        assertEquals(1L, count("SELECT COUNT(*) FROM Race WHERE rUID = ?", rUid))
    }

    @Test
    fun quitStopsTheExchangeUnlessGpsTrackingKeepsItAt30s() {
        // Runs twice, GPS off then on, each time with a new device id and title screen.
        for (gps in listOf(false, true)) {
            prefs.edit().putBoolean(Constants.GPS_STATE, gps).commit()
            AppTestSupport.setDeviceId("device-quit-" + UUID.randomUUID())
            val title = Robolectric.buildActivity(TitleActivity::class.java).setup().get()
            // every intent the title sends reaches the service in turn
            val service = exchangeFor(nextExchangeIntent()!!)
            // deliver() hands every pending exchange intent to the same controller, once after
            // setup and again after the back presses, so the quit's request takes effect.
            // ExchangeState must then equal the GPS flag.
            fun deliver() = generateSequence { nextExchangeIntent() }.forEach { service.withIntent(it).startCommand(0, 3) }
            deliver()
            repeat(3) { title.onBackPressed() }
            deliver()
            assertTrue(title.isFinishing)
            assertEquals(gps, prefs.getBoolean("ExchangeState", false))
            if (gps) waitFor {
                shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.any {
                    it.extras.getString(NotificationCompat.EXTRA_TEXT)!!.contains("every 30 s")
                }
            }
        }
    }

    @Test
    fun bootOrAKilledGpsServiceRestartsGpsAndExchangeAt30sOnlyWithGpsStateOn() {
        // With GPS_STATE not yet set in this test, the boot broadcast starts nothing.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)

        prefs.edit().putBoolean(Constants.GPS_STATE, true).commit()
        // a killed GPS service asks for its restart
        Robolectric.buildService(GPSService::class.java).create().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // The GPS restart intent is read straight off the queue, so it must come ahead of the
        // exchange intent, which nextExchangeIntent finds past anything else.
        val gps = shadowOf(app).nextStartedService
        assertEquals(GPSService::class.java.name, gps.component!!.className)
        assertTrue(gps.getBooleanExtra("GPS", false))
        val exchange = nextExchangeIntent()!!
        assertEquals(30, exchange.getIntExtra(ExchangeService.KEY_INTERVAL_RUN, 0))
        exchangeFor(exchange)
        assertTrue(prefs.getBoolean("ExchangeState", false))
    }

    @Test
    fun modelSavesAndDeletesQueueTheirSqlAndRoutineRecords() {
        val rUid = UUID.randomUUID().toString()
        Race.createNew(app, rUid, "2023-06-01").apply { name = "Queue cup" }.saveToDB()
        val cls = ClassR.createNew(app, rUid, "Open").apply { checkpoints = "1, 2" }
        cls.saveToDB()
        // Each save queues a newUpload^EXCHANGE row holding SQL, then its routine record. The
        // class delete does the same with delClass, while addMark adds only putMark.
        cls.deleteFromDB()
        // a marshal's post queues its mark as the putMark record alone
        prefs.edit().putInt("marshalNumber", 3).commit()
        Mark.addMark(app, rUid, "c1", "7", cls.clUID, 3, 1_000L)
        val rows = DBHelper.getInstance(app).readableDatabase.rawQuery("SELECT rout, ExchangeQuery FROM Exchange", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
        }
        assertEquals(listOf("newUpload^EXCHANGE", "putRace^MARSHONE", "newUpload^EXCHANGE", "putClass^MARSHONE",
            "newUpload^EXCHANGE", "delClass^MARSHONE", "putMark^MARSHONE"), rows.map { it.first })
        assertTrue(rows[0].second.startsWith("INSERT OR REPLACE INTO Race") && rows[0].second.contains("'Queue cup'"))
        assertTrue(rows[1].second.startsWith("$rUid|2023-06-01|Queue cup|"))
        // Worked example: the checkpoints "1, 2" appear in the class record as 1$2. The delete
        // record is rUid|clUID, and the mark record is rUid|clUID|c1|1000|3|, holding competitor
        // c1, time 1000, marshal 3 and an empty last field. The number "7" passed to addMark is
        // not in the record.
        assertTrue(rows[3].second.contains("|1$2|"))
        assertEquals("$rUid|${cls.clUID}", rows[5].second)
        assertEquals("$rUid|${cls.clUID}|c1|1000|3|", rows[6].second)
    }

    @Test
    fun webSqlViewerAnswersQueriesOnPort1122() {
        val rUid = UUID.randomUUID().toString()
        Race.createNew(app, rUid, "2023-06-01").apply { name = "Viewer cup" }.saveToDB()
        val intent = Intent(app, WebSqlService::class.java)
        // A non-null resolveService shows the manifest declares WebSqlService. Notification 2 must
        // name a channel that exists.
        assertNotNull(app.packageManager.resolveService(intent, 0))
        val service = Robolectric.buildService(WebSqlService::class.java, intent).create().startCommand(0, 1)
        try {
            val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(2)
            assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId))
            // Failed connections are retried every 100 ms for up to 20 s. Reading responseCode
            // forces the request, and past the deadline check throws with the last IOException as
            // its message.
            fun get(query: String): HttpURLConnection {
                val url = URL("http://127.0.0.1:1122/?name=moDB&query=" + URLEncoder.encode(query, "UTF-8"))
                val until = System.currentTimeMillis() + 20_000
                while (true) {
                    try {
                        return (url.openConnection() as HttpURLConnection).also { it.responseCode }
                    } catch (e: java.io.IOException) {
                        check(System.currentTimeMillis() < until) { e }
                        Thread.sleep(100)
                    }
                }
            }
            // Worked example: the SELECT returns its column names and rows as JSON arrays, with
            // Access-Control-Allow-Origin set to *, while an unknown table or a DELETE gets status
            // 500.
            val ok = get("SELECT Name, rUID FROM Race WHERE rUID = '$rUid'")
            val json = JSONObject(ok.inputStream.bufferedReader().readText())
            assertEquals("*", ok.getHeaderField("Access-Control-Allow-Origin"))
            assertEquals(JSONArray(listOf("Name", "rUID")).toString(), json.getJSONArray("columns").toString())
            assertEquals(JSONArray(listOf(JSONArray(listOf("Viewer cup", rUid)))).toString(), json.getJSONArray("data").toString())
            assertEquals(500, get("SELECT * FROM NoSuchTable").responseCode)
            // the viewer only reads: a change sent over the network is refused and the row stays
            assertEquals(500, get("DELETE FROM Race WHERE rUID = '$rUid'").responseCode)
            assertEquals(1L, count("SELECT COUNT(*) FROM Race WHERE rUID = ?", rUid))
            // a request line with no version, and an encoded & inside the SQL
            java.net.Socket("127.0.0.1", 1122).use {
                it.getOutputStream().write("GET /?name=moDB&query=SELECT%20'R%26D'\r\n\r\n".toByteArray())
                assertTrue(it.getInputStream().bufferedReader().readText().contains("[[\"R&D\"]]"))
            }
        } finally {
            // Destroyed in finally, so the viewer stops even when an assertion fails.
            service.destroy()
        }
    }
}
