/*
 * Robolectric tests of a race's registrations. They cover the competitor list page of
 * RaceTabActivity (search, sorts, filters, crew info, bulk actions, number assignment) and the
 * screens it opens: the registration and competitor profile, DNF and penalty, crew, import from a
 * CSV file, hall of fame, laps with mark editing, and device checks. setUp clears the DBHelper
 * singleton and seeds race R1 with classes C1 Open, C2 Junior and ORG. It registers Ann (number
 * 12, time 3000, unpaid), Bob (7, 1000, fee 500) and Carl (no number, 2000, Junior). The helpers
 * force the RecyclerViews to lay out so their rows can be read, start each requested activity from
 * its recorded intent, and hand results back, as the system would. Most checks read the tables and
 * the Exchange rows named by their rout.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.weldaza.marshalone.activity.CompetitorLapsActivity;
import org.weldaza.marshalone.activity.CrewActivity;
import org.weldaza.marshalone.activity.EditMarkActivity;
import org.weldaza.marshalone.activity.HallOfFameActivity;
import org.weldaza.marshalone.activity.ShowImageDialog;
import org.weldaza.marshalone.objects.data_objects.LapData;
import org.weldaza.marshalone.objects.data_objects.MarkData;
import org.weldaza.marshalone.activity.DnfPenaltyActivity;
import org.weldaza.marshalone.activity.ImportRegistrationsFromFile;
import org.weldaza.marshalone.activity.RaceTabActivity;
import org.weldaza.marshalone.activity.RegistrationProfileActivity;
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement;
import org.weldaza.marshalone.objects.data_objects.TeamProfile;
import org.weldaza.marshalone.fragments.RegistrationListFragment;
import org.weldaza.marshalone.fragments.RegistrationProfileEditFragment;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DBHelper;
import org.weldaza.utils.database.DataCursor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/** Registrations of a race: the competitor list and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationsTest {

    /**
     * The race uid used in the seed rows and in every intent these tests build.
     */
    static final String R1 = "R1";
    /**
     * The application context, set in setUp before the database is touched.
     */
    Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a background load of the last test may have made the helper again, on that test's files
        forgetDatabaseHelper();
        // Set before any row is written or any screen opens, as in the other test classes.
        AppTestSupport.setDeviceId("device-1");
        // The race is written by SQL with empty RaceRules and RaceState 1; the device test later
        // replaces the rules.
        sql("INSERT INTO Race (rUID, Date, Name, RaceRules, RaceState) VALUES ('R1', '2023-06-01', 'Cup', '', 1)");
        // Open and Junior get the number ranges the numbering test relies on; ORG is a third class
        // with empty rules.
        sql("INSERT INTO Classes (rUID, clUID, Name, ClassRules) VALUES ('R1', 'C1', 'Open', '0$1$99$0$0$0$1$1$3'),"
                + " ('R1', 'C2', 'Junior', '0$100$199'), ('R1', 'ORG', 'Org', '')");
        // Phones are stored with a leading 7 in 11 digits; the search by "+7900777" and the dial
        // intent's "tel:+79001112233" both rest on that form.
        sql("INSERT INTO Competitors (cUID, Name, Phone, City) VALUES ('P1', 'Ann Lee', '79001112233', 'Oslo'),"
                + " ('P2', 'Bob Stone', '79004445566', 'Rome'), ('P3', 'Carl Moor', '79007778899', 'Bern')");
        // Only Bob has paid (500), so the unpaid filter keeps Carl and Ann. The registration times
        // 1000, 2000 and 3000 set the order in which numbers are assigned. Carl has no number.
        sql("INSERT INTO Registration (rUID, cUID, clUID, cNumber, RegistrationTime, StartingFee) VALUES"
                + " ('R1', 'P1', 'C1', '12', 3000, 0), ('R1', 'P2', 'C1', '7', 1000, 500), ('R1', 'P3', 'C2', '', 2000, 0)");
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again after the test, so a helper created for this test's files is not reused by
        // the next one.
        forgetDatabaseHelper();
        AppTestSupport.reset();
    }

    /** The helper is a singleton on the first test's files; each test has its own. */
    static void forgetDatabaseHelper() throws Exception {
        // The field is private and static: reflection opens it, and set(null, null) needs no
        // instance to clear it.
        Field instance = DBHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // ---- helpers ----

    void sql(String query) {
        // All seeding and changes go straight to the database through Service, outside any screen.
        Service.executeSQL(app, query);
    }

    /** Rows of a query, each row's columns joined by '|'. */
    List<String> rows(String query) {
        List<String> result = new ArrayList<>();
        // An empty result makes moveToFirst false and the list stays empty, which several tests
        // assert with isEmpty.
        DataCursor c = Service.querySQL(app, query);
        if (c.moveToFirst()) {
            do {
                StringBuilder row = new StringBuilder();
                // Columns are joined with '|' and no leading separator, so two columns read like
                // "C1|8".
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
                result.add(row.toString());
            } while (c.moveToNext());
        }
        // The database is closed after every read; reads happen repeatedly inside waitFor loops.
        Service.closeDB(app);
        return result;
    }

    static void waitFor(Callable<Boolean> condition) {
        // Bridges a Callable to AppTestSupport.waitFor, so conditions may call helpers that
        // declare exceptions.
        AppTestSupport.waitFor(condition::call);
    }

    /** The race tabs as RaceListActivity opens them, on the competitor page. */
    RaceTabActivity openRace(String role) throws Exception {
        Intent intent = new Intent(app, RaceTabActivity.class).putExtra("rUID", R1).putExtra("role", role);
        ActivityController<RaceTabActivity> controller = Robolectric.buildActivity(RaceTabActivity.class, intent).setup();
        RaceTabActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // The list loads asynchronously. Waiting for at least one row works because setUp seeds
        // three registrations.
        waitFor(() -> !shownNames(activity).isEmpty());
        return activity;
    }

    static RegistrationListFragment listFragment(RaceTabActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The list page is found by type among the activity's fragments.
            if (f instanceof RegistrationListFragment) return (RegistrationListFragment) f;
        }
        // Fails the test when the list page has not been added yet.
        throw new AssertionError("no list");
    }

    /** The names of the competitor rows the list shows. */
    static List<String> shownNames(RaceTabActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.registrationRecyclerView);
        if (list == null || list.getAdapter() == null) return names;
        // Robolectric does not lay out on its own: measuring and laying out at 480 x 8000 makes
        // the RecyclerView bind children for every row that fits, so the seeded rows are all read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows that have a city view are counted as competitor rows; other row layouts
            // are skipped.
            if (row.findViewById(R.id.cityTextView) != null) {
                names.add(((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
            }
        }
        return names;
    }

    static View fragmentView(AppCompatActivity activity, String tag) {
        // Fails with an exception when no fragment has that tag or it has no view yet.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    static AlertDialog latestDialog() {
        // Idle first, so a dialog a click has just posted is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts the screen that the last launch asked for, as the system would. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each launch is started once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The new screen is built from the same intent, so its getIntent() matches what the
        // launcher sent; returnResult relies on that.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Returns a finished screen's result to the screen that launched it. */
    static void returnResult(Activity from, Activity finished) {
        // Only a screen that has called finish() has a final result code and data to hand back.
        assertTrue(finished.isFinishing());
        ShadowActivity done = shadowOf(finished);
        // The finished screen's own intent serves as the request intent that the launcher's result
        // handling matches.
        shadowOf(from).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    // ---- D1 ----

    @Test
    public void competitorListSearchesSortsFiltersTogglesCrewAndRefreshes() throws Exception {
        // P1 in class C1 gets crew member P3, so C1 becomes a crew class and Ann's row can list
        // Carl as crew.
        sql("INSERT INTO Crew (rUID, cUID, clUID, crewUID) VALUES ('R1', 'P1', 'C1', 'P3')");
        RaceTabActivity activity = openRace("MAIN_ORG");
        // The order before any sort or filter: Carl, then Ann, then Bob.
        assertEquals(Arrays.asList("Carl Moor", "Ann Lee", "Bob Stone"), shownNames(activity));

        activity.findViewById(R.id.fabSearch).performClick();
        EditText search = activity.findViewById(R.id.searchEditText);
        // Search ignores case ("bob"), matches numbers ("12" finds Ann) and matches phones with a
        // '+' prefix.
        search.setText("bob");
        assertEquals(Arrays.asList("Bob Stone"), shownNames(activity));
        search.setText("12");
        assertEquals(Arrays.asList("Ann Lee"), shownNames(activity));
        search.setText("+7900777");
        assertEquals(Arrays.asList("Carl Moor"), shownNames(activity));
        // The filter-off button clears the search and reloads, so all three rows come back.
        activity.findViewById(R.id.fabFilterOff).performClick();
        waitFor(() -> shownNames(activity).size() == 3);

        shadowOf(activity).clickMenuItem(R.id.mnuSortByNumber);
        // Sorting by number puts Carl, who has no number, first and then compares numbers as
        // numbers: 7 (Bob) before 12 (Ann), although as text "12" sorts before "7".
        waitFor(() -> shownNames(activity).equals(Arrays.asList("Carl Moor", "Bob Stone", "Ann Lee")));
        shadowOf(activity).clickMenuItem(R.id.mnuUnpaidCompetitors);
        // Bob paid 500, so the unpaid filter leaves Carl and Ann and names itself in the filter
        // label.
        assertEquals(Arrays.asList("Carl Moor", "Ann Lee"), shownNames(activity));
        assertEquals(activity.getString(R.string.unpaid_competitors), ((TextView) activity.findViewById(R.id.filterName)).getText().toString());

        // crew toggle: Ann's class carries a crew
        assertTrue(listFragment(activity).getHasCrewClasses());
        shadowOf(activity).clickMenuItem(R.id.mnuCrewInfo);
        // Crew info writes each crew member's name followed by a newline into the row.
        assertEquals("Carl Moor\n", ((TextView) rowOf(activity, "Ann Lee").findViewById(R.id.crewMembersTextView)).getText().toString());

        sql("INSERT INTO Competitors (cUID, Name, Phone, City) VALUES ('P4', 'Dora Kay', '79001230000', 'Graz')");
        // A registration added by SQL appears only once the list reloads, which the filter-off
        // button triggers.
        sql("INSERT INTO Registration (rUID, cUID, clUID, cNumber) VALUES ('R1', 'P4', 'C2', '101')");
        activity.findViewById(R.id.fabFilterOff).performClick();
        waitFor(() -> shownNames(activity).contains("Dora Kay"));
    }

    @Test
    public void filtersReadTechCheckDnfPenaltyAndFinishWithoutResults() throws Exception {
        // Ann has started, passed the tech check at 1500 and has DNF 1.
        sql("UPDATE Registration SET DTStart = 1000, TechCheck = 1500, DNF = 1 WHERE cUID = 'P1'");
        // Bob has started with a penalty of 30 and no tech check.
        sql("UPDATE Registration SET DTStart = 1000, Penalty = 30 WHERE cUID = 'P2'");
        // Carl has started and finished at 2000.
        sql("UPDATE Registration SET DTStart = 1000, DTFin = 2000 WHERE cUID = 'P3'");
        RaceTabActivity activity = openRace("MAIN_ORG");
        shadowOf(activity).clickMenuItem(R.id.mnuNoTechCheckCompetitors);
        // Only Ann has a TechCheck time, so the no-tech-check filter shows Carl and Bob.
        assertEquals(Arrays.asList("Carl Moor", "Bob Stone"), shownNames(activity));
        shadowOf(activity).clickMenuItem(R.id.mnuWithDnf);
        assertEquals(Arrays.asList("Ann Lee"), shownNames(activity));
        shadowOf(activity).clickMenuItem(R.id.mnuWithPenalty);
        assertEquals(Arrays.asList("Bob Stone"), shownNames(activity));
        shadowOf(activity).clickMenuItem(R.id.mnuNotFinished);
        // Not finished means a zero finish time: Ann and Bob, while Carl has one.
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), shownNames(activity));
    }

    static View rowOf(RaceTabActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.registrationRecyclerView);
        // Called only for its layout pass, so the rows are bound before the children are scanned.
        shownNames(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.nameTextView);
            if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        // A name not among the laid-out rows fails the test.
        throw new AssertionError("no row " + name);
    }

    // ---- D2 ----

    @Test
    public void addCompetitorToRaceSavesTheRegistrationAndRefusesATakenNumber() throws Exception {
        RaceTabActivity race = openRace("MAIN_ORG");
        race.findViewById(R.id.fabAddNewCompetitor).performClick();
        Intent sent = shadowOf(race).peekNextStartedActivity();
        // The add button opens the profile screen with the action ADD_COMPETITOR_TO_RACE.
        assertEquals("ADD_COMPETITOR_TO_RACE", sent.getStringExtra("action"));
        RegistrationProfileActivity profile = startNext(race, RegistrationProfileActivity.class);

        View competitor = fragmentView(profile, "editCompetitorProfile");
        competitor.findViewById(R.id.newCompetitorMaterialButton).performClick();
        // The new-competitor button reveals the personal data card asynchronously; its fields are
        // filled only after that.
        waitFor(() -> competitor.findViewById(R.id.personalDataCardView).getVisibility() == View.VISIBLE);
        ((EditText) competitor.findViewById(R.id.nameEditText)).setText("Dan Gray");
        ((EditText) competitor.findViewById(R.id.phoneEditText)).setText("2015550123");
        ((EditText) competitor.findViewById(R.id.birthDateEditText)).setText("05171990");
        ((EditText) competitor.findViewById(R.id.cityAutocompleteText)).setText("lyon");
        competitor.findViewById(R.id.saveImageButton).performClick();
        // Saving the competitor stores it and brings up the registration form in the same screen;
        // one putCompetitor exchange row is queued.
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("editRegistrationProfile") != null);
        String cUid = rows("SELECT cUID FROM Competitors WHERE Name = 'Dan Gray'").get(0);
        assertEquals(1, rows("SELECT * FROM Exchange WHERE rout = 'putCompetitor^MARSHONE'").size());

        View registration = fragmentView(profile, "editRegistrationProfile");
        // the new registration's form, its classes among it
        waitFor(() -> ((AutoCompleteTextView) registration.findViewById(R.id.classAutocompleteTextView)).getAdapter() != null);
        AutoCompleteTextView classes = registration.findViewById(R.id.classAutocompleteTextView);
        int open = -1;
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            // The class list is searched by text, so a change in adapter order does not break the
            // pick.
            if (classes.getAdapter().getItem(i).toString().contains("Open")) open = i;
        }
        // The click listener is called directly with the found position, as choosing from the
        // drop-down would.
        classes.getOnItemClickListener().onItemClick(null, null, open, 0);
        EditText number = registration.findViewById(R.id.numberEditText);
        // Number 7 is Bob's in this race, so saving must fail with the duplicate error and store
        // no registration.
        number.setText("7");
        ((EditText) registration.findViewById(R.id.startingFeeEditText)).setText("3000000000");
        registration.findViewById(R.id.saveImageButton).performClick();
        waitFor(() -> ((TextInputLayout) registration.findViewById(R.id.numberTextInputLayout)).getError() != null);
        assertEquals(profile.getString(R.string.s_duplicate_number),
                ((TextInputLayout) registration.findViewById(R.id.numberTextInputLayout)).getError().toString());
        assertTrue(rows("SELECT * FROM Registration WHERE cUID = '" + cUid + "'").isEmpty());
        // a number that is not a whole one is outside the class's range
        number.setText("8a");
        registration.findViewById(R.id.saveImageButton).performClick();
        waitFor(() -> profile.getString(R.string.msg_number_out_of_range).equals(String.valueOf(((TextInputLayout) registration.findViewById(R.id.numberTextInputLayout)).getError())));

        number.setText("8");
        registration.findViewById(R.id.saveImageButton).performClick();
        waitFor(profile::isFinishing);
        // The saved registration is in class C1 with number 8, and its putRegNew exchange row
        // starts with race, competitor and number.
        assertEquals(Arrays.asList("C1|8"), rows("SELECT clUID, cNumber FROM Registration WHERE cUID = '" + cUid + "'"));
        assertEquals(1, rows("SELECT * FROM Exchange WHERE rout = 'putRegNew^MARSHONE' AND ExchangeQuery LIKE 'R1|" + cUid + "|8|%'").size());
        // Once the result is handed back, the list reloads and shows the new competitor.
        returnResult(race, profile);
        waitFor(() -> shownNames(race).contains("Dan Gray"));
    }

    // ---- C12 ----

    @Test
    public void dnfAndPenaltyAreBothSaved() throws Exception {
        // Ann has started, so the results view offers her the DNF and penalty button.
        sql("UPDATE Registration SET DTStart = 5000 WHERE cUID = 'P1'");
        RaceTabActivity race = openRace("MAIN_ORG");
        shadowOf(race).clickMenuItem(R.id.mnuPreliminaryResultsInfo);
        // the list loaded again, sorted by results, names them above it
        waitFor(() -> race.getString(R.string.preliminary_race_results).contentEquals(((TextView) race.findViewById(R.id.sortName)).getText()));
        // The details button expands Ann's result row; the DNF and penalty button appears only
        // then.
        rowOf(race, "Ann Lee").findViewById(R.id.resultsShowHideDetailsMaterialButton).performClick();
        waitFor(() -> rowOf(race, "Ann Lee").findViewById(R.id.dnfPenaltyMaterialButton).getVisibility() == View.VISIBLE);
        rowOf(race, "Ann Lee").findViewById(R.id.dnfPenaltyMaterialButton).performClick();
        DnfPenaltyActivity dialog = startNext(race, DnfPenaltyActivity.class);
        AutoCompleteTextView reason = dialog.findViewById(R.id.dnfAutocompleteTextView);
        // Position 2 of the reason list is stored as DNF 2, as the check below reads it.
        reason.getOnItemClickListener().onItemClick(null, null, 2, 0);
        ((EditText) dialog.findViewById(R.id.dnfCommentEditText)).setText("engine");
        ((EditText) dialog.findViewById(R.id.penaltyEditText)).setText("30");
        ((EditText) dialog.findViewById(R.id.penaltyCommentEditText)).setText("jump start");
        dialog.findViewById(R.id.saveImageButton).performClick();
        // The list applies the returned registration. Both DNF and penalty are written, each with
        // its comment, and each queues its own exchange row.
        returnResult(race, dialog);
        waitFor(() -> rows("SELECT DNF, DNFComment, Penalty, PenaltyComment FROM Registration WHERE cUID = 'P1'")
                .equals(Arrays.asList("2|engine|30|jump start")));
        waitFor(() -> Objects.equals(1, rows("SELECT * FROM Exchange WHERE rout = 'setDNF^MARSHONE'").size()));
        // The penalty exchange row carries race, class, competitor, penalty and comment.
        waitFor(() -> Objects.equals(Arrays.asList("R1|C1|P1|30|jump start"), rows("SELECT ExchangeQuery FROM Exchange WHERE rout = 'setPenalty^MARSHONE'")));
        // a cleared penalty field returns no penalty
        DnfPenaltyActivity again = Robolectric.buildActivity(DnfPenaltyActivity.class, dialog.getIntent()).setup().get();
        ((EditText) again.findViewById(R.id.penaltyEditText)).setText("");
        again.findViewById(R.id.saveImageButton).performClick();
        assertEquals(0, ((RegistrationListElement) shadowOf(again).getResultIntent().getParcelableExtra("registration")).getPenalty());
    }

    // ---- D6 ----

    @Test
    public void bulkActionsDeleteUnstartedChangeClassAndSetTeams() throws Exception {
        // Bob has started, so deleting him is refused.
        sql("UPDATE Registration SET DTStart = 5000 WHERE cUID = 'P2'");
        sql("INSERT INTO Teams (tUID, Name, Motto, Logo) VALUES ('T1', 'Hawks', '', '')");
        RaceTabActivity race = openRace("MAIN_ORG");
        // A long press starts selection with Ann checked; a plain tap on Bob then adds him.
        rowOf(race, "Ann Lee").performLongClick();
        rowOf(race, "Bob Stone").performClick();
        race.findViewById(R.id.fabDeleteCompetitor).performClick();
        // Bob has started: he is named and unchecked, nothing is deleted
        assertTrue(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().contains("Bob Stone"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        race.findViewById(R.id.fabDeleteCompetitor).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownNames(race).equals(Arrays.asList("Carl Moor", "Bob Stone")));
        assertTrue(rows("SELECT * FROM Registration WHERE cUID = 'P1'").isEmpty());
        // The delRegistration exchange row carries race, competitor and class.
        assertEquals(Arrays.asList("R1|P1|C1"), rows("SELECT ExchangeQuery FROM Exchange WHERE rout = 'delRegistration^MARSHONE'"));

        // change class of Carl to Open
        rowOf(race, "Carl Moor").performLongClick();
        shadowOf(race).clickMenuItem(R.id.mnuChangeClass);
        // The class picker is a list dialog. Open is found by its text and clicked, and the
        // positive button applies it to the checked row.
        AlertDialog classes = latestDialog();
        ListView items = classes.getListView();
        int open = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) if (items.getAdapter().getItem(i).toString().equals("Open")) open = i;
        items.performItemClick(null, open, open);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows("SELECT clUID FROM Registration WHERE cUID = 'P3'").equals(Arrays.asList("C1"))
                && rows("SELECT * FROM Exchange WHERE rout = 'changeClass^MARSHONE'").size() == 1);

        // add Carl to a team through the team picker, then remove him
        waitFor(() -> shownNames(race).contains("Carl Moor"));
        rowOf(race, "Carl Moor").performLongClick();
        shadowOf(race).clickMenuItem(R.id.mnuAddToTeam);
        Intent pick = shadowOf(race).getNextStartedActivity();
        // The team picker is opened with the action SELECT; its result is handed back by hand with
        // team T1.
        assertEquals("SELECT", pick.getStringExtra("action"));
        shadowOf(race).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("teamProfile", new TeamProfile("T1", "Hawks")));
        waitFor(() -> rows("SELECT tUID FROM RaceTeams WHERE cUID = 'P3'").equals(Arrays.asList("T1")));
        waitFor(() -> shownNames(race).contains("Carl Moor"));
        rowOf(race, "Carl Moor").performLongClick();
        // deleteFromTeam is called directly on the fragment while Carl is checked, and removes his
        // RaceTeams row.
        listFragment(race).deleteFromTeam();
        waitFor(() -> rows("SELECT tUID FROM RaceTeams WHERE cUID = 'P3'").isEmpty());
    }

    // ---- D7 ----

    @Test
    public void numbersAreAssignedByRegistrationTimeFromTheClassRanges() throws Exception {
        // Ann and Bob lose their numbers. Dora is added in Open with number 1 and the earliest
        // time, 500, so 1 is taken before numbering starts.
        sql("UPDATE Registration SET cNumber = '' WHERE cUID IN ('P1', 'P2')");
        sql("INSERT INTO Competitors (cUID, Name) VALUES ('P4', 'Dora Kay')");
        sql("INSERT INTO Registration (rUID, cUID, clUID, cNumber, RegistrationTime) VALUES ('R1', 'P4', 'C1', '1', 500)");
        RaceTabActivity race = openRace("MAIN_ORG");
        shadowOf(race).clickMenuItem(R.id.mnuAssignNumbersByRegistrationTime);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Open (1..99): 1 is taken; Bob registered before Ann. Junior (100..199): Carl
        waitFor(() -> rows("SELECT cUID, cNumber FROM Registration ORDER BY cUID")
                .equals(Arrays.asList("P1|3", "P2|2", "P3|100", "P4|1")));
        // Only the three registrations given a number queue an assignNumber row; Dora keeps hers
        // without one.
        waitFor(() -> Objects.equals(3, rows("SELECT * FROM Exchange WHERE rout = 'assignNumber^MARSHONE'").size()));
    }

    // ---- D8 ----

    @Test
    public void crewMembersAreAddedThroughTheProfileScreenAndDeletedByLongPress() throws Exception {
        // The crew screen is opened for Ann's registration in class C1 as the organiser.
        Intent intent = new Intent(app, CrewActivity.class).putExtra("rUID", R1).putExtra("clUID", "C1")
                .putExtra("cUID", "P1").putExtra("role", "MAIN_ORG");
        CrewActivity crew = Robolectric.buildActivity(CrewActivity.class, intent).setup().get();
        RecyclerView list = crew.findViewById(R.id.crewRecyclerView);
        // the crew shown, and with it the add button's action
        waitFor(() -> list.getAdapter() != null && crew.findViewById(R.id.fabAddNew).getVisibility() == View.VISIBLE);
        crew.findViewById(R.id.fabAddNew).performClick();
        RegistrationProfileActivity profile = startNext(crew, RegistrationProfileActivity.class);
        assertEquals("ADD_CREW_MEMBER", profile.getIntent().getStringExtra("action"));
        View competitor = fragmentView(profile, "editCompetitorProfile");
        AutoCompleteTextView find = competitor.findViewById(R.id.findCompetitorAutocompleteTextView);
        find.setText("Carl");
        // Typing "Carl" filters the search adapter down to one match.
        waitFor(() -> find.getAdapter().getCount() == 1);
        // The item click listener reads the chosen item from its parent's adapter, so a ListView
        // is given the same adapter to act as the drop-down.
        ListView dropDown = new ListView(profile);
        dropDown.setAdapter(find.getAdapter());
        find.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        // a found competitor is taken as he is
        waitFor(profile::isFinishing);
        returnResult(crew, profile);
        waitFor(() -> rows("SELECT crewUID FROM Crew WHERE cUID = 'P1'").equals(Arrays.asList("P3")));
        waitFor(() -> Objects.equals(1, rows("SELECT * FROM Exchange WHERE rout = 'putCrewMember^MARSHONE'").size()));

        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Laying out binds the single crew row, so it can be long-pressed; confirming deletes the
        // crew member.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).performLongClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows("SELECT * FROM Crew").isEmpty());
        waitFor(() -> Objects.equals(1, rows("SELECT * FROM Exchange WHERE rout = 'delCrewMember^MARSHONE'").size()));
    }

    // ---- G3 ----

    static List<String> importStates(Activity activity) {
        List<String> states = new ArrayList<>();
        // Returns an empty list until the import list has an adapter, so waitFor can poll on the
        // size.
        RecyclerView list = activity.findViewById(R.id.importRecyclerView);
        if (list == null || list.getAdapter() == null) return states;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView state = list.getChildAt(i).findViewById(R.id.stateRegistrationTextView);
            // One entry per row: the state text when it is visible, "" otherwise.
            states.add(state.getVisibility() == View.VISIBLE ? state.getText().toString() : "");
        }
        return states;
    }

    @Test
    public void registrationsAreImportedFromACsvFile() throws Exception {
        File csv = File.createTempFile("import", ".csv");
        // Three rows: Ann, already in the race by phone; Dan Gray, a new competitor for Junior
        // with team A, Lyon and a birth date; and a row with no phone or class.
        Files.write(csv.toPath(), ("Lee,79001112233,,Open,Ann Lee\n"
                + "Gray,79005550000,team A,Junior,Dan Gray,,1990,,Lyon,,5/17/1990\n"
                + "just a bad row\n").getBytes(StandardCharsets.UTF_8));
        RaceTabActivity race = openRace("MAIN_ORG");
        shadowOf(race).clickMenuItem(R.id.mnuImportRegistrationsFromFile);
        ImportRegistrationsFromFile screen = startNext(race, ImportRegistrationsFromFile.class);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The file is handed back as the result of the chooser the import screen opened.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        waitFor(() -> importStates(screen).size() == 3);
        List<String> states = importStates(screen);
        // already_in_race takes an argument, so only its first 30 characters, formatted with an
        // empty argument, are compared.
        assertTrue(states.get(0).startsWith(screen.getString(R.string.already_in_race, "").substring(0, 30)));
        assertEquals(screen.getString(R.string.new_competitor), states.get(1));
        // A row can have several problems; they are joined by newlines.
        assertEquals(screen.getString(R.string.empty_phone) + "\n" + screen.getString(R.string.msg_no_class_name), states.get(2));

        RecyclerView imported = screen.findViewById(R.id.importRecyclerView);
        imported.getChildAt(2).performClick();                   // the last row selected, then the list shrinks
        // Removing the registered rows drops Ann's, leaving two; the first remaining row, Dan's,
        // is then selected.
        shadowOf(screen).clickMenuItem(R.id.mnuRemoveRegistered);
        waitFor(() -> importStates(screen).size() == 2);
        imported.getChildAt(0).performClick();
        shadowOf(screen).clickMenuItem(R.id.mnuImportAll);
        // Idle so the import starts the profile screen for the selected row before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        RegistrationProfileActivity profile = startNext(screen, RegistrationProfileActivity.class);
        assertEquals("IMPORT_FROM_FILE", profile.getIntent().getStringExtra("action"));
        View competitor = fragmentView(profile, "editCompetitorProfile");
        // The competitor form is prefilled from the CSV row asynchronously.
        waitFor(() -> ((EditText) competitor.findViewById(R.id.nameEditText)).getText().toString().equals("Dan Gray"));
        competitor.findViewById(R.id.saveImageButton).performClick();
        // Saving the competitor switches to the view fragment; the registration form then shows
        // the class from the file.
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("viewCompetitorProfile") != null);
        View registration = fragmentView(profile, "editRegistrationProfile");
        assertEquals("Junior", ((TextView) registration.findViewById(R.id.classAutocompleteTextView)).getText().toString());
        registration.findViewById(R.id.saveImageButton).performClick();
        waitFor(profile::isFinishing);
        // The join checks the stored name, city, date in year-month-day form, class C2 and the
        // row's team text saved as RegistrationInfo.
        assertEquals(Arrays.asList("Dan Gray|Lyon|1990-05-17|C2|team A"),
                rows("SELECT Name, City, BirthDate, clUID, RegistrationInfo FROM Competitors, Registration WHERE Competitors.cUID = Registration.cUID AND Phone = '79005550000'"));
        returnResult(screen, profile);
        // the imported row is checked again: its competitor is now in the race
        waitFor(() -> importStates(screen).get(0).startsWith(screen.getString(R.string.already_in_race, "").substring(0, 30)));
    }

    /** The registration screen as a tap on a row of the list opens it. */
    RegistrationProfileActivity openRegistration(RaceTabActivity race, String name) {
        // A plain tap on a row, with nothing selected, opens the profile with the action VIEW.
        rowOf(race, name).performClick();
        Intent sent = shadowOf(race).peekNextStartedActivity();
        assertEquals("VIEW", sent.getStringExtra("action"));
        return startNext(race, RegistrationProfileActivity.class);
    }

    // ---- D4, D5 ----

    @Test
    public void competitorViewDialsMailsWarnsOfInsuranceAndShowsPhotoAndHallOfFame() throws Exception {
        // Ann gets an email, an insurance valid through 2020-01-31 and a photo; the insurance
        // alarm is expected to be visible with that date.
        sql("UPDATE Competitors SET Email = 'ann@mail.example', InsuranceNo = 'INS-1', InsuranceValidThru = '2020-01-31', Photo = 'p1.jpg' WHERE cUID = 'P1'");
        // Two hall-of-fame records; their result strings are '$'-joined values, with the race name
        // first.
        sql("INSERT INTO HOF (cUID, rUID, raceDate, result) VALUES ('P1', 'R0', '2022-05-01', 'Spring Cup$2022-05-01$Open$2$10'),"
                + " ('P1', 'R9', '2021-05-01', 'Autumn Cup$2021-09-01$Open$7$12')");
        RaceTabActivity race = openRace("MAIN_ORG");
        RegistrationProfileActivity profile = openRegistration(race, "Ann Lee");
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("viewCompetitorProfile").getView() != null
                && ((TextView) fragmentView(profile, "viewCompetitorProfile").findViewById(R.id.nameTextView)).getText().length() > 0);
        View view = fragmentView(profile, "viewCompetitorProfile");

        view.findViewById(R.id.phoneTextView).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialling prefixes the stored phone with '+'.
        assertEquals("tel:+79001112233", dial.getDataString());
        view.findViewById(R.id.emailTextView).performClick();
        Intent mail = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().contains("ann@mail.example"));
        // Mail opens SENDTO with a mailto: URI holding just the address.
        assertEquals("mailto:ann@mail.example", mail.getDataString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.insuranceAlarmTextView).getVisibility());

        view.findViewById(R.id.photoImageView).performClick();
        Intent photo = shadowOf(profile).getNextStartedActivity();
        assertEquals(ShowImageDialog.class.getName(), photo.getComponent().getClassName());
        // Tapping the photo opens ShowImageDialog with the competitor uid as objectUid.
        assertEquals("P1", photo.getStringExtra("objectUid"));

        view.findViewById(R.id.hallOfFameMaterialButton).performClick();
        HallOfFameActivity hof = startNext(profile, HallOfFameActivity.class);
        assertTrue(((TextView) hof.findViewById(R.id.competitorDataTextView)).getText().toString().startsWith("Ann Lee (Oslo)"));
        RecyclerView records = hof.findViewById(R.id.hallOfFameRecyclerView);
        records.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        records.layout(0, 0, 480, 2000);
        // Both records get a row. Spring Cup, with the later raceDate, comes first.
        assertEquals(2, records.getChildCount());
        assertEquals("Spring Cup", ((TextView) records.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
    }

    // ---- D3 ----

    @Test
    public void competitorEditSavesFieldsRefusesATakenPhoneAndUploadsThePhoto() throws Exception {
        // StandIn.start() comes before the screens open; the photo upload below is read back
        // through StandIn.http.
        StandIn.start();
        RaceTabActivity race = openRace("MAIN_ORG");
        RegistrationProfileActivity profile = openRegistration(race, "Ann Lee");
        // The view fragment fills asynchronously; its edit icon is the sign it is ready.
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("viewCompetitorProfile").getView() != null
                && fragmentView(profile, "viewCompetitorProfile").findViewById(R.id.editImageView).getVisibility() == View.VISIBLE);
        fragmentView(profile, "viewCompetitorProfile").findViewById(R.id.editImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View edit = fragmentView(profile, "editCompetitorProfile");
        assertEquals("Ann Lee", ((EditText) edit.findViewById(R.id.nameEditText)).getText().toString());

        // Bob's phone is taken
        ((EditText) edit.findViewById(R.id.phoneEditText)).setText("9004445566");
        ((EditText) edit.findViewById(R.id.birthDateEditText)).setText("03041985");
        edit.findViewById(R.id.saveImageButton).performClick();
        waitFor(() -> ((TextInputLayout) edit.findViewById(R.id.phoneTextInputLayout)).getError() != null);
        assertEquals(profile.getString(R.string.s_duplicate_phone), ((TextInputLayout) edit.findViewById(R.id.phoneTextInputLayout)).getError().toString());

        ((EditText) edit.findViewById(R.id.phoneEditText)).setText("9001112299");
        ((EditText) edit.findViewById(R.id.cityAutocompleteText)).setText("bergen");
        ((EditText) edit.findViewById(R.id.teamAutocompleteTextView)).setText("Hawks");
        ((EditText) edit.findViewById(R.id.insuranceEditText)).setText("INS-9");
        ((EditText) edit.findViewById(R.id.emailEditText)).setText("ann@mail.example");
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("A Lee");
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With camera permission granted, the photo tap opens a chooser; the returned "data"
        // bitmap is a 64 x 48 red picture.
        edit.findViewById(R.id.photoImageView).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        edit.findViewById(R.id.saveImageButton).performClick();
        // The save writes asynchronously; the phone gains its leading 7 and the birth date
        // 03041985 becomes 1985-03-04.
        waitFor(() -> rows("SELECT Phone, City, Team, InsuranceNo, Email, BirthDate FROM Competitors WHERE cUID = 'P1'")
                .equals(Arrays.asList("79001112299|Bergen|Hawks|INS-9|ann@mail.example|1985-03-04")));
        assertEquals(Arrays.asList("A Lee"), rows("SELECT Name FROM Competitors WHERE cUID = 'P1'"));
        waitFor(() -> rows("SELECT * FROM Exchange WHERE rout = 'putCompPhoto^MARSHONE'").size() == 1);
        // the photo is the uid the file stand-in gave the upload, and the stand-in serves it
        String photo = rows("SELECT Photo FROM Competitors WHERE cUID = 'P1'").get(0).split("\\$")[0];
        assertEquals(1, rows("SELECT * FROM Exchange WHERE rout = 'putCompPhoto^MARSHONE' AND ExchangeQuery LIKE 'P1|" + photo + "%'").size());
        assertTrue(StandIn.http("/files/competitor/uid/" + photo, null).length() > 0);
    }

    // ---- C10 ----

    @Test
    public void lapsScreenShowsTheLapsAndAddsAMarkThroughEditMark() throws Exception {
        // Two marshal posts, numbers 1 and 2; C1's checkpoints are set to them, so a mark at post
        // 2 counts for Open.
        sql("INSERT INTO Marshals (rUID, mNumber, Name) VALUES ('R1', 1, 'Gate'), ('R1', 2, 'Hill')");
        sql("UPDATE Classes SET Checkpoints = '1,2' WHERE clUID = 'C1'");
        RaceTabActivity race = openRace("MAIN_ORG");
        // Ann's row is built in memory with one lap holding one mark, not loaded from the
        // database.
        RegistrationListElement ann = new RegistrationListElement(R1, "C1", "Open", false, "12", "P1", "Ann Lee");
        ArrayList<MarkData> marks = new ArrayList<>(Arrays.asList(new MarkData(R1, "C1", "P1", 1, 1000L, 0L, 60000L, 60000L)));
        ann.getLapsData().add(new LapData(R1, "C1", "P1", 1, 120000L, 120000L, 0L, 0L, "", false, marks));
        ann.setLaps(1);
        // final results are on: the laps button opens the laps screen with this row
        shadowOf(race).clickMenuItem(R.id.mnuFinalResultsInfo);
        // With final results shown, the laps click is invoked directly on the fragment for this
        // row.
        listFragment(race).onLapsClick(ann, 0);
        CompetitorLapsActivity laps = startNext(race, CompetitorLapsActivity.class);
        waitFor(() -> ((RecyclerView) laps.findViewById(R.id.lapsRecyclerView)).getAdapter().getItemCount() == 1);
        // The laps screen lists the one lap and names the class first in its parameters.
        assertTrue(((TextView) laps.findViewById(R.id.classParametersTextView)).getText().toString().startsWith("Open"));

        laps.findViewById(R.id.fabAddNewMark).performClick();
        EditMarkActivity mark = startNext(laps, EditMarkActivity.class);
        ((AutoCompleteTextView) mark.findViewById(R.id.marshalNumberAutocompleteText)).setText("2");
        ((EditText) mark.findViewById(R.id.markTimeEditText)).setText("101520");
        mark.findViewById(R.id.saveMaterialButton).performClick();
        returnResult(laps, mark);
        // The new mark takes Ann's class and her number 12 from the registration, with marshal 2.
        assertEquals(Arrays.asList("P1|C1|2|12"), rows("SELECT cUID, clUID, mNumber, cNumber FROM Marks"));
        laps.onBackPressed();
        // Leaving the laps screen after a change reports RESULT_OK to its launcher.
        assertEquals(Activity.RESULT_OK, shadowOf(laps).getResultCode());
    }

    // ---- D2: busy devices ----

    @Test
    public void devicesHeldByAnotherRegistrationAreRefusedAndAFreeOneIsSaved() throws Exception {
        // The race rules are replaced before the screen opens; the device checks below run under
        // them.
        sql("UPDATE Race SET RaceRules = '0$0$0$0$1$1$1$1'");
        // Bob holds an NFC tag, an RFID, a GPS tracker and a sensor, so the same values read for
        // Ann must be refused.
        sql("UPDATE Registration SET NFC = '0A01', RFID = 'F1', GPStracker = 'AB12', clSensor = 'CL1' WHERE cUID = 'P2'");
        // NFC is switched on before the screen opens; the same adapter later delivers the tags.
        DevicesTest.nfcOn(app);
        RaceTabActivity race = openRace("MAIN_ORG");
        RegistrationProfileActivity profile = openRegistration(race, "Ann Lee");
        waitFor(() -> fragmentView(profile, "viewRegistrationProfile").findViewById(R.id.editImageView).getVisibility() == View.VISIBLE);
        fragmentView(profile, "viewRegistrationProfile").findViewById(R.id.editImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegistrationProfileEditFragment edit = (RegistrationProfileEditFragment) profile.getSupportFragmentManager().findFragmentByTag("editRegistrationProfile");
        // the form shows the stored registration before a tag is read
        waitFor(() -> ((TextView) edit.requireView().findViewById(R.id.numberEditText)).getText().toString().equals("12"));

        // A tag with id bytes 0x0A 0x01 reads as "0A01", Bob's NFC value, so a busy dialog naming
        // him is added as a child fragment.
        DevicesTest.nfcOn(app).dispatchTagDiscovered(DevicesTest.tag((byte) 0x0A, (byte) 0x01));
        waitFor(() -> edit.getChildFragmentManager().getFragments().size() == 1);
        assertEquals(profile.getString(R.string.msg_NFC_is_busy, "Bob Stone"), dialogMessage());
        // The RFID reading is delivered by calling the fragment's handler directly.
        edit.onRfidDiscovered("F1");
        waitFor(() -> profile.getString(R.string.msg_RFID_is_busy, "Bob Stone").equals(dialogMessage()));
        edit.requireView().findViewById(R.id.gpsTextView).performClick();
        Intent scan = shadowOf(profile).getNextStartedActivity();
        // Tapping the GPS field starts a scanner; its SCAN_RESULT is handed back with Bob's
        // tracker id.
        shadowOf(profile).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AB12"));
        waitFor(() -> profile.getString(R.string.msg_GPS_tracker_is_busy, "Bob Stone").equals(dialogMessage()));
        EditText clSensor = edit.requireView().findViewById(R.id.clSensorEditText);
        // The sensor value is checked when the field loses focus, so focus is taken, the text set,
        // then focus cleared.
        clSensor.requestFocus();
        clSensor.setText("CL1");
        clSensor.clearFocus();
        waitFor(() -> profile.getString(R.string.msg_cl_sensor_is_busy, "Bob Stone").equals(dialogMessage()));

        // Tag 0A02 belongs to no one and is shown in the form.
        DevicesTest.nfcOn(app).dispatchTagDiscovered(DevicesTest.tag((byte) 0x0A, (byte) 0x02));
        waitFor(() -> ((TextView) edit.requireView().findViewById(R.id.nfcTextView)).getText().toString().equals("0A02"));
        edit.requireView().findViewById(R.id.saveImageButton).performClick();
        // Only the free NFC value is saved: the refused RFID and GPS values are left empty.
        waitFor(() -> rows("SELECT NFC, RFID, GPStracker FROM Registration WHERE cUID = 'P1'").equals(Arrays.asList("0A02||")));
        // the form closes on the saved registration
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("editRegistrationProfile") == null
                && ((TextView) fragmentView(profile, "viewRegistrationProfile").findViewById(R.id.numberTextView)).getText().toString().equals("12"));
    }

    /**
     * Returns null when no dialog has been shown, otherwise the message text of the latest one.
     */
    static String dialogMessage() {
        AlertDialog dialog = latestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
