package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.weldaza.marshalone.activity.RaceTabActivity;
import org.weldaza.marshalone.fragments.RegistrationListFragment;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DBHelper;
import org.weldaza.utils.database.DataCursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Registrations of a race (issue 8): the competitor list and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationsTest {

    static final String R1 = "R1";
    Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.setDeviceId("device-1");
        sql("INSERT INTO Race (rUID, Date, Name, RaceRules, RaceState) VALUES ('R1', '2023-06-01', 'Cup', '', 1)");
        sql("INSERT INTO Classes (rUID, clUID, Name) VALUES ('R1', 'C1', 'Open'), ('R1', 'C2', 'Junior'), ('R1', 'ORG', 'Org')");
        sql("INSERT INTO Competitors (cUID, Name, Phone, City) VALUES ('P1', 'Ann Lee', '+79001112233', 'Oslo'),"
                + " ('P2', 'Bob Stone', '+79004445566', 'Rome'), ('P3', 'Carl Moor', '+79007778899', 'Bern')");
        sql("INSERT INTO Registration (rUID, cUID, clUID, cNumber, RegistrationTime, StartingFee) VALUES"
                + " ('R1', 'P1', 'C1', '12', 3000, 0), ('R1', 'P2', 'C1', '7', 1000, 500), ('R1', 'P3', 'C2', '', 2000, 0)");
    }

    @After
    public void tearDown() throws Exception {
        DBHelper.getInstance(app).close();
        Field instance = DBHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppTestSupport.reset();
    }

    // ---- helpers ----

    void sql(String query) {
        Service.executeSQL(app, query);
    }

    /** Rows of a query, each row's columns joined by '|'. */
    List<String> rows(String query) {
        List<String> result = new ArrayList<>();
        DataCursor c = Service.querySQL(app, query);
        if (c.moveToFirst()) {
            do {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
                result.add(row.toString());
            } while (c.moveToNext());
        }
        Service.closeDB(app);
        return result;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("condition not reached; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), condition.call());
    }

    /** The race tabs as RaceListActivity opens them, on the competitor page. */
    RaceTabActivity openRace(String role) throws Exception {
        Intent intent = new Intent(app, RaceTabActivity.class).putExtra("rUID", R1).putExtra("role", role);
        ActivityController<RaceTabActivity> controller = Robolectric.buildActivity(RaceTabActivity.class, intent).setup();
        RaceTabActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        waitFor(() -> !shownNames(activity).isEmpty());
        return activity;
    }

    static RegistrationListFragment listFragment(RaceTabActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegistrationListFragment) return (RegistrationListFragment) f;
        }
        throw new AssertionError("no list");
    }

    /** The names of the competitor rows the list shows. */
    static List<String> shownNames(RaceTabActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.registrationRecyclerView);
        if (list != null && list.getAdapter() != null) System.out.println("LIST " + list.getAdapter().getItemCount() + " " + list.getChildCount() + " " + list.getLayoutManager());
        if (list == null || list.getAdapter() == null) return names;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTextView);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    // ---- D1 ----

    @Test
    public void competitorListShowsTheRaceRegistrations() throws Exception {
        RaceTabActivity activity = openRace("MAIN_ORG");
        List<String> names = shownNames(activity);
        assertEquals(3, names.size());
    }
}
