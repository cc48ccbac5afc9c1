/*
 * Drives the app's start screen. onCreate wires the buttons, records the locale, device id and
 * time shift, starts the exchange service and calls init(), which hides the role buttons and
 * labels and then shows those that match the stored login and marshal number. Until a first data
 * load finishes, init() shows a loading frame instead; the exchange receiver, registered only
 * between onResume and onPause, advances its progress bar and calls init() again when the last
 * index arrives. Clicks open other activities, toggle GPS tracking after permission, provider and
 * battery checks, or log out, and onActivityResult handles what login, settings and race selection
 * return. Shared preferences hold the state these steps read and write.
 */
package org.weldaza.marshalone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.weldaza.marshalone.App;
import org.weldaza.marshalone.R;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.utils.Constants;
import org.weldaza.utils.ServerAddress;
import org.weldaza.utils.Service;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;

public class TitleActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int PERMISSIONS_READ_PHONE_STATE = 101;
    final int debugRefill = 0;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * which screen is answering.
     */
    final int REQ_SETTINGS = 1;
    final int REQ_LOGIN = 2;
    final int REQ_RACE_SELECT = 3;
    private final int REQUEST_CODE_PERMISSIONS = 702;
    Button btnRegister, btnLogin, btnClose;
    ImageButton btnLogout;
    Button btnJudge, btnMarshal, btnTechnical, btnSpectator, btnCommentator, btnGPS, btnSettings;
    ProgressBar progressBarFirstLoad;
    TextView lblInfo, lblUser;
    /**
     * Counts back presses already acknowledged with a toast; onResume and a Handler message with
     * what == 1 reset it to zero.
     */
    int backCount;
    LinearLayout loadingFrame;
    Handler hb;
    Vibrator vibrator;
    MDialog mDialog;
    /**
     * Offset subtracted from both the maximum and the progress of the first-load bar, so the bar
     * covers only the indexes left to load; -1 means "take the next current index as the start".
     */
    private int progressBarFirstLoadMin = 0;
    /**
     * Time limit checked in init() against the current time plus the stored time shift; zero turns
     * the check off, and the old-version broadcast moves it back so the limit can be re-checked.
     */
    private long WORK_UNTIL = Constants.WORKING_PERIOD;

    /**
     * Resets the back-press counter when a message with what == 1 reaches hb; returning false lets
     * the Handler still run its own handleMessage.
     */
    Handler.Callback hbc = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    backCount = 0;
                    break;
            }
            return false;
        }
    };


    /**
     * Listens for the app's exchange broadcasts and either tracks first-load progress or reacts to
     * an old-version notice.
     */
    public BroadcastReceiver receiverExchange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contentEquals("org.weldaza.marshalone.exchange")) {
                if (intent.hasExtra("org.weldaza.marshalone.exchange.first_load")) {//Первая загрузка - данные из JSON
                    // Both indexes default to 0 when missing, which counts as a finished load
                    // because the current index then equals the maximum.
                    int MAX_EXCHANGE_INDEX = intent.getIntExtra("org.marshalone.exchange.MAX_EXCHANGE_INDEX", 0);
                    int CURRENT_EXCHANGE_INDEX = intent.getIntExtra("org.marshalone.exchange.CURRENT_EXCHANGE_INDEX", 0);
                    boolean isEnormouse = intent.getBooleanExtra("org.marshalone.exchange.BIG_LOAD", false);
                    // A big load brings up the loading frame even if init() had already hidden it,
                    // and restarts the bar from the next index seen.
                    if (isEnormouse) {
                        loadingFrame.setVisibility(View.VISIBLE);
                        progressBarFirstLoadMin = -1;
                    }
                    // Clamps the current index, so an overshoot still reaches the equality test
                    // below and ends the first load.
                    if (CURRENT_EXCHANGE_INDEX > MAX_EXCHANGE_INDEX) CURRENT_EXCHANGE_INDEX = MAX_EXCHANGE_INDEX;
                    // Clearing firstTimeProgramLaunch before init() makes init() skip the loading
                    // frame and build the normal screen.
                    if (CURRENT_EXCHANGE_INDEX == MAX_EXCHANGE_INDEX) {//Данные загружены
                        PreferenceManager.getDefaultSharedPreferences(TitleActivity.this).edit().putBoolean("firstTimeProgramLaunch", false).apply();
                        init();
                    }

                    // Example: MAX 100, first CURRENT 40 with the offset at -1 sets the offset to
                    // 40, so the bar max is 60 and progress 0; a later CURRENT 70 gives progress
                    // 30 of 60.
                    if (progressBarFirstLoadMin == -1) progressBarFirstLoadMin = CURRENT_EXCHANGE_INDEX;
                    progressBarFirstLoad.setMax(MAX_EXCHANGE_INDEX - progressBarFirstLoadMin);
                    progressBarFirstLoad.setProgress(CURRENT_EXCHANGE_INDEX - progressBarFirstLoadMin);

                } else if (intent.hasExtra("org.weldaza.marshalone.exchange.old_version")) {//Версия старая - поставим окончание периода вчерашней датой.
                    // Service.getDayLong is given the current time with an offset of -1, and
                    // init() then compares now plus time shift against this new WORK_UNTIL.
                    WORK_UNTIL = Service.getDayLong(Service.getNow(), -1);
                    init();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(this, "%%%%%%%%%%%%%%%%%% PROGRAM START %%%%%%%%%%%%%%%%%%%%%%%%");
        setContentView(R.layout.activity_title);
        // getDisplayLanguage returns the language name in the default locale's own language, so
        // only a Russian or English default matches; any other language name gives UNKNOWN.
        String lang = Locale.getDefault().getDisplayLanguage();
        switch (lang) {
            case "русский":
                App.Companion.setLANG("RUS");
                break;
            case "English":
                App.Companion.setLANG("ENG");
                break;
            default:
                App.Companion.setLANG("UNKNOWN");
        }

        Logger.log(this, "Language: " + App.Companion.getLANG());

        // Views are looked up and listeners attached before init() at the end of onCreate, because
        // init() changes the visibility, text and layout of these fields.
        mDialog = MDialog.getInstance(getSupportFragmentManager());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        btnRegister = findViewById(R.id.registerNewUserButton);
        btnRegister.setOnClickListener(this);
        btnJudge = findViewById(R.id.btnJudge);
        btnJudge.setOnClickListener(this);
        btnMarshal = findViewById(R.id.btnMarshal);
        btnMarshal.setOnClickListener(this);
        btnTechnical = findViewById(R.id.btnTechnical);
        btnTechnical.setOnClickListener(this);
        btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(this);
        lblInfo = findViewById(R.id.lblInfo);
        btnLogout = findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
        btnLogin = findViewById(R.id.loginButton);
        btnLogin.setOnClickListener(this);
        btnGPS = findViewById(R.id.btnGPS);
        btnGPS.setOnClickListener(this);
        lblUser = findViewById(R.id.lblUser);
        btnSpectator = findViewById(R.id.btnSpectator);
        btnSpectator.setOnClickListener(this);
        btnCommentator = findViewById(R.id.btnCommentator);
        btnCommentator.setOnClickListener(this);

        loadingFrame = findViewById(R.id.loadingFrame);
        progressBarFirstLoad = findViewById(R.id.progressBarFirstLoad);
        btnClose = findViewById(R.id.closeButton);
        btnClose.setOnClickListener(this);

        hb = new Handler(hbc);

        // Time shift stored earlier under TIMESHIFT; init() adds it to the current time when
        // testing the time limit.
        App.Companion.setTimeShift(PreferenceManager.getDefaultSharedPreferences(this).getLong("TIMESHIFT", 0));

        // The Settings.Secure ANDROID_ID is stored as the app's IMEI value and copied into the
        // userPhone preference.
        App.Companion.setIMEI(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("userPhone", App.Companion.getIMEI()).apply();

        // Starts the exchange service with the interval in seconds from INTERVAL_RUN, or
        // Constants.DEFAULT_EXCHANGE_INTERVAL when that preference was never set.
        int runIntervalInSeconds = PreferenceManager.getDefaultSharedPreferences(this).getInt("INTERVAL_RUN", Constants.DEFAULT_EXCHANGE_INTERVAL);
        Service.actionOnExchangeService(this, true, runIntervalInSeconds);

        init();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so exchange broadcasts sent while the
        // activity is in the background are not received; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        ContextCompat.registerReceiver(this, receiverExchange, new IntentFilter("org.weldaza.marshalone.exchange"), ContextCompat.RECEIVER_NOT_EXPORTED);
        backCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiverExchange);
    }

    @Override
    protected void onDestroy() {
        Logger.log(this, "onDestroy");
        // Keeps the exchange service only while GPS tracking is on: exchange on and GPS off stops
        // it, and GPS on starts it again with a 30-second interval.
        boolean isExchange = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ExchangeState", false);
        boolean isGPS = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("GPSState", false);
        if (isExchange && !isGPS) {
            Service.actionOnExchangeService(this, false, 0);
        }
        if (isGPS) {
            Service.actionOnExchangeService(this, true, 30);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Logger.log(this);
        vibrator.vibrate(Constants.vibKey, -1);
        // Active race UID, or an empty string when none is chosen; the judge buttons refuse to
        // open marks without it.
        String raceUID = PreferenceManager.getDefaultSharedPreferences(this).getString("activeRace", "");
        switch (v.getId()) {
            case R.id.registerNewUserButton:
                startActivity(new Intent(this, RaceListActivity.class));
                break;
            case R.id.btnTechnical:
            case R.id.btnMarshal:
            case R.id.btnJudge:
                if (raceUID.equals("")) {
                    mDialog.showBox("", this.getString(R.string.msg_no_races_today));
                    return;
                }
                startActivity(new Intent(this, MarksActivity.class));
                break;
            case R.id.btnCommentator:
            case R.id.btnSpectator:
                Intent answerIntent = new Intent(this, RaceSelectActivity.class);
                // Prefills the race picker with the active race's date and UID; if the lookup
                // throws, a dialog is shown and the picker still opens, without those extras.
                if (!raceUID.equals("")) {
                    //добавим инфо активной гонки, если есть
                    try {
                        Race r = Race.getFromDB(this, raceUID);
                        answerIntent.putExtra("raceDate", r.date);
                        answerIntent.putExtra("rUID", r.rUID);

                    } catch (Exception e) {
                        mDialog.showBox("", getString(R.string.msg_no_race_found_by_uid, raceUID));
                    }
                }
                // The picked race comes back under REQ_RACE_SELECT and is forwarded to
                // SpectatorActivity.
                startActivityForResult(answerIntent, REQ_RACE_SELECT);
                break;
            case R.id.btnGPS:
                // The GPSState preference decides the direction of the toggle: on switches the
                // service off, off goes through the checks below before switching it on.
                boolean isGPSstarted = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("GPSState", false);
                if (isGPSstarted) {
                    btnGPS.setText(getString(R.string.s_turn_GPS_tracking_on));
                    Service.actionOnGPSService(this, false);
                } else {
                    // A permission request happens only when fine, coarse and background location
                    // are all not granted; the answer arrives in onRequestPermissionsResult, which
                    // may start tracking itself.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_CODE_PERMISSIONS);
                        return;
                    }
                    LocationManager GPSLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false;
                    // An exception from the provider query leaves gps_enabled false, so it is
                    // handled like a disabled GPS provider.
                    try {
                        gps_enabled = GPSLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                    }
                    if (!gps_enabled) {
                        mDialog.showQuest("", getString(R.string.msg_GPS_required), (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(i);
                            }
                        });
                        return; //отменим, что бы при повторном входе показал все предупреждения
                    } else {
                        // isIgnoringBatteryOptimizations exists from API 23, so on older devices
                        // tracking starts without this check.
                        if (Build.VERSION.SDK_INT >= 23) {
                            String packageName = this.getPackageName();
                            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                            boolean i = pm.isIgnoringBatteryOptimizations(packageName);
                            if (!i) {//Игнорировать служебный режим энергосбережения
                                mDialog.showQuest("", getString(R.string.msg_GPS_ignore_battery_optimization_required), (dialog, which) -> {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                        startActivity(intent);
                                    }
                                });
                                return; //отменим, что бы при повторном входе показал все предупреждения
                            }
                        }
                        btnGPS.setText(getString(R.string.s_turn_GPS_tracking_off));
                        Service.actionOnGPSService(this, true);
                    }
                }
                break;
            case R.id.btnLogout:
                mDialog.showQuest("", getString(R.string.msg_logout), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The logout request runs on a worker thread because OkHttp's execute()
                        // blocks; its errors come back to the UI thread through runOnUiThread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    OkHttpClient client = new OkHttpClient();
                                    Request request = new Request.Builder()
                                            .url(ServerAddress.url("https://race-service.example") + "/commons/logout/")
                                            .get()
                                            .build();
                                    Response response = client.newCall(request).execute();
                                    int statusCode = response.code();
                                    String message = response.message();
                                    response.close();
                                    // A non-200 status shows the server's status message; the
                                    // local logout below has already been done and is kept either
                                    // way.
                                    if (statusCode != 200) {
                                        runOnUiThread(() -> mDialog.showBox("", message));
                                    }
                                } catch (Exception e) {
                                    runOnUiThread(() -> mDialog.showBox("", e.toString()));
                                    // Inside this Runnable, this refers to the Runnable itself,
                                    // not the activity.
                                    Logger.log(Level.Error, this, e.toString());
                                    e.printStackTrace();
                                }

                            }
                        });
                        thread.start();
                        // Clearing userUID without waiting for the server reply makes the init()
                        // call right after rebuild the screen as logged out.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                .putString("userUID", "")
                                .putString("userName", "")
                                .apply();
                        init();
                    }
                });
                break;
            case R.id.loginButton:
                startActivityForResult(new Intent(this, LoginActivity.class), REQ_LOGIN);
                break;
            case R.id.closeButton:
                mDialog.showQuest("", getString(R.string.msg_close_load_dialog), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Ends the first-load screen by hand: init() then builds the normal screen
                        // even though the loading broadcasts have not reached their last index.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("firstTimeProgramLaunch", false).apply();
                        init();
                    }
                });
                break;
            case R.id.btnSettings:
                startActivityForResult(new Intent(this, SettingsActivity.class), REQ_SETTINGS);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // An empty result array means the request was interrupted, so tracking is not
                // started.
                if (grantResults.length == 0) {
                    return;
                }
                // Only a denied coarse or fine location permission stops tracking here; a denied
                // background permission is ignored.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            return;
                        }
                    }
                }
                // Starts tracking directly, without the GPS provider and battery optimization
                // checks that onClick runs.
                btnGPS.setText(getString(R.string.s_turn_GPS_tracking_off));
                Service.actionOnGPSService(this, true);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        vibrator.vibrate(Constants.vibKey, -1);
        // With backCount at 0 the toast shows 2 presses left, at 1 it shows 1, and the third press
        // quits the app.
        if (backCount < 2) {//будем спрашивать 2 раза подтверждение
            Toast.makeText(this, this.getString(R.string.hint_back, Integer.toString(2 - backCount)), Toast.LENGTH_SHORT).show();
            backCount++;
        } else {
            Logger.log(this, "onBackPressed 3 times");
            vibrator.vibrate(Constants.vibOK, -1);
            quitApplication();
        }
    }

    /**
     * Applies the same service rule as onDestroy before finishing; finish() then leads to
     * onDestroy, which applies that rule again.
     */
    public void quitApplication() {
        boolean isExchange = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ExchangeState", false);
        boolean isGPS = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("GPSState", false);
        if (isExchange && !isGPS) {
            Service.actionOnExchangeService(this, false, 0);
        }
        if (isGPS) {
            Service.actionOnExchangeService(this, true, 30);
        }
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(this, "requestCode=" + Integer.toString(requestCode) + " resultCode=" + Integer.toString(resultCode));
        // A screen closed without returning an Intent lands here, and the switch and the super
        // call are both skipped.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQ_SETTINGS:
                // Settings ask for the whole app to close by putting an "action" extra into the
                // result; otherwise the screen is rebuilt to pick up changed settings.
                if (data.hasExtra("action")) {
                    quitApplication();
                } else init();
                break;

            case REQ_LOGIN:
                // Only a successful login stores the returned user; init() runs in both cases and
                // reads whatever userUID is now stored.
                if (resultCode == RESULT_OK) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString("userUID", data.getStringExtra("userUID"))
                            .putString("userName", data.getStringExtra("userName"))
                            .apply();
                }
                init();
                break;

            case REQ_RACE_SELECT:
                // Passes the chosen race, class and title on to SpectatorActivity; a cancelled
                // picker does nothing.
                if (resultCode == RESULT_OK) {
                    String rUID = data.getStringExtra("rUID");
                    String clUID = data.getStringExtra("clUID");
                    String raceTitle = data.getStringExtra("raceTitle");
                    Intent spectatorActivityIntent = new Intent(this, SpectatorActivity.class);
                    spectatorActivityIntent.putExtra("rUID", rUID);
                    spectatorActivityIntent.putExtra("clUID", clUID);
                    spectatorActivityIntent.putExtra("raceTitle", raceTitle);
                    TitleActivity.this.startActivity(spectatorActivityIntent);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        btnRegister.setVisibility(View.GONE);
        btnJudge.setVisibility(View.GONE);
        btnMarshal.setVisibility(View.GONE);
        btnTechnical.setVisibility(View.GONE);
        btnSettings.setVisibility(View.GONE);
        lblInfo.setVisibility(View.GONE);
        btnLogout.setVisibility(View.GONE);
        lblUser.setVisibility(View.GONE);
        btnLogin.setVisibility(View.GONE);
        btnGPS.setVisibility(View.GONE);
        btnSpectator.setVisibility(View.GONE);
        btnCommentator.setVisibility(View.GONE);
        loadingFrame.setVisibility(View.GONE);

        String ver = "";
        // Crash reports are reset to an anonymous user here and filled in again further down once
        // a logged-in competitor is loaded.
        FirebaseCrashlytics.getInstance().setUserId("");
        FirebaseCrashlytics.getInstance().setCustomKey("UserName", "Spectator");
        FirebaseCrashlytics.getInstance().setCustomKey("UserPhone", "");

        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            ver = pInfo.versionName;
            // When the limit has passed, exchange is stopped and the method returns with only the
            // version label and the expiry message shown, so no role buttons appear.
            if (WORK_UNTIL != 0) {
                if (Service.getNow() + App.Companion.getTimeShift() > WORK_UNTIL) {
                    ver += " " + getString(R.string.msg_demo_period_is_over);
                    Toast.makeText(this, getString(R.string.msg_demo_period_is_over), Toast.LENGTH_LONG).show();
                    lblInfo.setText(ver);
                    lblInfo.setVisibility(View.VISIBLE);
                    Service.actionOnExchangeService(this, false, 0);
                    return;
                }

                // The version label shows the expiry formatted from Constants.WORKING_PERIOD, not
                // from WORK_UNTIL.
                ver += getString(R.string.expirisAt) + Service.formatDate(Constants.WORKING_PERIOD);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Until firstTimeProgramLaunch is cleared, only the loading frame is shown; the receiver
        // or the close button later clears the flag and calls init() again.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("firstTimeProgramLaunch", true)) {//Нет данных - начальный показ на первой загрузке
            // keyLastIndex defaults to "-1", which makes the receiver take the first index it sees
            // as the bar's start.
            String lastIndex = PreferenceManager.getDefaultSharedPreferences(this).getString("keyLastIndex", "-1");
            progressBarFirstLoadMin = Integer.parseInt(lastIndex);
            loadingFrame.setVisibility(View.VISIBLE);
            return;
        }

        App.Companion.setUser(PreferenceManager.getDefaultSharedPreferences(this).getString("userUID", ""));

        // Prepares the Competitors table before the user's competitor record is read below.
        Competitor.createNew(this);//подготовим таблицу Competitors
        Competitor userCompetitor;
        //Авторизации нет
        if (App.Companion.getUser().equals("")) {
            btnGPS.setText(getString(R.string.s_turn_GPS_tracking_on));
            Service.actionOnGPSService(this, false);

            btnLogin.setVisibility(View.VISIBLE);
            btnLogin.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));
            btnSpectator.setVisibility(View.VISIBLE);
            btnSpectator.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));
            btnSpectator.setText(getString(R.string.s_spectator));
        }
        //Есть авторизация
        else {
            FirebaseCrashlytics.getInstance().setUserId(App.Companion.getUser());
            try {
                // If the user's competitor record cannot be read, an error dialog is shown and the
                // method returns with the role buttons still hidden.
                userCompetitor = Competitor.getFromDB(this, App.Companion.getUser());
            } catch (Exception e) {
                mDialog.showBox("", this.getString(R.string.alert_db_error, e.toString()));
                Logger.log(Level.Error, this, e.toString());
                return;
            }
            FirebaseCrashlytics.getInstance().setCustomKey("UserName", userCompetitor.name + " (" + userCompetitor.city + ")");
            FirebaseCrashlytics.getInstance().setCustomKey("UserPhone", userCompetitor.phone);
            // These are the views' own LayoutParams objects, so rules added here stay on them
            // across later init() calls.
            RelativeLayout.LayoutParams equipmentLayoutParams = (RelativeLayout.LayoutParams) btnGPS.getLayoutParams();
            RelativeLayout.LayoutParams spectatorLayoutParams = (RelativeLayout.LayoutParams) btnSpectator.getLayoutParams();
            RelativeLayout.LayoutParams registerUserButtonLayoutParams = (RelativeLayout.LayoutParams) btnRegister.getLayoutParams();
            // A missing marshalNumber defaults to 9999, which takes the plain-competitor branch.
            int marshal_no = PreferenceManager.getDefaultSharedPreferences(this).getInt("marshalNumber", 9999);
            if (marshal_no == 0) {//главный судья

                btnRegister.setVisibility(View.VISIBLE);
                btnRegister.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));
                btnJudge.setVisibility(View.VISIBLE);
                btnJudge.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));

                // The GPS button is made INVISIBLE rather than GONE, so it keeps its space and
                // other buttons can still be placed relative to it.
                equipmentLayoutParams.addRule(RelativeLayout.ABOVE, R.id.registerNewUserButton);
                btnGPS.setLayoutParams(equipmentLayoutParams);
                btnGPS.setVisibility(View.INVISIBLE);

                btnSpectator.setText(getString(R.string.s_race_management));
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    spectatorLayoutParams.addRule(RelativeLayout.BELOW, R.id.btnJudge);
                } else {
                    spectatorLayoutParams.addRule(RelativeLayout.ABOVE, R.id.btnGPS);
                }

                btnSpectator.setVisibility(View.VISIBLE);
                btnSpectator.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));

            } else {
                // Any number other than 0, 998, 999 and 9999 falls into the last branch and shows
                // the marshal button.
                if (marshal_no == 998) {//комментатор
                    btnCommentator.setVisibility(View.VISIBLE);
                    btnCommentator.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));
                } else if (marshal_no == 999) {//технический судья
                    btnTechnical.setVisibility(View.VISIBLE);
                    btnTechnical.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));
                } else if (marshal_no == 9999) {//простой участник (Competitor)
                    equipmentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    btnGPS.setLayoutParams(equipmentLayoutParams);
                    spectatorLayoutParams.addRule(RelativeLayout.BELOW, R.id.btnGPS);
                    btnSpectator.setLayoutParams(spectatorLayoutParams);

                    btnGPS.setVisibility(View.INVISIBLE);

                    btnSpectator.setText(getString(R.string.s_spectator));
                    btnSpectator.setVisibility(View.VISIBLE);
                    btnSpectator.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));
                } else {//судья
                    btnMarshal.setVisibility(View.VISIBLE);
                    btnMarshal.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));

                    equipmentLayoutParams.addRule(RelativeLayout.ABOVE, R.id.btnMarshal);
                    btnGPS.setLayoutParams(equipmentLayoutParams);

                    btnGPS.setVisibility(View.INVISIBLE);
                }
            }

            btnSettings.setVisibility(View.VISIBLE);
            btnSettings.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));
            btnLogout.setVisibility(View.VISIBLE);
            btnLogout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttons_appear));

            String activeRaceUID = PreferenceManager.getDefaultSharedPreferences(this).getString("activeRace", "");
            // If the race lookup fails, the label shows the raw UID in place of the name and an
            // empty date.
            String raceName = activeRaceUID;
            String raceDate = "";
            if (!activeRaceUID.equals("")) {
                try {
                    Race r = Race.getFromDB(this, activeRaceUID);
                    raceName = r.name;
                    raceDate = Service.formatSQLDate(r.date);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.msg_no_race_found_by_uid, activeRaceUID), Toast.LENGTH_SHORT).show();
                }
            }
            // Competitors get a short label; any other number fills the string with the marshal
            // number, version, race name and race date.
            if (marshal_no == 9999) {
                lblInfo.setText(getString(R.string.s_competitor) + "\n" + ver);
            } else {
                lblInfo.setText(this.getString(R.string.msg_ver_marshal_info, Integer.toString(marshal_no), ver, raceName, raceDate));
            }
            lblInfo.setVisibility(View.VISIBLE);

            lblUser.setText(userCompetitor.name);
            lblUser.setVisibility(View.VISIBLE);

            // Tracking that was on before this screen was rebuilt is started again, and the button
            // label is kept in step with GPSState.
            boolean isGPSstarted = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("GPSState", false);
            btnGPS.setText(getString(R.string.s_turn_GPS_tracking_on));
            if (isGPSstarted) {
                btnGPS.setText(getString(R.string.s_turn_GPS_tracking_off));
                Service.actionOnGPSService(this, true);
            }
            // check whether notifications are enabled
            boolean isNotificationEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (!isNotificationEnable) {
                mDialog.showBox("", getString(R.string.msg_notifications_explanation));
            }
        }
    }

    /**
     * Dumps a fixed list of database tables on a background thread, passing 2 as the last argument
     * for most tables and 200 for Crew.
     */
    public void printSQLtables() {
        Logger.log(this);
        new Thread(() -> {
            Service.printDBTable(TitleActivity.this, "Race", 2);
            Service.printDBTable(TitleActivity.this, "Classes", 2);
            Service.printDBTable(TitleActivity.this, "Marshals", 2);
            Service.printDBTable(TitleActivity.this, "Competitors", 2);
            Service.printDBTable(TitleActivity.this, "Registration", 2);
            Service.printDBTable(TitleActivity.this, "Marks", 2);
            Service.printDBTable(TitleActivity.this, "Exchange", 2);
            Service.printDBTable(TitleActivity.this, "Rights", 2);
            Service.printDBTable(TitleActivity.this, "HOF", 2);
            Service.printDBTable(TitleActivity.this, "Timetable", 2);
            Service.printDBTable(TitleActivity.this, "Images", 2);
            Service.printDBTable(TitleActivity.this, "Files", 2);
            Service.printDBTable(TitleActivity.this, "Links", 2);
            Service.printDBTable(TitleActivity.this, "Crew", 200);
        }).start();
    }
}
