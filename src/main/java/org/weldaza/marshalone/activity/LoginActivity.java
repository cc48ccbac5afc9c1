/*
 * Lets a user sign in or request a password reset by phone, and launches registration. onCreate
 * wires the views and makes the activity the click listener for all three controls; onClick
 * dispatches to login, restorePassword or the registration screen. Both network paths normalise
 * and validate the phone on the UI thread, then post JSON with OkHttp on a new thread and report
 * outcomes through MDialog via runOnUiThread. A successful login returns the user's UID and name
 * to the caller with RESULT_OK and finishes; a completed registration only pre-fills the phone
 * field.
 */
package org.weldaza.marshalone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.weldaza.marshalone.R;
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile;
import org.weldaza.marshalone.objects.enums.RegistrationAction;
import org.weldaza.utils.Constants;
import org.weldaza.utils.ServerAddress;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the registration screen; onActivityResult switches on it so only that
     * result is handled.
     */
    final int REQ_REGISTRATION = 1;

    MDialog mDialog;
    /**
     * Used for the short haptic pulse on every click.
     */
    Vibrator vibrator;

    Button loginButton;
    TextView forgotPasswordTextView;
    Button registerNewUserButton;

    TextInputLayout phoneTextInputLayout;
    EditText phoneEditText;

    TextInputLayout passwordTextInputLayout;
    EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.log(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Dialog helper tied to this activity's fragment manager; every success, error and server
        // message below is shown through it.
        mDialog = MDialog.getInstance(getSupportFragmentManager());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);

        forgotPasswordTextView = findViewById(R.id.forgotPasswordTextView);
        forgotPasswordTextView.setOnClickListener(this);

        registerNewUserButton = findViewById(R.id.registerNewUserButton);
        registerNewUserButton.setOnClickListener(this);

        phoneTextInputLayout = findViewById(R.id.phoneTextInputLayout);
        passwordTextInputLayout = findViewById(R.id.passwordTextInputLayout);

        phoneEditText = findViewById(R.id.phoneEditText);
        passwordEditText = findViewById(R.id.passwordEditText);

    }

    @Override
    public void onClick(View view) {

        Logger.log(this);
        // Plays the Constants.vibKey pattern once; -1 as the repeat index means it does not loop.
        vibrator.vibrate(Constants.vibKey, -1);

        Intent intent;

        // Dispatch by view id; any other id does nothing beyond the vibration.
        switch (view.getId()) {

            case R.id.loginButton:

                login();

                break;

            case R.id.forgotPasswordTextView:

                restorePassword();

                break;

            case R.id.registerNewUserButton:

                intent = new Intent(this, RegistrationProfileActivity.class);
                // The action is sent as the enum constant's name string under the "action" extra.
                intent.putExtra("action", RegistrationAction.REGISTER_NEW_USER.name());
                startActivityForResult(intent, REQ_REGISTRATION);

                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.log(this, "requestCode=" + Integer.toString(requestCode) + " resultCode=" + Integer.toString(resultCode));

        // Returns before super.onActivityResult when data is null, so a result without data is
        // ignored entirely, super included.
        if (data == null) return;

        switch (requestCode) {

            case REQ_REGISTRATION:

                if (resultCode == RESULT_OK) {

                    // The profile is optional; without it only the completion message is shown and
                    // the phone field stays as typed.
                    if (data.getParcelableExtra("competitorProfile") != null) {
                        CompetitorProfile competitorProfile = (CompetitorProfile) data.getParcelableExtra("competitorProfile");
                        phoneEditText.setText(competitorProfile.getPhone());
                    }

                    mDialog.showBox("", getString(R.string.msg_registration_completed));

                }

                break;

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Normalises leading digits: "89161234567" becomes "+79161234567" through the first rule, and
     * "79161234567" gains a "+" through the second; the second cannot fire after the first because
     * the string then starts with "+". Other input, including empty, comes back unchanged.
     */
    private String convertPhoneFormat(String phoneTmp) {

        if (phoneTmp.startsWith("8")) phoneTmp = "+7" + phoneTmp.substring(1);
        if (phoneTmp.startsWith("7")) phoneTmp = "+" + phoneTmp;

        return phoneTmp;

    }

    private void login() {

        phoneTextInputLayout.setError(null);
        passwordTextInputLayout.setError(null);

        final String phone = convertPhoneFormat(phoneEditText.getText().toString());

        // Rejects when empty, when a "+7" number is not exactly 12 characters, or when anything is
        // shorter than 11. Example: "+79161234567" is 12 and passes; "+7916123456" is 11 and
        // fails; "+4412345678" is 11, lacks "+7", and passes.
        boolean phoneCheck = phone.equals("")
                                || (phone.startsWith("+7") && phone.length() != 12)
                                || phone.length() < 11;

        if (phoneCheck) {
            phoneTextInputLayout.setError(getString(R.string.msg_wrong_phone));
            return;
        }

        // Writes the normalised form back so the user sees the number that is sent.
        phoneEditText.setText(phone);

        final String password = passwordEditText.getText().toString();

        // Only a minimum length of 3 is checked here; whether the password is right is decided by
        // the server.
        if (password.length() < 3) {
            passwordTextInputLayout.setError(getString(R.string.msg_wrong_password));
            return;
        }

        // Network I/O runs off the UI thread; phone and password are final locals so the anonymous
        // Runnable can capture them.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    OkHttpClient client = new OkHttpClient();
                    JSONObject jsonBody  = new JSONObject();

                    jsonBody.put("phone", phone);
                    jsonBody.put("pass", password);

                    // Body is {phone, pass} serialised with the Constants.JSON media type.
                    RequestBody requestBody = RequestBody.create(Constants.JSON, jsonBody.toString());

                    Request request = new Request.Builder()
                                            .url(ServerAddress.url("https://service.example").concat("/commons/auth/"))
                                            .post(requestBody)
                                            .build();

                    // execute() blocks this worker thread until a response arrives or it throws,
                    // which the catch below reports.
                    Response response = client.newCall(request).execute();

                    if (response.code() == 200) {

                        final String resp = response.body().string();

                        JSONObject jsonResp = new JSONObject(resp);

                        // Any "err" key on a 200 reply is treated as a failed login, whatever its
                        // value.
                        if (jsonResp.opt("err") != null) {

                            runOnUiThread(() -> mDialog.showBox("", getString(R.string.msg_wrong_password)));

                            return;

                        }

                        // A missing "datauser", "cUID" or "cName" throws a JSONException, which
                        // lands in the catch and is shown to the user.
                        final String cUID = jsonResp.getJSONObject("datauser").get("cUID").toString();
                        final String cName = jsonResp.getJSONObject("datauser").get("cName").toString();

                        // The caller receives the UID and name as "userUID" and "userName" extras;
                        // finish() then closes the screen.
                        setResult(RESULT_OK, new Intent()
                                                        .putExtra("userUID", cUID)
                                                        .putExtra("userName", cName));

                        finish();

                    }
                    else {

                        // Non-200 replies show the HTTP status message from the response.
                        runOnUiThread(() -> mDialog.showBox("", response.message()));
                        response.close();

                    }

                } catch (Exception e) {

                    // Covers network failures and JSON errors alike: the exception text goes to a
                    // dialog and to the error log.
                    runOnUiThread(() -> mDialog.showBox("", e.toString()));
                    Logger.log(Level.Error, this, e.toString());
                    e.printStackTrace();

                }

            }
        }).start();

    }

    /**
     * Same phone normalisation and checks as login but no password; asks the server to send a PIN
     * for password restore.
     */
    private void restorePassword() {

        phoneTextInputLayout.setError(null);
        passwordTextInputLayout.setError(null);

        final String phone = convertPhoneFormat(phoneEditText.getText().toString());

        boolean phoneCheck = phone.equals("")
                                || (phone.startsWith("+7") && phone.length() != 12)
                                || phone.length() < 11;

        if (phoneCheck) {
            phoneTextInputLayout.setError(getString(R.string.msg_wrong_phone));
            return;
        }

        phoneEditText.setText(phone);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    OkHttpClient client = new OkHttpClient();
                    JSONObject jsonBody  = new JSONObject();

                    jsonBody.put("phone", phone);
                    // "mode" tells the send_pin endpoint which flow this is; here it is always
                    // pass_restore.
                    jsonBody.put("mode", "pass_restore");

                    RequestBody requestBody = RequestBody.create(Constants.JSON, jsonBody.toString());

                    Request request = new Request.Builder()
                            .url(ServerAddress.url("https://service.example").concat("/commons/send_pin/"))
                            .post(requestBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    if (response.code() == 200) {

                        final String resp = response.body().string();

                        JSONObject jsonResp = new JSONObject(resp);

                        if (jsonResp.opt("err") != null) {

                            // NO_COMPETITOR, compared case-insensitively, gets a localised
                            // message; any other error code is shown as the server sent it.
                            if (jsonResp.opt("err").toString().equalsIgnoreCase("NO_COMPETITOR")) {

                                runOnUiThread(() -> mDialog.showBox("", getString(R.string.msg_no_competitor_with_phone)));

                            }
                            else {

                                runOnUiThread(() -> mDialog.showBox("", jsonResp.opt("err").toString()));

                            }

                            return;

                        }

                        // The success message is formatted with the normalised phone, so it
                        // matches what the field now shows.
                        runOnUiThread(() -> mDialog.showBox("", getString(R.string.msg_password_sent, phone)));

                    }
                    else {

                        runOnUiThread(() -> mDialog.showBox("", response.message()));
                        response.close();

                    }

                } catch (Exception e) {

                    runOnUiThread(() -> mDialog.showBox("", e.toString()));
                    Logger.log(Level.Error, this, e.toString());
                    e.printStackTrace();

                }

            }
        }).start();

    }

}
