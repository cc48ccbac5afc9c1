/*
 * Runs a race marshal's screen that turns typed numbers, NFC tags, RFID reads and transponder
 * passes into marks, starts and finishes for the race whose id is stored in preferences. loadData
 * fills the registration indexes and a sorted results map in the background. onLoadFinished then
 * adds the fragments and starts the clock timer, NFC reader mode, the scanning services and their
 * receivers. Every input path ends in addNumber, which calls the synchronized addMark and then
 * refreshInfo, which restarts the fragment loaders so the lists redraw. The marshal number read
 * from preferences selects the behaviour: 0 puts riders on start, starts them, counts laps and
 * finishes them; 999 records technical checks; any other value records checkpoint marks.
 */
package org.weldaza.marshalone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.weldaza.marshalone.App;
import org.weldaza.marshalone.R;
import org.weldaza.marshalone.event_interfaces.ButtonEvent;
import org.weldaza.marshalone.event_interfaces.KeyboardEvent;
import org.weldaza.marshalone.event_interfaces.LoadEvent;
import org.weldaza.marshalone.fragments.KeyboardFragment;
import org.weldaza.marshalone.fragments.MarksListFragment;
import org.weldaza.marshalone.fragments.MarksTabFragment;
import org.weldaza.marshalone.fragments.RaceResultsFragment;
import org.weldaza.marshalone.objects.data_objects.TransponderInfo;
import org.weldaza.marshalone.objects.enums.RaceState;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.marshalone.objects.registration.Mark;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.marshalone.services.ExchangeService;
import org.weldaza.marshalone.services.KartChronoService;
import org.weldaza.marshalone.services.RFIDService;
import org.weldaza.utils.Constants;
import org.weldaza.utils.NFCReader;
import org.weldaza.utils.Service;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;
import ru.zalrotix.mc.McLoader;

/**
 * Implements the keyboard, NFC, button, load and loader callbacks, so the fragments, the NFC
 * reader and McLoader all report straight into this one activity.
 */
public class MarksActivity extends AppCompatActivity
        implements KeyboardEvent, NFCReader.NFCCallback,
        ButtonEvent, LoadEvent, View.OnClickListener, McLoader.CallbackLoader<String> {
    /**
     * Views are looked up once in onCreate; setNumberSelectVisibility, showMessage and hideMessage
     * switch between the number buttons, the message label and the tab frame.
     */
    FloatingActionButton fab;
    TextView lblCurNumber, lblStartCount, lblNumber1, lblNumber2, lblNumber3, lblNumber4, lblNumber5, lblNumber6, lblCurTime, lblRaceInfo, lblMessage, lblRefresh;
    LinearLayout frmNumberSelect, frmStartCount, frmRefresh;
    FrameLayout marksTabs;

    /**
     * Read once in onCreate; besides choosing what a scan does, it sets loadWait and decides
     * whether the RFID and current-loop services and receivers are used at all.
     */
    public int marshalNumber;
    /**
     * startCount counts fab taps toward the three that start everyone; backCount counts back
     * presses toward the three that leave. Most other actions reset both to 0.
     */
    int startCount, backCount;
    String RUID;
    /**
     * Keyed by generateSortKey, so iteration runs class by class: non-DNF before DNF, then most
     * marks first, then by time.
     */
    public TreeMap<String, Registration> resultsMap;
    /**
     * registrationsMap maps "number|classUID" to that registration's current key in resultsMap.
     * classFinish maps each class UID to "yes" once anyone in the class has finished, otherwise to
     * "".
     */
    public TreeMap<String, String> registrationsMap, classFinish;
    public HashMap<String, Competitor> competitorsByUID;
    /**
     * registrationsByUID is keyed "competitorUID/classUID". The other maps are keyed by start
     * number, NFC id, each RFID tag and sensor number; when a number appears in two classes,
     * registrationsByNumber keeps the one loaded last.
     */
    public HashMap<String, Registration> registrationsByUID, registrationsByNumber, registrationsByNFC, registrationsByRFID, registrationsByClSensor;
    public HashMap<String, ClassR> classesByUID;
    /**
     * Last accepted read time in ms per RFID tag id or transponder number, used to drop repeat
     * reads that arrive within 5 seconds.
     */
    public HashMap<String, Long> RFIDtime;
    public Registration lastAddedReg;
    public Race selectedRace;
    String title;
    boolean wideScreen;
    MDialog mDialog;

    /**
     * setLoadComplete increments loadComplete and hides the progress dialog once it reaches
     * loadWait. loadWait is 3 by default and drops to 1 in onCreate for any marshal other than 0.
     */
    private int loadComplete = 0;
    public int loadWait = 3;

    Vibrator vibrator;
    Handler handler;
    Timer timer;
    public ArrayList<Mark> marks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks);

        Logger.log(this);
        // When WORKING_PERIOD is non-zero and the shifted current time is past it, a toast is
        // shown and the activity is finished.
        if (Constants.WORKING_PERIOD != 0L && Service.getNow() + App.Companion.getTimeShift() > Constants.WORKING_PERIOD) {
            Toast.makeText(this, getString(R.string.msg_demo_period_is_over), Toast.LENGTH_LONG).show();
            finish();
        }

        // One dialog helper serves progress, message boxes and the class-choice list in addMark.
        mDialog = MDialog.getInstance(getSupportFragmentManager());

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        backCount = 0;

        startCount = 0;

        fab = (FloatingActionButton) findViewById(R.id.fabAddNew);
        fab.setOnClickListener(this);

        lblCurNumber = (TextView) findViewById(R.id.lblCurNumber);
        lblCurNumber.setOnClickListener(this);

        lblStartCount = (TextView) findViewById(R.id.lblStartCount);

        frmStartCount = (LinearLayout) findViewById(R.id.frmStartCount);
        frmStartCount.setOnClickListener(this);

        lblCurTime = (TextView) findViewById(R.id.lblCurTime);
        lblRaceInfo = (TextView) findViewById(R.id.lblRaceInfo);
        marksTabs = (FrameLayout) findViewById(R.id.marksTabs);

        frmNumberSelect = (LinearLayout) findViewById(R.id.frmNumberSelect);
        setNumberSelectVisibility(false);

        lblNumber1 = (TextView) findViewById(R.id.lblNumber1);
        lblNumber1.setOnClickListener(this);
        lblNumber2 = (TextView) findViewById(R.id.lblNumber2);
        lblNumber2.setOnClickListener(this);
        lblNumber3 = (TextView) findViewById(R.id.lblNumber3);
        lblNumber3.setOnClickListener(this);
        lblNumber4 = (TextView) findViewById(R.id.lblNumber4);
        lblNumber4.setOnClickListener(this);
        lblNumber5 = (TextView) findViewById(R.id.lblNumber5);
        lblNumber5.setOnClickListener(this);
        lblNumber6 = (TextView) findViewById(R.id.lblNumber6);
        lblNumber6.setOnClickListener(this);

        lblMessage = (TextView) findViewById(R.id.lblMessage);
        lblMessage.setOnClickListener(this);
        hideMessage();

        lblRefresh = (TextView) findViewById(R.id.lblRefresh);
        lblRefresh.setOnClickListener(this);
        frmRefresh = (LinearLayout) findViewById(R.id.frmRefresh);
        frmRefresh.setVisibility(View.GONE);

        lastAddedReg = null;

        // The progress dialog stays up until setLoadComplete has counted loadWait calls, or until
        // a load error replaces it with a box.
        mDialog.showProgress("", getString(R.string.s_loading));

        // The same preference file supplies the marshal number and the race id (RUID); an empty
        // RUID leads onLoadFinished to return without building anything.
        marshalNumber = PreferenceManager.getDefaultSharedPreferences(this).getInt("marshalNumber", 0);
        RUID = PreferenceManager.getDefaultSharedPreferences(this).getString("activeRace", "");
        if (marshalNumber != 0) loadWait = 1;

        // A fresh start initialises the loader with this activity as its callback; a recreated
        // activity only restarts it.
        if (savedInstanceState == null) {
            McLoader.init(getSupportFragmentManager(), this);
        } else {
            McLoader.restart(getSupportFragmentManager());
        }

        // Message 1 resets the back-press counter and message 2 hides lblCurNumber; see
        // handlerCallback.
        handler = new Handler(handlerCallback);
        RFIDtime = new HashMap<>();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        McLoader.restart(getSupportFragmentManager());
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws if a receiver was never registered, for example when no race
        // had loaded by onResume. The empty catches absorb that.
        try {
            setReaderMode(false);
        } catch (Exception e) {
        }
        if (marshalNumber == 0) {
            try {
                unregisterReceiver(receiverRFID);
            } catch (Exception e) {
            }
            try {
                unregisterReceiver(receiverCurrentLoop);
            } catch (Exception e) {
            }
        }
        try {
            unregisterReceiver(receiverExchange);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // selectedRace is null until the first load finishes. In that case the receivers are
        // registered later, in onLoadFinished, instead of here.
        if (selectedRace != null) {
            setReaderMode(selectedRace.useNfc);
            // RFID and current-loop input only apply to marshal 0, matching onPause,
            // onLoadFinished and onDestroy.
            if (selectedRace.useRfid && marshalNumber == 0) {
                ContextCompat.registerReceiver(this, receiverRFID, new IntentFilter("org.marshalone.rfid"), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            if (selectedRace.useCurrentLoop && marshalNumber == 0) {
                ContextCompat.registerReceiver(this, receiverCurrentLoop, new IntentFilter("org.marshalone.kart_chrono"), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
        // The exchange receiver is registered on every resume, whether or not a race is loaded, so
        // the refresh bar can appear at any time.
        ContextCompat.registerReceiver(this, receiverExchange, new IntentFilter("org.weldaza.marshalone.exchange"), ContextCompat.RECEIVER_NOT_EXPORTED);
        backCount = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        if (marshalNumber == 0) {
            // These services are only started for marshal 0 in onLoadFinished, so only that case
            // stops them.
            stopService(new Intent(this, RFIDService.class));
            stopService(new Intent(this, KartChronoService.class));
        }
    }

    @Override
    public void onClick(View v) {
        Logger.log(this);
        vibrator.vibrate(Constants.vibKey, -1);

        switch (v.getId()) {
            case R.id.lblNumber1:
            case R.id.lblNumber2:
            case R.id.lblNumber3:
            case R.id.lblNumber4:
            case R.id.lblNumber5:
            case R.id.lblNumber6:
                vibrator.vibrate(Constants.vibOK, -1);
                // addNumber goes through the synchronized addMark and database writes, so it runs
                // on a worker thread; the button text is the complete start number, not the typed
                // prefix.
                new Thread(() -> addNumber(((TextView) v).getText().toString())).start();
                // Clears the typed text so the next number starts empty after a button is chosen.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.keyboardFrame);
                if (fragment != null) {
                    ((KeyboardFragment) fragment).txtCurNumber.setText("");
                }
                setNumberSelectVisibility(false);
                break;
            case R.id.fabAddNew:
                backCount = 0;

                // Three taps are needed to start the on-start group. Taps one and two show "1" and
                // "2"; the third resets the counter, hides the counter and the fab, and calls
                // startCompetitors. A back press or a fragment button event in between sets the
                // count back to 0.
                startCount++;
                lblStartCount.setText(Integer.toString(startCount));
                frmStartCount.setVisibility(View.VISIBLE);

                if (startCount == 3) {
                    vibrator.vibrate(Constants.vibOK, -1);
                    startCount = 0;
                    frmStartCount.setVisibility(View.INVISIBLE);
                    fab.setVisibility(View.INVISIBLE);
                    startCompetitors();
                }
                break;
            case R.id.lblCurNumber:
                // Tapping the label cancels its pending delayed hide (message 2) and hides it at
                // once.
                handler.removeMessages(2);
                lblCurNumber.setVisibility(View.INVISIBLE);
                break;
            case R.id.lblMessage:
                hideMessage();
                Fragment keyboardFragment = getSupportFragmentManager().findFragmentById(R.id.keyboardFrame);
                if (keyboardFragment != null) ((KeyboardFragment) keyboardFragment).txtCurNumber.setText("");
                break;
            case R.id.lblRefresh:
                mDialog.showProgress("", getString(R.string.s_loading));
                // The count restarts so that the reloaded loaders must again report loadWait
                // completions.
                loadComplete = 0;
                // loadData reads the database and is synchronized, so it runs on a new thread; the
                // view changes are posted back to the UI thread afterwards.
                new Thread(() -> {
                    loadData();
                    runOnUiThread(() -> {
                        frmRefresh.setVisibility(View.GONE);
                        refreshInfo();
                    });
                }).start();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        vibrator.vibrate(Constants.vibKey, -1);

        // A back press also cancels any partial fab tap sequence and closes the number buttons and
        // message.
        startCount = 0;
        frmStartCount.setVisibility(View.INVISIBLE);

        setNumberSelectVisibility(false);
        hideMessage();

        if (backCount < 2) {
            // The reset message is posted only when none is pending, so the 2-second window starts
            // at the first press. Presses at 0 s and 1 s show 2 and then 1, and a third press
            // before 2 s leaves the screen. After 2 s the counter starts over.
            if (!handler.hasMessages(1)) handler.sendEmptyMessageDelayed(1, 2000);
            Toast.makeText(this, getString(R.string.hint_back, Integer.toString(2 - backCount)), Toast.LENGTH_SHORT).show();
            backCount++;
        } else {
            vibrator.vibrate(Constants.vibOK, -1);
            super.onBackPressed();
        }
    }

    @Override
    public void onButtonClick(View v, int mStartCount) {
        Logger.log(this, "startCount: " + mStartCount);

        backCount = 0;
        startCount = 0;
        frmStartCount.setVisibility(View.INVISIBLE);

        // Only delete, DNF and edit change stored data, so only these trigger a reload of the
        // lists.
        switch (v.getId()) {
            case R.id.btnDelete:
            case R.id.lstDNF:
            case R.id.btnEdit:
                refreshInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onKeyPressed(String curText) {
        Logger.log(this, curText);

        backCount = 0;
        int entryCounts = 0;

        hideMessage();

        // An empty field hides the number buttons; any text rebuilds them from scratch.
        if (!curText.equals("")) {
            lblNumber1.setText("");
            lblNumber1.setVisibility(View.INVISIBLE);
            lblNumber2.setText("");
            lblNumber2.setVisibility(View.INVISIBLE);
            lblNumber3.setText("");
            lblNumber3.setVisibility(View.INVISIBLE);
            lblNumber4.setText("");
            lblNumber4.setVisibility(View.INVISIBLE);
            lblNumber5.setText("");
            lblNumber5.setVisibility(View.INVISIBLE);
            lblNumber6.setText("");
            lblNumber6.setVisibility(View.INVISIBLE);

            // registrationsByNumber is null until onPrepare has run, so key presses before the
            // first load do nothing further.
            if (registrationsByNumber == null) return;
            // Iteration is in HashMap order, so the buttons are not sorted. The match is by
            // prefix: "1" matches "1", "12" and "105".
            for (Map.Entry<String, Registration> eNumbers : registrationsByNumber.entrySet()) {
                if (eNumbers.getKey().startsWith(curText)) {
                    entryCounts++;
                    switch (entryCounts) {
                        case 1:
                            lblNumber1.setText(eNumbers.getKey());
                            lblNumber1.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            lblNumber2.setText(eNumbers.getKey());
                            lblNumber2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            lblNumber3.setText(eNumbers.getKey());
                            lblNumber3.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            lblNumber4.setText(eNumbers.getKey());
                            lblNumber4.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            lblNumber5.setText(eNumbers.getKey());
                            lblNumber5.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            lblNumber6.setText(eNumbers.getKey());
                            lblNumber6.setVisibility(View.VISIBLE);
                            break;
                        // A seventh or later match blanks all six buttons, and the panel then
                        // stays hidden because entryCounts exceeds 6. For example, typing "1" with
                        // numbers 1 and 10–19 gives 11 matches and shows nothing, while typing
                        // "12" can show 12 and 120–129.
                        default:
                            lblNumber1.setText("");
                            lblNumber1.setVisibility(View.INVISIBLE);
                            lblNumber2.setText("");
                            lblNumber2.setVisibility(View.INVISIBLE);
                            lblNumber3.setText("");
                            lblNumber3.setVisibility(View.INVISIBLE);
                            lblNumber4.setText("");
                            lblNumber4.setVisibility(View.INVISIBLE);
                            lblNumber5.setText("");
                            lblNumber5.setVisibility(View.INVISIBLE);
                            lblNumber6.setText("");
                            lblNumber6.setVisibility(View.INVISIBLE);
                    }
                }
            }
            setNumberSelectVisibility(entryCounts > 0 && entryCounts <= 6);
        } else {
            setNumberSelectVisibility(false);
        }
    }

    @Override
    public void onAddPressed(String curText) {
        Logger.log(this, curText);

        backCount = 0;
        setNumberSelectVisibility(false);
        if (!curText.equals("")) {
            vibrator.vibrate(Constants.vibOK, -1);
            // On the narrow layout, the pager moves to page 2 unless page 1 or 2 is already
            // showing, so the added mark ends up on a visible page.
            if (!wideScreen) {
                Fragment mkFragment = getSupportFragmentManager().findFragmentById(R.id.marksTabs);
                if (mkFragment != null && ((MarksTabFragment) mkFragment).mViewPager.getCurrentItem() != 1 && ((MarksTabFragment) mkFragment).mViewPager.getCurrentItem() != 2) {
                    ((MarksTabFragment) mkFragment).mViewPager.setCurrentItem(2, true);
                }
            }
            new Thread(() -> addNumber(curText)).start();
        } else {
            // Pressing add with nothing typed only vibrates with the error pattern and shows a
            // message.
            vibrator.vibrate(Constants.vibErr, -1);
            showMessage(getString(R.string.alert_no_number_specified));
        }
    }

    @Override
    public void onAddNumber(String res) {
        Logger.log(this, "cNumber: " + res);
        // Results from addMark: "" and "ALL" show nothing; a leading "*" marks an alert, shown on
        // the red background with the star removed, so "*12 - time bar…" shows "12 - time bar…".
        if (!res.equals("") && !res.equals("ALL")) {
            if (res.startsWith("*")) {
                showMessage(res.substring(1, res.length()), true);
            } else {
                showMessage(res);
            }
        }
        // The lists refresh after every accepted number, whether or not a message was shown.
        refreshInfo();
    }

    @Override
    public void setLoadComplete() {
        loadComplete = loadComplete + 1;
        // For marshal 0, once all loaders have reported, the fab is shown only if some
        // registration is on start but not yet started.
        if (loadComplete >= loadWait) {
            mDialog.hide();
            loadComplete = 0;

            if (marshalNumber == 0) {
                boolean isAnybodyOnStart = false;
                // Walks resultsMap by higherEntry and stops at the first registration that has an
                // on-start time but no start time.
                for (Map.Entry<String, Registration> eReg = resultsMap.firstEntry(); eReg != null && !isAnybodyOnStart; eReg = resultsMap.higherEntry(eReg.getKey().toString())) {
                    if (eReg.getValue().onStart > 0 && eReg.getValue().dtStart == 0) isAnybodyOnStart = true;
                }
                if (isAnybodyOnStart) fab.setVisibility(View.VISIBLE);
                else fab.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The number buttons and the tab frame occupy the same space, so showing one always hides the
     * other.
     */
    private void setNumberSelectVisibility(boolean visible) {
        if (visible) {
            frmNumberSelect.setVisibility(View.VISIBLE);
            marksTabs.setVisibility(View.GONE);
        } else {
            frmNumberSelect.setVisibility(View.GONE);
            marksTabs.setVisibility(View.VISIBLE);
        }
    }

    private void showMessage(final String msg) {
        showMessage(msg, false);
    }

    /**
     * Called from worker threads through addMark, addNFC and addRFID, so all view work is posted
     * to the UI thread. Orange is set first, and red replaces it for alerts.
     */
    private void showMessage(final String msg, final Boolean alert) {
        runOnUiThread(() -> {
            setNumberSelectVisibility(false);
            lblMessage.setText(msg);
            lblMessage.setBackground(ContextCompat.getDrawable(MarksActivity.this, R.drawable.btn_orange));
            if (alert) {
                lblMessage.setBackground(ContextCompat.getDrawable(MarksActivity.this, R.drawable.btn_red));
            }
            lblMessage.setVisibility(View.VISIBLE);
            marksTabs.setVisibility(View.GONE);
        });
    }

    private void hideMessage() {
        runOnUiThread(() -> {
            setNumberSelectVisibility(false);
            lblMessage.setText("");
            lblMessage.setVisibility(View.GONE);
            marksTabs.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onPrepare() {
        // Every index is replaced by a new empty instance and selectedRace is cleared. loadData
        // calls this first, so a reload drops all earlier state.
        resultsMap = new TreeMap<>();
        registrationsMap = new TreeMap<>();
        classFinish = new TreeMap<>();

        competitorsByUID = new HashMap<>();
        registrationsByUID = new HashMap<>();
        registrationsByNumber = new HashMap<>();
        registrationsByNFC = new HashMap<>();
        registrationsByRFID = new HashMap<>();
        registrationsByClSensor = new HashMap<>();
        classesByUID = new HashMap<>();

        marks = new ArrayList<>();

        selectedRace = null;
    }

    @Override
    public void onLoadFinished(String result) {
        // With no race or a blank race id, no title, timer, reader or fragments are set up.
        if (selectedRace == null) return;
        if (selectedRace.rUID.equals("")) return;

        if (!result.equals("OK")) {
            // A failed load shows the error text in a box whose button finishes the activity.
            mDialog.showBox("", result, (dialog, which) -> MarksActivity.this.finish());
        }

        // The title shows the marshal number re-read from preferences, the formatted race date and
        // the race name; ChronoTimer appends the current time to it every second.
        title = "[ " + Integer.toString(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("marshalNumber", 0)) + " ] " + Service.formatSQLDate(selectedRace.date) + " " + selectedRace.name;
        lblRaceInfo.setText(title);
        // Any previous timer is cancelled first, so a repeated load does not leave two timers
        // writing the clock.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new ChronoTimer(), 500L, 1000L);

        if (marshalNumber == 0) {
            boolean isAnybodyOnStart = false;
            for (Map.Entry<String, Registration> eReg = resultsMap.firstEntry(); eReg != null && !isAnybodyOnStart; eReg = resultsMap.higherEntry(eReg.getKey().toString())) {
                if (eReg.getValue().onStart > 0 && eReg.getValue().dtStart == 0) isAnybodyOnStart = true;
            }
            if (isAnybodyOnStart) fab.setVisibility(View.VISIBLE);
            else fab.setVisibility(View.INVISIBLE);
        }

        setReaderMode(selectedRace.useNfc);

        // The service is started before the receiver is registered. Both happen only for marshal
        // 0, and onResume re-registers only the receiver.
        if (selectedRace.useRfid && marshalNumber == 0) {
            startService(new Intent(this, RFIDService.class));
            ContextCompat.registerReceiver(this, receiverRFID, new IntentFilter("org.marshalone.rfid"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (selectedRace.useCurrentLoop && marshalNumber == 0) {
            startService(new Intent(this, KartChronoService.class));
            ContextCompat.registerReceiver(this, receiverCurrentLoop, new IntentFilter("org.marshalone.kart_chrono"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // On restart the loader finishes again. If the keyboard fragment already exists, all
        // fragments were added before and must not be added twice; their lists reload from the
        // data just loaded (fragments restored with a rebuilt screen loaded before it was there).
        boolean loaded = false;
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            if (frag.getClass().equals(KeyboardFragment.class)) {
                loaded = true;
            }
        }
        // The keyboard fragment is the marker for an earlier build, so only the lists are reloaded
        // here.
        if (loaded) {
            refreshInfo();
            return;
        }

        //Keyboard
        Bundle arguments = new Bundle();

        KeyboardFragment fragment = new KeyboardFragment(this);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().add(R.id.keyboardFrame, fragment).commit();

        //Marks Tabs
        arguments = new Bundle();

        arguments.putString("rUID", RUID);
        MarksTabFragment fragmentMarksTab = new MarksTabFragment();
        // marksFrame exists only in the wide layout. Its presence sets wideScreen, which later
        // decides where addNumber finds MarksListFragment, whether onAddPressed switches pages and
        // which loaders refreshInfo restarts.
        if (findViewById(R.id.marksFrame) != null) {
            wideScreen = true;
            arguments.putBoolean("WIDESCREEN", true);

            // The editable race results pane is added only for marshal 0; other marshals get the
            // frame hidden.
            if (marshalNumber == 0) {
                findViewById(R.id.marksFrame).setVisibility(View.VISIBLE);
                Bundle argumentsRaceResults = new Bundle();
                argumentsRaceResults.putString("rUID", RUID);
                argumentsRaceResults.putBoolean("readOnly", false);
                RaceResultsFragment fragmentMarks = new RaceResultsFragment();
                fragmentMarks.setArguments(argumentsRaceResults);
                getSupportFragmentManager().beginTransaction().add(R.id.marksFrame, fragmentMarks).commit();
            } else {
                findViewById(R.id.marksFrame).setVisibility(View.GONE);
            }

            Bundle argumentsMarksList = new Bundle();
            argumentsMarksList.putString("rUID", RUID);
            MarksListFragment fragmentMarksList = new MarksListFragment();
            fragmentMarksList.setArguments(argumentsMarksList);
            getSupportFragmentManager().beginTransaction().add(R.id.marksListFrame, fragmentMarksList).commit();
        } else {
            wideScreen = false;
            arguments.putBoolean("WIDESCREEN", false);
        }

        fragmentMarksTab.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().add(R.id.marksTabs, fragmentMarksTab).commit();
    }

    @Override
    public String loadInBackground() {
        return loadData();
    }

    /**
     * Synchronized on the activity, like addMark, startCompetitors and the tag handlers, so no
     * mark is added while the maps are being rebuilt. It returns "OK" or "Error loading race
     * data|" plus the exception text, which onLoadFinished shows.
     */
    private synchronized String loadData() {
        Logger.log(this, "start loading race data");
        onPrepare();
        try {
            selectedRace = Race.getFromDB(this, RUID);

            // A closed race gets a box that finishes the activity, but loading still continues to
            // the end.
            if (selectedRace != null && selectedRace.raceState == RaceState.RACE_CLOSED) {
                mDialog.showBox("", getString(R.string.msg_race_closed), (dialog, which) -> MarksActivity.this.finish());
            }

            classesByUID.clear();
            for (int i = 0; i < selectedRace.classRs.size(); i++) {
                // Classes with UID ORG or MEDIA are left out here and in the registration loop, so
                // their members cannot be found or marked; every other class starts in classFinish
                // with "".
                if (!selectedRace.classRs.get(i).clUID.equals("ORG") && !selectedRace.classRs.get(i).clUID.equals("MEDIA")) {
                    classesByUID.put(selectedRace.classRs.get(i).clUID, selectedRace.classRs.get(i));
                    classFinish.put(selectedRace.classRs.get(i).clUID, "");
                }
            }
            ArrayList<Registration> regs = Race.getRegistrationsList(this, selectedRace.rUID);
            competitorsByUID.clear();
            registrationsByNumber.clear();
            registrationsByUID.clear();
            registrationsByNFC.clear();
            registrationsByRFID.clear();
            registrationsByClSensor.clear();
            for (int i = 0; i < regs.size(); i++) {
                Registration registration = regs.get(i);
                if (!registration.clss.clUID.equals("ORG") && !registration.clss.clUID.equals("MEDIA")) {
                    // A competitor registered in several classes keeps the Competitor object from
                    // the first registration loaded.
                    if (!competitorsByUID.containsKey(registration.competitor.cUID)) {
                        competitorsByUID.put(registration.competitor.cUID, registration.competitor);
                    }
                    registrationsByUID.put(registration.competitor.cUID + "/" + registration.clss.clUID, registration);
                    registrationsByNumber.put(registration.number, registration);
                    if (!registration.nfc.equals("")) registrationsByNFC.put(registration.nfc, registration);
                    if (!registration.rfid.equals("")) {
                        // The rfid field may hold several tags separated by "@", and empty pieces
                        // are skipped, so "A1@@A2" indexes A1 and A2 to the same registration. A
                        // tag shared by two registrations points to the one loaded later.
                        String[] RFIDs = registration.rfid.split("@");
                        for (String rfid : RFIDs) {
                            if (!rfid.equals("")) registrationsByRFID.put(rfid, registration);
                        }
                    }
                    if (!registration.clSensor.equals("")) registrationsByClSensor.put(registration.clSensor, registration);
                }
            }
            regs.clear();
            // Each result row gets its sort key in resultsMap, and registrationsMap links
            // "number|class" to that key. Any row with a finish time marks its class "yes", which
            // the leader-finish rule in addMark relies on.
            regs = Race.getResultsByMarshal(this, selectedRace.rUID, "", 0, competitorsByUID, classesByUID, false, true);
            for (int i = 0; i < regs.size(); i++) {
                String sortKey = generateSortKey(regs.get(i));
                resultsMap.put(sortKey, regs.get(i));
                registrationsMap.put(regs.get(i).number + "|" + regs.get(i).clss.clUID, sortKey);
                if (regs.get(i).dtFin > 0) {
                    classFinish.remove(regs.get(i).clss.clUID);
                    classFinish.put(regs.get(i).clss.clUID, "yes");
                }
            }

            // Marshal 999 loads technical marks; every other marshal loads the marks recorded
            // under its own number.
            if (marshalNumber == 999) {
                marks = Race.getTechMarks(this, selectedRace.rUID);
            } else {
                marks = Race.getMarks(this, selectedRace.rUID, "", marshalNumber, classesByUID, true);
            }
        } catch (Exception e) {
            Logger.log(Level.Error, this, e.toString());
            return "Error loading race data|" + e.toString();
        }
        Logger.log(this, "race data loaded");
        return "OK";
    }

    /**
     * The synchronized method only launches the thread; the thread itself takes the activity
     * monitor, the same one addMark uses, so no mark lands in the middle of a start. Every
     * registration that is on start but not started receives the same startTime.
     */
    public synchronized void startCompetitors() {
        Logger.log(this);
        new Thread(() -> {
            synchronized (MarksActivity.this) {
                long startTime = Service.getNow() + App.Companion.getTimeShift();
                for (Map.Entry<String, Registration> eReg : registrationsByUID.entrySet()) {
                    Registration reg = eReg.getValue();
                    if (reg.onStart > 0 && reg.dtStart == 0) {
                        String regKey = reg.number + "|" + reg.clss.clUID;
                        // The old sort key is read before setStart changes the registration, so
                        // updateResultsMap can remove the stale entry.
                        String oldSortKey = registrationsMap.get(regKey);
                        try {
                            reg.setStart(startTime);
                        } catch (Exception e) {
                            runOnUiThread(() -> mDialog.showBox("", getString(R.string.alert_db_error, e.toString())));
                            e.printStackTrace();
                        }
                        updateResultsMap(oldSortKey, reg);
                    }
                }
            }
            refreshInfo();
        }).start();
    }

    public synchronized void addNFC(String tagId) {
        Logger.log(this, "tagId: " + tagId);
        // The raw read is logged before the lookup, so tags with no registration are still sent to
        // the exchange log.
        if (marshalNumber != 999) logMark("NFC", tagId, 0);
        else logMark("NFC_technical", tagId, 0);
        Registration registration = registrationsByNFC.get(tagId);
        if (registration == null) {
            showMessage(getString(R.string.msg_NFC_not_found));
            return;
        }
        addNumber(registration.number);
    }

    public synchronized void addRFID(String tagId) {
        Logger.log(this, "tagId: " + tagId);
        if (marshalNumber != 999) logMark("RFID", tagId, 0);
        else logMark("RFID_technical", tagId, 0);
        // The read time is stored before the lookup, so every read, including unknown tags, counts
        // for the 5-second check of later reads.
        long markTime = Service.getNow() + App.Companion.getTimeShift();
        RFIDtime.put(tagId, markTime);
        Registration registration = registrationsByRFID.get(tagId);
        if (registration == null) {
            showMessage(getString(R.string.msg_RFID_not_found));
            return;
        }
        // A registration carrying several tags is counted once per pass. For example, with rfid
        // "A1@A2", A1 read at 10 000 ms and A2 at 13 000 ms, the gap of 3 000 ms is under 5 000,
        // so the A2 read is only logged.
        if (!registration.rfid.equals("")) {
            String[] RFIDs = registration.rfid.split("@");
            for (String rfid : RFIDs) {
                if (!rfid.equals("") && !rfid.equals(tagId) && RFIDtime.containsKey(rfid)) {
                    long prevMarkTime = RFIDtime.get(rfid);
                    if (markTime - prevMarkTime < 5000) {
                        Logger.log(this, "This is a reserve tagId: " + tagId + "\nPrevious tagId was " + rfid + " at " + Service.formatTime(prevMarkTime) + " (less than 5 seconds ago)");
                        return;
                    }
                }
            }
        }
        addNumber(registration.number);
    }

    public synchronized void addClSensor(TransponderInfo clSensorData) {
        Logger.log(this, "clSensor: " + clSensorData.toString());
        if (marshalNumber != 999)
            logMark("clSensor", Integer.toString(clSensorData.getNumber()), clSensorData.getTimestamp());
        else logMark("clSensor_technical_inspection", Integer.toString(clSensorData.getNumber()), clSensorData.getTimestamp());
        Registration registration = registrationsByClSensor.get(Integer.toString(clSensorData.getNumber()));
        if (registration == null) {
            showMessage(getString(R.string.msg_cl_sensor_not_found, Integer.toString(clSensorData.getNumber())));
            return;
        }
        // The sensor's own timestamp is compared with the last accepted one: 12 000 after 9 000 is
        // a 3 000 ms gap and is dropped. Unlike addRFID, the time is stored only after a read is
        // accepted, and the mark itself still uses the current time through addNumber.
        if (!registration.clSensor.equals("") && RFIDtime.containsKey(Integer.toString(clSensorData.getNumber()))) {
            long prevMarkTime = RFIDtime.get(Integer.toString(clSensorData.getNumber()));
            if (clSensorData.getTimestamp() - prevMarkTime < 5000) {
                Logger.log(this, "Too short time between tag reading tagId: " + clSensorData.getNumber() + "\nPrevious reading was at " + Service.formatTime(prevMarkTime) + " (less than 5 seconds ago)");
                return;
            }
        }
        RFIDtime.put(Integer.toString(clSensorData.getNumber()), clSensorData.getTimestamp());
        addNumber(registration.number);
    }

    /**
     * When a mark is selected in MarksListFragment, the number takes that mark's time, and after
     * success the mark is removed from its old registration and from marks, which moves the mark
     * from one number to another. A result of "-1" means nothing was added, so neither the removal
     * nor onAddNumber happens.
     */
    public void addNumber(String cNumber, long markTime) {
        if (marshalNumber != 999) logMark("Number", cNumber, markTime);
        else logMark("Number_technical", cNumber, markTime);
        Fragment fragmentMarksList;
        // The wide layout has its own list frame; the narrow one keeps the list inside the tab
        // pager.
        if (wideScreen) {
            fragmentMarksList = getSupportFragmentManager().findFragmentById(R.id.marksListFrame);
        } else {
            fragmentMarksList = Service.getFragmentFromTabs(this, MarksListFragment.class, R.id.marksTabs);
        }
        Mark selectedMark = null;
        if (fragmentMarksList != null) selectedMark = ((MarksListFragment) fragmentMarksList).selectedMark;

        if (selectedMark != null) markTime = selectedMark.markTime;
        if (!cNumber.equals("")) {
            String res = addMark(cNumber, markTime, selectedMark);
            if (!res.equals("-1")) {
                if (selectedMark != null) {
                    synchronized (this) {
                        try {
                            if (fragmentMarksList != null) ((MarksListFragment) fragmentMarksList).selectedMark = null;
                            Registration reg;
                            // The old registration is the first entry for the selected mark's
                            // number in key order, which is the first class when that number has
                            // several.
                            Map.Entry<String, String> eReg = registrationsMap.higherEntry(selectedMark.cNumber + "|");
                            reg = resultsMap.get(eReg.getValue().toString());
                            // The key is computed before the mark is removed, so updateResultsMap
                            // drops the stale entry.
                            String oldSortKey = generateSortKey(reg);
                            reg.marks.remove(selectedMark);
                            updateResultsMap(oldSortKey, reg);
                            selectedMark.removeMark(this);
                            int i = 0;
                            while (i < marks.size() && !marks.get(i).equals(selectedMark)) {
                                i++;
                            }
                            marks.remove(i);
                            // Re-sorting keeps marks in ascending mark time after the removal.
                            Collections.sort(marks, (o1, o2) -> Long.compare(o1.markTime, o2.markTime));
                        } catch (Exception e) {
                            Logger.log(Level.Error, this, e.toString());
                        }
                    }
                }
                onAddNumber(res);
            }
        }
    }

    public void addNumber(String cNumber) {
        // Uses the current time plus the app's time shift, the same clock used for starts, tag
        // reads and the on-screen time.
        addNumber(cNumber, Service.getNow() + App.Companion.getTimeShift());
    }

    private void logMark(String markType, String mark, long markTime) {
        // A markTime of 0 means "now". The log line joins race id, type, marshal number, value and
        // time with "|", and it is queued through ExchangeService.
        long markTimeFin = ((markTime == 0) ? Service.getNow() + App.Companion.getTimeShift() : markTime);
        try {
            String markLogMSM = RUID + "|" + markType + "|" + Integer.toString(marshalNumber) + "|" + mark + "|" + Long.toString(markTimeFin);
            ExchangeService.addExchange(this, markLogMSM, "logMark^MARSHONE");
        } catch (Exception e) {
            Logger.log(Level.Error, this, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the text for onAddNumber, or "-1" when nothing was recorded, in which case a message
     * has already been shown or the class choice was dismissed. Registrations are found through
     * registrationsMap and resultsMap, and each change goes through updateResultsMap.
     */
    public synchronized String addMark(String cNumber, long markTime, Mark selectedMark) {
        if (selectedMark != null) Logger.log(this, "cNumber: " + cNumber + " mark time:" + markTime + " selected mark: " + selectedMark.toString());
        else Logger.log(this, "cNumber: " + cNumber + " mark time:" + markTime + " selected mark: no");
        String retStr = "";
        String reason = "";
        Registration reg;
        TreeMap<String, Registration> regs = new TreeMap<>();
        // Keys look like "12|A". higherEntry("12|") returns the first key after "12|", which is
        // "12|A" if it exists; "120|A" sorts before "12|" because '0' is lower than '|'. When no
        // "12|" key exists, the loop ends at once and the "no registration" message follows.
        Map.Entry<String, String> eReg = registrationsMap.higherEntry(cNumber + "|");
        if (eReg == null) {
            showMessage(getString(R.string.msg_no_registration, cNumber));
            return "-1";
        }
        while (eReg != null && eReg.getKey().toString().startsWith(cNumber + "|")) {
            reg = resultsMap.get(eReg.getValue().toString());
            // Only marshal 0 filters out finished, DNF and hidden classes and collects the
            // reasons; other marshals accept every class the number is registered in.
            if (marshalNumber == 0) {
                if (reg.dtFin > 0)
                    reason += "\n" + getString(R.string.msg_already_finished, cNumber, reg.clss.name);
                if (reg.dnf > 0)
                    reason += "\n" + getString(R.string.msg_DNF, reg.clss.name, cNumber, reg.dnfComment);
                if (!reg.clss.showInMarksList)
                    reason += "\n" + getString(R.string.msg_class_is_switched_off, cNumber, reg.clss.name);
            }
            if ((reg.dtFin == 0 && reg.dnf == 0 && reg.clss.showInMarksList) || marshalNumber != 0) {
                regs.put(eReg.getKey().toString(), reg);
            }
            eReg = registrationsMap.higherEntry(eReg.getKey().toString());
        }
        if (regs.size() == 0) {
            if (reason.equals("")) reason = getString(R.string.msg_no_registration, cNumber);
            showMessage(reason);
            return "-1";
        }
        // With several classes, the last one in key order that is on start or started is used.
        // Otherwise the user picks from a list keyed by class name, so two classes with the same
        // name show as one.
        if (regs.size() > 1) {
            reg = null;
            for (Map.Entry<String, Registration> e1 : regs.entrySet()) {
                if (e1.getValue().onStart > 0 || e1.getValue().dtStart > 0) {
                    reg = e1.getValue();
                }
            }
            if (reg == null) {
                TreeMap<String, Registration> map = new TreeMap<>();
                for (String key : regs.keySet())
                    map.put(regs.get(key).clss.name, regs.get(key));

                reg = mDialog.showList(getString(R.string.msg_registration_in_more_than_one_class, cNumber), map);
                if (reg == null) return "-1";
            }
        } else {
            reg = regs.get(regs.firstKey());
        }

        String oldSortKey = generateSortKey(reg);
        // The technical marshal records one check per registration; a second scan only reports
        // that it has already passed.
        if (marshalNumber == 999) {
            if (reg.techCheck > 0) {
                lastAddedReg = reg;
                return getString(R.string.msg_tech_already_passed, reg.number);
            }
            try {
                reg.setTechCheck(markTime);
                updateResultsMap(oldSortKey, reg);
                lastAddedReg = reg;
                return cNumber + " " + reg.clss.name + " " + reg.competitor.name + " " + reg.competitor.city;
            } catch (Exception e) {
                Logger.log(Level.Error, this, e.toString());
                return e.toString();
            }
        } else {
            // minLapTime is in seconds. With 30 s, a previous mark at 100 000 ms and this one at
            // 120 000 ms, the 20 000 ms gap is under 30 000 and the mark is refused. For marshal 0
            // with no laps yet, the previous time is the start time; a 0 skips the check.
            if (reg.clss.minLapTime > 0) {
                long prevMark = getLastMarkTimeByMarshal(marshalNumber, reg);
                if (prevMark != 0 && markTime - prevMark < reg.clss.minLapTime * 1000) {
                    showMessage(getString(R.string.msg_too_fast_lap, cNumber, Service.formatTime(prevMark), Service.formatShortTime(markTime - prevMark)));
                    return "-1";
                }
            }
            // Checkpoint marshals record every accepted mark. The reply is either an alert with
            // the time-bar excess or the number plus this marshal's mark count, for example "12 -
            // 3" after the third mark.
            if (marshalNumber != 0) {
                try {
                    reg.addMark(marshalNumber, markTime);
                    marks.add(Mark.getMark(this, selectedRace.rUID, reg.competitor.cUID, cNumber, reg.clss.clUID, marshalNumber, markTime));
                    updateResultsMap(oldSortKey, reg);
                } catch (Exception ex) {
                    Logger.log(Level.Error, this, ex.toString());
                }
                Long timebarTime = getCheckpointTimebar(marshalNumber, reg, markTime);
                if (timebarTime > 0) return "*" + cNumber + " - " + getString(R.string.msg_timebar, Service.formatTime(Service.getDayLong() + timebarTime));
                else return cNumber + " - " + Integer.toString(getMarksCountByMarshal(marshalNumber, reg));
            } else {
                // For marshal 0, the first scan puts the rider on start, a second scan before the
                // start is refused, and scans after the start are laps. A rider already on start
                // but not started gets neither branch below.
                if (reg.onStart > 0 && reg.dtStart == 0) {
                    showMessage(getString(R.string.msg_already_onstart, cNumber));
                    return "-1";
                }
                if (reg.onStart == 0) {
                    try {
                        reg.setOnStart(markTime);
                        updateResultsMap(oldSortKey, reg);
                    } catch (Exception ex) {
                        Logger.log(Level.Error, this, ex.toString());
                    }
                } else {
                    if (reg.dtStart > 0) {
                        try {
                            reg.addMark(marshalNumber, markTime);
                            marks.add(Mark.getMark(this, selectedRace.rUID, reg.competitor.cUID, cNumber, reg.clss.clUID, marshalNumber, markTime));
                            boolean finish = false;
                            int lapsToGo = 0;
                            long timeToGo = 0;
                            // The finish is decided in order: the class finishes behind its leader
                            // once anyone has finished; otherwise a pure lap race finishes when
                            // the number of marks equals laps (10 laps with 7 marks leaves 3 to
                            // go); otherwise a timed race applies the rules below.
                            if (reg.clss.leaderFinish && classFinish.get(reg.clss.clUID).equals("yes")) {
                                finish = true;
                            } else if (reg.clss.laps > 0 && reg.clss.raceTime == 0) {
                                if (reg.marks.size() == reg.clss.laps) finish = true;
                                else lapsToGo = reg.clss.laps - reg.marks.size();
                            } else if (reg.clss.laps >= 0 && reg.clss.raceTime > 0) {
                                // The results map is updated first so that this mark counts toward
                                // choosing the leader. The key is then re-derived, because the
                                // final updateResultsMap must remove this newer key.
                                if (reg.clss.leaderTimeoutMark == 0) {
                                    updateResultsMap(oldSortKey, reg);
                                    oldSortKey = generateSortKey(reg);
                                    int k = 0;
                                    // The first key above "classUID|0" is the first non-DNF entry
                                    // of the class, which has the most marks, i.e. the leader.
                                    Registration leaderReg = resultsMap.higherEntry(reg.clss.clUID + "|0").getValue();
                                    do {
                                        // The timeout mark is the leader's first mark at least
                                        // raceTime minutes after its start. With raceTime 20 and
                                        // the leader's start at 0, marks at 1 190 000 and 1 250
                                        // 000 give 1 250 000. It is saved with the class, so it is
                                        // found only once.
                                        if (leaderReg.marks.get(k).markTime - leaderReg.dtStart >= leaderReg.clss.raceTime * 60 * 1000) {
                                            reg.clss.leaderTimeoutMark = leaderReg.marks.get(k).markTime;
                                            reg.clss.saveToDB();
                                        }
                                        k++;
                                    } while (k < leaderReg.marks.size() && reg.clss.leaderTimeoutMark == 0);
                                }
                                if (reg.clss.leaderTimeoutMark > 0 && markTime >= reg.clss.leaderTimeoutMark) {
                                    // The count starts at -1, so the mark that first crosses the
                                    // timeout counts as lap 0. With laps 1: that mark gives 0
                                    // (last lap), and the next gives 1 and finishes. With laps 0,
                                    // the crossing mark finishes at once.
                                    int LapsAfterTimeout = -1;
                                    for (int i = 0; i < reg.marks.size(); i++) {
                                        if (reg.marks.get(i).markTime >= reg.clss.leaderTimeoutMark) LapsAfterTimeout++;
                                    }
                                    if (LapsAfterTimeout >= reg.clss.laps) finish = true;
                                    else lapsToGo = reg.clss.laps - LapsAfterTimeout;
                                } else {
                                    // Before the timeout is known or reached, the remaining time
                                    // is shown: with raceTime 20 and 18 minutes elapsed, timeToGo
                                    // is 120 000 ms; a negative value reports time exceeded.
                                    timeToGo = reg.clss.raceTime * 60L * 1000L - (markTime - reg.dtStart);
                                }
                            }
                            if (finish) {
                                // The first finish in a class marks it "yes", which ends the race
                                // for everyone in a leader-finish class on their next mark.
                                reg.setFinish(markTime);

                                retStr = getString(R.string.s_finish, cNumber);
                                classFinish.remove(reg.clss.clUID);
                                classFinish.put(reg.clss.clUID, "yes");
                            } else if (lapsToGo == 1) {
                                retStr = getString(R.string.s_last_lap, cNumber);
                            } else if (lapsToGo > 0) {
                                // The plural form is chosen by lapsToGo, which is passed again
                                // together with the number as format arguments.
                                retStr = getResources().getQuantityString(R.plurals.s_laps_to_go, lapsToGo, lapsToGo, cNumber);
                            } else if (timeToGo != 0) {
                                if (timeToGo > 0) retStr = getString(R.string.s_time_to_go, cNumber, Service.formatShortTime(timeToGo));
                                else retStr = getString(R.string.s_time_exceed, cNumber);
                            } else {
                                retStr = cNumber;
                            }
                            updateResultsMap(oldSortKey, reg);
                        } catch (Exception ex) {
                            Logger.log(Level.Error, this, ex.toString());
                            retStr = ex.toString();
                        }
                    }
                }
            }
        }
        return retStr;
    }

    /**
     * Builds "classUID|dnf|99999-marks|time|number|competitorUID". For class A, not DNF, 3 marks,
     * last mark 600 000 ms after the start and a penalty of 10, the key is "A|0|99996|" plus (600
     * 000 + getDayLong() + 10 000), then "|12|" and the competitor UID. Fewer remaining from 99999
     * means more marks, which sorts earlier.
     */
    public String generateSortKey(Registration reg) {
        String sortKey = "";
        sortKey += reg.clss.clUID + "|";
        if (reg.dnf != 0) sortKey += "1|";
        else sortKey += "0|";
        int marksCount = getMarksCountByMarshal(marshalNumber, reg);
        long lastMarkTime = getLastMarkTimeByMarshal(marshalNumber, reg);
        sortKey += Integer.toString(99999 - marksCount) + "|";
        if (reg.dtFin == 0) {
            // While unfinished, the time part is the elapsed time to the last mark with the
            // penalty in seconds, or the start time, or the on-start time if the rider has not
            // started.
            if (marksCount > 0) sortKey += Long.toString((lastMarkTime - reg.dtStart) + Service.getDayLong() + reg.penalty * 1000) + "|";
            else if (reg.dtStart > 0) sortKey += Long.toString(reg.dtStart) + "|";
            else sortKey += Long.toString(reg.onStart) + "|";
        } else {
            sortKey += Long.toString((reg.dtFin - reg.dtStart) + Service.getDayLong() + reg.penalty) + "|";
        }
        sortKey = sortKey + reg.number + "|" + reg.competitor.cUID;
        return sortKey;
    }

    /**
     * oldSortKey must be computed before the registration changes; otherwise the old entry stays
     * in resultsMap beside the new one. registrationsMap and registrationsByUID are moved along
     * with it, and the registration becomes lastAddedReg.
     */
    public void updateResultsMap(String oldSortKey, Registration reg) {
        resultsMap.remove(oldSortKey);
        String sortKey = generateSortKey(reg);
        resultsMap.put(sortKey, reg);
        registrationsMap.remove(reg.number + "|" + reg.clss.clUID);
        registrationsMap.put(reg.number + "|" + reg.clss.clUID, sortKey);
        registrationsByUID.put(reg.competitor.cUID + "/" + reg.clss.clUID, reg);
        lastAddedReg = reg;
    }

    /**
     * Counts only the marks recorded by the given marshal number, so lap counts and sort keys are
     * per marshal.
     */
    private int getMarksCountByMarshal(int marshalNumber, Registration reg) {
        int marksCount = 0;
        if (reg.marks.size() != 0) {
            for (int i = 0; i <= reg.marks.size() - 1; i++) {
                if (reg.marks.get(i).marshalNumber == marshalNumber) marksCount++;
            }
        }
        return marksCount;
    }

    /**
     * Scans from the newest mark back to the first one from this marshal. When there is none,
     * marshal 0 falls back to the start time, and other marshals get 0, which disables the
     * lap-time check in addMark.
     */
    private long getLastMarkTimeByMarshal(int marshalNumber, Registration reg) {
        long prevMark = 0;
        if (reg.marks.size() != 0) {
            int i = reg.marks.size() - 1;
            while ((i >= 0) && (prevMark == 0)) {
                if (reg.marks.get(i).marshalNumber == marshalNumber) {
                    prevMark = reg.marks.get(i).markTime;
                }
                i -= 1;
            }
        }
        if (marshalNumber == 0 && prevMark == 0) {
            prevMark = reg.dtStart;
        }
        return prevMark;
    }

    /**
     * Checkpoints are ", "-separated entries. Only entries containing "{seconds}" matter, and
     * their title is the text before the first "*", "(", "[" or "{". "3-5{3600}" matches marshal 3
     * or 5 but not 4. With the start at s and a mark at s+3 700 000, the result is 100 000 ms over
     * the time bar; 0 means within it or not started.
     */
    private long getCheckpointTimebar(int marshalNumber, Registration reg, long markTime) {
        if (reg.dtStart == 0) return 0;
        String[] cp = reg.clss.checkpoints.split(", ");
        String marshalNumberString = Integer.toString(marshalNumber);
        for (String checkpoint : cp) {
            if (checkpoint.split("\\{").length > 1) {
                String cpTitle = checkpoint.split("\\*")[0].split("\\(")[0].split("\\[")[0].split("\\{")[0];
                if ((cpTitle.contains("-") && (cpTitle.split("\\-")[0].equals(marshalNumberString) || cpTitle.split("\\-")[1].equals(marshalNumberString))) || cpTitle.equals(marshalNumberString)) {
                    long cpTimebar = Long.parseLong(checkpoint.split("\\{")[1].split("\\}")[0]) * 1000;
                    if (reg.dtStart + cpTimebar < markTime) {
                        return markTime - (reg.dtStart + cpTimebar);
                    }
                }
            }
        }
        return 0;
    }

    public void refreshInfo() {
        try {
            // The fab is shown again whenever someone is waiting on start, since a new on-start
            // scan can arrive after it was hidden.
            if (marshalNumber == 0) {
                boolean isAnybodyOnStart = false;
                for (Map.Entry<String, Registration> eReg = resultsMap.firstEntry(); eReg != null && !isAnybodyOnStart; eReg = resultsMap.higherEntry(eReg.getKey().toString())) {
                    if (eReg.getValue().onStart > 0 && eReg.getValue().dtStart == 0) isAnybodyOnStart = true;
                }
                boolean isAnybodyOnStart_fin = isAnybodyOnStart;
                runOnUiThread(() -> {
                    if (isAnybodyOnStart_fin) fab.setVisibility(View.VISIBLE);
                    else fab.setVisibility(View.INVISIBLE);
                });
            }
            // Loaders are restarted by tag: the marks list always, race results only for marshal
            // 0, and the common and start-queue lists for marshal 0 or the wide layout.
            McLoader.restart(getSupportFragmentManager(), "MARKS");
            if (marshalNumber == 0) {
                McLoader.restart(getSupportFragmentManager(), "RES");
            }
            if (marshalNumber == 0 || wideScreen) {
                McLoader.restart(getSupportFragmentManager(), "COMMON");
                McLoader.restart(getSupportFragmentManager(), "STARTQUEUE");
            }
        } catch (Exception ex) {
            Logger.log(this, "err: " + ex.toString());
        }
    }

    public BroadcastReceiver receiverRFID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.contentEquals("org.marshalone.rfid")) {
                // The data string's part before the first "|" is the tag id; anything after it is
                // ignored.
                String tagId = intent.getStringExtra("org.marshalone.data_string").split("\\|")[0];
                // Vibration happens on the UI thread, while addRFID, which is synchronized and
                // touches the database, runs on a new thread.
                runOnUiThread(() -> {
                    vibrator.vibrate(Constants.vibOK, -1);
                    new Thread(() -> addRFID(tagId)).start();
                });
            }
        }
    };

    public BroadcastReceiver receiverCurrentLoop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.contentEquals("org.marshalone.kart_chrono")) {
                TransponderInfo tagData = intent.getParcelableExtra("org.marshalone.kart_chrono_data");
                runOnUiThread(() -> new Thread(() -> addClSensor(tagData)).start());
            }
        }
    };

    public BroadcastReceiver receiverExchange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a data-changed broadcast that lists this race's id shows the refresh bar; the
            // data is reloaded only when the user taps it.
            if (action.contentEquals("org.weldaza.marshalone.exchange") && intent.hasExtra("org.weldaza.marshalone.exchange.data_changed")) {
                ArrayList<String> changedRaces = intent.getStringArrayListExtra("org.marshalone.exchange.RUID");
                if (changedRaces.contains(RUID)) {
                    vibrator.vibrate(Constants.vibOK, -1);
                    frmRefresh.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler always returns false, so nothing else is kept from seeing the message.
            switch (msg.what) {
                case 1:
                    backCount = 0;
                    break;
                case 2:
                    lblCurNumber.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    };

    class ChronoTimer extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(() -> {
                // Ticks before a race has loaded are ignored; the first tick comes 500 ms after
                // scheduling, then one every second.
                if (selectedRace == null) return;
                String curTime = Service.formatTime(Service.getNow() + App.Companion.getTimeShift());
                lblCurTime.setText(curTime);
                lblRaceInfo.setText(title + " " + curTime);
            });
        }
    }

    @Override
    public void onNfcDiscovered(String tagId) {
        Logger.log(this, "tagId: " + tagId);
        runOnUiThread(() -> {
            vibrator.vibrate(Constants.vibOK, -1);
            // Each tag is handled on a new thread so the synchronized addNFC and the database work
            // stay off the UI thread.
            new Thread(() -> addNFC(tagId)).start();
        });
    }

    private void setReaderMode(boolean state) {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        if(nfc != null){
            // The nfcSupport preference records whether an adapter exists. If the adapter is off,
            // a toast is shown on every call, including when reader mode is being turned off in
            // onPause.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("nfcSupport", true).apply();
            if (nfc.isEnabled()) {
                if(state){
                    // Reader mode listens only for NFC-A tags and skips the NDEF check, so the tag
                    // id reaches NFCReader without reading tag content.
                    int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
                    nfc.enableReaderMode(this, new NFCReader(this), READER_FLAGS, null);
                }else{
                    nfc.disableReaderMode(this);
                }
            } else {
                Toast.makeText(this, getString(R.string.msg_NFC_disabled), Toast.LENGTH_LONG).show();
            }
        } else {
            // The preference defaults to true, so the "no NFC" toast shows once; the same call
            // flips it to false.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nfcSupport", true)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("nfcSupport", false).apply();
                Toast.makeText(this, getString(R.string.msg_no_NFC_support), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
