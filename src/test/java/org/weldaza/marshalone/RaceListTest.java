/*
 * Robolectric tests of the race list, of race creation from its add button, and of the race and
 * class picker. Races come from Race.createNew and saveToDB, and a logged-in user is set up by
 * storing userUID in the default preferences and adding a matching Competitors row. await pumps
 * the main looper until the background loaders have delivered, so each check follows the work it
 * needs. The role passed to the race tabs depends on whether the current user has a registration
 * in class ORG.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.weldaza.marshalone.activity.RaceListActivity;
import org.weldaza.marshalone.activity.RaceSelectActivity;
import org.weldaza.marshalone.activity.RaceTabActivity;
import org.weldaza.marshalone.adapters.RaceListAdapter;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DataCursor;

import java.util.function.BooleanSupplier;

/** B1 race list, B2 create race, B3 race and class picker. */
@RunWith(RobolectricTestRunner.class)
public class RaceListTest {
    /**
     * One uid, used both in the preferences and in Competitors, so that the app links the stored
     * user to the organiser's registrations.
     */
    static final String USER = "user-1";
    Context ctx;

    @Before
    public void setUp() {
        // Set again before every test, since reset clears it after each one.
        AppTestSupport.setDeviceId("device-1");
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    /** Runs the main looper until the app's background work (McLoader, threads) has delivered. */
    static void await(BooleanSupplier done) {
        AppTestSupport.waitFor(done::getAsBoolean);
    }

    static Race race(Context ctx, String date, String name) throws Exception {
        // Created for the given date, then named and saved at once so that list queries find it.
        Race race = Race.createNew(ctx, date);
        race.name = name;
        race.city = "Town";
        race.saveToDB();
        return race;
    }

    static void logIn(Context ctx) throws Exception {
        // commit writes synchronously, so the app sees the user on its next read.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("userUID", USER).commit();
        // INSERT OR REPLACE overwrites a row with the same key instead of adding a duplicate.
        Service.executeSQL(ctx, "INSERT OR REPLACE INTO Competitors (cUID, Name) VALUES ('" + USER + "', 'Org Person')");
    }

    static void clickPositive() {
        // Waits until the newest dialog is a showing appcompat AlertDialog whose positive button
        // is visible, so the click never hits a dialog that is still setting up.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int count(Context ctx, String sql) {
        DataCursor c = Service.querySQL(ctx, sql);
        c.moveToFirst();
        // Reads column 0 of the first row, which is where a COUNT(*) query puts its single value.
        return c.getInt(0);
    }

    @Test
    public void listPagesTwentyHighlightsTodayAndOpensTabsByRights() throws Exception {
        // 24 races on 2020-01-01 to 2020-01-24 and one today make 25, five more than the first
        // page holds.
        for (int i = 1; i <= 24; i++) race(ctx, "2020-01-" + String.format("%02d", i), "Old " + i);
        Race today = race(ctx, Service.getDay(), "Today race");
        ActivityController<RaceListActivity> controller = Robolectric.buildActivity(RaceListActivity.class,
                new Intent(ctx, RaceListActivity.class)).setup();
        RaceListActivity activity = controller.get();
        // the expiry check finishes the screen; its list still loads behind it
        assertTrue(activity.isFinishing());
        RecyclerView list = activity.findViewById(R.id.lstRace);
        await(() -> list.getAdapter() != null);
        RaceListAdapter adapter = (RaceListAdapter) list.getAdapter();
        // Only the first page of 20 is loaded at the start.
        assertEquals(20, adapter.getItemCount());
        // Today's race, the latest date, is first in the list.
        assertEquals(today.rUID, adapter.getRaces().get(0).getRUID());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        int todayColor = ctx.getColor(R.color.todayRace);
        // Only today's race has the highlight colour as its background.
        assertEquals(todayColor, ((ColorDrawable) first.itemView.findViewById(R.id.mainLayout).getBackground()).getColor());
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertFalse(second.itemView.findViewById(R.id.mainLayout).getBackground() instanceof ColorDrawable);

        list.scrollToPosition(19);
        // Scrolling to the last loaded row pulls in the next page, the remaining 5, for 25 in all.
        await(() -> adapter.getItemCount() == 25);

        // no user: spectator
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Takes the intent, so the next check sees only the activity started after it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RaceTabActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(today.rUID, opened.getStringExtra("rUID"));
        assertEquals("SPECTATOR", opened.getStringExtra("role"));
        // an organiser registered in class ORG: main organiser
        logIn(ctx);
        // Registering the user in an "ORG" class of this race makes the same tap open the tabs as
        // MAIN_ORG.
        Registration.createNew(ctx, today.rUID, USER, ClassR.createNew(ctx, "ORG", today.rUID, "Org")).saveToDB();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("MAIN_ORG", shadowOf(activity).getNextStartedActivity().getStringExtra("role"));
        // back from the race: all 25 races shown are loaded again
        controller.pause().stop().restart().start().resume();
        // On restart the list gets a new adapter, and it reloads all 25 races that had been shown.
        await(() -> list.getAdapter() != adapter && list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void fabCreatesRaceWithClassesAndOrgRegistrationThenOpensTabs() throws Exception {
        // an organiser's first race: the list is empty
        logIn(ctx);
        RaceListActivity activity = Robolectric.buildActivity(RaceListActivity.class,
                new Intent(ctx, RaceListActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.lstRace);
        await(() -> list.getAdapter() != null);
        activity.findViewById(R.id.fabAddNew).performClick();
        // The add button opens a dialog, and confirming it creates the race.
        shadowOf(Looper.getMainLooper()).idle();
        clickPositive();
        // The new race both appears in the list and opens its tabs.
        await(() -> list.getAdapter().getItemCount() == 1 && shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        String rUID = opened.getStringExtra("rUID");
        assertEquals("MAIN_ORG", opened.getStringExtra("role"));
        assertEquals(1, count(ctx, "SELECT COUNT(*) FROM Race WHERE rUID = '" + rUID + "'"));
        // A new race gets two fixed classes, ORG and MEDIA.
        assertEquals(2, count(ctx, "SELECT COUNT(*) FROM Classes WHERE rUID = '" + rUID + "' AND clUID IN ('ORG','MEDIA')"));
        assertEquals(1, count(ctx, "SELECT COUNT(*) FROM Registration WHERE rUID = '" + rUID + "' AND cUID = '" + USER
                + "' AND clUID = 'ORG' AND RegistrationInfo = '" + ctx.getString(R.string.main_organizer) + "'"));
        for (String rout : new String[]{"putRace^MARSHONE", "putClass^MARSHONE", "putRegistration^MARSHONE"}) {
            // Race, class and registration are each queued for sending, with queries that start
            // with the race uid and a '|'.
            assertTrue(rout, count(ctx, "SELECT COUNT(*) FROM Exchange WHERE rout = '" + rout + "' AND ExchangeQuery LIKE '" + rUID + "|%'") > 0);
        }
    }

    @Test
    public void pickerReturnsRaceAndClassOfTheChosenDate() throws Exception {
        // A race on another day, which the picker must leave out.
        race(ctx, "2021-05-01", "Other day");
        Race race = race(ctx, "2021-05-02", "Cup");
        // ORG is made with an explicit clUID, while Open below gets a generated one.
        ClassR.createNew(ctx, "ORG", race.rUID, "Org").saveToDB();
        ClassR open = ClassR.createNew(ctx, race.rUID, "Open");
        open.saveToDB();
        // as the title's spectator button sends it with no active race
        RaceSelectActivity activity = Robolectric.buildActivity(RaceSelectActivity.class,
                new Intent(ctx, RaceSelectActivity.class)).setup().get();
        activity.findViewById(R.id.txtRaceDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May and the date is 2021-05-02.
        picker.updateDate(2021, 4, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Spinner races = activity.findViewById(R.id.lstRaces);
        Spinner classes = activity.findViewById(R.id.lstClasses);
        // Waits until the class list has loaded and a class is selected.
        await(() -> classes.getAdapter() != null && classes.getAdapter().getCount() > 0 && activity.getSelectedClass() != null);
        // Only "Cup" falls on the chosen date.
        assertEquals(1, races.getAdapter().getCount());
        // without rights the organisers' class is not offered
        assertEquals(1, classes.getAdapter().getCount());
        activity.findViewById(R.id.btnOK).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(race.rUID, result.getStringExtra("rUID"));
        assertEquals(open.clUID, result.getStringExtra("clUID"));
        assertNotNull(result.getStringExtra("raceTitle"));
        // The title contains the race name followed by the class name.
        assertTrue(result.getStringExtra("raceTitle").contains("Cup Open"));
    }

    @Test
    public void pickerReturnsNoRaceAfterADateWithNone() throws Exception {
        race(ctx, "2021-05-02", "Cup");
        RaceSelectActivity activity = Robolectric.buildActivity(RaceSelectActivity.class,
                new Intent(ctx, RaceSelectActivity.class)).setup().get();
        Spinner races = activity.findViewById(R.id.lstRaces);
        activity.findViewById(R.id.txtRaceDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2021, 4, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A first date with a race, so that the picker has had a race selected before it is
        // emptied.
        await(() -> activity.getSelectedRace() != null);
        activity.findViewById(R.id.txtRaceDate).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2021, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing 2021-05-03, a day with no race, empties the race list.
        await(() -> races.getAdapter().getCount() == 0);
        activity.findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no race selected, OK keeps the picker open and shows a message instead of
        // returning.
        assertFalse(activity.isFinishing());
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.msg_no_race_selected),
                ((android.widget.TextView) box.findViewById(android.R.id.message)).getText().toString());
    }
}
