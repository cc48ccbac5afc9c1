/*
 * Lets the user pick a race and a marshal post from local data, protected by a password, and
 * stores the choice in default shared preferences under "activeRace" and "marshalNumber" before
 * returning RESULT_OK. Races load on a worker thread when the screen opens. Choosing a race then
 * loads that race's marshal list on another worker thread, and the two inner adapters show both
 * lists. The saved race and marshal number preselect the spinners, so reopening the screen shows
 * the last choice. Other buttons switch to competitor mode, ask whether to quit, or open the RFID
 * test screen.
 */
package org.weldaza.marshalone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.weldaza.marshalone.App;
import org.weldaza.marshalone.R;
import org.weldaza.marshalone.objects.race.Marshal;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.utils.Constants;
import org.weldaza.utils.Service;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    MDialog mDialog;
    Button btnSave, btnQuit, btnCompetitor, btnRfidTest;
    EditText txtPassword;
    Vibrator vibrator;
    Spinner lstRaces, lstMarshals;

    /**
     * Filled by the loading thread in onCreate and read only inside the runOnUiThread block that
     * follows it; stays null when the query throws.
     */
    private ArrayList<Race> races;
    /**
     * Replaced as a whole on the UI thread each time a race is chosen rather than changed in
     * place.
     */
    private ArrayList<Marshal> marshals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // When a nonzero working period is set and the current time plus the app's time shift is
        // past it, a message is shown and the activity is finished; finish() only schedules
        // closing, so the rest of onCreate still runs.
        if (Constants.WORKING_PERIOD != 0)
            if (Service.getNow() + App.Companion.getTimeShift() > Constants.WORKING_PERIOD) {
                Toast.makeText(this, getString(R.string.msg_demo_period_is_over), Toast.LENGTH_LONG).show();
                finish();
            }

        mDialog = MDialog.getInstance(getSupportFragmentManager());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnRfidTest = findViewById(R.id.btnRfidTest);
        btnRfidTest.setOnClickListener(this);
        btnQuit = findViewById(R.id.btnQuit);
        btnQuit.setOnClickListener(this);
        btnCompetitor = findViewById(R.id.btnCompetitor);
        btnCompetitor.setOnClickListener(this);
        txtPassword = findViewById(R.id.passwordEditText);
        txtPassword.setText("");

        TextView lblIMEI = findViewById(R.id.lblIMEI);
        lblIMEI.setText("IMEI: "+App.Companion.getIMEI());

        lstRaces = findViewById(R.id.lstRaces);
        lstMarshals = findViewById(R.id.lstMarshals);
        marshals = new ArrayList<>();

        mDialog.showProgress("",getString(R.string.s_loading));
        new Thread(() -> {
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                // An empty UID is passed on when no "userUID" is stored.
                String uid = pref.getString("userUID", "");

                races = Race.getRacesListByOrg(this, uid);
            }catch (Exception e){
                Logger.log(Level.Error, this, e.toString());
                mDialog.showBox("", getString(R.string.alert_db_error, e.toString()));
            }
            runOnUiThread(() -> {
                // Only a non-null list gets an adapter and listener; the mDialog.hide() after the
                // closing brace is outside this check, so the progress dialog is dismissed in both
                // cases.
                if (races != null) {

                lstRaces.setAdapter(new spinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, races));
                lstRaces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Each race selection builds a new marshal list on a worker thread and
                        // then swaps in a new adapter; the list shown meanwhile stays as it is.
                        String rUID = ((Race)lstRaces.getSelectedItem()).rUID;
                        mDialog.showProgress("",getString(R.string.s_loading));
                        new Thread(() -> {
                            ArrayList<Marshal> list = new ArrayList<>();
                            String[] err = {null};
                            try {
                                Race r = Race.getFromDB(SettingsActivity.this, rUID);
                                // The list starts with number 0 and ends with 998 and 999, with
                                // the race's own marshals in between; a race with marshals 3 and 7
                                // gives 0, 3, 7, 998, 999.
                                list.add(Marshal.createNew(SettingsActivity.this, rUID, 0, getString(R.string.s_marshal_0)));
                                list.addAll(r.marshals);
                                list.add(Marshal.createNew(SettingsActivity.this, rUID, 998, getString(R.string.s_commentator)));
                                list.add(Marshal.createNew(SettingsActivity.this, rUID, 999, getString(R.string.s_technical_check)));
                            }catch (Exception e){
                                Logger.log(Level.Error, this, e.toString());
                                err[0] = e.toString();
                                // On failure the partial list is dropped, so the spinner shows
                                // nothing rather than a half-built list, and the error text goes
                                // to the UI thread through err.
                                list.clear();
                            }
                            runOnUiThread(() -> {
                                marshals = list;
                                lstMarshals.setAdapter(new spinnerAdapterM(SettingsActivity.this, android.R.layout.simple_spinner_dropdown_item, marshals));
                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                                // A stored number that is not in the list, such as the 9999
                                // written by the competitor button, gives -1 and leaves the
                                // selection where it is.
                                int mNumber = pref.getInt("marshalNumber",0);
                                int sPos = ((spinnerAdapterM)lstMarshals.getAdapter()).findByNumber(mNumber);
                                if (sPos!=-1) lstMarshals.setSelection(sPos);
                                mDialog.hide();
                                if (err[0] != null) mDialog.showBox("", getString(R.string.alert_db_error, err[0]));
                            });
                        }).start();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // After the adapter is set, the race stored by an earlier save is looked up by UID
                // and selected; the listener above loads the marshals for whichever race ends up
                // selected.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                String rUID = pref.getString("activeRace", "");
                if (rUID!=null && !rUID.equals(""))
                {
                    int sPos = ((spinnerAdapter)lstRaces.getAdapter()).findByUID(rUID);
                    if (sPos!=-1) lstRaces.setSelection(sPos);
                }
                } mDialog.hide();
            });
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Every click is logged and vibrates before the switch runs.
        Logger.log(this);
        vibrator.vibrate(Constants.vibKey, -1);
        String rUID = "";
        int marshalNum = 0;
        SharedPreferences pref;
        switch (v.getId()) {
            case R.id.btnCompetitor:
                pref = PreferenceManager.getDefaultSharedPreferences(this);
                // Competitor mode clears the active race and stores marshal number 9999, then
                // returns RESULT_OK with an empty intent.
                pref.edit()
                        .putString("activeRace","")
                        .putInt("marshalNumber",9999)
                        .apply();
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.btnQuit:
                mDialog.showQuest("",getString(R.string.msg_quit), (dialog, which) -> {
                    // -1 is the value of DialogInterface.BUTTON_POSITIVE, so only the confirming
                    // button returns the "QUIT" action to the caller.
                    if (which == -1) {
                        Intent intent = new Intent();
                        intent.putExtra("action", "QUIT");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
            case R.id.btnRfidTest:
                // The RFID test screen replaces this one without setting a result.
                startActivity(new Intent(this, TestRFIDActivity.class));
                finish();
                break;
            case R.id.btnSave:
                // The typed text must equal the settings_password string resource exactly; any
                // other input stops the save.
                if (!txtPassword.getText().toString().equals(getString(R.string.settings_password))) {
                    mDialog.showBox("",getString(R.string.msg_wrong_password));
                    return;
                }
                int pos;
                // An empty adapter gives position -1, and a missing adapter gives -1 through the
                // caught exception. getItem(-1) then throws on the next line, so each of these
                // cases ends as an empty rUID and the "no race selected" message.
                try {pos = lstRaces.getAdapter().getCount()!=0?lstRaces.getSelectedItemPosition():-1;} catch (Exception ex) {pos=-1;}
                try {rUID = ((Race)lstRaces.getAdapter().getItem(pos)).rUID;} catch (Exception ex){rUID = "";}
                if (rUID.equals("")) {
                    mDialog.showBox("",getString(R.string.msg_no_race_selected));
                    return;
                }
                boolean hasRights = false;
                try {
                    // A database error shows its message and leaves hasRights false, so the
                    // no-rights message follows it.
                    hasRights = Service.checkRights(this, rUID);
                }catch (Exception e){
                    mDialog.showBox("",getString(R.string.alert_db_error, e.toString()));
                }
                if (!hasRights) {
                    mDialog.showBox("",getString(R.string.msg_no_rights_open_race));
                    return;
                }

                int mPos = lstMarshals.getSelectedItemPosition();
                // Covers a marshal list that never loaded or came back empty; these cases reuse
                // the "no race selected" message.
                if (lstMarshals.getAdapter() == null || mPos < 0) {
                    mDialog.showBox("",getString(R.string.msg_no_race_selected));
                    return;
                }
                marshalNum = ((Marshal)lstMarshals.getAdapter().getItem(mPos)).mNumber;
                pref = PreferenceManager.getDefaultSharedPreferences(this);
                // Race UID and marshal number are written in one edit with apply(), which updates
                // memory at once and writes to disk in the background.
                pref.edit()
                        .putString("activeRace",rUID)
                        .putInt("marshalNumber",marshalNum)
                        .apply();
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    /**
     * Each row and drop-down row is a fresh inflation of the given layout that shows the race name
     * followed by its date.
     */
    public class spinnerAdapter extends ArrayAdapter<Race> {
        int layout;
        public spinnerAdapter(Context context, int rResource, List<Race> races) {
            super(context, rResource, races); layout = rResource;
        }
        @NonNull public View getView(int p, View c, @NonNull ViewGroup prnt){
            LayoutInflater inflater = SettingsActivity.this.getLayoutInflater();
            View view=inflater.inflate(layout,prnt,false);
            TextView lblName = view.findViewById(android.R.id.text1);
            Race race=getItem(p);
            try {
                // If the date cannot be formatted, the raw date string is shown instead and a
                // short toast names it; the row's tag holds the race UID.
                lblName.setText(race.name.concat(" ").concat(Service.formatSQLDate(race.date)));
            } catch (Exception e) {lblName.setText(race.name.concat(" ").concat(race.date)); Toast.makeText(SettingsActivity.this, "Wrong race date: "+ race.date, Toast.LENGTH_SHORT).show();}
            lblName.setTag(race.rUID);
            return view;
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup prnt) {
            return getView(p, c, prnt);
        }

        /**
         * Linear scan that stops at the first race whose rUID matches; an empty UID or no match
         * returns -1.
         */
        public int findByUID(String rUID){
            int pos=-1;
            if(!rUID.equals(""))
                for(int i=0;(pos==-1)&&(i<getCount());i++)
                    if(getItem(i).rUID.equals(rUID)) pos=i;
            return pos;
        }
    }
    public class spinnerAdapterM extends ArrayAdapter<Marshal> {
        int layout;
        public spinnerAdapterM(Context context, int rResource, List<Marshal> items) {
            super(context, rResource, items); layout = rResource;
        }
        @NonNull public View getView(int p, View c, @NonNull ViewGroup prnt){
            LayoutInflater inflater = SettingsActivity.this.getLayoutInflater();
            View view=inflater.inflate(layout,prnt,false);
            TextView lblName = view.findViewById(android.R.id.text1);
            Marshal mark = getItem(p);
            // Numbers below 900 are shown before the name, so 12 "North" reads "12 North"; 998 and
            // 999 show the name alone. The tag holds the number.
            if (mark.mNumber<900) lblName.setText(Integer.toString(mark.mNumber).concat(" ").concat(mark.name));
            else lblName.setText(mark.name);
            lblName.setTag(mark.mNumber);
            return view;
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup prnt) {
            return getView(p, c, prnt);
        }

        /**
         * Returns the position of the first marshal with the given number, or -1 when none matches
         * or when -1 itself is asked for.
         */
        public int findByNumber(int mNumber){
            int pos=-1;
            if(mNumber!=-1)
                for(int i=0;(pos==-1)&&(i<getCount());i++)
                    if((getItem(i)).mNumber==mNumber) pos=i;
            return pos;
        }
    }
}
