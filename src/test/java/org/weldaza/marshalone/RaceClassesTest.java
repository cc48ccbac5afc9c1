/*
 * Robolectric tests of the class profile screen, reached from a race tab opened as main organiser.
 * Each test starts from an empty database, seeds Classes rows by plain SQL through seedClass,
 * drives the views with clicks and typed text, and uses waitFor wherever the screen works in the
 * background. Results are checked both on screen and in the Classes and Exchange tables. The
 * checkpoints test also drives CheckpointsActivity and hands its result back to the profile by
 * hand, because the two activities are only linked through the intent captured before the editor
 * opens.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.weldaza.marshalone.RaceProfilesTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import org.weldaza.marshalone.activity.CheckpointsActivity;
import org.weldaza.marshalone.activity.ClassProfileActivity;
import org.weldaza.marshalone.activity.RaceTabActivity;

/** D9 class profile: create with the name and number-range checks, view, edit, delete only when empty. */
@RunWith(RobolectricTestRunner.class)
public class RaceClassesTest {

    @Before
    public void setUp() {
        // Rebuilt before every test so rows seeded by one test never reach the next.
        freshDatabase();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * Every seeded class belongs to RACE, with 5 laps and a minimum lap time of 30. The number
     * range goes into the second and third $-separated fields of ClassRules: seedClass("c1",
     * "Juniors", 10, 20) writes '0$10$20$0$0$0$0$0$0$1'. The name is spliced into the SQL as it
     * is, so it must not contain a single quote.
     */
    static void seedClass(String clUid, String name, int from, int to) {
        sql("INSERT INTO Classes (rUID, clUID, Name, Laps, MinLapTime, ClassRules) VALUES ('" + RACE + "', '" + clUid
                + "', '" + name + "', 5, 30, '0$" + from + "$" + to + "$0$0$0$0$0$0$1');");
    }

    /**
     * setText replaces the field's text in one step, with no key events, so the screen sees only
     * the final value.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null while the layout shows no error, which is what the waits below test against.
     */
    static CharSequence error(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    @Test
    public void newClassIsCheckedForNameAndRangeClashesThenSavedAndQueued() throws Exception {
        RaceTabActivity tab = openRace("MAIN_ORG", false);
        // Seeded after the race is open, yet the save check below still reports this class.
        seedClass("c1", "Juniors", 10, 20);
        shadowOf(tab).clickMenuItem(R.id.mnuAddClass);
        ClassProfileActivity activity = next(tab, ClassProfileActivity.class);

        type(activity, R.id.nameEditText, "Juniors");
        type(activity, R.id.lapsEditText, "5");
        type(activity, R.id.fromNumberEditText, "15");
        // 15 - 30 overlaps the seeded 10 - 20 on 15..20, and the name repeats too, so both checks
        // fail.
        type(activity, R.id.toNumberEditText, "30");
        activity.findViewById(R.id.saveImageButton).performClick();
        // The checks run off the main thread, so this waits for the range error. The name error is
        // read straight after, since by then both are set.
        waitFor(() -> error(activity, R.id.fromNumberTextInputLayout) != null);
        assertEquals(activity.getString(R.string.class_name_busy), error(activity, R.id.nameTextInputLayout));
        // The range error names the clashing class with its range in the form "Name (from - to)".
        assertTrue(error(activity, R.id.fromNumberTextInputLayout).toString().contains("Juniors (10 - 20)"));

        type(activity, R.id.nameEditText, "Seniors");
        // 21 - 30 starts right after 20, the end of Juniors, so the ranges no longer meet and the
        // save goes through.
        type(activity, R.id.fromNumberEditText, "21");
        activity.findViewById(R.id.saveImageButton).performClick();
        // The screen finishing is the sign that the save has completed.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(value("SELECT ClassRules FROM Classes WHERE Name = 'Seniors';").startsWith("0$21$30$"));
        // The new class is also queued for sending: its pipe-separated ExchangeQuery holds the
        // name, then 0, then the 5 laps.
        assertTrue(value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'putClass^MARSHONE';").contains("|Seniors|0|5|"));
    }

    @Test
    public void classIsViewedEditedAndDeletedOnlyWhenEmpty() throws Exception {
        seedClass("c1", "Juniors", 10, 20);
        sql("INSERT INTO Competitors (cUID, Name) VALUES ('p1', 'Ann');");
        // Competitor number 11 in class c1 makes the class non-empty, which blocks the first
        // delete below.
        sql("INSERT INTO Registration (rUID, cUID, clUID, cNumber) VALUES ('" + RACE + "', 'p1', 'c1', '11');");
        ClassProfileActivity activity = openClass(openRace("MAIN_ORG", false), "Juniors");
        // View mode fills its text views in the background, so the test waits until the name
        // shows.
        waitFor(() -> "Juniors".contentEquals(((TextView) activity.findViewById(R.id.classNameTextView)).getText()));

        // Switches the profile to edit mode. The edit fields are filled after the switch, hence
        // the idle and the wait.
        activity.findViewById(R.id.editImageView).performClick();
        idle();
        waitFor(() -> "Juniors".contentEquals(((EditText) activity.findViewById(R.id.nameEditText)).getText()));
        type(activity, R.id.descriptionEditText, "Under 16");
        activity.findViewById(R.id.saveImageButton).performClick();
        // After saving, the profile returns to view mode and shows the new description.
        waitFor(() -> "Under 16".contentEquals(((TextView) activity.findViewById(R.id.classDescriptionTextView)).getText()));
        assertEquals("Under 16", value("SELECT Description FROM Classes WHERE clUID = 'c1';"));

        activity.findViewById(R.id.editImageView).performClick();
        idle();
        // Delete is offered from the menu while in edit mode.
        shadowOf(activity).clickMenuItem(R.id.mnuDeleteClass);
        waitFor(() -> message() != null);
        // The refusal states how many registrations remain, here "1".
        assertEquals(activity.getString(R.string.msg_not_empty_class, "1"), message());
        // Answering only closes the message, and the class row stays.
        yes();
        assertEquals("c1", value("SELECT clUID FROM Classes WHERE clUID = 'c1';"));

        sql("DELETE FROM Registration;");
        // another race's class under the same clUID stays
        sql("INSERT INTO Classes (rUID, clUID, Name) VALUES ('other', 'c1', 'Juniors');");
        shadowOf(activity).clickMenuItem(R.id.mnuDeleteClass);
        // With no registrations left, the screen now asks for confirmation instead of refusing.
        waitFor(() -> activity.getString(R.string.class_delete_query).equals(message()));
        yes();
        waitFor(activity::isFinishing);
        assertNull(value("SELECT clUID FROM Classes WHERE rUID = '" + RACE + "' AND clUID = 'c1';"));
        assertEquals("other", value("SELECT rUID FROM Classes WHERE clUID = 'c1';"));
        // The queued delete carries the race uid and the class uid, joined by '|'.
        assertEquals(RACE + "|c1", value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'delClass^MARSHONE';"));
    }

    /** The class profile as a tap on its header's view button opens it. */
    static ClassProfileActivity openClass(RaceTabActivity tab, String name) throws Exception {
        tapRow(tab, false, name, R.id.viewClassProfileImageButton);
        return next(tab, ClassProfileActivity.class);
    }

    /**
     * Idles first so that pending layout binds the holder. findViewHolderForAdapterPosition
     * returns null for a position that has not been laid out.
     */
    static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Down time and event time are both now, and x and y are in the list's own coordinates. The
     * idle afterwards lets the list's touch handling act on the event before the next one.
     */
    static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void checkpointsAreAddedEditedDraggedDeletedAndReturnedToTheClass() throws Exception {
        seedClass("c1", "Juniors", 0, 0);
        // Two entries, "1" and "2-3(60:120)". Together with the "add new" row at position 0, the
        // list below has 3 items.
        sql("UPDATE Classes SET Checkpoints = '1, 2-3(60:120)' WHERE clUID = 'c1';");
        ClassProfileActivity activity = openClass(openRace("MAIN_ORG", false), "Juniors");
        activity.findViewById(R.id.editImageView).performClick();
        waitFor(() -> "1, 2-3(60:120)".contentEquals(((EditText) activity.findViewById(R.id.checkpointsEditText)).getText()));
        activity.findViewById(R.id.selectCheckpointsImageButton).performClick();
        // Peeked rather than taken, so that next() can still consume it, and kept for
        // receiveResult further down.
        Intent sent = shadowOf(activity).peekNextStartedActivity();
        CheckpointsActivity checkpoints = next(activity, CheckpointsActivity.class);
        RecyclerView list = checkpoints.findViewById(R.id.checkpointsRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());

        row(list, 0).performClick();                       // "add new": a fee and a time bar
        idle();
        type(checkpoints, R.id.cpNumber1EditText, "4");
        type(checkpoints, R.id.cpFeeEditText, "30");
        type(checkpoints, R.id.cpTimebarEditText, "600");
        // The saved entry "4" is appended after the existing ones, so "1" stays at position 1 and
        // "2-3(60:120)" at position 2.
        row(list, 0).findViewById(R.id.saveButton).performClick();
        row(list, 1).performClick();                       // "1" becomes a joker
        MaterialAutoCompleteTextView cpType = row(list, 1).findViewById(R.id.cpTypeAutocompleteTextView);
        // Chooses the type list's second item with filtering off. This makes "1" a joker, written
        // "1*" in the result.
        cpType.setText(cpType.getAdapter().getItem(1).toString(), false);
        row(list, 1).findViewById(R.id.saveButton).performClick();
        row(list, 2).performClick();                       // "2-3(60:120)" made plain keeps only "2"
        cpType = row(list, 2).findViewById(R.id.cpTypeAutocompleteTextView);
        // Calls the type list's click handler for item 0, the plain type, as a tap in its dropdown
        // would.
        cpType.getOnItemClickListener().onItemClick(null, null, 0, 0);
        row(list, 2).findViewById(R.id.saveButton).performClick();
        assertEquals("2", ((TextView) row(list, 2).findViewById(R.id.titleTextView)).getText().toString());
        row(list, 2).findViewById(R.id.deleteImageButton).performClick();
        // Deleting "2" moves "4" up to position 2.
        assertEquals("4", ((TextView) row(list, 2).findViewById(R.id.titleTextView)).getText().toString());

        View handle = row(list, 2).findViewById(R.id.dragImageView);  // drag "4" above "1*"
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The centre of the drag handle, in list coordinates: its window position minus the list's
        // window position, plus half its size.
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            // Ten moves of an eighth of row 1's height each carry the finger 1.25 rows up, past
            // the row holding "1*".
            touch(list, MotionEvent.ACTION_MOVE, x, y - step * row(list, 1).getHeight() / 8f);
        }
        // Released exactly one row height above the start, so "4" ends up at position 1.
        touch(list, MotionEvent.ACTION_UP, x, y - row(list, 1).getHeight());

        checkpoints.findViewById(R.id.okMaterialButton).performClick();
        // The editor writes the fee in square brackets and the time bar in braces after the
        // number, and a star for a joker. Entries are in list order, joined by ", ".
        assertEquals("4[30]{600}, 1*", shadowOf(checkpoints).getResultIntent().getStringExtra("checkpoints"));
        // Robolectric does not deliver the result between activities, so it is passed to the
        // profile by hand with the intent captured earlier.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, shadowOf(checkpoints).getResultIntent());
        activity.findViewById(R.id.saveImageButton).performClick();
        // the profile shows the saved class
        waitFor(() -> "Juniors".contentEquals(((TextView) activity.findViewById(R.id.classNameTextView)).getText()));
        // Saving the profile stores the edited checkpoint string in the class row.
        assertEquals("4[30]{600}, 1*", value("SELECT Checkpoints FROM Classes WHERE clUID = 'c1';"));
    }
}
