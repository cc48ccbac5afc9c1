/*
 * Checks race screens against the StandIn server, which is started before each test. It covers
 * switching the race state, editing every race field and uploading both pictures, exporting
 * results to a CSV file, and showing preliminary or final places in the competitor list.
 * uploadedRace builds the results tests' race in the local database and runs ExchangeService until
 * the Exchange queue is empty. Screens are opened and menus driven through the RaceTabTest and
 * RaceListTest helpers. Each test ends with AppTestSupport.reset.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.weldaza.marshalone.RaceListTest.await;
import static org.weldaza.marshalone.RaceTabTest.dialogText;
import static org.weldaza.marshalone.RaceTabTest.menu;
import static org.weldaza.marshalone.RaceTabTest.open;
import static org.weldaza.marshalone.RaceTabTest.profileView;
import static org.weldaza.marshalone.RaceTabTest.select;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.weldaza.marshalone.activity.RaceTabActivity;
import org.weldaza.marshalone.fragments.RaceProfileEditFragment;
import org.weldaza.marshalone.fragments.RaceResultsFragment;
import org.weldaza.marshalone.fragments.RegistrationListFragment;
import org.weldaza.marshalone.objects.enums.RaceState;
import org.weldaza.marshalone.objects.misc.Attachment;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.marshalone.objects.registration.Mark;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.marshalone.services.ExchangeService;
import org.weldaza.utils.Constants;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DataCursor;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.UUID;

/** C3 race state, C4 edit race with its pictures, C8 results export, C9 results in the competitor list: on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RaceServerTest {
    /**
     * Base time in milliseconds for the starts and marks of uploadedRace; all mark times are
     * offsets from it.
     */
    static final long START = 1_690_000_000_000L;
    Context ctx;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setDeviceId("device-1");
        ctx = RuntimeEnvironment.getApplication();
        StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * Reads the text of the TextView with this id under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A race with class Open and riders 7 and 8 started and through the finish (8 first), uploaded by the app's exchange. */
    Race uploadedRace() throws Exception {
        // A random rUID gives every call its own race, its own device id and its own export file
        // name.
        Race race = Race.createNew(ctx, UUID.randomUUID().toString(), "2023-06-01");
        race.name = "Results cup";
        race.saveToDB();
        ClassR open = ClassR.createNew(ctx, race.rUID, "Open");
        open.checkpoints = "3";
        open.saveToDB();
        // Rider 8 needs 90000 ms and rider 7 needs 100000 ms from the start to the finish mark
        // (checkpoint 0), so 8 places first. Both also pass checkpoint 3 at 40000 ms.
        for (String[] rider : new String[][]{{"7", "100000"}, {"8", "90000"}}) {
            String cUID = UUID.randomUUID().toString();
            Service.executeSQL(ctx, "INSERT INTO Competitors (cUID, Name) VALUES ('" + cUID + "', 'Rider " + rider[0] + "')");
            Registration reg = Registration.createNew(ctx, race.rUID, Competitor.getFromDB(ctx, cUID), open);
            reg.number = rider[0];
            reg.saveToDB();
            reg.setStart(START);
            Mark.addMark(ctx, race.rUID, cUID, rider[0], open.clUID, 3, START + 40_000);
            Mark.addMark(ctx, race.rUID, cUID, rider[0], open.clUID, 0, START + Long.parseLong(rider[1]));
        }
        // The device id is derived from the race, so each uploaded race comes from a different
        // device.
        App.Companion.setIMEI("device-" + race.rUID);
        // Runs the exchange with an interval of 1, so queued rows are sent one cycle after
        // another.
        ServiceController<ExchangeService> exchange = Robolectric.buildService(ExchangeService.class, new Intent()
                .putExtra(ExchangeService.KEY_EXCHANGE, true).putExtra(ExchangeService.KEY_INTERVAL_RUN, 1)).create().startCommand(0, 1);
        try {
            // An empty Exchange table means every queued row of this race has reached the server.
            await(() -> RaceListTest.count(ctx, "SELECT COUNT(*) FROM Exchange") == 0);
        } finally {
            // Stops the exchange even when the wait fails, so no cycle keeps running into the next
            // test.
            exchange.withIntent(new Intent().putExtra(ExchangeService.KEY_EXCHANGE, false)).startCommand(0, 2);
        }
        return race;
    }

    @Test
    public void organiserClosesRegistrationOnTheTimingServer() throws Exception {
        Race race = RaceListTest.race(ctx, "2022-06-01", "Cup");
        RaceTabActivity activity = open(ctx, race.rUID, "MAIN_ORG");
        Fragment profile = profileView(activity);
        TextView button = profile.getView().findViewById(R.id.changeRaceStateButton);
        // With registration open, the button offers to close it; after the click its text flips to
        // the opposite action.
        assertEquals(ctx.getString(R.string.close_registration), button.getText().toString());
        button.performClick();
        String closed = ctx.getString(RaceState.REGISTRATION_CLOSED.getStringId());
        await(() -> text(profile.getView(), R.id.raceStateTextView).equals(closed));
        assertEquals(ctx.getString(R.string.open_registration), button.getText().toString());
        // The server's state record keys the race by rUID and must now hold "close".
        assertEquals("close", new JSONObject(StandIn.http("/stand-in/state", null)).getJSONObject("raceStates").getString(race.rUID));
        // the profile drawn again keeps one of each gallery and the marshals list
        assertEquals(4, profile.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void editSavesEveryFieldAndUploadsThePictures() throws Exception {
        Race race = RaceListTest.race(ctx, "2022-06-01", "Cup");
        // the screen comes back from its saved state after the process was gone, and is turned while editing
        ActivityController<RaceTabActivity> first = Robolectric.buildActivity(RaceTabActivity.class, open(ctx, race.rUID, "MAIN_ORG").getIntent()).setup();
        // The bundle goes through a Parcel and is read back, so only state that survives
        // marshalling reaches the second activity.
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityController<RaceTabActivity> screen = Robolectric.buildActivity(RaceTabActivity.class, first.getIntent())
                .setup(Bundle.CREATOR.createFromParcel(parcel));
        await(() -> profileView(screen.get()) != null && profileView(screen.get()).getView() != null
                && text(profileView(screen.get()).getView(), R.id.titleTextView).equals("Cup"));
        // Opening the editor and then recreating means the editor must come back from its own
        // saved state, with the race name still loaded.
        profileView(screen.get()).getView().findViewById(R.id.editImageView).performClick();
        await(() -> Service.getFragmentFromTabs(screen.get(), RaceProfileEditFragment.class, R.id.race_detail_container) != null);
        RaceTabActivity activity = screen.recreate().get();
        await(() -> {
            Fragment f = Service.getFragmentFromTabs(activity, RaceProfileEditFragment.class, R.id.race_detail_container);
            return f != null && f.getView() != null && text(f.getView(), R.id.txtRaceName).equals("Cup");
        });
        View edit = Service.getFragmentFromTabs(activity, RaceProfileEditFragment.class, R.id.race_detail_container).getView();
        // Each pair is a view id name resolved with getIdentifier, plus its new text. The timezone
        // text "Europe/Moscow [3]" is stored split, as TimezoneID Europe/Moscow and Timezone 3.
        String[][] fields = {{"txtRaceName", "Summer cup"}, {"txtCity", "Riverside"}, {"txtSportType", "Enduro"},
                {"txtDescription", "Two laps"}, {"txtRegistrationInfoName", "Bike"}, {"txtApplicationText", "Apply here"},
                {"txtTimezone", "Europe/Moscow [3]"}};
        for (String[] f : fields) {
            ((TextView) edit.findViewById(ctx.getResources().getIdentifier(f[0], "id", ctx.getPackageName()))).setText(f[1]);
        }
        edit.findViewById(R.id.txtRaceDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 6 is stored as month 07 in the expected Date.
        picker.updateDate(2024, 6, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the nine checkboxes is toggled once; their states are stored '$'-joined in
        // RaceRules.
        for (int id : new int[]{R.id.chkPrivate, R.id.chkPartialLapRule, R.id.chkCalcTotalsRule, R.id.chkShowOnlyConfirmed,
                R.id.chkHasTeamStandings, R.id.chkNFC, R.id.chkRFID, R.id.chkTrackers, R.id.chkCurrentLoop}) {
            edit.findViewById(id).performClick();
        }
        byte[][] pictures = {{1, 2, 3}, {4, 5, 6, 7}};
        int[] views = {R.id.logoImageView, R.id.titleImageView};
        // Each image view must start an ACTION_PICK on the gallery for a result. The test answers
        // with a cache file holding that picture's bytes.
        for (int i = 0; i < 2; i++) {
            edit.findViewById(views[i]).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
            File file = new File(ctx.getCacheDir(), "picture" + i + ".jpg");
            Files.write(file.toPath(), pictures[i]);
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        edit.findViewById(R.id.fabSave).performClick();
        await(() -> profileView(activity) != null && profileView(activity).getView() != null
                && text(profileView(activity).getView(), R.id.titleTextView).equals("Summer cup"));

        DataCursor c = Service.querySQL(ctx, "SELECT * FROM Race WHERE rUID = '" + race.rUID + "'");
        assertTrue(c.moveToFirst());
        // Columns in order are Date, Name, City, SportType, Description, RaceInfoFieldName,
        // ApplicationText, TimezoneID, Timezone, PrivateRace and RaceRules. For example the
        // timezone field yields Europe/Moscow and 3.
        assertEquals("2024-07-14|Summer cup|Riverside|Enduro|Two laps|Bike|Apply here|Europe/Moscow|3|1|1$1$1$0$1$1$1$1$1",
                String.join("|", c.getString("Date"), c.getString("Name"), c.getString("City"), c.getString("SportType"),
                        c.getString("Description"), c.getString("RaceInfoFieldName"), c.getString("ApplicationText"),
                        c.getString("TimezoneID"), c.getString("Timezone"), c.getString("PrivateRace"), c.getString("RaceRules")));
        String[] columns = {"Logo", "TitlePicture"};
        for (int i = 0; i < 2; i++) {
            // The attachment's URL must equal the lowercase hex SHA-1 of the picture bytes. The
            // server must serve exactly those bytes under that name, read as ISO-8859-1 so each
            // byte maps to one char.
            String uid = Attachment.Companion.parseFromString(Attachment.AttachmentTypes.IMAGE, c.getString(columns[i])).getUrl();
            StringBuilder sha1 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(pictures[i])) sha1.append(String.format("%02x", b));
            assertEquals(sha1.toString(), uid);
            assertArrayEquals(pictures[i], StandIn.http("/files/race/uid/" + uid, null).getBytes("ISO-8859-1"));
        }
        // Saving queues exactly one putRace row, whose query starts with rUID, date and new name.
        assertEquals(1, RaceListTest.count(ctx, "SELECT COUNT(*) FROM Exchange WHERE rout = 'putRace^MARSHONE' AND ExchangeQuery LIKE '"
                + race.rUID + "|2024-07-14|Summer cup|%'"));
    }

    @Test
    public void exportWritesTheServersResultsToDownloads() throws Exception {
        Race race = uploadedRace();
        // The export folder and the storage permissions are prepared because the save writes into
        // Constants.EXCHANGE_FOLDER.
        Constants.EXCHANGE_FOLDER.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RaceTabActivity activity = open(ctx, race.rUID, "MAIN_ORG");
        // The save results menu is used only after the results list has an adapter, that is once
        // the results have loaded.
        await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RaceResultsFragment
                && ((ListView) f.getView().findViewById(R.id.lstResults)).getAdapter() != null));
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.saveRaceResults).isVisible());
        select(activity, menu, R.id.saveRaceResults);
        // The file name joins "raceResults", the race name and the rUID. The success dialog names
        // the path without its .csv.
        File file = new File(Constants.EXCHANGE_FOLDER, "raceResults_Results cup_" + race.rUID + ".csv");
        await(() -> ctx.getString(R.string.msg_save_to_file_success, file.getPath().replace(".csv", "")).equals(dialogText()));
        String[] lines = new String(Files.readAllBytes(file.toPath()), "UTF-8").split(System.lineSeparator());
        assertTrue(lines[0].startsWith(ctx.getString(R.string.s_race_results) + " Results cup"));
        // The line that is just the class name heads that class's results; the next lines are
        // place, tab, number.
        int open = java.util.Arrays.asList(lines).indexOf("Open");
        // place, number (a star marks the class's best lap)
        assertTrue(lines[open + 1], lines[open + 1].matches("1\t\\*?8\t.*"));
        assertTrue(lines[open + 2], lines[open + 2].matches("2\t7\t.*"));
    }

    @Test
    public void competitorListShowsPreliminaryThenFinalPlaces() throws Exception {
        Race race = uploadedRace();
        // a local correction the server has not seen: rider 7 finished earlier
        Service.executeSQL(ctx, "UPDATE Marks SET DTMark = " + (START + 80_000) + " WHERE DTMark = " + (START + 100_000));
        RaceTabActivity activity = open(ctx, race.rUID, "MAIN_ORG");
        // Page 1 of the pager is the competitor list.
        RaceTabTest.pager(activity).setCurrentItem(1);
        RecyclerView list = Service.getFragmentFromTabs(activity, RegistrationListFragment.class, R.id.race_detail_container)
                .getView().findViewById(R.id.registrationRecyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        Menu menu = menu(activity);
        select(activity, menu, R.id.mnuPreliminaryResultsInfo);
        // Preliminary places follow the corrected local marks, so 7 is first.
        await(() -> "1".equals(place(list, "7")) && "2".equals(place(list, "8")));
        select(activity, menu, R.id.mnuFinalResultsInfo);
        // Final places keep the server's order, with 8 first at 90000 ms against 7's 100000 ms.
        await(() -> "1".equals(place(list, "8")) && "2".equals(place(list, "7")));
    }

    /** The place the competitor list shows on the row of this number. */
    static String place(RecyclerView list, String number) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and idling lay the row out so its view holder can be found. A row that
            // still has no holder is skipped, and null comes back if no shown row has the number.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView numberView = row == null ? null : row.itemView.findViewById(R.id.numberTextView);
            if (numberView != null && number.equals(numberView.getText().toString())) {
                return text(row.itemView, R.id.positionResultsTextView).trim();
            }
        }
        return null;
    }
}
