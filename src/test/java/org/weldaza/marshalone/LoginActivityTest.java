package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.weldaza.marshalone.StartScreensSupport.dialogMessage;
import static org.weldaza.marshalone.StartScreensSupport.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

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
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.utils.Service;

/**
 * A4-A6. The title screen starts LoginActivity only behind the expiry check, so each test begins at
 * LoginActivity with the intent the title sends (new Intent(this, LoginActivity.class)).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.setDeviceId("device-1");
    }

    @After
    public void tearDown() throws Exception {
        StartScreensSupport.reset();
    }

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    @Test
    public void signUpSavesTheCompetitorAndFillsThePhone() throws Exception {
        LoginActivity login = login();
        login.findViewById(R.id.registerNewUserButton).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegistrationProfileActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals("REGISTER_NEW_USER", sent.intent.getStringExtra("action"));

        RegistrationProfileActivity profile = Robolectric.buildActivity(RegistrationProfileActivity.class, sent.intent).setup().get();
        waitFor(() -> profile.findViewById(R.id.nameEditText) != null && profile.findViewById(R.id.nameEditText).isShown());
        ((EditText) profile.findViewById(R.id.nameEditText)).setText("Ivan Petrov");
        ((CountryCodePicker) profile.findViewById(R.id.phoneCountryCodePicker)).setCountryForNameCode("RU");
        ((EditText) profile.findViewById(R.id.phoneEditText)).setText("9161234567");
        ((EditText) profile.findViewById(R.id.birthDateEditText)).setText("05171990");
        ((EditText) profile.findViewById(R.id.cityAutocompleteText)).setText("Moscow");
        profile.findViewById(R.id.saveImageButton).performClick();
        waitFor(profile::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        Intent result = shadowOf(profile).getResultIntent();
        String cUid = ((CompetitorProfile) result.getParcelableExtra("competitorProfile")).getCUid();
        Competitor saved = Competitor.getFromDB(app, cUid);
        assertEquals("Ivan Petrov", saved.name);
        assertEquals("79161234567", saved.phone);
        assertEquals("1990-05-17", saved.birthDate);
        assertTrue(Math.abs(saved.timestamp - Service.getNow()) < 60_000);

        shadowOf(login).receiveResult(sent.intent, Activity.RESULT_OK, result);
        waitFor(() -> dialogMessage() != null);
        assertEquals("79161234567", ((EditText) login.findViewById(R.id.phoneEditText)).getText().toString());
        assertEquals(app.getString(R.string.msg_registration_completed), dialogMessage());
    }
}
