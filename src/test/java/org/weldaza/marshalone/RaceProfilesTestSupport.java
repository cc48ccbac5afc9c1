package org.weldaza.marshalone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.weldaza.marshalone.activity.RaceTabActivity;
import org.weldaza.marshalone.fragments.RegistrationListFragment;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DataCursor;

import java.util.concurrent.Callable;

/** Shared steps of the class, team, gallery and marshal tests: a race in the DB, its tab screen, waiting, reading rows. */
final class RaceProfilesTestSupport {
    static final String RACE = "r1";

    private RaceProfilesTestSupport() {
    }

    /** Other tests of this JVM leave their rows in the database file: each test here starts without it. */
    static void freshDatabase() {
        Service.closeDB(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().deleteDatabase("moDB");
    }

    static void sql(String query) {
        Service.executeSQL(RuntimeEnvironment.getApplication(), query);
    }

    /** The first column of the first row, or null. */
    static String value(String query) {
        DataCursor c = Service.querySQL(RuntimeEnvironment.getApplication(), query);
        String v = c.moveToFirst() ? c.getString(0) : null;
        Service.closeDB(RuntimeEnvironment.getApplication());
        return v;
    }

    /** The race as RaceListActivity opens it: RaceTabActivity with extras rUID and role. */
    static RaceTabActivity openRace(String role, boolean teamStandings) {
        AppTestSupport.setDeviceId("device-1");
        Race race = Race.createNew(RuntimeEnvironment.getApplication(), RACE, "2023-06-01");
        race.name = "Cup";
        race.hasTeamStandings = teamStandings;
        try {
            race.saveToDB();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaceTabActivity.class)
                .putExtra("rUID", RACE).putExtra("role", role);
        RaceTabActivity tab = Robolectric.buildActivity(RaceTabActivity.class, intent).setup().get();
        idle();
        return tab;
    }

    /** The competitors page (teams false) or the Teams page (teams true) of the race tabs. */
    static RegistrationListFragment listPage(RaceTabActivity tab, boolean teams) {
        for (androidx.fragment.app.Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegistrationListFragment && f.requireArguments().getBoolean("teamStandings") == teams) {
                return (RegistrationListFragment) f;
            }
        }
        throw new AssertionError("no list page, teams " + teams);
    }

    /** Builds the activity the given one started last, with the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // other starts may stand before it in the queue (a picker's implicit intent): the one for type is taken
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()))) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("expected a start of " + type.getSimpleName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the view models' IO coroutines and the main looper run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        AppTestSupport.waitFor(condition::call);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        AlertDialog dialog = dialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the view id on the list page's row that shows name, the list laid out as on screen. */
    static void tapRow(RaceTabActivity tab, boolean teams, String name, int id) {
        androidx.recyclerview.widget.RecyclerView list = listPage(tab, teams).requireView().findViewById(R.id.registrationRecyclerView);
        waitFor(() -> {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(8000, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 8000);
            for (int i = 0; i < list.getChildCount(); i++) {
                android.view.View row = list.getChildAt(i), button = row.findViewById(id);
                android.widget.TextView text = row.findViewById(R.id.nameTextView);
                if (button != null && name.contentEquals(text.getText())) return button.performClick();
            }
            return false;
        });
    }
}
