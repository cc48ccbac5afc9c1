/*
 * Drives MarksActivity under Robolectric against a database seeded in setUp, pressing its keypad,
 * list rows, dialogs and broadcasts, then checking the Registration, Marks, Classes and Exchange
 * tables and the screen itself. Each test opens the screen through open or builds it directly,
 * keeping the controller so tearDown can destroy it before AppTestSupport.reset runs. Asynchronous
 * loads and writes are awaited with waitFor polling a condition, while dialog answers idle the
 * main looper so their handlers finish before the next assertion. The helpers sql, one, num and
 * all reach the same database through Service, so rows inserted mid-test appear on the activity's
 * next reload.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.weldaza.marshalone.activity.MarksActivity;
import org.weldaza.marshalone.fragments.KeyboardFragment;
import org.weldaza.marshalone.fragments.MarksListFragment;
import org.weldaza.marshalone.fragments.RaceInfoFragment;
import org.weldaza.marshalone.fragments.RaceResultsFragment;
import org.weldaza.marshalone.activity.HallOfFameActivity;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import com.google.android.material.tabs.TabLayout;
import org.robolectric.android.controller.ServiceController;
import java.util.UUID;
import org.weldaza.marshalone.objects.data_objects.TransponderInfo;
import org.weldaza.marshalone.objects.registration.Mark;
import org.weldaza.marshalone.services.ExchangeService;
import org.weldaza.marshalone.objects.registration.RegInfo;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DataCursor;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;


/** The marshal's post (MarksActivity), begun as TitleActivity opens it: plain intent, prefs activeRace and marshalNumber. */
@RunWith(RobolectricTestRunner.class)
public class MarksActivityTest {
    /**
     * One minute in milliseconds; seeded times are written as now minus multiples of it, e.g. now
     * - 10 * MIN is ten minutes before setUp read the clock.
     */
    static final long MIN = 60_000L;
    Application app;
    /**
     * Read once in setUp, so every seeded time shares one reference; assertions on times the
     * activity writes only check order or that they are above zero.
     */
    long now;
    /**
     * Set by open and by the tests that build the screen themselves; tearDown destroys the screen
     * only when it is non-null.
     */
    ActivityController<MarksActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.setDeviceId("device-1");
        now = Service.getNow();
        // race R1 (NFC, RFID, current loop); class A: 2 laps; B: no limits; T: 1 minute + 1 lap;
        // U: 20 minutes; L: finish after the leader
        sql("INSERT INTO Race (rUID, Date, Name, RaceRules) VALUES ('R1', '2024-06-01', 'Cup', '0$0$0$0$1$1$0$1')");
        // Worked through the tests: an A rider's second lap mark finishes him, and a T rider
        // started three minutes earlier is already past T's one-minute race time at his first
        // mark.
        sql("INSERT INTO Classes (rUID, clUID, Name, Laps, RaceTime, LeaderFinish, clShowInMarksList) VALUES "
                + "('R1','A','Alpha',2,0,0,1), ('R1','B','Beta',0,0,0,1), ('R1','T','Timed',1,1,0,1), "
                + "('R1','U','Twenty',0,20,0,1), ('R1','L','Leader',0,0,1,1)");
        // Only c7, c12, c15 and c21 are registered here; c30, c31, c40 and c41 get registrations
        // only in the tests that need them, so typing 1 in the first test suggests exactly 12 and
        // 15.
        for (String c : new String[]{"c7", "c12", "c15", "c21", "c30", "c31", "c40", "c41"}) {
            sql("INSERT INTO Competitors (cUID, Name, City) VALUES ('" + c + "', 'Rider " + c + "', 'Town')");
        }
        // c7 is the only seeded registration carrying identifiers: an NFC tag, two RFID values
        // joined by '@' (the second, RF7b, is looked up on its own in the first test) and class
        // sensor 77; all three times are 0, so he is not on start.
        reg("c7", "A", "7", "NFC7", "RF7a@RF7b", "77", 0, 0, 0);
        reg("c12", "A", "12", "", "", "", 0, 0, 0);
        reg("c15", "B", "15", "", "", "", 0, 0, 0);
        // c21 is registered in both A and B under the same number, which makes a keypad mark of 21
        // ask the marshal for the class.
        reg("c21", "A", "21", "", "", "", 0, 0, 0);
        reg("c21", "B", "21", "", "", "", 0, 0, 0);
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before building a screen, or when the test built none.
        if (controller != null) {
            // a destroyed screen's loaders deliver nothing into the next test
            controller.pause().stop().destroy();
            // Idling runs the callbacks posted by the teardown now, inside this test, instead of
            // in the next test's looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reset only after the screen is destroyed, so the screen's teardown callbacks run before
        // the shared test state is reset.
        AppTestSupport.reset();
    }

    // ---- helpers ----

    void sql(String q) {
        // Callers build the statement by string concatenation, and here they only pass literal
        // test values.
        Service.executeSQL(app, q);
    }

    /**
     * Adds one R1 registration; onStart, start and fin are epoch milliseconds, and 0 is what the
     * tests read as "not set" through their "> 0" checks. Text values are quoted, times are not.
     */
    void reg(String cUID, String clUID, String number, String nfc, String rfid, String clSensor, long onStart, long start, long fin) {
        sql("INSERT INTO Registration (rUID, cUID, clUID, cNumber, NFC, RFID, clSensor, DTonStart, DTStart, DTFin) VALUES ('R1','"
                + cUID + "','" + clUID + "','" + number + "','" + nfc + "','" + rfid + "','" + clSensor + "'," + onStart + "," + start + "," + fin + ")");
    }

    /**
     * Returns the first column of the first row as text, or null when the query yields no row.
     */
    String one(String q) {
        DataCursor c = Service.querySQL(app, q);
        return c.moveToFirst() ? c.getString(0) : null;
    }

    long num(String q) {
        // Long.parseLong throws NumberFormatException when one returns null, so num is only used
        // on queries that return a row, such as COUNT or a column of an existing registration.
        return Long.parseLong(one(q));
    }

    /**
     * Collects the first column of every row in cursor order; an empty result gives an empty list.
     */
    ArrayList<String> all(String q) {
        DataCursor c = Service.querySQL(app, q);
        ArrayList<String> rows = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                rows.add(c.getString(0));
            } while (c.moveToNext());
        }
        return rows;
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Polls done through AppTestSupport.waitFor until it returns true.
        AppTestSupport.waitFor(done::getAsBoolean);
    }

    /** Waits for the list's reload to land (each load sets a new adapter), so a row clicked next is not replaced under the click. */
    static void reloaded(AbsListView list, Object shown) {
        // The adapter is compared by reference, so the caller must capture it before the action
        // that causes the reload, as the tests do with shown.
        waitFor("the reload", () -> list.getAdapter() != shown);
    }

    /** Opens the post as the title does; waits until the loaders have filled the screen. */
    MarksActivity open(int post) throws InterruptedException {
        // commit writes the preferences synchronously, so onCreate reads activeRace and
        // marshalNumber that are already stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("activeRace", "R1").putInt("marshalNumber", post).commit();
        // setup drives the new activity through create, start, postCreate, resume and visible in
        // one call.
        controller = Robolectric.buildActivity(MarksActivity.class, new Intent(app, MarksActivity.class)).setup();
        return loaded(controller.get());
    }

    /** Waits until the loaders have filled the screen: the keypad is there and the loading progress has closed. */
    static MarksActivity loaded(MarksActivity a) {
        // Both conditions are needed: the keypad fragment in keyboardFrame, and the progress
        // dialog fragment, found by its class-name tag, gone again.
        waitFor("the race to load", () -> a.getSupportFragmentManager().findFragmentById(R.id.keyboardFrame) != null
                && a.getSupportFragmentManager().findFragmentByTag(ru.zalrotix.dialog.MDialog.class.getName()) == null);
        return a;
    }

    static void type(MarksActivity a, String digits) {
        KeyboardFragment k = (KeyboardFragment) a.getSupportFragmentManager().findFragmentById(R.id.keyboardFrame);
        GridView grid = k.getView().findViewById(R.id.gridViewButtons);
        for (char ch : digits.toCharArray()) {
            // Digits 1 to 9 sit at grid positions 0 to 8 and 0 at position 10; typing "15" clicks
            // positions 0 and then 4.
            int pos = ch == '0' ? 10 : ch - '1';
            grid.performItemClick(null, pos, pos);
        }
    }

    static void add(MarksActivity a, String digits) {
        type(a, digits);
        KeyboardFragment k = (KeyboardFragment) a.getSupportFragmentManager().findFragmentById(R.id.keyboardFrame);
        // btnAdd submits whatever the keypad holds as a mark.
        k.getView().findViewById(R.id.btnAdd).performClick();
    }

    static String message(MarksActivity a) {
        // lblMessage carries the activity's answer to each mark, which the tests compare with
        // formatted string resources or literal text.
        return ((TextView) a.findViewById(R.id.lblMessage)).getText().toString();
    }

    static AlertDialog dialog() {
        // Whatever dialog was shown last, cast to the AppCompat AlertDialog; it is null before any
        // dialog, hence the null checks in the waits.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Answers the question shown last with its positive button. */
    static void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click handler's posted work finish, so the database can be asserted
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static <T extends Fragment> T fragment(MarksActivity a, Class<T> cls) {
        // Searches only the activity's own fragment list, not child fragments, and returns the
        // first instance of the class or null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Lays out a list and returns its row views. */
    static View row(AbsListView list, int position) {
        // An exact 480 by 4000 pixel layout gives room for every row of these short lists; the
        // child index is the position minus the first visible one. Rows are fetched again after
        // each click because the click may rebuild them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    // ---- E1 ----

    @Test
    public void postScreenLoadsTheRaceAndSuggestsNumbers() throws Exception {
        // Opened as post 5, which the race info label must show in brackets.
        MarksActivity a = open(5);
        // the activity's own expiry check has already finished it; onCreate went on regardless
        assertTrue(a.isFinishing());
        assertEquals("Cup", a.selectedRace.name);
        // One registration is reachable through four maps: by number, by NFC tag, by each RFID
        // value and by class sensor.
        assertEquals("c7", a.registrationsByNumber.get("7").competitor.cUID);
        assertEquals("7", a.registrationsByNFC.get("NFC7").number);
        assertEquals("7", a.registrationsByRFID.get("RF7b").number);
        assertEquals("7", a.registrationsByClSensor.get("77").number);
        assertTrue(((TextView) a.findViewById(R.id.lblRaceInfo)).getText().toString().startsWith("[ 5 ] "));

        // Typing 1 leaves only numbers starting with 1 as suggestions: 12 and 15, not 7 or 21.
        // Hidden labels are skipped and the rest sorted, since their order is not asserted.
        type(a, "1");
        ArrayList<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.lblNumber1, R.id.lblNumber2, R.id.lblNumber3, R.id.lblNumber4, R.id.lblNumber5, R.id.lblNumber6}) {
            TextView t = a.findViewById(id);
            if (t.getVisibility() == View.VISIBLE) shown.add(t.getText().toString());
        }
        shown.sort(null);
        assertEquals("[12, 15]", shown.toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.frmNumberSelect).getVisibility());

        // the clock runs on now + shift
        waitFor("the clock", () -> ((TextView) a.findViewById(R.id.lblCurTime)).getText().toString().matches("\\d{1,2}:\\d\\d:\\d\\d.*"));

        // another device changed this race: the refresh bar shows; a refresh reloads
        ArrayList<String> races = new ArrayList<>();
        // The broadcast names R1, the race open on this screen.
        races.add("R1");
        // as ExchangeService sends it
        app.sendBroadcast(new Intent(ExchangeService.ACTION_EXCHANGE).putExtra(ExchangeService.ACTION_DATE_CHANGED, "")
                .putStringArrayListExtra(ExchangeService.EXCHANGE_RUID, races));
        waitFor("the refresh bar", () -> a.findViewById(R.id.frmRefresh).getVisibility() == View.VISIBLE);
        // The row is inserted after the refresh bar appears and before the refresh, so only the
        // reload the click starts can find number 30.
        reg("c30", "B", "30", "", "", "", 0, 0, 0);
        a.findViewById(R.id.lblRefresh).performClick();
        waitFor("the reload", () -> a.registrationsByNumber.containsKey("30") && a.findViewById(R.id.frmRefresh).getVisibility() == View.GONE);
    }

    @Test
    public void closedRaceShowsItsMessageAndFinishes() throws Exception {
        // The race's state is set to 4 before the screen opens; the test then expects the
        // closed-race message.
        sql("UPDATE Race SET RaceState = 4");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("activeRace", "R1").putInt("marshalNumber", 5).commit();
        // Built directly rather than through open, because open waits for the keypad and the
        // progress dialog; here only the message and the marks list are awaited.
        controller = Robolectric.buildActivity(MarksActivity.class, new Intent(app, MarksActivity.class)).setup();
        MarksActivity a = controller.get();
        waitFor("the closed message", () -> dialog() != null && dialog().isShowing()
                && dialogText(dialog()).equals(app.getString(R.string.msg_race_closed)));
        // the screen's loads complete, and the message stays for its answer
        waitFor("the marks list", () -> fragment(a, MarksListFragment.class) != null
                && ((ListView) fragment(a, MarksListFragment.class).requireView().findViewById(R.id.lstMarks)).getAdapter() != null);
        // Reached only after the marks list has an adapter, so the message is shown to have
        // outlived the screen's loads.
        assertTrue(dialog().isShowing());
        yes();
        assertTrue(a.isFinishing());
    }

    // ---- E2 ----

    @Test
    public void keypadAndSuggestionsPutOnStartCountLapsAndFinish() throws Exception {
        // c30 is on start and started ten minutes ago in class A, so marks of 30 count laps
        // instead of putting him on start.
        reg("c30", "A", "30", "", "", "", now - 10 * MIN, now - 10 * MIN, 0);
        MarksActivity a = open(0);
        add(a, "7");
        // The first mark of 7 puts him on start; the second is refused with the already-on-start
        // message.
        waitFor("7 on start", () -> num("SELECT DTonStart FROM Registration WHERE cUID='c7'") > 0);
        add(a, "7");
        waitFor("the refusal", () -> message(a).equals(app.getString(R.string.msg_already_onstart, "7")));

        // a suggestion is a mark too
        type(a, "15");
        // After typing 15 only 15 is suggested, so the first suggestion label marks 15.
        a.findViewById(R.id.lblNumber1).performClick();
        waitFor("15 on start", () -> num("SELECT DTonStart FROM Registration WHERE cUID='c15'") > 0);

        // laps of a started rider: class A has 2
        add(a, "30");
        // The first lap of A's two gives the last-lap message.
        waitFor("last lap", () -> message(a).equals(app.getString(R.string.s_last_lap, "30")));
        // The pause keeps the second mark's time above the first, so MAX(DTMark) is the finishing
        // mark that must equal DTFin.
        Thread.sleep(5);
        add(a, "30");
        waitFor("finish", () -> message(a).equals(app.getString(R.string.s_finish, "30")));
        // Both lap marks are stored with mNumber 0, the post this screen was opened as.
        assertEquals(2, num("SELECT COUNT(*) FROM Marks WHERE cUID='c30' AND mNumber=0"));
        assertEquals(num("SELECT MAX(DTMark) FROM Marks WHERE cUID='c30'"), num("SELECT DTFin FROM Registration WHERE cUID='c30'"));
        // Exactly one finish is queued for exchange.
        assertTrue(one("SELECT COUNT(*) FROM Exchange WHERE rout='setFinish^MARSHONE'").equals("1"));

        // 21 rides in Alpha and Beta, on start in neither: the marshal picks the class
        add(a, "21");
        // The question is a list dialog, so the wait requires its list view.
        waitFor("the class question", () -> dialog() != null && dialog().isShowing() && dialog().getListView() != null);
        assertEquals(app.getString(R.string.msg_registration_in_more_than_one_class, "21"),
                ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Position 1 is the choice the next assertions show to be Beta; Alpha's registration of 21
        // stays off start.
        dialog().getListView().performItemClick(null, 1, 1);
        waitFor("21 on start in Beta", () -> num("SELECT DTonStart FROM Registration WHERE cUID='c21' AND clUID='B'") > 0);
        assertEquals(0, num("SELECT DTonStart FROM Registration WHERE cUID='c21' AND clUID='A'"));

        // the screen rebuilt, as when the device turns, keeps a working keypad
        MarksActivity turned = loaded(controller.recreate().get());
        // turned is the rebuilt activity, already waited for by loaded; marking 12 on it shows the
        // new keypad submits.
        add(turned, "12");
        waitFor("12 on start", () -> num("SELECT DTonStart FROM Registration WHERE cUID='c12'") > 0);
    }

    @Test
    public void finishRulesOfTimedAndLeaderClasses() throws Exception {
        // T has a one-minute race time and one lap; c30 started three minutes ago, so his first
        // mark is already past the race time.
        reg("c30", "T", "30", "", "", "", now - 3 * MIN, now - 3 * MIN, 0);
        // U runs 20 minutes and c31 started two minutes ago, so about 18 minutes remain at his
        // mark.
        reg("c31", "U", "31", "", "", "", now - 2 * MIN, now - 2 * MIN, 0);
        // c40 already finished a minute ago in L, where the finish follows the leader; c41, in the
        // same class, has not.
        reg("c40", "L", "40", "", "", "", now - 5 * MIN, now - 5 * MIN, now - MIN);
        reg("c41", "L", "41", "", "", "", now - 5 * MIN, now - 5 * MIN, 0);
        MarksActivity a = open(0);

        // time + laps: the leader's first mark past the race time fixes the timeout, one lap more
        a.addNumber("30");
        // addNumber is called directly and asserted without waiting, so its message and database
        // writes are in place when it returns.
        assertEquals(app.getString(R.string.s_last_lap, "30"), message(a));
        // The mark past the race time is stored as class T's leader timeout mark.
        assertEquals(num("SELECT DTMark FROM Marks WHERE cUID='c30'"), num("SELECT clLeaderTimeoutMark FROM Classes WHERE clUID='T'"));
        Thread.sleep(5);
        a.addNumber("30");
        assertEquals(app.getString(R.string.s_finish, "30"), message(a));

        // time race under way: time to go
        a.addNumber("31");
        // The message is passed as the assertion text, so a failure shows what was displayed.
        assertTrue(message(a), message(a).startsWith("31 - ") && message(a).endsWith(" to go"));
        // Time remains, so the mark leaves c31 unfinished.
        assertEquals(0, num("SELECT DTFin FROM Registration WHERE cUID='c31'"));

        // the leader of L has finished: the next mark finishes 41
        a.addNumber("41");
        // With the leader of L finished, c41's next mark finishes him.
        assertEquals(app.getString(R.string.s_finish, "41"), message(a));
        assertTrue(num("SELECT DTFin FROM Registration WHERE cUID='c41'") > 0);
    }

    // ---- E3 ----

    @Test
    public void technicalInspectionPassesCommentsAndCancels() throws Exception {
        // Opened as post 999; marking 7 here sets TechCheck instead of a lap mark, as the
        // assertions show.
        MarksActivity a = open(999);
        MarksListFragment list = fragment(a, MarksListFragment.class);
        ListView lst = list.getView().findViewById(R.id.lstMarks);
        add(a, "7");
        // The check's message is the number, class name, rider name and city.
        waitFor("the check", () -> message(a).equals("7 Alpha Rider c7 Town"));
        assertTrue(num("SELECT TechCheck FROM Registration WHERE cUID='c7'") > 0);
        // Five rows, one for each seeded registration (c7, c12, c15, and c21 twice); row 4 is 7's,
        // which now carries a mark time.
        waitFor("the checked row", () -> lst.getAdapter() != null && lst.getAdapter().getCount() == 5
                && ((Mark) lst.getAdapter().getItem(4)).markTime > 0);
        // Captured before the second mark so the wait after it sees the reload that mark triggers.
        Object shown = lst.getAdapter();
        add(a, "7");
        waitFor("already passed", () -> message(a).equals(app.getString(R.string.msg_tech_already_passed, "7")));
        reloaded(lst, shown);
        row(lst, 4).performClick();
        // The comment field appears once the row is clicked open; setting its text is enough for
        // the comment to be saved.
        EditText comment = row(lst, 4).findViewById(R.id.txtComments);
        comment.setText("lights");
        waitFor("the comment", () -> "lights".equals(one("SELECT TechCheckComment FROM Registration WHERE cUID='c7'")));
        row(lst, 4).findViewById(R.id.btnDelete).performClick();
        waitFor("the question", () -> dialog() != null && dialog().isShowing());
        assertEquals(app.getString(R.string.msg_cancel_technical_checkout, "7"), dialogText(dialog()));
        // a press registration is listed too, though the post holds no registration of its class
        reg("c12", "MEDIA", "", "", "", "", 0, 0, 0);
        // Captured after the insert and before the answer, so the wait that follows sees the
        // reload the answer causes.
        shown = lst.getAdapter();
        yes();
        // The answer clears TechCheck by the time yes has idled the looper.
        assertEquals(0, num("SELECT TechCheck FROM Registration WHERE cUID='c7'"));
        reloaded(lst, shown);
        int media = 0;
        while (!((Mark) lst.getAdapter().getItem(media)).clUID.equals("MEDIA")) media++;
        // The MEDIA row opens with an empty comment, though the comment typed above belonged to
        // another row.
        row(lst, media).performClick();
        assertEquals("", ((EditText) row(lst, media).findViewById(R.id.txtComments)).getText().toString());
    }

    // ---- E4 ----

    @Test
    public void fabThreeTimesStartsEveryoneOnStart() throws Exception {
        // Only c7 and c12 are on start; c15 and both registrations of c21 are not.
        sql("UPDATE Registration SET DTonStart = " + (now - MIN) + " WHERE cUID IN ('c7','c12')");
        MarksActivity a = open(0);
        View fab = a.findViewById(R.id.fabAddNew);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        fab.performClick();
        // Two presses start nobody.
        assertEquals(0, num("SELECT COUNT(*) FROM Registration WHERE DTStart > 0"));
        fab.performClick();
        // The third press starts exactly the two riders on start.
        waitFor("the start", () -> num("SELECT COUNT(*) FROM Registration WHERE DTStart > 0") == 2);
        // Both get the same start time.
        assertEquals(1, num("SELECT COUNT(DISTINCT DTStart) FROM Registration WHERE DTStart > 0"));
        assertEquals(0, num("SELECT DTStart FROM Registration WHERE cUID='c15'"));
        waitFor("the button to hide", () -> fab.getVisibility() != View.VISIBLE);
    }

    // ---- E5 ----

    @Test
    public void startQueuePutsAClassOnStartAndSavesTheToggle() throws Exception {
        MarksActivity a = open(0);
        RaceInfoFragment info = fragment(a, RaceInfoFragment.class);
        ListView lst = info.getView().findViewById(R.id.lstClassInfo);
        // Stays -1 if class A is not listed, and the row lookup below then finds no view.
        int alpha = -1;
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            if (((RegInfo) lst.getAdapter().getItem(i)).clss.clUID.equals("A")) alpha = i;
        }
        int pos = alpha;
        String counts = ((TextView) row(lst, pos).findViewById(R.id.lblClassInfo)).getText().toString();
        // Class A's total of 3 counts c7, c12 and A's registration of c21.
        assertTrue(counts, counts.startsWith(app.getString(R.string.msg_race_info_totalComp, "3")));
        row(lst, pos).performClick();
        // btnSetOnStart is reached after the row click opens it.
        row(lst, pos).findViewById(R.id.btnSetOnStart).performClick();
        waitFor("the question", () -> dialog() != null && dialog().isShowing());
        yes();
        // The message repeats the count of riders put on start: all three of A, and none of B.
        waitFor("the message", () -> message(a).equals(app.getString(R.string.msg_class_onstart, "3")));
        assertEquals(3, num("SELECT COUNT(*) FROM Registration WHERE clUID='A' AND DTonStart > 0"));
        assertEquals(0, num("SELECT COUNT(*) FROM Registration WHERE clUID='B' AND DTonStart > 0"));

        // Unchecking the box sets A's clShowInMarksList to 0.
        row(lst, pos).findViewById(R.id.chkShowInMarksList).performClick();
        waitFor("the class saved", () -> num("SELECT clShowInMarksList FROM Classes WHERE clUID='A'") == 0);
        // the fragment's progress is closed by the activity's hide when the reload after the save ends
        waitFor("the progress closed", () -> a.getSupportFragmentManager().findFragmentByTag(ru.zalrotix.dialog.MDialog.class.getName()) == null);
        // Saving the class queues exactly one putClass exchange.
        assertEquals(1, num("SELECT COUNT(*) FROM Exchange WHERE rout='putClass^MARSHONE'"));
    }

    @Test
    public void startQueueLeavesAStartedCompetitorOffTheStart() throws Exception {
        // c30 has a start time but no on-start time, and the class action must leave it that way.
        reg("c30", "A", "30", "", "", "", 0, now - MIN, 0);
        MarksActivity a = open(0);
        ListView lst = fragment(a, RaceInfoFragment.class).getView().findViewById(R.id.lstClassInfo);
        int pos = 0;
        while (!((RegInfo) lst.getAdapter().getItem(pos)).clss.clUID.equals("A")) pos++;
        row(lst, pos).performClick();
        row(lst, pos).findViewById(R.id.btnSetOnStart).performClick();
        waitFor("the question", () -> dialog() != null && dialog().isShowing());
        yes();
        waitFor("7 on start", () -> num("SELECT DTonStart FROM Registration WHERE cUID='c7'") > 0);
        assertEquals(0, num("SELECT DTonStart FROM Registration WHERE cUID='c30'"));
    }

    // ---- E6 ----

    @Test
    public void marksLogDeletesAndReassignsMarks() throws Exception {
        // Opened as post 5, so the marks made here carry mNumber 5.
        MarksActivity a = open(5);
        MarksListFragment list = fragment(a, MarksListFragment.class);
        ListView lst = list.getView().findViewById(R.id.lstMarks);
        add(a, "7");
        // The message is the number and its mark count: "7 - 1", then "7 - 2".
        waitFor("first mark", () -> message(a).equals("7 - 1"));
        waitFor("one row", () -> lst.getAdapter() != null && lst.getAdapter().getCount() == 1);
        // Captured before the second mark so reloaded waits for the list that shows both.
        Object shown = lst.getAdapter();
        Thread.sleep(5);
        add(a, "7");
        waitFor("second mark", () -> message(a).equals("7 - 2"));
        reloaded(lst, shown);
        assertEquals(2, lst.getAdapter().getCount());
        long first = ((Mark) lst.getAdapter().getItem(0)).markTime;
        long second = ((Mark) lst.getAdapter().getItem(1)).markTime;

        // Row 0 holds the earlier mark: after its deletion the remaining mark has the second time.
        row(lst, 0).performClick();
        row(lst, 0).findViewById(R.id.btnDelete).performClick();
        waitFor("the question", () -> dialog() != null && dialog().isShowing());
        yes();
        waitFor("one row", () -> lst.getAdapter().getCount() == 1);
        assertEquals(second, num("SELECT DTMark FROM Marks WHERE cUID='c7'"));
        assertEquals(1, num("SELECT COUNT(*) FROM Marks"));

        // the remaining mark was 12's, not 7's
        row(lst, 0).performClick();
        // btnEdit makes the next keypad entry re-assign this mark, so adding 12 moves it from 7 to
        // 12.
        row(lst, 0).findViewById(R.id.btnEdit).performClick();
        add(a, "12");
        waitFor("the re-assignment", () -> num("SELECT COUNT(*) FROM Marks WHERE cUID='c7'") == 0);
        // The moved mark keeps its time and its post number 5.
        assertEquals(second, num("SELECT DTMark FROM Marks WHERE cUID='c12' AND mNumber=5"));
        assertTrue(first < second);
    }

    @Test
    public void marksLogCancelsAFinish() throws Exception {
        // c30 finished a minute ago, and his later mark shares the finish time.
        reg("c30", "A", "30", "", "", "", now - 9 * MIN, now - 9 * MIN, now - MIN);
        sql("INSERT INTO Marks (rUID, cUID, clUID, mNumber, DTMark, cNumber) VALUES ('R1','c30','A',0," + (now - 5 * MIN) + ",'30'), ('R1','c30','A',0," + (now - MIN) + ",'30')");
        MarksActivity a = open(0);
        MarksListFragment list = fragment(a, MarksListFragment.class);
        ListView lst = list.getView().findViewById(R.id.lstMarks);
        waitFor("two rows", () -> lst.getAdapter() != null && lst.getAdapter().getCount() == 2);
        // Deleting row 1 asks to cancel 30's finish instead of deleting a mark.
        row(lst, 1).performClick();
        row(lst, 1).findViewById(R.id.btnDelete).performClick();
        waitFor("the question", () -> dialog() != null && dialog().isShowing());
        assertEquals(app.getString(R.string.msg_cancel_finish, "30"), dialogText(dialog()));
        yes();
        // Cancelling clears DTFin and leaves both marks in place.
        assertEquals(0, num("SELECT DTFin FROM Registration WHERE cUID='c30'"));
        assertEquals(2, num("SELECT COUNT(*) FROM Marks WHERE cUID='c30'"));
    }

    // ---- E7 ----

    @Test
    public void everyReadingIsQueuedAsLogMark() throws Exception {
        MarksActivity a = open(0);
        // Called as the NFC reader would; NFC7 is 7's tag.
        a.onNfcDiscovered("NFC7");
        // The RFID value RFX matches no registration.
        a.sendBroadcast(new Intent("org.marshalone.rfid").setPackage(app.getPackageName())
                .putExtra("org.marshalone.data_string", "RFX|1"));
        // The sensor value 77 is c7's clSensor.
        a.sendBroadcast(new Intent("org.marshalone.kart_chrono").setPackage(app.getPackageName())
                .putExtra("org.marshalone.kart_chrono_data", new TransponderInfo((short) 77, now)));
        add(a, "12");
        // Six readings: the NFC tag and its number 7, the RFID value, the class sensor and its
        // number 7, and the keypad's 12.
        waitFor("six readings", () -> num("SELECT COUNT(*) FROM Exchange WHERE rout='logMark^MARSHONE'") == 6);
        ArrayList<String> logged = all("SELECT ExchangeQuery FROM Exchange WHERE rout='logMark^MARSHONE'");
        ArrayList<String> kinds = new ArrayList<>();
        for (String l : logged) {
            // Each queued line splits on '|' into race, kind, post, value and, last, a 13-digit
            // millisecond time.
            String[] f = l.split("\\|");
            assertEquals("R1", f[0]);
            assertEquals("0", f[2]);
            kinds.add(f[1] + ":" + f[3]);
        }
        kinds.sort(null);
        // the NFC tag and the CL sensor are 7's, so each also logs the number it marked
        assertEquals("[NFC:NFC7, Number:12, Number:7, Number:7, RFID:RFX, clSensor:77]", kinds.toString());
        // Only the first line's trailing time is checked.
        assertTrue(logged.get(0).matches(".*\\|\\d{13}"));
    }

    // ---- C11, local tab ----

    @Test
    public void resultsBoardSetsPenaltyDnfRemovesFromStartAndFilters() throws Exception {
        // c30 is racing in A; c12 is on start but not started.
        reg("c30", "A", "30", "", "", "", now - 9 * MIN, now - 9 * MIN, 0);
        sql("UPDATE Registration SET DTonStart = " + (now - MIN) + " WHERE cUID = 'c12'");
        MarksActivity a = open(0);
        RaceResultsFragment res = fragment(a, RaceResultsFragment.class);
        ListView lst = res.getView().findViewById(R.id.lstResults);
        // The first row is the class divider, a Registration whose competitor name is the class
        // name; then 30 and 12.
        waitFor("divider, 30, 12", () -> lst.getAdapter() != null && lst.getAdapter().getCount() == 3);
        assertEquals("Alpha", ((Registration) lst.getAdapter().getItem(0)).competitor.name);

        // remove 12 from start: No keeps it, Yes removes it
        row(lst, 2).findViewById(R.id.btnDelete).performClick();
        waitFor("the question", () -> dialog() != null && dialog().isShowing());
        assertEquals(app.getString(R.string.msg_delete_form_start, "12"), dialogText(dialog()));
        // The negative answer leaves 12 on start.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(num("SELECT DTonStart FROM Registration WHERE cUID='c12'") > 0);
        // Captured before the positive answer so the reload after it is awaited.
        Object beforeRemoval = lst.getAdapter();
        row(lst, 2).findViewById(R.id.btnDelete).performClick();
        waitFor("the question", () -> dialog() != null && dialog().isShowing());
        yes();
        assertEquals(0, num("SELECT DTonStart FROM Registration WHERE cUID='c12'"));

        // penalty on 30
        reloaded(lst, beforeRemoval);
        // Only the divider and 30 remain.
        assertEquals(2, lst.getAdapter().getCount());
        Object beforePenalty = lst.getAdapter();
        row(lst, 1).performClick();
        ((EditText) row(lst, 1).findViewById(R.id.txtPenalty)).setText("30");
        // The penalty of 30 typed in the opened row is applied and stored.
        row(lst, 1).findViewById(R.id.btnApplyPenalty).performClick();
        waitFor("the penalty", () -> num("SELECT Penalty FROM Registration WHERE cUID='c30'") == 30);

        // DNF on 30, with its reason
        reloaded(lst, beforePenalty);
        // Captured before the DNF choice so the following wait sees its reload.
        Object beforeDnf = lst.getAdapter();
        row(lst, 1).performClick();
        Spinner dnf = row(lst, 1).findViewById(R.id.lstDNF);
        // The listener is called directly with position 2, which is stored as DNF 2 once the
        // question is answered.
        dnf.getOnItemSelectedListener().onItemSelected(dnf, null, 2, 2);
        waitFor("the question", () -> dialog() != null && dialog().isShowing()
                && dialogText(dialog()).equals(app.getString(R.string.msg_set_dnf, "30")));
        yes();
        assertEquals(2, num("SELECT DNF FROM Registration WHERE cUID='c30'"));
        assertEquals(1, num("SELECT COUNT(*) FROM Exchange WHERE rout='setDNF^MARSHONE'"));

        // Hall of Fame of the selected rider
        reloaded(lst, beforeDnf);
        // The row is reopened on the reloaded list before the Hall of Fame button is used.
        row(lst, 1).performClick();
        row(lst, 1).findViewById(R.id.btnHallOfFame).performClick();
        // Skips any other activity started earlier until the Hall of Fame intent is found, or the
        // queue runs out.
        Intent hof = shadowOf(a).getNextStartedActivity();
        while (hof != null && !hof.getComponent().getClassName().equals(HallOfFameActivity.class.getName())) {
            hof = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(hof);
        // The extra begins with the rider's name and his city in brackets.
        assertTrue(hof.getStringExtra("COMPETITOR_INFO").startsWith("Rider c30 (Town)"));

        // an NFC tag narrows the board to its rider; Show all clears it
        res.onNFCdiscovered("NFC7");
        // NFC7 narrows the board to its one rider, number 7.
        waitFor("the filtered list", () -> lst.getAdapter() != null && lst.getAdapter().getCount() == 1
                && ((Registration) lst.getAdapter().getItem(0)).number.equals("7"));
        Button showAll = res.getView().findViewById(R.id.showAllMaterialButton);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        showAll.performClick();
        // Show all brings back the divider and 30.
        waitFor("the whole list", () -> lst.getAdapter() != null && lst.getAdapter().getCount() == 2);
    }

    // ---- C11, server tab ----

    @Test
    public void resultsBoardShowsTheServersResults() throws Exception {
        StandIn.start();
        // device A, the start/finish post, records a race whose exchange uploads it
        String rUID = UUID.randomUUID().toString();
        // A random race id keeps this race apart from the seeded R1.
        Race race = Race.createNew(app, rUID, "2024-06-01");
        race.name = "Server cup";
        race.saveToDB();
        ClassR cls = ClassR.createNew(app, rUID, "Gamma");
        cls.laps = 2;
        cls.saveToDB();
        Registration r = Registration.createNew(app, rUID, Competitor.createNew(app, "s9", "Rider s9"), cls);
        r.number = "9";
        r.saveToDB();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("marshalNumber", 0).commit();
        r.setOnStart(now - 10 * MIN);
        r.setStart(now - 10 * MIN);
        r.addMark(0, now - 5 * MIN);
        r.addMark(0, now - MIN);
        r.setFinish(now - MIN);
        // The device id is set from the race id before the exchange runs.
        App.Companion.setIMEI("device-A-" + rUID);
        // The service runs its exchange, and the wait ends once the Exchange table is empty; the
        // finally block stops the service even when the wait fails.
        ServiceController<ExchangeService> exchange = Robolectric.buildService(ExchangeService.class, new Intent()
                .putExtra(ExchangeService.KEY_EXCHANGE, true).putExtra(ExchangeService.KEY_INTERVAL_RUN, 1)).create().startCommand(0, 1);
        try {
            waitFor("the upload", () -> num("SELECT COUNT(*) FROM Exchange") == 0);
        } finally {
            exchange.withIntent(new Intent().putExtra(ExchangeService.KEY_EXCHANGE, false)).startCommand(0, 2);
        }

        // Only activeRace changes; marshalNumber stays 0 from above.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("activeRace", rUID).commit();
        controller = Robolectric.buildActivity(MarksActivity.class, new Intent(app, MarksActivity.class)).setup();
        MarksActivity a = controller.get();
        // Waits for the race and the results fragment instead of using loaded.
        waitFor("the race to load", () -> fragment(a, RaceResultsFragment.class) != null && a.selectedRace != null);
        RaceResultsFragment res = fragment(a, RaceResultsFragment.class);
        ListView lst = res.getView().findViewById(R.id.lstResults);
        // the local board first: its load selects the local tab
        waitFor("the local board", () -> lst.getAdapter() != null);
        ((TabLayout) res.getView().findViewById(R.id.my_tabs)).getTabAt(1).select();
        // Tab 1 is the server's board; the wait also needs the rider's laps, which only arrive
        // with the server's lines.
        waitFor("the server's board", () -> lst.getAdapter() != null && lst.getAdapter().getCount() == 2
                && !((Registration) lst.getAdapter().getItem(1)).laps.isEmpty());
        Registration shown = (Registration) lst.getAdapter().getItem(1);
        assertEquals("Gamma", ((Registration) lst.getAdapter().getItem(0)).competitor.name);
        assertEquals("9", shown.number);
        // The finish time is the one setFinish recorded before the upload.
        assertEquals(now - MIN, shown.dtFin);
        assertEquals(2, shown.marks.size());
        assertEquals(2, shown.laps.size());  // laps come with the server's lines only
        // The row shows 2/2: two laps completed of Gamma's two.
        assertTrue(((TextView) row(lst, 1).findViewById(R.id.lblInfo)).getText().toString().contains("2/2"));
    }
}
