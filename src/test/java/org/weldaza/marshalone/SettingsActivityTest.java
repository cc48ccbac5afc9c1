/*
 * Robolectric tests of SettingsActivity: its race and marshal spinners, saving behind the
 * password, switching races, and the RFID test, Quit and Competitor buttons. setUp writes a
 * userUID into the default SharedPreferences, and each test then seeds races and marshal posts in
 * the database and builds the activity. StartScreensSupport.waitFor runs the main looper until the
 * app's own threads have filled an adapter or shown a dialog. The checks then read the preferences
 * and the activity's result. AppTestSupport.reset in tearDown clears what a test left behind, so
 * the next test starts fresh.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.weldaza.marshalone.StartScreensSupport.dialog;
import static org.weldaza.marshalone.StartScreensSupport.dialogMessage;
import static org.weldaza.marshalone.StartScreensSupport.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.weldaza.marshalone.activity.SettingsActivity;
import org.weldaza.marshalone.activity.TestRFIDActivity;
import org.weldaza.marshalone.objects.race.Marshal;
import org.weldaza.marshalone.objects.race.Race;

/**
 * A8. Settings checks the working period itself in onCreate: it shows the toast and calls finish(), and
 * the rest of onCreate runs on, as the code says. The tests drive what that rest does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The Robolectric application, used as the Context for the database, the preferences and the
     * intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences pref;

    @Before
    public void setUp() {
        // Runs before any activity is built, so every SettingsActivity a test creates sees
        // device-1.
        AppTestSupport.setDeviceId("device-1");
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        // u-1 is the current user, so only races with a u-1 ORG registration are listed; the race
        // made for u-2 in the first test stays out, which is why the race spinner holds one entry.
        pref.edit().putString("userUID", "u-1").apply();
    }

    @After
    public void tearDown() throws Exception {
        // Clears what AppTestSupport holds and whatever a test changed, so tests do not depend on
        // their order.
        AppTestSupport.reset();
    }

    @Test
    public void savesTheOrganisedRaceAndThePostBehindThePassword() throws Exception {
        Race race = StartScreensSupport.organisedRace(app, "u-1", "Spring Enduro", "2023-05-01");
        // The race's only own post, number 5; it must show up between the entries the list always
        // adds.
        Marshal.createNew(app, race.rUID, 5, "Start post").saveToDB();
        StartScreensSupport.organisedRace(app, "u-2", "Not mine", "2023-06-01");

        // setup() drives onCreate through onResume; the views stay usable even though the activity
        // is already finishing.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.msg_demo_period_is_over), ShadowToast.getTextOfLatestToast());

        Spinner races = activity.findViewById(R.id.lstRaces);
        Spinner marshals = activity.findViewById(R.id.lstMarshals);
        // The marshal list is filled on a worker thread, so the test polls: 4 entries are post 5
        // plus the entries 0, 998 and 999.
        waitFor(() -> marshals.getAdapter() != null && marshals.getAdapter().getCount() == 4);
        assertEquals(1, races.getAdapter().getCount());
        assertEquals(race.rUID, ((Race) races.getAdapter().getItem(0)).rUID);
        // Expected order by number: 0, the race's post 5, then 998 and 999.
        int[] numbers = {0, 5, 998, 999};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], ((Marshal) marshals.getAdapter().getItem(i)).mNumber);
        }

        EditText password = activity.findViewById(R.id.passwordEditText);
        // A wrong password must bring up the wrong-password dialog and write nothing, so
        // activeRace is still absent.
        password.setText("wrong");
        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(app.getString(R.string.msg_wrong_password), dialogMessage());
        assertFalse(pref.contains("activeRace"));

        // The correct password is the settings_password string resource itself.
        password.setText(app.getString(R.string.settings_password));
        // Index 1 is post 5 in the order checked above.
        marshals.setSelection(1);
        activity.findViewById(R.id.btnSave).performClick();
        // Read right after the click with no waitFor, so the save is done within the click itself.
        assertEquals(race.rUID, pref.getString("activeRace", ""));
        assertEquals(5, pref.getInt("marshalNumber", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anotherRaceShowsItsMarshalsInAListOfItsOwn() throws Exception {
        Race first = StartScreensSupport.organisedRace(app, "u-1", "Spring Enduro", "2023-05-01");
        Race second = StartScreensSupport.organisedRace(app, "u-1", "Autumn Enduro", "2023-09-01");
        Marshal.createNew(app, second.rUID, 7, "Bridge").saveToDB();
        // activeRace points at the first race, so the marshal list drawn first is that race's.
        pref.edit().putString("activeRace", first.rUID).apply();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        Spinner races = activity.findViewById(R.id.lstRaces);
        Spinner marshals = activity.findViewById(R.id.lstMarshals);
        // The first race has no posts of its own, so its list holds only the three added entries.
        waitFor(() -> marshals.getAdapter() != null && marshals.getAdapter().getCount() == 3);
        // The adapter is kept so the test can later prove that it was replaced and not refilled.
        SpinnerAdapter shown = marshals.getAdapter();

        // findByUID gives the position of the second race in the race adapter; selecting it starts
        // a new load.
        races.setSelection(((SettingsActivity.spinnerAdapter) races.getAdapter()).findByUID(second.rUID));
        // The swap to a new adapter object is the sign that the worker has finished.
        waitFor(() -> marshals.getAdapter() != shown);
        int[] numbers = {0, 7, 998, 999};
        assertEquals(numbers.length, marshals.getAdapter().getCount());
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], ((Marshal) marshals.getAdapter().getItem(i)).mNumber);
        }
        // the worker filled a list of its own: the one the spinner drew meanwhile kept the first race's posts
        assertEquals(3, shown.getCount());
        assertEquals(first.rUID, ((Marshal) shown.getItem(1)).rUID);
    }

    @Test
    public void rfidTestQuitAndCompetitor() throws Exception {
        // r-1 is in no table; the Competitor button later overwrites both values.
        pref.edit().putString("activeRace", "r-1").putInt("marshalNumber", 5).apply();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        Spinner races = activity.findViewById(R.id.lstRaces);
        // Waits until the race spinner has an adapter and no dialog is showing, so the clicks
        // below are not hidden behind one.
        waitFor(() -> races.getAdapter() != null && dialogMessage() == null);

        activity.findViewById(R.id.btnRfidTest).performClick();
        assertEquals(TestRFIDActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnQuit).performClick();
        waitFor(() -> dialogMessage() != null);
        // Confirms Quit; the result intent is set afterwards, hence the wait below.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals("QUIT", shadowOf(activity).getResultIntent().getStringExtra("action"));

        activity.findViewById(R.id.btnCompetitor).performClick();
        // After Competitor, the result intent no longer carries the QUIT action that was set
        // before.
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("action"));
        assertEquals("", pref.getString("activeRace", null));
        // Competitor mode clears activeRace to an empty string and sets marshalNumber to 9999.
        assertEquals(9999, pref.getInt("marshalNumber", -1));
    }
}
