/*
 * Robolectric tests that drive the marshal app's device paths from a simulated reading through its
 * screens and services to rows in its database and records queued in the Exchange table. Most
 * tests seed one race through race(), which writes SQL rows and the preferences the marshal screen
 * reads. Each test then opens a screen or starts a service from the intent the app queued, and
 * hands a condition to AppTestSupport.waitFor. Static fields hold the open marks screen and the
 * timer process, so the two @After methods can close them. The current-loop test runs a python3
 * timer script in its own Linux network namespace, built with the ip tool.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.weldaza.utils.qrscanner.QRCodeScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import org.weldaza.marshalone.activity.MarksActivity;
import org.weldaza.marshalone.activity.TestRFIDActivity;
import org.weldaza.marshalone.services.KartChronoService;
import org.weldaza.marshalone.services.RFIDService;
import org.weldaza.utils.Constants;
import org.robolectric.android.controller.ServiceController;
import org.weldaza.marshalone.activity.RegistrationProfileActivity;
import androidx.appcompat.app.AppCompatActivity;
import org.weldaza.marshalone.activity.TrackerActivity;
import org.weldaza.marshalone.fragments.DevicesFragment;
import org.weldaza.marshalone.services.GPSService;
import org.weldaza.utils.database.DataCursor;

import org.weldaza.utils.Service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/** The marshal's devices: NFC, UHF RFID, current-loop timer, QR camera, USB GPS tracker, GPS tracking. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Every seeded row and the activeRace preference share this rUID, and the Exchange records
     * checked below start with it.
     */
    static final String RACE = "race-1";

    /**
     * The activity controller is static, so it is cleared here. Idling the main looper then runs
     * what the closing screen posted, before AppTestSupport.reset runs.
     */
    @After
    public void tearDown() throws Exception {
        // the marshal's screen is closed, so none of its threads writes on into the next test's database
        if (marks != null) marks.pause().stop().destroy();
        marks = null;
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.reset();
    }

    /** A race with NFC, RFID and current loop on, one class and competitor 7 with tag 04A21F, RFID tags E2001@E2002 and sensor 4660. */
    static Context race(int marshalNumber) {
        Context context = RuntimeEnvironment.getApplication();
        AppTestSupport.setDeviceId("device-1");
        // Competitor 7 is registered with NFC 04A21F, which is the hex of the bytes 0x04 0xA2 0x1F
        // that the NFC test feeds. RFID holds two tags joined by @, GPStracker holds 8613, and
        // clSensor holds 4660, the transponder the current-loop test gives the timer.
        Service.executeSQL(context, new ArrayList<>(Arrays.asList(
                "INSERT INTO Race (rUID, Date, Name, RaceRules, RaceState) VALUES ('" + RACE + "', '2023-12-30', 'Cup', '0$0$0$0$1$1$1$1$0', 2);",
                "INSERT INTO Classes (rUID, clUID, Name, Laps, clShowInMarksList) VALUES ('" + RACE + "', 'C1', 'Open', 3, 1);",
                "INSERT INTO Competitors (cUID, Name, City) VALUES ('comp-7', 'Ann', 'Tver');",
                "INSERT INTO Registration (rUID, cUID, clUID, cNumber, NFC, RFID, GPStracker, clSensor) VALUES ('" + RACE
                        + "', 'comp-7', 'C1', '7', '04A21F', 'E2001@E2002', '8613', '4660');")));
        // as the title leaves them for the marshal's screen
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("marshalNumber", marshalNumber).putString("activeRace", RACE).apply();
        return context;
    }

    /**
     * Static so that tearDown can close the screen a test opened; it stays null when no test
     * opened one.
     */
    static ActivityController<MarksActivity> marks;

    /**
     * setup() takes MarksActivity through create, start and resume. "Cup" is the race name race()
     * inserted, so seeing it shows the seeded race was read before any tag is fed.
     */
    static MarksActivity marks() {
        marks = Robolectric.buildActivity(MarksActivity.class).setup();
        MarksActivity activity = marks.get();
        // loaded once the race's title is shown
        AppTestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.lblRaceInfo)).getText().toString().contains("Cup"));
        return activity;
    }

    /**
     * Returns the first column of the first row, or 0 when the query yields no row; every caller
     * passes a SELECT COUNT(*).
     */
    static int count(Context context, String sql) {
        DataCursor c = Service.querySQL(context, sql);
        return c.moveToFirst() ? c.getInt(0) : 0;
    }

    /**
     * The NFC feature flag and the hardware flag are both set before NfcAdapter.getDefaultAdapter
     * is called. The adapter's shadow is then enabled and returned, so a test can check reader
     * mode and dispatch tags.
     */
    static ShadowNfcAdapter nfcOn(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(context));
        nfc.setEnabled(true);
        return nfc;
    }

    /**
     * Builds a Tag by reflection through Tag's static createMockTag. It passes the id bytes, a
     * one-entry technology list with a matching one-entry extras array (the two arrays run in
     * parallel), and a service handle of 0.
     */
    static Tag tag(byte... id) throws Exception {
        Bundle extras = new Bundle();
        return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, new int[]{1}, new Bundle[]{extras}, 0L);
    }

    @Test
    public void nfcTagMarksItsCompetitorAtACheckpoint() throws Exception {
        // The marshal number 5 flows from the preference into the mark: the row must carry mNumber
        // 5. The logMark record must read race|NFC|5|04A21F| followed by whatever the LIKE
        // wildcard matches.
        Context context = race(5);
        ShadowNfcAdapter nfc = nfcOn(context);
        MarksActivity activity = marks();
        assertTrue(nfc.isInReaderMode());
        nfc.dispatchTagDiscovered(tag((byte) 0x04, (byte) 0xA2, (byte) 0x1F));
        AppTestSupport.waitFor(() -> count(context, "SELECT COUNT(*) FROM Marks WHERE cNumber = '7' AND mNumber = 5") == 1);
        assertEquals(1, count(context, "SELECT COUNT(*) FROM Exchange WHERE rout = 'logMark^MARSHONE' AND ExchangeQuery LIKE '" + RACE + "|NFC|5|04A21F|%'"));
    }

    @Test
    public void gpsTrackingStartedAfterABootSendsEachFixToTheExchange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.setDeviceId("device-1");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("GPSState", true).putString("userUID", "user-1").apply();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The boot broadcast is limited to this package and the looper is idled so the app's
        // receiver runs. The GPSService start it queued is then built from that very intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GPSService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.85);
        fix.setLongitude(35.9);
        fix.setAltitude(130.4);
        fix.setSpeed(4.6f);
        fix.setAccuracy(7.2f);
        fix.setTime(Service.getNow());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Worked example: altitude 130.4, speed 4.6 and accuracy 7.2 appear in the record as 130,
        // 5 and 7, so each is rounded to the nearest whole number (4.6 goes up). Latitude and
        // longitude pass through as 56.85 and 35.9. The location's time, taken from
        // Service.getNow, reappears unchanged as the second field after the user id.
        assertEquals(1, count(app, "SELECT COUNT(*) FROM Exchange WHERE rout = 'putGPS^MARSHONE' AND ExchangeQuery = 'user-1|"
                + fix.getTime() + "|56.85|35.9|130|5|7'"));
    }

    @Test
    public void qrCodeInACameraFrameComesBackAsTheScanResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.setDeviceId("device-1");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A back-facing camera with orientation 90 is registered at index 0 before the scanner
        // opens, so the scanner has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // as the competitor list opens it
        ActivityController<QRCodeScanner> controller = Robolectric.buildActivity(QRCodeScanner.class, new Intent(app, QRCodeScanner.class)).setup();
        QRCodeScanner activity = controller.get();
        // the display gives the preview its surface; the camera then starts
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
        // Each callback registered on the fake holder is told the surface exists. The camera is
        // read by reflection only after this step.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The camera comes from the activity's cameraSourceObj field and that object's camera
        // field. The frame is built at the camera's own preview size, so its length matches the
        // buffer the preview callback delivers.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraSourceObj"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(nv21Frame("8613", size.width, size.height));
        shadowOf(Looper.getMainLooper()).idle();
        // Worked outcome: 8613, the text drawn into the frame, comes back as SCAN_RESULT with
        // RESULT_OK, and the scanner finishes.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("8613", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    /** What the camera sees: a QR code of text on white, as an NV21 frame. */
    static byte[] nv21Frame(String text, int width, int height) throws Exception {
        // The code is centred at three quarters of the shorter side. Worked example for a 640 by
        // 480 preview: side 360, left 140, top 60. The buffer holds 640*480*3/2 = 460800 bytes: a
        // full-size brightness plane, then the NV21 colour bytes at a quarter of the pixel count
        // each.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling with 128 leaves the colour bytes after the brightness plane neutral. The loop
        // overwrites only the first width*height bytes, so brightness alone carries the code.
        Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The bounds are tested before code.get, and && stops at the first false, so the
                // matrix is only read at offsets from 0 to side-1.
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    @Test
    @Config(shadows = UsbGpsTracker.class)
    public void gpsTrackerPluggedInOverUsbIsFoundInTheRaceAndItsPointsSaved() throws Exception {
        Context context = race(0);
        // The UsbGpsTracker shadow is given tracker id 8613 and two answers of NMEA sentences. The
        // test later expects two GPS rows for uid 8613.
        UsbGpsTracker.hold("8613", Arrays.asList(
                "$GNGGA,101500.00,5651.0000,N,03554.0000,E,1,08,1.0,140.0,M,,M,,*4F\r\n$GNRMC,101500.00,A,5651.0000,N,03554.0000,E,0.5,0.0,150324,,,A*6C",
                "$GNRMC,113000.00,A,5652.2000,S,03556.4000,W,0.3,0.0,160324,,,A*61"));
        // opened from the race's menu
        ActivityController<TrackerActivity> controller = Robolectric.buildActivity(TrackerActivity.class,
                new Intent(context, TrackerActivity.class).putExtra("rUID", RACE)).setup();
        // The list already holds one entry before the device is attached, so the plugged tracker
        // becomes the second entry, at position 1.
        ListView devices = ((DevicesFragment) controller.get().getSupportFragmentManager().findFragmentByTag("devices")).getListView();
        assertEquals(1, devices.getCount());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(tracker(), true);
        // The screen hears of the device by being paused, handed ACTION_USB_DEVICE_ATTACHED as a
        // new intent, and resumed; after that the list must hold two entries.
        controller.pause().newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).resume();
        assertEquals(2, devices.getCount());
        // Clicking the adapter's own view for position 1 opens the tracker that was just plugged
        // in.
        devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 1);

        // the answers are parsed once the line has been quiet for a second
        AppTestSupport.waitFor(() -> count(context, "SELECT COUNT(*) FROM GPS WHERE uid = '8613'") == 2);
        assertArrayEquals(new int[]{19200, 0, 0, 8}, UsbGpsTracker.lineCoding);
        // These are what the shadow recorded from the app: its line settings, and the commands ID,
        // R:0 and R:65535 in that order.
        assertEquals(Arrays.asList("ID", "R:0", "R:65535"), UsbGpsTracker.commands);
        View data = controller.get().getSupportFragmentManager().findFragmentByTag("trackerData").requireView();
        assertTrue(((TextView) data.findViewById(R.id.headerTextView)).getText().toString().contains("7 Ann\n8613"));
        String log = ((TextView) data.findViewById(R.id.receiveTextView)).getText().toString();
        assertTrue(log, log.contains("R:0  15-03-2024") && log.contains("R:65535  15-03-2024 - 16-03-2024"));
        // Worked NMEA example: 5651.0000 N is 56 + 51/60 = 56.85, and 03554.0000 E is 35 + 54/60 =
        // 35.9. The second answer's 5652.2000 S and 03556.4000 W give -(56 + 52.2/60) = -56.87 and
        // -(35 + 56.4/60) = -35.94, so south and west are stored negative. The comparisons allow
        // 1e-9 because the columns hold doubles.
        assertEquals(1, count(context, "SELECT COUNT(*) FROM GPS WHERE uid = '8613' AND timestamp = 1710497700000 AND ABS(lat - 56.85) < 1e-9 AND ABS(lon - 35.9) < 1e-9"));
        assertEquals(1, count(context, "SELECT COUNT(*) FROM GPS WHERE uid = '8613' AND timestamp = 1710588600000 AND ABS(lat + 56.87) < 1e-9 AND ABS(lon + 35.94) < 1e-9"));
        // The first screen is destroyed before the second opens. The device stays in the USB
        // manager's shadow, so position 1 can be clicked again without attaching it again.
        controller.pause().stop().destroy();
        // a tracker with no stored track answers ERR to the reads: the screen says it holds no data
        UsbGpsTracker.hold("8613", new ArrayList<>());
        ActivityController<TrackerActivity> empty = Robolectric.buildActivity(TrackerActivity.class,
                new Intent(context, TrackerActivity.class).putExtra("rUID", RACE)).setup();
        ListView again = ((DevicesFragment) empty.get().getSupportFragmentManager().findFragmentByTag("devices")).getListView();
        again.performItemClick(again.getAdapter().getView(1, null, again), 1, 1);
        AppTestSupport.waitFor(() -> ((TextView) fragmentView(empty.get(), "trackerData").findViewById(R.id.receiveTextView)).getText().toString()
                .contains(context.getString(R.string.usb_no_data_at_tracker)));
        empty.pause().stop().destroy();
    }

    /** A CDC serial device: a control interface, then a data interface with bulk in and out. */
    static UsbDevice tracker() {
        UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1546, 0x01A8, 2, 0, 0, "Maker", "GPS tracker", "1.0",
                new UsbConfiguration[]{configuration}, "T1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    @Test
    public void nfcTagReadWhileARegistrationIsEditedIsAssignedToIt() throws Exception {
        Context context = race(0);
        ShadowNfcAdapter nfc = nfcOn(context);
        // as the competitor list opens a registration
        RegistrationProfileActivity activity = Robolectric.buildActivity(RegistrationProfileActivity.class,
                new Intent(context, RegistrationProfileActivity.class).putExtra("rUID", RACE).putExtra("role", "MAIN_ORG")
                        .putExtra("clUID", "C1").putExtra("cUID", "comp-7").putExtra("action", "VIEW")).setup().get();
        // Each lookup goes through fragmentView, because the lambda can run before the tagged
        // fragment or its view exists.
        AppTestSupport.waitFor(() -> fragmentView(activity, "viewRegistrationProfile").findViewById(R.id.editImageView).getVisibility() == View.VISIBLE);
        fragmentView(activity, "viewRegistrationProfile").findViewById(R.id.editImageView).performClick();
        // the form shows the stored registration, its tag among it
        AppTestSupport.waitFor(() -> ((TextView) fragmentView(activity, "editRegistrationProfile").findViewById(R.id.nfcTextView)).getText().toString().equals("04A21F"));
        nfc.dispatchTagDiscovered(tag((byte) 0x04, (byte) 0x99, (byte) 0x01));
        AppTestSupport.waitFor(() -> ((TextView) fragmentView(activity, "editRegistrationProfile").findViewById(R.id.nfcTextView)).getText().toString().equals("049901"));
        // the form saves the tag it holds
        assertEquals("049901", fragmentView(activity, "editRegistrationProfile").findViewById(R.id.nfcTextView).getTag());
    }

    /**
     * A missing fragment, or one whose view is not yet created, yields a new empty View instead of
     * null.
     */
    static View fragmentView(AppCompatActivity activity, String tag) {
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.getView() == null ? new View(activity) : fragment.getView();
    }

    /** The address setting, pointed at this machine: every device address goes to its host. */
    static void devicesHere(Context context) {
        // commit writes the setting synchronously, before the test opens screens or starts
        // services that read the address.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constants.SERVER_ADDRESS, StandIn.ADDRESS).commit();
    }

    /**
     * Takes intents off the started-service queue until one names the given class. Intents for
     * other services taken on the way are gone from the queue. An empty queue ends in an
     * AssertionError.
     */
    static Intent startedService(Class<?> service) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    @Test
    public void rfidTagFromTheBridgePutsItsCompetitorOnStartAndItsReserveTagIsNotASecondMark() throws Exception {
        Context context = race(0);
        devicesHere(context);
        try (RfidBridge bridge = new RfidBridge(StandIn.HOST, RFIDService.SERVER_PORT)) {
            MarksActivity activity = marks();
            // Opening the marks screen queued the RFIDService start, which is taken from the queue
            // and run. The bridge must then record the connect commands in exactly this order
            // before any tag is fed.
            ServiceController<RFIDService> service = Robolectric.buildService(RFIDService.class, startedService(RFIDService.class)).create().startCommand(0, 1);
            AppTestSupport.waitFor(() -> bridge.commands.contains("Ivent_Start"));
            assertEquals(Arrays.asList("Modem_CheckStat", "Connect", "Set_TX|30", "Ivent_Start"), bridge.commands);
            // E2002 and E2001 are both registered to competitor 7 in race(). E2002 puts the
            // competitor on start; E2001, read next, must only add an Exchange record reading
            // race|RFID|0|E2001|.
            bridge.feed("E2002");
            AppTestSupport.waitFor(() -> count(context, "SELECT COUNT(*) FROM Registration WHERE cNumber = '7' AND DTonStart > 0") == 1);
            // the competitor's other tag, read at once after: its reserve tag, no second mark ("already on start")
            bridge.feed("E2001");
            AppTestSupport.waitFor(() -> count(context, "SELECT COUNT(*) FROM Exchange WHERE ExchangeQuery LIKE '" + RACE + "|RFID|0|E2001|%'") == 1);
            // The main looper is advanced 500 ms, so a message posted for the second read has time
            // to show before lblMessage is checked empty.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals("", ((TextView) activity.findViewById(R.id.lblMessage)).getText().toString());
            // The service is destroyed inside the try, so it stops before the bridge is closed.
            service.destroy();
        }
    }

    @Test
    public void rfidTestConsoleSendsEachButtonsCommandAndShowsTheReply() throws Exception {
        Context context = race(0);
        devicesHere(context);
        try (RfidBridge bridge = new RfidBridge(StandIn.HOST, RFIDService.SERVER_PORT)) {
            // as Settings opens it
            TestRFIDActivity activity = Robolectric.buildActivity(TestRFIDActivity.class, new Intent(context, TestRFIDActivity.class)).setup().get();
            // Replies are shown newest first: after the fed tag, the text starts with the EPC line
            // above the earlier OK|Ivent_Start.
            TextView replies = activity.findViewById(R.id.txtRet);
            activity.findViewById(R.id.btnConnect).performClick();
            AppTestSupport.waitFor(() -> replies.getText().toString().startsWith("STATUS|Connect"));
            activity.findViewById(R.id.btnTXmin).performClick();
            AppTestSupport.waitFor(() -> replies.getText().toString().startsWith("OK|Set_TX|17"));
            assertEquals("17", ((TextView) activity.findViewById(R.id.txtTX)).getText().toString());
            activity.findViewById(R.id.btnInvent).performClick();
            AppTestSupport.waitFor(() -> replies.getText().toString().startsWith("OK|Ivent_Start"));
            bridge.feed("E2001");
            AppTestSupport.waitFor(() -> replies.getText().toString().startsWith("EPC|E2001\nOK|Ivent_Start"));
            activity.findViewById(R.id.btnCheckState).performClick();
            AppTestSupport.waitFor(() -> replies.getText().toString().startsWith("STATUS|Connect"));
            // Each button sends its command in click order. The TX-min button both sends Set_TX|17
            // and puts 17 in the TX field.
            assertEquals(Arrays.asList("Connect", "Set_TX|17", "Ivent_Start", "Modem_CheckState"), bridge.commands);
        }
    }

    @Test
    public void currentLoopTimerGetsSyncAndTimeAndItsTransponderReadingIsAcknowledgedAndPutsItsCompetitorOnStart() throws Exception {
        Context context = race(0);
        // passed is one minute before now and is given to the timer with sensor 4660. The same
        // value must come back in the ACK frame and in the Exchange record
        // race|clSensor|0|4660|passed, and competitor 7 must be put on start.
        long passed = Service.getNow() - 60_000;
        List<String> heard = timerHost(4660, passed);
        // the address setting names the timer's host
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constants.SERVER_ADDRESS, TIMER).commit();
        marks();
        // Taken before the service starts, this is the lower bound for the time the timer is sent.
        long started = Service.getNow();
        ServiceController<KartChronoService> service = Robolectric.buildService(KartChronoService.class,
                startedService(KartChronoService.class)).create().startCommand(0, 1);
        AppTestSupport.waitFor(() -> count(context, "SELECT COUNT(*) FROM Registration WHERE cNumber = '7' AND DTonStart > 0") == 1
                && heard.contains("ACK 4660 " + passed));
        assertEquals(1, count(context, "SELECT COUNT(*) FROM Exchange WHERE ExchangeQuery = '" + RACE + "|clSensor|0|4660|" + passed + "'"));
        assertTrue(heard.toString(), heard.contains("CHRONOS"));
        // The digits follow the eight-character prefix "SETTIME ". With no such frame, orElse
        // gives 0 and the next assertion fails. The value must lie between the service start and
        // now, so the timer is set from the device clock.
        long setTime = heard.stream().filter(f -> f.startsWith("SETTIME ")).mapToLong(f -> Long.parseLong(f.substring(8))).findFirst().orElse(0);
        assertTrue(heard.toString(), setTime >= started && setTime <= Service.getNow());
        // leaving the post stops the service: its loops end, none with an uncaught exception (that ends the app's process)
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is swapped to collect exceptions from the service's loops. It is
        // restored in finally even when an assertion fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            service.destroy();
            // The Job of the service's kartChronoScope is read by reflection. The wait ends when
            // that job completes or as soon as one exception arrives, and the list must then be
            // empty.
            Job loops = JobKt.getJob(((CoroutineScope) ReflectionHelpers.getField(service.get(), "kartChronoScope")).getCoroutineContext());
            AppTestSupport.waitFor(() -> loops.isCompleted() || !uncaught.isEmpty());
            assertEquals(new ArrayList<Throwable>(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * TIMER is the timer's own address inside namespace TIMER_NS. timer holds the running script
     * so that stopTimer can end it.
     */
    static final String TIMER = "10.213.66.2", TIMER_NS = "marshalone-timer";
    static Process timer;

    /** The timer as a host of its own: a network namespace joined by a veth pair, 10.213.66.1 here, {@link #TIMER} there. Returns the frames it hears. */
    static List<String> timerHost(int transponder, long passed) throws Exception {
        // Leftovers from an earlier run are removed first, because adding a namespace or link
        // whose name is in use fails, and ip() turns that failure into an AssertionError. Creating
        // namespaces and links needs network admin rights. The /30 gives the two veth ends the
        // only two host addresses of their subnet.
        removeTimerHost();
        ip("netns", "add", TIMER_NS);
        ip("link", "add", "mtimer0", "type", "veth", "peer", "name", "mtimer1");
        ip("link", "set", "mtimer1", "netns", TIMER_NS);
        ip("addr", "add", "10.213.66.1/30", "dev", "mtimer0");
        ip("link", "set", "mtimer0", "up");
        ip("netns", "exec", TIMER_NS, "ip", "addr", "add", TIMER + "/30", "dev", "mtimer1");
        ip("netns", "exec", TIMER_NS, "ip", "link", "set", "mtimer1", "up");
        // The script runs inside the namespace and takes four arguments: the timer's address, the
        // host's address, the transponder and the passing time.
        timer = new ProcessBuilder("ip", "netns", "exec", TIMER_NS, "python3", "stubs/timer/timer.py", TIMER, "10.213.66.1",
                Integer.toString(transponder), Long.toString(passed)).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(timer.getInputStream(), StandardCharsets.UTF_8));
        // readLine blocks until the script prints its first line; it returns null if the script
        // exits first, which also fails here.
        if (!"ready".equals(out.readLine())) throw new AssertionError("the timer did not start");
        List<String> heard = new CopyOnWriteArrayList<>();
        // A daemon thread copies every later line, so it never keeps the JVM alive. The lines go
        // into a CopyOnWriteArrayList that the test thread can read while it grows.
        Thread reader = new Thread(() -> out.lines().forEach(heard::add));
        reader.setDaemon(true);
        reader.start();
        return heard;
    }

    @After
    public void stopTimer() throws Exception {
        // Runs after every test. A test that never started the timer leaves the field null and
        // returns at once; otherwise the process is killed and awaited before its namespace is
        // deleted.
        if (timer == null) return;
        timer.destroyForcibly().waitFor();
        timer = null;
        removeTimerHost();
    }

    /** Removes the timer's host, with its end of the veth pair and so this one; quiet when there is none. */
    static void removeTimerHost() throws Exception {
        // The second delete covers an mtimer0 whose peer sits in no namespace. Output is discarded
        // and exit codes are not checked, so a name that is absent raises nothing.
        new ProcessBuilder("ip", "netns", "del", TIMER_NS).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        new ProcessBuilder("ip", "link", "del", "mtimer0").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    static void ip(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "ip";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child never stalls on a full pipe.
        // A nonzero exit throws with the whole command line and what it printed, stderr included.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new AssertionError(String.join(" ", command) + ": " + output);
    }
}
