/*
 * One Robolectric test of TitleActivity starting with its working period over. It builds the
 * activity, runs the main looper, and checks that the info label shows the expired message and
 * every role button stays hidden. It also reads the two service starts in order, the one that
 * turns the exchange on and the one that turns it off.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.weldaza.marshalone.activity.TitleActivity;
import org.weldaza.marshalone.services.ExchangeService;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void startShowsTheExpiredPeriodAndNoRoleButtons() {
        // Confirms that Robolectric runs the app's own App class as the application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        AppTestSupport.setDeviceId("device-1");
        TitleActivity activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
        // Runs work that onCreate posted to the main looper, so the label and the buttons are in
        // their final state.
        shadowOf(Looper.getMainLooper()).idle();

        TextView info = activity.findViewById(R.id.lblInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertTrue(info.getText().toString().contains(activity.getString(R.string.msg_demo_period_is_over)));
        int[] roleButtons = {R.id.loginButton, R.id.registerNewUserButton, R.id.btnJudge, R.id.btnMarshal,
                R.id.btnTechnical, R.id.btnSpectator, R.id.btnCommentator, R.id.btnSettings, R.id.btnLogout};
        for (int id : roleButtons) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // the exchange that onCreate started is stopped again by the expiry check
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExchangeService.class.getName(), stop.getComponent().getClassName());
        // The defaults are chosen against each expectation: false for start and true for stop, so
        // a missing extra fails the assertion.
        assertTrue(start.getBooleanExtra("KEY_EXCHANGE", false));
        assertFalse(stop.getBooleanExtra("KEY_EXCHANGE", true));
    }
}
