package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.weldaza.marshalone.StartScreensSupport.dialogMessage;
import static org.weldaza.marshalone.StartScreensSupport.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.weldaza.marshalone.activity.LoginActivity;
import org.weldaza.marshalone.activity.RegistrationProfileActivity;
import org.weldaza.marshalone.activity.TitleActivity;
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.utils.Service;

/**
 * A4-A6 on the sign-in stand-in. The title screen starts LoginActivity only behind the expiry check, so
 * the tests begin at LoginActivity with the intent the title sends (new Intent(this, LoginActivity.class));
 * sign-in takes it from the title's login button, shown by the test, so the result goes back to the title.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Robolectric's application, used both to build intents and to resolve the expected strings so
     * the assertions follow the resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.setDeviceId("device-1");
    }

    /**
     * Undoes what the tests changed in shared state, so one test's user or prefs cannot leak into
     * the next.
     */
    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * Builds the screen from the bare intent the title sends; setup() drives it through create,
     * start and resume, so its views are ready to use.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    /**
     * Walks a short password, a wrong one and the right one in turn. Only the last gets past both
     * the local check and the server.
     */
    @Test
    public void signInChecksThePasswordAndTheTitleKeepsTheUser() throws Exception {
        StandIn.start();
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        title.findViewById(R.id.loginButton).setVisibility(View.VISIBLE); // init() stopped at the expiry check
        title.findViewById(R.id.loginButton).performClick();
        // The exact intent the title sent is kept, so the result handed back at the end matches
        // the request it made.
        Intent sent = shadowOf(title).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, sent).setup().get();
        EditText phone = login.findViewById(R.id.phoneEditText);
        EditText password = login.findViewById(R.id.passwordEditText);
        TextInputLayout passwordLayout = login.findViewById(R.id.passwordTextInputLayout);

        // The number is typed with a leading 8. The click rewrites it to +7 followed by the
        // remaining ten digits, as the next assertion shows.
        phone.setText("89000000001");
        password.setText("se");
        // "se" is rejected on the device: the error shows on the field itself and no dialog
        // appears.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("+79000000001", phone.getText().toString());
        assertEquals(app.getString(R.string.msg_wrong_password), passwordLayout.getError().toString());

        password.setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        // "wrong" passes the local check, so the field error is cleared. The server's refusal then
        // comes back asynchronously, as a dialog with the same message.
        assertNull(passwordLayout.getError());
        waitFor(() -> dialogMessage() != null);
        assertEquals(app.getString(R.string.msg_wrong_password), dialogMessage());

        password.setText("secret");
        login.findViewById(R.id.loginButton).performClick();
        // Only a successful sign-in finishes the screen, so waiting on isFinishing is how the test
        // knows the reply has arrived.
        waitFor(login::isFinishing);
        // The login result is passed back to the title by hand. The title then stores the
        // signed-in user's id and name in the default shared preferences, checked below.
        shadowOf(title).receiveResult(sent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("c0000000-0000-4000-8000-000000000001", pref.getString("userUID", ""));
        assertEquals("Test Organiser", pref.getString("userName", ""));
    }

    @Test
    public void passwordRestoreForAKnownAndAnUnknownPhone() throws Exception {
        StandIn.start();
        LoginActivity login = login();
        EditText phone = login.findViewById(R.id.phoneEditText);
        phone.setText("89000000002");
        // Restore sends the typed number after the same 8 to +7 rewrite. The message quotes the
        // rewritten number.
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(app.getString(R.string.msg_password_sent, "+79000000002"), dialogMessage());
        assertTrue(StandIn.http("/stand-in/state", null).contains("{\"phone\":\"+79000000002\",\"mode\":\"pass_restore\""));

        // The first dialog is dismissed so that the next waitFor sees the new reply; otherwise
        // dialogMessage() would already be non-null and the wait would pass at once.
        StartScreensSupport.dialog().dismiss();
        phone.setText("89000000009");
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(app.getString(R.string.msg_no_competitor_with_phone), dialogMessage());
    }

    @Test
    public void signUpSavesTheCompetitorAndFillsThePhone() throws Exception {
        // This test never calls StandIn.start().
        LoginActivity login = login();
        login.findViewById(R.id.registerNewUserButton).performClick();
        // Registration is started for a result with the action extra REGISTER_NEW_USER; both are
        // checked before the form is driven.
        ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegistrationProfileActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals("REGISTER_NEW_USER", sent.intent.getStringExtra("action"));

        RegistrationProfileActivity profile = Robolectric.buildActivity(RegistrationProfileActivity.class, sent.intent).setup().get();
        // The name field is looked up again on each poll, because it may not exist or be visible
        // as soon as setup() returns.
        waitFor(() -> profile.findViewById(R.id.nameEditText) != null && profile.findViewById(R.id.nameEditText).isShown());
        ((EditText) profile.findViewById(R.id.nameEditText)).setText("Ivan Petrov");
        ((CountryCodePicker) profile.findViewById(R.id.phoneCountryCodePicker)).setCountryForNameCode("RU");
        ((EditText) profile.findViewById(R.id.phoneEditText)).setText("9161234567");
        ((EditText) profile.findViewById(R.id.birthDateEditText)).setText("05171990");
        ((EditText) profile.findViewById(R.id.cityAutocompleteText)).setText("Moscow");
        // Saving finishes the profile screen with RESULT_OK. The saved competitor's id comes back
        // inside the parcelled CompetitorProfile.
        profile.findViewById(R.id.saveImageButton).performClick();
        waitFor(profile::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        Intent result = shadowOf(profile).getResultIntent();
        String cUid = ((CompetitorProfile) result.getParcelableExtra("competitorProfile")).getCUid();
        Competitor saved = Competitor.getFromDB(app, cUid);
        assertEquals("Ivan Petrov", saved.name);
        // The RU picker plus "9161234567" is stored as "79161234567", with no plus. The birth date
        // typed as the digits 05171990 is stored as 1990-05-17.
        assertEquals("79161234567", saved.phone);
        assertEquals("1990-05-17", saved.birthDate);
        // The record's timestamp must be within a minute of Service.getNow(), so it is stamped at
        // save time.
        assertTrue(Math.abs(saved.timestamp - Service.getNow()) < 60_000);

        // Handing the profile's result back to the login screen fills its phone field with the
        // stored number and shows the completion dialog.
        shadowOf(login).receiveResult(sent.intent, Activity.RESULT_OK, result);
        waitFor(() -> dialogMessage() != null);
        assertEquals("79161234567", ((EditText) login.findViewById(R.id.phoneEditText)).getText().toString());
        assertEquals(app.getString(R.string.msg_registration_completed), dialogMessage());
    }
}
