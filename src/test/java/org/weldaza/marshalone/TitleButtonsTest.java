/*
 * Robolectric tests of what TitleActivity's onClick and onActivityResult do, and of logging out
 * against the StandIn server. The click helper forces a button visible, presses it and reports
 * which activity class was started, if any. Results are fed back through receiveResult to check
 * the spectator route and the QUIT action. The logout test reads the server's logout count before
 * and after, so a server shared with earlier runs does not skew it.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.weldaza.marshalone.StartScreensSupport.dialogMessage;
import static org.weldaza.marshalone.StartScreensSupport.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.weldaza.marshalone.activity.LoginActivity;
import org.weldaza.marshalone.activity.MarksActivity;
import org.weldaza.marshalone.activity.RaceListActivity;
import org.weldaza.marshalone.activity.RaceSelectActivity;
import org.weldaza.marshalone.activity.SettingsActivity;
import org.weldaza.marshalone.activity.SpectatorActivity;
import org.weldaza.marshalone.activity.TitleActivity;
import org.weldaza.marshalone.objects.race.Race;

/**
 * A2 behind the expiry check. init() returns at the check before it shows any role button, and the
 * date is not moved, so the role rules (which buttons show for marshalNumber 0/998/999/9999/other)
 * are not run here. What onClick does with each button is: the test shows a button itself (a user
 * cannot today) and clicks it.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleButtonsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * Returns the class name of the activity started by the click, or null when none started.
     * Clearing first keeps an activity left over from an earlier click from being mistaken for
     * this one.
     */
    private static String click(TitleActivity title, int id) {
        View button = title.findViewById(id);
        button.setVisibility(View.VISIBLE);
        shadowOf(title).clearNextStartedActivities();
        button.performClick();
        // peek does not consume, so a click that starts nothing gives null instead of a failure.
        Intent next = shadowOf(title).peekNextStartedActivity();
        return next == null ? null : shadowOf(title).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreensAndTheResultsComeBack() throws Exception {
        AppTestSupport.setDeviceId("device-1");
        Race race = StartScreensSupport.organisedRace(app, "u-1", "Spring Enduro", "2023-05-01");
        // The spectator route below reads rUID and the race date from this active race.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("activeRace", race.rUID).apply();
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();

        assertEquals(RaceListActivity.class.getName(), click(title, R.id.registerNewUserButton));
        assertEquals(MarksActivity.class.getName(), click(title, R.id.btnJudge));
        assertEquals(LoginActivity.class.getName(), click(title, R.id.loginButton));
        assertEquals(SettingsActivity.class.getName(), click(title, R.id.btnSettings));

        title.findViewById(R.id.btnSpectator).setVisibility(View.VISIBLE);
        title.findViewById(R.id.btnSpectator).performClick();
        // The spectator button starts RaceSelectActivity for a result, with the active race's rUID
        // and its date 2023-05-01.
        ShadowActivity.IntentForResult select = shadowOf(title).getNextStartedActivityForResult();
        assertEquals(RaceSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(race.rUID, select.intent.getStringExtra("rUID"));
        assertEquals("2023-05-01", select.intent.getStringExtra("raceDate"));
        // A RESULT_OK carrying rUID, clUID and raceTitle makes the title screen open
        // SpectatorActivity with the same clUID and title.
        shadowOf(title).receiveResult(select.intent, Activity.RESULT_OK,
                new Intent().putExtra("rUID", race.rUID).putExtra("clUID", "cl-1").putExtra("raceTitle", "Spring Enduro"));
        Intent spectator = shadowOf(title).getNextStartedActivity();
        assertEquals(SpectatorActivity.class.getName(), spectator.getComponent().getClassName());
        assertEquals("cl-1", spectator.getStringExtra("clUID"));
        assertEquals("Spring Enduro", spectator.getStringExtra("raceTitle"));

        // no active race: the marks screens are not opened
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("activeRace", "").apply();
        // null means no screen was started; a no-races dialog is shown instead.
        assertNull(click(title, R.id.btnMarshal));
        waitFor(() -> dialogMessage() != null);
        assertEquals(app.getString(R.string.msg_no_races_today), dialogMessage());

        // settings' Quit closes the title screen
        click(title, R.id.btnSettings);
        Intent settings = new Intent(title, SettingsActivity.class);
        // The result is matched by the SettingsActivity intent; the QUIT action finishes the title
        // screen.
        shadowOf(title).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("action", "QUIT"));
        assertTrue(title.isFinishing());
    }

    @Test
    public void logoutAsksSignsOutAtTheServerAndForgetsTheUser() throws Exception {
        AppTestSupport.setDeviceId("device-1");
        // Started before the activity is built, so the server address preference is already set
        // when logout calls out.
        StandIn.start();
        // The running total before this test; only the increase of one below is checked.
        int logouts = logoutsNow();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        pref.edit().putString("userUID", "c-1").putString("userName", "Anna").apply();
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();

        click(title, R.id.btnLogout);
        waitFor(() -> dialogMessage() != null);
        assertEquals(app.getString(R.string.msg_logout), dialogMessage());
        // Confirms the logout dialog.
        StartScreensSupport.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // userUID is cleared to an empty string; if the key were removed instead, getString would
        // return null and isEmpty would throw.
        waitFor(() -> pref.getString("userUID", null).isEmpty());
        assertEquals("", pref.getString("userName", null));
        waitFor(() -> logoutsNow() == logouts + 1);
    }

    /**
     * Reads the logouts counter from the server state JSON and wraps checked exceptions, so it can
     * be called inside the waitFor lambda.
     */
    private static int logoutsNow() {
        try {
            return new JSONObject(StandIn.http("/stand-in/state", null)).getInt("logouts");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
