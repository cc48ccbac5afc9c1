/*
 * Robolectric tests of the race tab screen (RaceTabActivity) run as the organiser (MAIN_ORG) or a
 * spectator. They check the page count and options menu for each role, race state and page, the
 * profile page's fields and controls, the statistics and duplicate-number dialogs, copying a race,
 * and deleting its results and then the race. The static helpers open the activity with the rUID
 * and role extras and wait until the profile page shows a title. They build a fresh prepared menu
 * for each check, and select an item and then idle the main looper so the resulting dialog is
 * showing. Most tests seed data through race(): one class A with three registered competitors,
 * each with fees, times and one mark.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.weldaza.marshalone.RaceListTest.await;
import static org.weldaza.marshalone.RaceListTest.clickPositive;
import static org.weldaza.marshalone.RaceListTest.count;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.weldaza.marshalone.activity.RaceTabActivity;
import org.weldaza.marshalone.fragments.RaceProfileViewFragment;
import org.weldaza.marshalone.objects.enums.RaceState;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.utils.Service;

/** C1 race tabs and menu, C2 profile view, C5 statistics and duplicates, C6 copy, C7 delete race and results. */
@RunWith(RobolectricTestRunner.class)
public class RaceTabTest {
    /**
     * The application context, taken in setUp after the device id is set and used for every seed,
     * query and intent.
     */
    Context ctx;

    @Before
    public void setUp() {
        // Every test runs under the same device id, set before any activity opens or any row is
        // written.
        AppTestSupport.setDeviceId("device-1");
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Paired with setUp: the AppTestSupport state set for this test is reset before the next
        // one starts.
        AppTestSupport.reset();
    }

    /** Opened with the intent RaceListActivity.openRaceDetails sends. */
    static RaceTabActivity open(Context ctx, String rUID, String role) {
        // These are the two extras the activity is opened with; the tests pass the roles MAIN_ORG
        // and SPECTATOR.
        Intent intent = new Intent(ctx, RaceTabActivity.class).putExtra("rUID", rUID).putExtra("role", role);
        // setup() drives the activity through create, start and resume, so its tabs and fragments
        // exist on return.
        RaceTabActivity activity = Robolectric.buildActivity(RaceTabActivity.class, intent).setup().get();
        // The profile page fills in asynchronously, so wait until its fragment exists, has a view
        // and shows a non-empty title; checks on the menu or profile before that would see an
        // empty page.
        await(() -> profileView(activity) != null && profileView(activity).getView() != null
                && ((TextView) profileView(activity).getView().findViewById(R.id.titleTextView)).length() > 0);
        return activity;
    }

    static Fragment profileView(RaceTabActivity activity) {
        // Finds the profile fragment among the tab fragments in the detail container; it can be
        // null before the fragment is attached, which open's wait allows for.
        return Service.getFragmentFromTabs(activity, RaceProfileViewFragment.class, R.id.race_detail_container);
    }

    static ViewPager pager(RaceTabActivity activity) {
        // R.id.container is the ViewPager of the tabs; the tests read its adapter's page count and
        // titles and move its current item.
        return activity.findViewById(R.id.container);
    }

    /** The options menu as the activity fills and prepares it. */
    static Menu menu(RaceTabActivity activity) {
        // The PopupMenu serves only to get a real, empty Menu anchored on the toolbar; it is never
        // shown.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.toolbar)).getMenu();
        // Create and then prepare, in the order the framework uses, so item visibility reflects
        // the role, race state and current page. Callers build a new menu after each page change
        // rather than reusing the old one.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    static void select(RaceTabActivity activity, Menu menu, int id) {
        activity.onOptionsItemSelected(menu.findItem(id));
        // Idling the main looper runs the work the selection posted, so its dialog is showing
        // before dialogText reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText() {
        // Returns null while no dialog has been shown, so await can poll on it without failing.
        if (ShadowDialog.getLatestDialog() == null) return null;
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static Race race(Context ctx, String name) throws Exception {
        // The race gets the date 2022-06-01; one class named A is added below and every
        // registration uses it.
        Race race = RaceListTest.race(ctx, "2022-06-01", name);
        ClassR a = ClassR.createNew(ctx, race.rUID, "A");
        a.saveToDB();
        // Rows are name, phone and number. Ann and Bob share phone 111 and number 7, so the
        // duplicate check reports "7 (2)" and "111 (2)". Cid's 222 and 9 occur once and are not
        // listed.
        String[][] people = {{"Ann", "111", "7"}, {"Bob", "111", "7"}, {"Cid", "222", "9"}};
        for (String[] p : people) {
            Competitor c = Competitor.createNew(ctx, "", p[0]);
            // Written by SQL so that City 'Town' and BirthYear 1990 are set; the statistics dialog
            // counts them as "Town (3)" and "1990 (3)".
            Service.executeSQL(ctx, "INSERT INTO Competitors (cUID, Name, Phone, City, BirthYear) VALUES ('" + c.cUID + "','" + p[0] + "','" + p[1] + "','Town','1990')");
            Registration reg = Registration.createNew(ctx, race.rUID, c.cUID, a);
            reg.number = p[2];
            // A fee of 100 for each of three registrations gives the "Start fees total: 300" that
            // the statistics dialog shows.
            reg.startingFee = 100;
            // Non-zero start and finish times, so the results deletion test can see them reset to
            // 0.
            reg.dtStart = 1000;
            reg.dtFin = 2000;
            reg.saveToDB();
            // One mark per competitor gives three Marks rows, the count the deletion test expects
            // before its second confirmation.
            Service.executeSQL(ctx, "INSERT INTO Marks (rUID, cUID, clUID, mNumber, DTMark) VALUES ('" + race.rUID + "','" + c.cUID + "','" + a.clUID + "',1,1500)");
        }
        return race;
    }

    @Test
    public void pagesAndMenuFollowRoleRaceAndPage() throws Exception {
        // With trackers and team standings switched on, the organiser's pager has four pages, and
        // page 3 is titled "< " plus the map string.
        Race race = Race.createNew(ctx);
        race.name = "Full";
        race.useTrackers = true;
        race.hasTeamStandings = true;
        race.saveToDB();
        RaceTabActivity org = open(ctx, race.rUID, "MAIN_ORG");
        assertEquals(4, pager(org).getAdapter().getCount());
        assertEquals("< " + ctx.getString(R.string.s_race_map), pager(org).getAdapter().getPageTitle(3));
        Menu menu = menu(org);
        assertTrue(menu.findItem(R.id.raceActionsMenuGroup).isVisible());
        assertFalse(menu.findItem(R.id.sortRegistrationsMenuItem).isVisible());
        // Page 1 is the registration list: there the organiser sees selection, team and tracker
        // items.
        pager(org).setCurrentItem(1);
        menu = menu(org);
        assertTrue(menu.findItem(R.id.mnuSelectRegistrations).isVisible());
        assertTrue(menu.findItem(R.id.mnuAddToTeam).isVisible());
        assertTrue(menu.findItem(R.id.mnuTrackerControl).isVisible());
        assertTrue(menu.findItem(R.id.mnuTrackersInfo).isVisible());
        // On page 2 the race actions group is hidden even for the organiser.
        pager(org).setCurrentItem(2);
        assertFalse(menu(org).findItem(R.id.raceActionsMenuGroup).isVisible());

        // A closed race gets only two pages, and its organiser gets no race actions.
        Race closed = RaceListTest.race(ctx, "2022-01-01", "Closed");
        closed.raceState = RaceState.RACE_CLOSED;
        closed.saveToDB();
        RaceTabActivity closedOrg = open(ctx, closed.rUID, "MAIN_ORG");
        assertEquals(2, pager(closedOrg).getAdapter().getCount());
        assertFalse(menu(closedOrg).findItem(R.id.raceActionsMenuGroup).isVisible());
        // turning the screen keeps the closed race's organiser actions hidden
        RaceTabActivity turned = Robolectric.buildActivity(RaceTabActivity.class, closedOrg.getIntent()).setup().recreate().get();
        assertFalse(menu(turned).findItem(R.id.raceActionsMenuGroup).isVisible());

        // On the list page a spectator may sort, but cannot sort by paid and confirmed, cannot
        // filter, and has no race actions.
        RaceTabActivity spectator = open(ctx, race.rUID, "SPECTATOR");
        pager(spectator).setCurrentItem(1);
        menu = menu(spectator);
        assertFalse(menu.findItem(R.id.raceActionsMenuGroup).isVisible());
        assertTrue(menu.findItem(R.id.sortRegistrationsMenuItem).isVisible());
        assertFalse(menu.findItem(R.id.mnuSortByPaidAndConfirmed).isVisible());
        assertFalse(menu.findItem(R.id.filterRegistrationsMenuItem).isVisible());
    }

    @Test
    public void profileShowsTheRaceAndOrganiserControlsByRole() throws Exception {
        // race() registers three competitors in class A, so the competitors count reads "3". The
        // expected state is REGISTRATION_OPENED.
        Race race = race(ctx, "Cup");
        View org = profileView(open(ctx, race.rUID, "MAIN_ORG")).getView();
        assertEquals("Cup", ((TextView) org.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Town", ((TextView) org.findViewById(R.id.cityTextView)).getText().toString());
        assertEquals("3", ((TextView) org.findViewById(R.id.competitorsCountTextView)).getText().toString());
        assertEquals(ctx.getString(RaceState.REGISTRATION_OPENED.getStringId()), ((TextView) org.findViewById(R.id.raceStateTextView)).getText().toString());
        // The organiser gets the state-change button and the edit icon; a spectator gets both as
        // GONE, not merely invisible.
        assertEquals(View.VISIBLE, org.findViewById(R.id.changeRaceStateButton).getVisibility());
        assertEquals(View.VISIBLE, org.findViewById(R.id.editImageView).getVisibility());
        View spectator = profileView(open(ctx, race.rUID, "SPECTATOR")).getView();
        assertEquals(View.GONE, spectator.findViewById(R.id.changeRaceStateButton).getVisibility());
        assertEquals(View.GONE, spectator.findViewById(R.id.editImageView).getVisibility());
    }

    @Test
    public void statisticsAndDuplicateCheckDialogs() throws Exception {
        Race race = race(ctx, "Cup");
        RaceTabActivity activity = open(ctx, race.rUID, "MAIN_ORG");
        Menu menu = menu(activity);
        select(activity, menu, R.id.mnuRaceInfo);
        String info = dialogText();
        // Three registrations, all with fee 100, give "Competitors: 3", three payers and a total
        // of 300; the per-class, birth-year and city counts follow later in the same text.
        assertTrue(info, info.startsWith("Competitors: 3\nPaid the start fee: 3\nStart fees total: 300"));
        assertTrue(info, info.contains("A: 3") && info.contains("1990 (3)") && info.contains("Town (3)"));
        // Both selections use the same menu instance, because the page does not change between
        // them.
        select(activity, menu, R.id.mnuChkDblNum);
        String dbl = dialogText();
        // Only values used more than once are listed: number 7 comes first, phone 111 follows, and
        // the single number 9 is absent.
        assertTrue(dbl, dbl.startsWith("7 (2) - ") && dbl.contains("111 (2) - "));
        assertFalse(dbl, dbl.contains("9 (1)"));
    }

    @Test
    public void copyRaceCopiesClassesAndRegistrations() throws Exception {
        Race race = race(ctx, "Cup");
        RaceTabActivity activity = open(ctx, race.rUID, "MAIN_ORG");
        select(activity, menu(activity), R.id.mnuCopyRace);
        // Confirming the copy dialog starts the copy; the success message arrives later, so it is
        // awaited rather than asserted at once.
        clickPositive();
        await(() -> ctx.getString(R.string.msg_copy_race_success).equals(dialogText()));
        // Maps "a race named 'Cup (copy)' exists" to "" and its absence to null, so the next
        // assertion fails with null when no copy was made.
        String copy = Service.querySQL(ctx, "SELECT rUID FROM Race WHERE Name = 'Cup (copy)'").moveToFirst() ? "" : null;
        assertEquals("", copy);
        assertEquals(1, count(ctx, "SELECT COUNT(*) FROM Classes WHERE Name = 'A' AND rUID IN (SELECT rUID FROM Race WHERE Name = 'Cup (copy)')"));
        // The copy keeps the class and all three registrations with their numbers 7 and 9.
        assertEquals(3, count(ctx, "SELECT COUNT(*) FROM Registration WHERE cNumber IN ('7','9') AND rUID IN (SELECT rUID FROM Race WHERE Name = 'Cup (copy)')"));
        // The copy also queues exactly one putRace exchange row whose query holds the new name
        // between '|' separators.
        assertEquals(1, count(ctx, "SELECT COUNT(*) FROM Exchange WHERE rout = 'putRace^MARSHONE' AND ExchangeQuery LIKE '%|Cup (copy)|%'"));
    }

    @Test
    public void deleteResultsThenRaceAfterTwoConfirmsEach() throws Exception {
        Race race = race(ctx, "Cup");
        RaceTabActivity activity = open(ctx, race.rUID, "MAIN_ORG");
        Menu menu = menu(activity);
        select(activity, menu, R.id.mnuDeleteRaceResults);
        // The first confirmation only leads to a second one: all three marks are still stored
        // after it.
        clickPositive();
        assertEquals(3, count(ctx, "SELECT COUNT(*) FROM Marks"));
        clickPositive();
        // The second confirmation runs the deletion asynchronously, so the test waits for its
        // delAllMarks exchange row before checking the tables.
        await(() -> count(ctx, "SELECT COUNT(*) FROM Exchange WHERE rout = 'delAllMarks^MARSHONE'") == 1);
        assertEquals(0, count(ctx, "SELECT COUNT(*) FROM Marks"));
        assertEquals(0, count(ctx, "SELECT COUNT(*) FROM Registration WHERE DTFin != 0 OR DTStart != 0"));
        // Deleting results clears marks and start and finish times but keeps all three
        // registrations.
        assertEquals(3, count(ctx, "SELECT COUNT(*) FROM Registration"));

        select(activity, menu, R.id.mnuDeleteRace);
        // Deleting the race also needs two confirmations.
        clickPositive();
        clickPositive();
        await(() -> count(ctx, "SELECT COUNT(*) FROM Race") == 0);
        // After the race rows are gone, wait until the latest dialog is an AlertDialog that has
        // closed, so the later counts see the finished deletion.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, count(ctx, "SELECT COUNT(*) FROM Registration"));
        // The delRace exchange row carries just the race uid as its query.
        assertEquals(1, count(ctx, "SELECT COUNT(*) FROM Exchange WHERE rout = 'delRace^MARSHONE' AND ExchangeQuery = '" + race.rUID + "'"));
    }
}
