/*
 * Drives the race profile's marshals list under Robolectric, from two seeded marshals to the end
 * of an edit session. Each step clicks real row views and then waits on both the database and the
 * list. The test covers the obligatory-number dialog and renumbering marshal 1 to 5, which deletes
 * the old row and queues a delMarshal exchange. It then adds marshal 3, edits Bob in place, and
 * deletes him by long click. Database, screen and dialog steps come from RaceProfilesTestSupport.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.weldaza.marshalone.RaceProfilesTestSupport.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.weldaza.marshalone.activity.RaceTabActivity;
import org.weldaza.marshalone.fragments.MarshalsListFragment;
import org.weldaza.marshalone.fragments.RaceProfileViewFragment;

/** E8 marshals list in the race profile: inline edit with its check, renumbering, adding and deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RaceMarshalsTest {

    @Before
    public void setUp() {
        // Clearing the database first means only the two marshals inserted by the test are in the
        // list.
        freshDatabase();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * Searches each RaceProfileViewFragment page for a child MarshalsListFragment whose view
     * exists. The one-slot array lets the lambda hand the found list out. The wait ends only once
     * that list also has an adapter, so the rows can be read.
     */
    static RecyclerView marshals(RaceTabActivity tab) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment page : tab.getSupportFragmentManager().getFragments()) {
                if (!(page instanceof RaceProfileViewFragment)) continue;
                for (Fragment f : page.getChildFragmentManager().getFragments()) {
                    if (f instanceof MarshalsListFragment && f.getView() != null) list[0] = f.requireView().findViewById(R.id.marshalsRecyclerView);
                }
            }
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    /**
     * Idles the main looper first so pending binds and layouts are done.
     * findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so the
     * row must be on screen.
     */
    static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void organiserEditsRenumbersAddsAndDeletesMarshals() throws Exception {
        // Marshals 1 and 2 of race r1, which become rows 0 and 1 in number order.
        sql("INSERT INTO Marshals (rUID, mNumber, Name, Phone) VALUES ('" + RACE + "', 1, 'Ann', '+100'), ('" + RACE + "', 2, 'Bob', '+200');");
        RaceTabActivity tab = openRace("MAIN_ORG", false);
        RecyclerView list = marshals(tab);
        assertEquals("Ann", ((TextView) row(list, 0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("+200", ((TextView) row(list, 1).findViewById(R.id.phoneTextView)).getText().toString());

        row(list, 0).performClick();                              // inline edit; the number is obligatory
        ((EditText) row(list, 0).findViewById(R.id.numberEditText)).setText("");
        // The number field was just emptied, so saving stops at the obligatory-field dialog
        // instead of writing.
        row(list, 0).findViewById(R.id.saveButton).performClick();
        waitFor(() -> message() != null);
        assertEquals(tab.getString(R.string.msg_obligatory_field), message());
        // Dismisses the dialog so that message() reads later dialogs and not this one.
        yes();
        ((EditText) row(list, 0).findViewById(R.id.numberEditText)).setText("5");
        ((EditText) row(list, 0).findViewById(R.id.nameEditText)).setText("Ann Lee");
        row(list, 0).findViewById(R.id.saveButton).performClick();
        // Renumbering keeps one row, so number 1 must disappear from Marshals.
        waitFor(() -> "Ann Lee".equals(value("SELECT Name FROM Marshals WHERE mNumber = 5;")));
        assertNull(value("SELECT Name FROM Marshals WHERE mNumber = 1;"));
        // The delete is queued with the race id and the old number joined by '|'.
        assertEquals(RACE + "|1", value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'delMarshal^MARSHONE';"));
        waitFor(() -> "5".contentEquals(((TextView) row(list, 0).findViewById(R.id.numberTextView)).getText()));

        tab.findViewById(R.id.fabAddNewMarshal).performClick();  // a new marshal opens as the last row
        idle();
        ((EditText) row(list, 2).findViewById(R.id.numberEditText)).setText("3");
        ((EditText) row(list, 2).findViewById(R.id.phoneEditText)).setText("+300");
        row(list, 2).findViewById(R.id.saveButton).performClick();
        waitFor(() -> "+300".equals(value("SELECT Phone FROM Marshals WHERE mNumber = 3;")));
        // One putMarshal row for the renumbered marshal 5 and one for the new marshal 3.
        assertEquals("2", value("SELECT COUNT(*) FROM Exchange WHERE rout = 'putMarshal^MARSHONE';"));
        row(list, 1).performClick();                              // saved under its own number, the row stays
        ((EditText) row(list, 1).findViewById(R.id.nameEditText)).setText("Bob Ray");
        row(list, 1).findViewById(R.id.saveButton).performClick();
        waitFor(() -> "Bob Ray".contentEquals(((TextView) row(list, 1).findViewById(R.id.nameTextView)).getText()));

        // A long click asks to delete the marshal by its number, here 2.
        row(list, 1).performLongClick();
        waitFor(() -> tab.getString(R.string.msg_delete_marshal, "2").equals(message()));
        yes();
        waitFor(() -> value("SELECT Name FROM Marshals WHERE mNumber = 2;") == null);
        // The adapter drops the row too, leaving marshals 5 and 3.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
