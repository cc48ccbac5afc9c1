/*
 * Checks that a tag read while the race's tabs are open filters the competitor list to the tag's
 * holder. Each test seeds race R1 with NFC and RFID turned on, one class, and two registrations
 * that carry NFC and RFID ids. openRace moves to the competitor page and waits for both names. The
 * NFC test fires a tag through the shadow NFC adapter. The RFID test runs RFIDService against
 * RfidBridge and feeds it a tag id. Both tests check the remaining name and the filter label.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.weldaza.marshalone.RegistrationsTest.shownNames;
import static org.weldaza.marshalone.RegistrationsTest.waitFor;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.weldaza.marshalone.activity.RaceTabActivity;
import org.weldaza.marshalone.services.RFIDService;
import org.weldaza.utils.Service;

import java.util.Arrays;

/** H1, H2: an NFC tag or a UHF RFID tag read on the race's tabs filters the competitor list to its holder. */
@RunWith(RobolectricTestRunner.class)
public class RaceTabDevicesTest {
    Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Called in setUp and again in tearDown, around the rows this test inserts.
        RegistrationsTest.forgetDatabaseHelper();
        AppTestSupport.setDeviceId("device-1");
        // the race's rules turn NFC and RFID on
        Service.executeSQL(app, "INSERT INTO Race (rUID, Date, Name, RaceRules, RaceState) VALUES ('R1', '2023-06-01', 'Cup', '0$0$0$0$1$1$1$1', 1)");
        Service.executeSQL(app, "INSERT INTO Classes (rUID, clUID, Name, ClassRules) VALUES ('R1', 'C1', 'Open', '')");
        Service.executeSQL(app, "INSERT INTO Competitors (cUID, Name, Phone, City) VALUES ('P1', 'Ann Lee', '79001112233', 'Oslo'), ('P2', 'Bob Stone', '79004445566', 'Rome')");
        // NFC ids are hex strings. The RFID column can hold several ids joined by '@', so Ann has
        // E2001 and E2002 and Bob has E2003.
        Service.executeSQL(app, "INSERT INTO Registration (rUID, cUID, clUID, cNumber, NFC, RFID) VALUES"
                + " ('R1', 'P1', 'C1', '12', '04A21F', 'E2001@E2002'), ('R1', 'P2', 'C1', '7', '049901', 'E2003')");
    }

    @After
    public void tearDown() throws Exception {
        RegistrationsTest.forgetDatabaseHelper();
        AppTestSupport.reset();
    }

    /** The race tabs as RaceListActivity opens them, on the competitor page. */
    RaceTabActivity openRace() throws Exception {
        Intent intent = new Intent(app, RaceTabActivity.class).putExtra("rUID", "R1").putExtra("role", "MAIN_ORG");
        RaceTabActivity activity = Robolectric.buildActivity(RaceTabActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // Both competitors must be shown before any tag is read, so a later single name shows the
        // filter at work.
        waitFor(() -> shownNames(activity).size() == 2);
        return activity;
    }

    @Test
    public void nfcTagFiltersTheListToItsHolder() throws Exception {
        ShadowNfcAdapter nfc = DevicesTest.nfcOn(app);
        RaceTabActivity activity = openRace();
        // The race tabs must have put the adapter in reader mode before a tag can be dispatched.
        assertTrue(nfc.isInReaderMode());
        // Bytes 04, A2, 1F match Ann's NFC id 04A21F.
        nfc.dispatchTagDiscovered(DevicesTest.tag((byte) 0x04, (byte) 0xA2, (byte) 0x1F));
        waitFor(() -> shownNames(activity).equals(Arrays.asList("Ann Lee")));
        assertEquals(activity.getString(R.string.nfc_filter), ((TextView) activity.findViewById(R.id.filterName)).getText().toString());
    }

    @Test
    public void rfidTagFromTheReaderFiltersTheListToItsHolder() throws Exception {
        DevicesTest.devicesHere(app);
        // The bridge listens on RFIDService.SERVER_PORT and is closed by try-with-resources when
        // the test ends.
        try (RfidBridge bridge = new RfidBridge(StandIn.HOST, RFIDService.SERVER_PORT)) {
            RaceTabActivity activity = openRace();
            ServiceController<RFIDService> service = Robolectric.buildService(RFIDService.class,
                    DevicesTest.startedService(RFIDService.class)).create().startCommand(0, 1);
            // The tag is fed only after the service has sent Ivent_Start to the bridge.
            AppTestSupport.waitFor(() -> bridge.commands.contains("Ivent_Start"));
            // Ann's reserve tag
            bridge.feed("E2002");
            waitFor(() -> shownNames(activity).equals(Arrays.asList("Ann Lee")));
            assertEquals(activity.getString(R.string.rfid_filter), ((TextView) activity.findViewById(R.id.filterName)).getText().toString());
            // The service is destroyed inside the try, before the bridge it talks to is closed.
            service.destroy();
        }
    }
}
