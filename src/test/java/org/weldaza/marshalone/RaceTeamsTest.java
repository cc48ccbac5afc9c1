/*
 * Robolectric tests of teams: creating a team for the registrations checked on the race's list
 * page, viewing and editing a team and deleting it only when no race uses it, and picking a team
 * logo. Setup and most steps go through static helpers from RaceProfilesTestSupport: fresh
 * database, openRace, SQL helpers, next-activity start, dialog message and confirmation.
 * TeamProfileActivity is started from the race tabs. Its result is handed back by hand with
 * receiveResult, using the intent peeked when it was launched, and the checks then read the Teams,
 * RaceTeams and Exchange tables.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.weldaza.marshalone.RaceProfilesTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.weldaza.marshalone.activity.RaceTabActivity;
import org.weldaza.marshalone.activity.TeamProfileActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** D11 teams: a new team picked for the checked registrations; a team viewed, edited, deleted only when unused. */
@RunWith(RobolectricTestRunner.class)
public class RaceTeamsTest {

    @Before
    public void setUp() {
        // Each test starts on a fresh database from the support class.
        freshDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // AppTestSupport.reset runs after every test.
        AppTestSupport.reset();
    }

    /**
     * Sets the text directly on the EditText with that id, without simulated typing.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newTeamIsSelectedForTheCheckedRegistrations() throws Exception {
        RaceTabActivity tab = openRace("MAIN_ORG", true);
        // One class, c1 "Juniors"; the two registrations below use it.
        RaceClassesTest.seedClass("c1", "Juniors", 0, 0);
        sql("INSERT INTO Competitors (cUID, Name) VALUES ('p1', 'Ann'), ('p2', 'Bob');");
        // Ann and Bob are registered in c1 with numbers 1 and 2 after the tabs opened, so the list
        // must be reloaded to show them.
        sql("INSERT INTO Registration (rUID, cUID, clUID, cNumber) VALUES ('" + RACE + "', 'p1', 'c1', '1'), ('" + RACE + "', 'p2', 'c1', '2');");
        listPage(tab, false).reloadRegistrationList();
        // The load is asynchronous: wait until the crew flag is false and the list has rows before
        // selecting them.
        waitFor(() -> !listPage(tab, false).getHasCrewClasses() && listPageSize(tab) > 0);
        shadowOf(tab).clickMenuItem(R.id.mnuSelectAll);
        // Selecting all checks both rows; adding them to a team then starts TeamProfileActivity.
        shadowOf(tab).clickMenuItem(R.id.mnuAddToTeam);
        // peek leaves the started intent in the queue for next() to start, and keeps it for the
        // receiveResult call below.
        Intent sent = shadowOf(tab).peekNextStartedActivity();
        TeamProfileActivity team = next(tab, TeamProfileActivity.class);

        team.findViewById(R.id.newTeamMaterialButton).performClick();
        // Idle so the form the new-team button opens is in place before its fields are typed into.
        idle();
        type(team, R.id.nameEditText, "Falcons");
        type(team, R.id.mottoEditText, "Fly");
        team.findViewById(R.id.saveImageButton).performClick();
        waitFor(team::isFinishing);
        // Saving finishes the team screen with RESULT_OK; its result intent is what the tab is
        // given below.
        assertEquals(Activity.RESULT_OK, shadowOf(team).getResultCode());
        String tUid = value("SELECT tUID FROM Teams WHERE Name = 'Falcons';");

        // The result goes back to the tab as the system would deliver it; the tab then adds both
        // checked registrations to the team.
        shadowOf(tab).receiveResult(sent, Activity.RESULT_OK, shadowOf(team).getResultIntent());
        waitFor(() -> "2".equals(value("SELECT COUNT(*) FROM RaceTeams WHERE tUID = '" + tUid + "';")));
        // The regex cuts everything after the last '|', so the logo field does not matter:
        // "x|Falcons|Fly|abc" becomes "x|Falcons|Fly|", and a query already ending in '|' is left
        // as it is.
        assertEquals(tUid + "|Falcons|Fly|", value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'addTeam^MARSHONE';").replaceAll("\\|[^|]*$", "|"));
        // The competitor uids of the checked rows are joined by '#' between the race and the team
        // uid.
        assertEquals(RACE + "|p1#p2|" + tUid, value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'addToRaceTeam^MARSHONE';"));
    }

    static int listPageSize(RaceTabActivity tab) {
        androidx.recyclerview.widget.RecyclerView list = listPage(tab, false).requireView().findViewById(R.id.registrationRecyclerView);
        // 0 while the list has no adapter yet, so waitFor can poll before the first load ends.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void teamIsViewedEditedAndDeletedOnlyWhenUnused() throws Exception {
        // The team has logo 'L1$', and a RaceTeams row for the race uses it, so the first delete
        // attempt below is refused.
        sql("INSERT INTO Teams VALUES ('t1', 'Falcons', 'Fly', 'L1$');");
        sql("INSERT INTO RaceTeams VALUES ('" + RACE + "', 'p1', 't1');");
        RaceTabActivity tab = openRace("MAIN_ORG", true);
        // the team's row shows its name
        tapRow(tab, true, "Falcons", R.id.viewTeamProfileImageButton);
        // next() starts the team screen that the tap on the row's profile button asked for.
        TeamProfileActivity team = next(tab, TeamProfileActivity.class);
        waitFor(() -> "Falcons".contentEquals(((TextView) team.findViewById(R.id.nameTextView)).getText()));

        team.findViewById(R.id.editTeamProfileImageButton).performClick();
        // The edit form is filled asynchronously; wait for the stored motto before overwriting it.
        waitFor(() -> "Fly".contentEquals(((EditText) team.findViewById(R.id.mottoEditText)).getText()));
        type(team, R.id.mottoEditText, "Fly high");
        team.findViewById(R.id.saveImageButton).performClick();
        waitFor(() -> "Fly high".contentEquals(((TextView) team.findViewById(R.id.mottoTextView)).getText()));
        assertEquals("Fly high", value("SELECT Motto FROM Teams WHERE tUID = 't1';"));
        // the edit keeps the stored logo
        assertEquals("L1$", value("SELECT Logo FROM Teams WHERE tUID = 't1';"));
        // The addTeam exchange row carries the whole team row, the unchanged logo included.
        assertEquals("t1|Falcons|Fly high|L1$", value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'addTeam^MARSHONE';"));

        team.findViewById(R.id.editTeamProfileImageButton).performClick();
        idle();
        // While RaceTeams still refers to t1, delete shows msg_team_in_competition instead of a
        // confirmation.
        shadowOf(team).clickMenuItem(R.id.mnuDeleteTeam);
        waitFor(() -> message() != null);
        assertEquals(team.getString(R.string.msg_team_in_competition), message());
        yes();
        // With the reference gone, the same menu item now asks for confirmation, and confirming
        // finishes the screen.
        sql("DELETE FROM RaceTeams;");
        shadowOf(team).clickMenuItem(R.id.mnuDeleteTeam);
        waitFor(() -> team.getString(R.string.team_delete_query).equals(message()));
        yes();
        waitFor(team::isFinishing);
        // value returns null once Teams has no rows.
        assertNull(value("SELECT tUID FROM Teams;"));
        assertEquals("t1", value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'delTeam^MARSHONE';"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedLogoLandsInTmpAndIsUploadedWithTheNewTeam() throws Exception {
        StandIn.start();
        RaceTabActivity tab = openRace("MAIN_ORG", true);
        listPage(tab, true).requireView().findViewById(R.id.fabAddNewCompetitor).performClick();
        TeamProfileActivity team = next(tab, TeamProfileActivity.class);
        team.findViewById(R.id.newTeamMaterialButton).performClick();
        idle();
        // Camera permission is granted before tapping the logo; the chooser's first initial intent
        // is then an image capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        team.findViewById(R.id.logoImageView).performClick();
        Intent chooser = shadowOf(team).getNextStartedActivityForResult().intent;
        Intent camera = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 4096 x 3072 picture is written as a JPEG into the cache folder and returned as the
            // chooser's data URI.
            Bitmap.createBitmap(4096, 3072, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(team).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        // Exactly one file must be in the tmp folder under the app data folder: the picked logo,
        // decoded and stored again.
        File[] tmp = new File(App.Companion.getDATA_FOLDER(), "tmp").listFiles();   // H6: subsampled to 2048 x 1536
        assertEquals(1, tmp.length);
        byte[] saved = Files.readAllBytes(tmp[0].toPath());
        Bitmap logo = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(2048, logo.getWidth());
        assertEquals(1536, logo.getHeight());

        type(team, R.id.nameEditText, "Falcons");
        team.findViewById(R.id.saveImageButton).performClick();
        waitFor(team::isFinishing);
        // The Logo column holds a uid followed by '$'. Stripping the '$' leaves a 40-character
        // uid, under which the uploaded bytes are read back.
        String uid = value("SELECT Logo FROM Teams WHERE Name = 'Falcons';").replace("$", "");
        assertEquals(40, uid.length());
        // The uploaded file must equal the bytes stored in tmp, byte for byte.
        assertTrue(java.util.Arrays.equals(saved, RaceGalleriesTest.standFile("team", uid)));
    }
}
