/*
 * Shows a map view of one race class for spectators, with the race title above it acting as a
 * button for picking another race. The race and class UIDs come from saved instance state, or else
 * from the launching intent, and are kept in rUID and clUID. When both are set, showRaceState puts
 * a new MapFragment for them into the frmMap container. Tapping the title starts
 * RaceSelectActivity for a result, and onActivityResult takes the new UIDs and title and rebuilds
 * the map. Leaving by Back takes three presses inside a two-second window.
 */
package org.weldaza.marshalone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.android.AndroidEntryPoint;

import org.weldaza.marshalone.App;
import org.weldaza.marshalone.R;
import org.weldaza.marshalone.event_interfaces.KeyboardEvent;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.marshalone.objects.registration.Mark;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.osm.clean.presentation.view.MapFragment;
import org.weldaza.utils.Constants;
import org.weldaza.utils.Service;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Logger;
import ru.zalrotix.mc.McLoader;

@AndroidEntryPoint(AppCompatActivity.class)
public class SpectatorActivity extends Hilt_SpectatorActivity implements KeyboardEvent,View.OnClickListener, McLoader.CallbackLoader<String> {

    public MDialog mDialog;
    public int marshalNumber;
    public TreeMap<String, Registration> resultsMap;
    public TreeMap<String, String> classFinish;
    public TreeMap<String, String> registrationsMap;
    public ArrayList<Mark> marks;
    public HashMap<String, ClassR> classesByUID;
    public HashMap<String, Registration> registrationsByNumber;
    public HashMap<String, Competitor> competitorsByUID;
    public HashMap<String, Registration> registrationsByUID;
    /**
     * Built on hc; message 1 resets the Back-press counter.
     */
    Handler h;
    private String clUID;
    private String rUID;
    Vibrator vibrator;
    TextView lblRaceName;
    boolean wideScreen;

    @Override
    public void onPrepare() {}

    @Override
    public String loadInBackground() {return null;}

    @Override
    public void onLoadFinished(String loader) {}

    final String LT = "vtLogs";

    /**
     * Request code matched in onActivityResult for the race-selection screen.
     */
    final int REQ_RACE_SELECT = 3;
    private ArrayList<Race> races;
    private ArrayList<ClassR> classes;
    /**
     * Back presses since the last reset; once it reaches 2 the next press leaves.
     */
    int backCount;

    /**
     * Returning false lets the handler's own handleMessage run as well; only what == 1 is acted on
     * here.
     */
    Handler.Callback hc = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    backCount = 0;
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spectator);

        if (Constants.WORKING_PERIOD != 0)
            if (Service.getNow() + App.Companion.getTimeShift() > Constants.WORKING_PERIOD) {
                Toast.makeText(this, getString(R.string.msg_demo_period_is_over), Toast.LENGTH_LONG).show();
                finish();
            }
        // Fragments the system restored after recreation are removed first, and
        // executePendingTransactions runs those removals at once, so the map added later is alone
        // in its container.
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment frag : getSupportFragmentManager().getFragments())
                if (frag != null)
                    getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

        classesByUID = new HashMap<>();
        registrationsByNumber = new HashMap<>();
        competitorsByUID = new HashMap<>();
        registrationsByUID = new HashMap<>();
        backCount = 0;
        mDialog = MDialog.getInstance(getSupportFragmentManager());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.mipmap.ic_launcher);
            actionBar.setTitle(getString(R.string.s_spectator));
            actionBar.setDisplayShowTitleEnabled(true);
        }
        h = new Handler(hc);
        lblRaceName = findViewById(R.id.lblRaceTitle);
        String raceTitle = "";
        if (savedInstanceState != null) {
            // empty UIDs are not saved, so they come back as ""
            rUID = savedInstanceState.getString("rUID", "");
            clUID = savedInstanceState.getString("clUID", "");
            raceTitle = savedInstanceState.getString("raceTitle");
            lblRaceName.setText(getUnderlinedText(raceTitle));
        } else if (getIntent() != null) {
            // Intent extras are taken as they are; the empty-string default applies only to saved
            // state.
            rUID = getIntent().getStringExtra("rUID");
            clUID = getIntent().getStringExtra("clUID");
            raceTitle = getIntent().getStringExtra("raceTitle");
            lblRaceName.setText(getUnderlinedText(raceTitle));
        } else
            finish();

        // The current race's date and UID are passed so the selection screen can start from it; if
        // the race is not found, a message is shown and the screen opens without them.
        lblRaceName.setOnClickListener(view -> {
            Intent intent = new Intent(SpectatorActivity.this, RaceSelectActivity.class);
            if (!rUID.isEmpty()) {
                try {
                    Race race = Race.getFromDB(SpectatorActivity.this, rUID);
                    intent.putExtra("raceDate", race.date);
                    intent.putExtra("rUID", race.rUID);
                } catch (Exception e) {
                    mDialog.showBox("", getString(R.string.msg_no_race_found_by_uid, rUID));
                }
            }
            startActivityForResult(intent, REQ_RACE_SELECT);
        });
        // The map is shown only once both a race and a class are known; otherwise the screen waits
        // for a selection.
        if (!rUID.isEmpty() && !clUID.isEmpty())
            showRaceState(raceTitle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title is saved as plain text, and getUnderlinedText adds the underline back when it
        // is restored.
        outState.putString("raceTitle", lblRaceName.getText().toString());
        if (!rUID.isEmpty()) outState.putString("rUID", rUID);
        if (!clUID.isEmpty()) outState.putString("clUID", clUID);
    }

    @Override
    public void onAddPressed(String rn) {
    }

    @Override
    public void onKeyPressed(String key) {
    }

    @Override
    public void onBackPressed() {
        vibrator.vibrate(Constants.vibKey, -1);
        // The first press schedules the reset two seconds later and shows 2. The second press
        // shows 1 and schedules nothing, because a reset is pending. A third press before the
        // reset leaves. The window counts from the first press, not the last.
        if (backCount<2) {
            if (!h.hasMessages(1)) h.sendEmptyMessageDelayed(1,2000);
            Toast.makeText(this,getString(R.string.hint_back, Integer.toString(2-backCount)),Toast.LENGTH_SHORT).show();
            backCount++;
        } else  {
            vibrator.vibrate(Constants.vibOK, -1);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(this, "requestCode="+Integer.toString(requestCode)+" resultCode="+Integer.toString(resultCode));
        // A selection screen that returns no intent is ignored here, and the superclass call is
        // skipped too.
        if (data == null) return;
        switch (requestCode) {
            case REQ_RACE_SELECT:
                if (resultCode == RESULT_OK) {
                    rUID = data.getStringExtra("rUID");
                    clUID = data.getStringExtra("clUID");
                    String raceTitle = data.getStringExtra("raceTitle");
                    lblRaceName.setText(getUnderlinedText(raceTitle));
                    // Replaces the map fragment with one for the selected race and class.
                    showRaceState(raceTitle);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showRaceState(String raceTitle) {
        Fragment mapFragment = MapFragment.Companion.instance(rUID, clUID, raceTitle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frmMap, mapFragment)
                .commitAllowingStateLoss();
    }

    private SpannableString getUnderlinedText(String text) {
        SpannableString content = new SpannableString(text);
        // The span covers the whole text, from 0 to its length, with no flags.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        return content;
    }
}
