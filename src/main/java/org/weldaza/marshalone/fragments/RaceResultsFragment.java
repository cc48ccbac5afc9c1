/*
 * Shows a race's results as a list grouped under class divider rows, lets a judge set a DNF, a
 * penalty or a cancelled start on a selected row, and exports the server's report to a file. On
 * the first tab, the loader registered under "RES" calls loadInBackground to build the list from
 * local data or from an NFC tag filter, and onLoadFinished binds it and restores the scroll
 * position. The second tab runs loadResults on a plain thread; it parses pipe-separated server
 * lines into registrations, laps and marks, then binds them on the UI thread. DNF, penalty and
 * delete edits update the MarksActivity results map and restart the "RES" loader.
 * RaceResultsAdapter picks one of six row layouts per item and derives each row's place from the
 * nearest divider row above it.
 */
package org.weldaza.marshalone.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.weldaza.marshalone.R;
import org.weldaza.marshalone.activity.MarksActivity;
import org.weldaza.marshalone.event_interfaces.ButtonEvent;
import org.weldaza.marshalone.event_interfaces.LoadEvent;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.marshalone.objects.registration.Lap;
import org.weldaza.marshalone.objects.registration.Mark;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.utils.Constants;
import org.weldaza.utils.ServerAddress;
import org.weldaza.utils.Service;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;
import ru.zalrotix.mc.Mc;
import ru.zalrotix.mc.McLoader;

/**
 * Acts as the loader callback over lists of registrations and handles the "show all" button; the
 * fields below hold the list view, its saved scroll and selection state, and the active NFC
 * filter, all read again on every reload.
 */
public class RaceResultsFragment extends Fragment implements McLoader.CallbackLoader<ArrayList<Registration>>, View.OnClickListener {
    private final String LT = "vtLogs";

    private MDialog mDialog;
    private Vibrator vibrator;

    private ListView     lstResults;
    private String       raceUID;
    private View         lblJudgeHint;
    private View         lblNoResults;
    private Button       btnShowAll;
    /**
     * Registration to scroll to after the next load; onLoadFinished takes it from
     * MarksActivity.lastAddedReg and sets it back to null once its position has been looked up.
     */
    private Registration curReg      = null;
    /**
     * An empty string means no filter; a non-empty tag id makes loadInBackground query only that
     * tag's registrations and makes onLoadFinished scroll to the first row with that nfc value.
     */
    private String       NFCFilter   = "";
    /**
     * Set from the "readOnly" argument; it hides the delete button, disables the DNF and penalty
     * editors on the selected row, and chooses the no-results empty view instead of the judge
     * hint.
     */
    private boolean      readOnly;
    /**
     * Index of the selected row in the adapter, with -1 meaning no selection; posVisible and
     * posOffset are the first visible position and its pixel top, passed as a pair to
     * setSelectionFromTop.
     */
    private int          posSelected;
    private int          posVisible;
    private int          posOffset;
    private TabLayout    tabLayout;

    /**
     * A single worker thread for DNF comment writes, so the writes run one at a time in the order
     * the text changed; onDestroy shuts it down, after which queued writes still finish but new
     * submissions are rejected.
     */
    private final ExecutorService dnfCommentWriter = Executors.newSingleThreadExecutor();


    private String   ls;
    /**
     * Reason labels indexed by a registration's dnf value: the spinner selection index is the dnf
     * value itself, and the report and the DNF row read DNFReasons[dnf] directly.
     */
    private String[] DNFReasons;

    /**
     * Tab is the column separator of the exported report; dash fills a cell whose value is zero or
     * missing.
     */
    private final String div  = "\t";
    private final String dash = "'-";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(this);

        super.onCreate(savedInstanceState);

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mDialog = MDialog.getInstance(getParentFragmentManager());

        ls = System.getProperty("line.separator");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(this);

        View rootView = inflater.inflate(R.layout.fragment_race_results, container, false);

        DNFReasons = getResources().getStringArray(R.array.sa_dnf_reasons);

        lstResults = (ListView) rootView.findViewById(R.id.lstResults);
        btnShowAll = (Button) rootView.findViewById(R.id.showAllMaterialButton);
        btnShowAll.setOnClickListener(this);
        lblJudgeHint = rootView.findViewById(R.id.lblJudgeHint);
        lblNoResults = rootView.findViewById(R.id.lblNoResultsHint);

        // The fragment must be created with arguments that hold "rUID" and "readOnly"; raceUID
        // scopes every local query and every server request in this class.
        raceUID = getArguments().getString("rUID");
        readOnly = getArguments().getBoolean("readOnly");

        // Restores the scroll and selection saved by onSaveInstanceState; a fresh start begins at
        // the top with no row selected.
        if (savedInstanceState != null) {
            posSelected = savedInstanceState.getInt("posSelected");
            posVisible = savedInstanceState.getInt("posVisible");
            posOffset = savedInstanceState.getInt("posOffset");
        } else {
            posVisible = 0;
            posOffset = 0;
            posSelected = -1;
        }

        tabLayout = (TabLayout) rootView.findViewById(R.id.my_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.race_results_tab1)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.race_results_tab2)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Each tab change clears the adapter first, so rows from the other source are not left on
        // screen while the new data loads.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                lstResults.setAdapter(null);

                if (tab.getPosition() == 0) {
                    McLoader.restart(getParentFragmentManager(), "RES");
                } else if (tab.getPosition() == 1) {
                    // loadResults makes a blocking server request, so it runs on its own thread
                    // and posts every UI change through runOnUiThread.
                    new Thread(() -> loadResults()).start();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Registers this fragment as the callback of the "RES" loader; every reload in this class
        // is McLoader.restart with this same key.
        McLoader.init(getParentFragmentManager(), this, "RES", 0, 0, TimeUnit.SECONDS);

        try {
            // Starts the first load for the first tab.
            McLoader.restart(getParentFragmentManager(), "RES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads the live list's scroll position and the adapter's selection into the fields before
        // they are written to the bundle.
        getListPosition();
        outState.putInt("posSelected", posSelected);
        outState.putInt("posVisible", posVisible);
        outState.putInt("posOffset", posOffset);
    }

    @Override
    public void onDestroy() {
        dnfCommentWriter.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onLoadFinished(ArrayList<Registration> regs) {
        Logger.log(this);

        // Moves the tab bar back to the first tab, which owns this data. If the second tab was
        // showing, this fires onTabSelected and restarts the loader once more. If the first tab is
        // already selected, TabLayout reports only a reselect, which is ignored here.
        if (tabLayout.getTabAt(0) != null) tabLayout.getTabAt(0).select();

        // The empty view only appears when the bound adapter has no rows.
        if (readOnly) {
            lstResults.setEmptyView(lblNoResults);
        } else {
            lstResults.setEmptyView(lblJudgeHint);
        }

        // A null list still reports completion to a LoadEvent activity but binds nothing, so the
        // previous adapter, or none after a tab switch, stays in place.
        if (regs == null) {
            if (requireActivity() instanceof LoadEvent) ((LoadEvent) requireActivity()).setLoadComplete();

            return;
        }
        lstResults.setAdapter(new RaceResultsAdapter(getContext(), regs));

        // Inside MarksActivity the last added registration becomes the scroll target; findPosByReg
        // returns -1 when it is not in the new list.
        if (requireActivity().getClass().equals(MarksActivity.class)) {
            curReg = ((MarksActivity) requireActivity()).lastAddedReg;
        }
        if (curReg != null && lstResults.getAdapter() != null && lstResults.getAdapter().getCount() > 0) {
            posVisible = ((RaceResultsAdapter) lstResults.getAdapter()).findPosByReg(curReg);
            posOffset = 0;

            curReg = null;
        }
        // An NFC filter overrides that target and resets the offset to 0, so the first row whose
        // nfc equals the tag is placed at the top.
        if (!NFCFilter.equals("") && lstResults.getAdapter() != null && lstResults.getAdapter().getCount() > 0) {
            posVisible = ((RaceResultsAdapter) lstResults.getAdapter()).findPosByNFC(NFCFilter);
            posOffset = 0;
            curReg = null;
        }

        // Without either target, this reapplies posVisible and posOffset as restored from the
        // bundle or as captured just before a delete.
        lstResults.setSelectionFromTop(posVisible, posOffset);

        if (requireActivity() instanceof LoadEvent) ((LoadEvent) requireActivity()).setLoadComplete();
    }

    @Override
    public ArrayList<Registration> loadInBackground() {
        Logger.log(this);

        ArrayList<Registration> regs = new ArrayList<>();

        try {
            // With an NFC filter the list holds only the tag's registrations. The divider
            // insertion below sits in the other branch, so this list has no dividers and the
            // adapter counts places from the top (position + 1).
            if (!NFCFilter.equals("")) {
                regs = Race.getRegistrationsList(getContext(), raceUID, "", NFCFilter, "", 0, 0, null, null);
            } else {
                // Inside MarksActivity the list comes from the activity's in-memory resultsMap, in
                // the map's iteration order. Only registrations with onStart > 0 whose class has
                // showInMarksList set are kept.
                if (requireActivity().getClass().equals(MarksActivity.class)) {
                    // The activity rebuilds its maps under its own lock (loadData), so they are read under it.
                    synchronized (requireActivity()) {
                        for (Map.Entry<String, Registration> e : ((MarksActivity) requireActivity()).resultsMap.entrySet()) {
                            if (requireActivity().getClass().equals(MarksActivity.class)) {
                                Registration reg = e.getValue();

                                if (reg.onStart > 0 && reg.clss.showInMarksList) regs.add(reg);
                            } else {
                                regs = Race.getResultsByMarshal(getContext(), raceUID, "", 0, null, null, false);
                            }

                        }
                    }
                } else {
                    // Outside MarksActivity the list comes from Race.getResultsByMarshal.
                    regs = Race.getResultsByMarshal(getContext(), raceUID, "", 0, null, null, false);
                }
                // Inserts a divider row (dtFin 999999999, competitor name set to the class name)
                // before each run of rows with the same class name; the adapter recognizes
                // dividers by that dtFin value.
                if (regs != null) {
                    String classTmp = "";

                    // The first divider is added up front because the loop only inserts when the
                    // class name changes. At i = 0 the loop meets that divider, whose class
                    // matches classTmp, so it inserts nothing there.
                    if (regs.size() > 0) {
                        if (regs.get(0).clss != null) {
                            classTmp = regs.get(0).clss.name;

                            Registration reg;
                            reg = Registration.createNew(getContext(), raceUID, "divider", regs.get(0).clss);
                            reg.dtFin = 999999999;
                            reg.competitor.name = classTmp;

                            regs.add(0, reg);
                        }
                    }

                    // regs grows inside the loop, so size() is read again on each pass. Example:
                    // classes A, A, B give [dA, A, A, B]; at i = 3 the name changes and dB is
                    // inserted at 3; at i = 4 the original B matches again, giving [dA, A, A, dB,
                    // B]. A row without a class neither inserts a divider nor changes classTmp.
                    for (int i = 0; i < regs.size(); i++) {
                        if (regs.get(i).clss != null) {
                            if (classTmp.equals("")) classTmp = regs.get(i).clss.name;

                            if (!regs.get(i).clss.name.equals(classTmp)) {
                                classTmp = regs.get(i).clss.name;

                                Registration reg = Registration.createNew(getContext(), raceUID, "divider", regs.get(i).clss);
                                reg.dtFin = 999999999;
                                reg.competitor.name = classTmp;

                                regs.add(i, reg);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failing query shows a database error box on the UI thread and returns whatever was
            // gathered, possibly an empty list. The inner catch absorbs the case where
            // requireActivity throws because the fragment is no longer attached.
            try {
                requireActivity().runOnUiThread(() -> mDialog.showBox("", getString(R.string.alert_db_error, e.toString())));
            } catch (Exception e2) {

            }
            e.printStackTrace();
        }

        return regs;
    }

    @Override
    public void onClick(View v) {
        Logger.log(this);

        // The -1 repeat argument plays the vibration pattern once.
        vibrator.vibrate(Constants.vibKey, -1);

        switch (v.getId()) {
            case R.id.showAllMaterialButton:
                // Show all hides this button, clears the NFC filter and the selection, and reloads
                // the full list; onNFCdiscovered makes the button visible again.
                btnShowAll.setVisibility(View.GONE);

                NFCFilter = "";
                posSelected = -1;
                McLoader.restart(getParentFragmentManager(), "RES");

                break;
        }
    }

    /**
     * Fetches the whole race report from the server and shows it on the second tab. It turns COMP
     * and CLASS records into Registration, ClassR, Lap and Mark objects. If the request fails, it
     * shows an error box and binds nothing.
     */
    private void loadResults() {
        requireActivity().runOnUiThread(() -> mDialog.showProgress(getString(R.string.dialog_wait), getString(R.string.s_loading)));

        Mc msm = new Mc(getContext());
        try {
            ArrayList<String> inArray = new ArrayList<>();
            inArray.add("|RACE|");

            msm.connect(ServerAddress.host("results.example"), "6570", "10", "RACE", "RACE");
            msm.run("getResults^MARSHONE", inArray, null, raceUID, null);
        } catch (Exception e) {
            try {
                requireActivity().runOnUiThread(() -> mDialog.showBox(getString(R.string.dialog_error), e.toString()));
            } catch (Exception e2) {

            }
            return;
        }

        requireActivity().runOnUiThread(() -> mDialog.hide());

        ClassR            clssRace      = null;
        ArrayList<String> marshalsList  = new ArrayList<>();
        ArrayList<Registration> regList = new ArrayList<>();
        int               marshalNum    = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("marshalNumber", 0);

        // Each line is one pipe-separated record whose first field names its kind; only COMP and
        // CLASS are read here. String.split drops trailing empty fields, so a record that ends in
        // empty fields has a smaller length than the server sent.
        for (String s : msm.outArray) {
            String[]      tmp = s.split("\\|");

            if (tmp.length == 0) continue;

            if (tmp[0].equals("COMP")) {
                // COMP fields: 1 competitor uid, 2 start number, 3 name, 4 city, 5 team, 7 start
                // time, 8 finish time, 11 DNF reason index, 12 DNF comment, 14 penalty, 15 penalty
                // comment, 16 per-lap status and 17 per-lap marks; records with fewer than 16
                // fields are skipped.
                if (tmp.length >= 16) {
                    Competitor comp = Competitor.createNew(getContext());
                    comp.cUID = tmp[1];
                    comp.name = tmp[3];
                    comp.city = tmp[4];
                    comp.team = tmp[5];

                    Registration reg = Registration.createNew(getContext(), raceUID, comp, clssRace);
                    reg.marshalList = marshalsList;
                    reg.number = tmp[2];

                    try {
                        // Field 7 fills both onStart and dtStart. Every unparsable or empty number
                        // in this record falls back to 0 rather than rejecting the row.
                        reg.onStart = Long.parseLong(tmp[7]);
                    } catch (Exception e) {
                        reg.onStart = 0;
                    }
                    try {
                        reg.dtStart = Long.parseLong(tmp[7]);
                    } catch (Exception e) {
                        reg.dtStart = 0;
                    }
                    try {
                        reg.dtFin = Long.parseLong(tmp[8]);
                    } catch (Exception e) {
                        reg.dtFin = 0;
                    }
                    try {
                        reg.dnf = Integer.parseInt(tmp[11]);
                    } catch (Exception e) {
                        reg.dnf = 0;
                    }
                    reg.dnfComment = tmp[12];
                    try {
                        reg.penalty = Integer.parseInt(tmp[14]);
                    } catch (Exception e) {
                        reg.penalty = 0;
                    }
                    reg.penaltyComment = tmp[15];

                    // Field 16 lists laps separated by '$', and a lap whose text contains "(-)"
                    // counts as not done. Example: "a$b(-)$c" gives {1: true, 2: false, 3: true}.
                    if (tmp.length > 16) {
                        HashMap<Integer, Boolean> lapsDone = new HashMap<Integer, Boolean>();

                        String[] lapsMarks1 = tmp[16].split("\\$");
                        for (int j = 0; j < lapsMarks1.length; j++) {
                            String lapMarks1 = lapsMarks1[j];
                            int    lapNum    = j + 1;

                            lapsDone.put(lapNum, !lapMarks1.contains("(-)"));
                        }

                        // Field 17 holds laps separated by '#'. Each lap holds marks separated by
                        // '@', and each mark is marshalID$markTime$diff; lap numbers are 1-based
                        // in the order listed.
                        if (tmp.length > 17) {
                            String[] lapsMarks2 = tmp[17].split("#");
                            for (int j = 0; j < lapsMarks2.length; j++) {
                                String lapMarks2 = lapsMarks2[j];
                                int    lapNum    = j + 1;

                                // clssRace is the class of the most recent CLASS record before
                                // this COMP line, so COMP rows must follow their CLASS record.
                                Lap lap = new Lap(lapNum, clssRace.rUID, comp.cUID, clssRace.clUID, reg.number);
                                // A lap that appears in field 17 but has no entry in field 16 is
                                // treated as not ready.
                                if (lapsDone.get(lapNum) != null) {
                                    lap.isReady = lapsDone.get(lapNum);
                                } else {
                                    lap.isReady = false;
                                }
                                reg.laps.add(lap);

                                String[] mks = lapMarks2.split("@");
                                for (String mk : mks) {
                                    String[] data = mk.split("\\$");
                                    // A mark needs at least three '$' parts; shorter entries are
                                    // skipped, and any part that does not parse stays 0.
                                    if (data.length < 3) continue;

                                    long markTime = 0;
                                    try {
                                        markTime = Long.parseLong(data[1]);
                                    } catch (Exception e) {
                                        ;
                                    }
                                    long diff = 0;
                                    try {
                                        diff = Long.parseLong(data[2]);
                                    } catch (Exception e) {
                                        ;
                                    }
                                    int marshalID = 0;
                                    try {
                                        marshalID = Integer.parseInt(data[0]);
                                    } catch (Exception e) {
                                        ;
                                    }

                                    Mark mark = Mark.getMark(getContext(), clssRace.rUID, comp.cUID, reg.number, clssRace.clUID, marshalID, markTime, diff);
                                    mark.lapNumber = lapNum;
                                    lap.marks.add(mark);

                                    // Every parsed mark goes into its lap. Only marks from marshal
                                    // 0 on laps listed in field 16 also go into reg.marks, which
                                    // the adapter uses for the lap count, the last-mark time and
                                    // the lap statistics.
                                    if (marshalID == 0 && lapsDone.get(lapNum) != null) {
                                        reg.marks.add(mark);
                                    }

                                }
                            }
                        }
                    }
                    regList.add(reg);
                }
            } else if (tmp[0].equals("CLASS")) {
                // CLASS fields: 1 name, 3 class uid, 6 lap count and 10 marshal numbers; records
                // with fewer than 4 fields are ignored.
                if (tmp.length >= 4) {
                    String clssName = tmp[1];
                    String clUID    = tmp[3];
                    int    laps     = 0;
                    try {
                        // A record with fewer than 7 fields makes tmp[6] throw, and this catch
                        // turns that into 0 laps.
                        laps = Integer.parseInt(tmp[6]);
                    } catch (Exception e) {
                        laps = 0;
                    }

                    // Starts a new class context: COMP rows that follow use this ClassR and share
                    // one fresh marshals list, while earlier rows keep the list of their own
                    // class.
                    clssRace = ClassR.createNew(getContext(), clUID, raceUID, clssName);
                    clssRace.laps = laps;
                    marshalsList = new ArrayList<>();

                    // Field 10 holds '$'-separated marshal numbers; it is read only when the
                    // record has more than 11 fields, and entries that do not parse as integers
                    // are skipped.
                    if (tmp.length > 11) {
                        String[] marsh = tmp[10].split("\\$");
                        for (String sm : marsh) {
                            try {
                                Integer.parseInt(sm);
                            } catch (Exception e) {
                                e.printStackTrace();

                                continue;
                            }
                            marshalsList.add(sm);
                        }
                    }
                    try {
                        // Adds this class's divider row ahead of its competitors; if creating it
                        // throws, the divider is skipped and parsing goes on with the next line.
                        Registration reg = Registration.createNew(getContext(), raceUID, "divider", clUID);
                        reg.competitor.name = clssRace.name;
                        reg.dtFin = 999999999;
                        regList.add(reg);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }
        // The adapter is built on the UI thread from the finished list, so the view is touched
        // only on its own thread.
        requireActivity().runOnUiThread(() -> {
            lstResults.setVisibility(View.VISIBLE);
            lstResults.setAdapter(new RaceResultsAdapter(getContext(), regList));
        });

    }

    /**
     * Captures the scroll position and the adapter's selection into the fields. When the list has
     * no adapter or no child views, the defaults set first remain: the top of the list with
     * nothing selected.
     */
    private void getListPosition() {
        posVisible = 0;
        posOffset = 0;
        posSelected = -1;
        if (lstResults.getAdapter() == null) return;

        if (lstResults.getChildAt(0) == null) return;

        posVisible = lstResults.getFirstVisiblePosition();
        posOffset = lstResults.getChildAt(0).getTop();

        Adapter ra = lstResults.getAdapter();
        if (ra != null) {
            posSelected = ((RaceResultsAdapter) ra).selectedPosition;
        } else {
            posSelected = -1;
        }
    }

    /**
     * Reapplies the saved selection and scroll 200 ms later through a Handler on the calling
     * thread's looper; the delayed task rebinds rows so the selected layout is shown. Does nothing
     * when the list has no adapter.
     */
    public void setListPosition() {
        if (lstResults.getAdapter() == null) return;

        try {
            Adapter ra = lstResults.getAdapter();
            if (ra != null) new Handler().postDelayed(() -> {
                ((RaceResultsAdapter) ra).selectedPosition = posSelected;
                ((RaceResultsAdapter) ra).notifyDataSetChanged();

                lstResults.setSelectionFromTop(posVisible, posOffset);
            }, 200);
        } catch (Exception e) {
            posVisible = 0;
            posOffset = 0;
            posSelected = 0;
        }

    }

    /**
     * A scanned tag filters the list to that tag and shows the "show all" button to clear the
     * filter.
     */
    public void onNFCdiscovered(String tagId) {
        Logger.log(this, "tagId: " + tagId);

        btnShowAll.setVisibility(View.VISIBLE);

        NFCFilter = tagId;
        McLoader.restart(getParentFragmentManager(), "RES");
    }


    /**
     * Exports the server's race report to a file in the exchange folder. The file name is built
     * from the race name and uid; success, an empty report and any error are each reported in a
     * dialog box. Does nothing while the list has no adapter.
     */
    public void createResultsFiles() {
        Logger.log(this);

        if (lstResults.getAdapter() == null) return;

        mDialog.showProgress("", getString(R.string.s_wait));

        try {
            Race race = Race.getFromDB(getContext(), raceUID);

            String fileName = Service.tryToGetValidFilename(Constants.EXCHANGE_FOLDER + "/raceResults_" + race.name + "_" + race.rUID);
            // An empty result means the race name could not be made into a valid file name; the
            // name then falls back to the race uid alone, and a toast reports the illegal symbols.
            if (fileName.equals("")) {
                fileName = Constants.EXCHANGE_FOLDER + "/raceResults_" + race.rUID;

                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), getString(R.string.alert_illegal_symbols_in_race_name), Toast.LENGTH_SHORT).show());
            }

            // A null builder means the server returned no lines, which is reported as nothing to
            // save.
            StringBuilder sb = composeResultsFromServerToString();
            if (sb != null) {
                saveTXTfile(sb, fileName);

                mDialog.showBox("", getString(R.string.msg_save_to_file_success, fileName));
            } else {
                mDialog.showBox("", getString(R.string.msg_save_to_file_nothing));
            }
        } catch (Exception e) {
            mDialog.showBox("", getString(R.string.alert_error, e.toString()));
            Logger.log(Level.Error, this, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Appends ".csv" to the name and writes the text as UTF-8; FileOutputStream replaces any
     * existing file of that name.
     */
    private void saveTXTfile(StringBuilder builder, String fileName) throws Exception {
        String     stringToWrite = builder.toString();
        File       file          = new File(fileName + ".csv");
        FileOutputStream stream        = new FileOutputStream(file);
        stream.write(stringToWrite.getBytes(StandardCharsets.UTF_8));
        stream.close();
    }

    /**
     * Sends one report request and turns each returned record into report lines, dispatching on
     * the record's first field. Returns null when the server returns no lines. Any malformed
     * number or missing field throws out to the caller.
     */
    private StringBuilder composeResultsFromServerToString() throws Exception {
        Mc msm = new Mc(getContext());
        msm.connect(ServerAddress.host("results.example"), "6570", "10", "RACE", "RACE");
        msm.run("getResults^MARSHONE", null, null, raceUID);

        if (msm.outArray.size() > 0) {
            StringBuilder sb = new StringBuilder();

            int    place          = 0;
            String bestLapInClass = "";

            String[] d;
            for (String s : msm.outArray) {
                d = s.split("\\|");

                switch (d[0]) {
                    // RACE opens the report: a title with the race name and formatted date, a
                    // second line, then one tab-separated header row whose column order matches
                    // the cells that COMP writes.
                    case "RACE":
                        sb.append(getString(R.string.s_race_results)).append(" ").append(d[1]).append(" ").append(Service.formatDate(Long.parseLong(d[2])));
                        sb.append(ls);
                        sb.append(getString(R.string.s_powered_by_weldaza)).append("   ").append("homepage.example");
                        sb.append(ls).append(ls);
                        sb.append(getString(R.string.s_position)).append(div);
                        sb.append(getString(R.string.s_number)).append(div);
                        sb.append(getString(R.string.s_FIO)).append(div);
                        sb.append(getString(R.string.s_city)).append(div);
                        sb.append(getString(R.string.s_team)).append(div);
                        sb.append(getString(R.string.s_registration_info)).append(div);

                        sb.append(getString(R.string.s_DTStartP)).append(div);
                        sb.append(getString(R.string.s_DTFinP)).append(div);

                        sb.append(getString(R.string.s_laps)).append(div);
                        sb.append(getString(R.string.s_race_time)).append(div);
                        sb.append(getString(R.string.s_penalty)).append(div);
                        sb.append(getString(R.string.s_penalty_comment)).append(div);
                        sb.append(getString(R.string.s_dnf)).append(div);
                        sb.append(getString(R.string.s_best_lap)).append(div);
                        sb.append(getString(R.string.s_laps)).append(div);
                        sb.append(ls).append(ls);
                        break;
                    // CLASS starts a section: it prints the class name, restarts places at 1 and
                    // keeps field 2 as the competitor uid holding the class's best lap.
                    case "CLASS":
                        sb.append(ls).append(d[1]);

                        place = 1;
                        bestLapInClass = "";
                        if (d.length > 2) bestLapInClass = d[2];

                        sb.append(ls);
                        break;
                    case "COMP":
                        // A place is printed only when there is no DNF (field 11 is "0") and a
                        // start time exists (field 7 is not "0"). place advances for every COMP
                        // row. Example: finisher, DNF, finisher give 1, dash, 3.
                        if (d[11].equals("0") && !d[7].equals("0")) {
                            sb.append(place);
                        } else {
                            sb.append(dash);
                        }
                        sb.append(div);
                        place++;

                        // A star before the start number marks the competitor whose uid matches
                        // the class's best-lap holder.
                        if (d[1].equals(bestLapInClass)) sb.append("*");

                        // Start number, name, city, team and registration info are copied as sent.
                        sb.append(d[2]).append(div).append(d[3]).append(div).append(d[4]).append(div).append(d[5]).append(div).append(d[6]).append(div);

                        if (!d[7].equals("0")) {
                            sb.append(Service.formatTime(Long.parseLong(d[7])));
                        } else {
                            sb.append(dash);
                        }
                        sb.append(div);

                        if (!d[8].equals("0")) {
                            sb.append(Service.formatTime(Long.parseLong(d[8])));
                        } else {
                            sb.append(dash);
                        }
                        sb.append(div);

                        // The lap count is copied as sent; field 10, the race time, is formatted
                        // only when non-zero.
                        sb.append(d[9]).append(div);

                        if (!d[10].equals("0")) {
                            sb.append(Service.formatShortTime(Long.parseLong(d[10])));
                        } else {
                            sb.append(dash);
                        }
                        sb.append(div);

                        // Penalty columns come from fields 14 and 15 when present; otherwise two
                        // empty cells keep later columns aligned.
                        if (d.length > 14) {
                            String penalty        = d[14];
                            String penaltyComment = "";
                            if (d.length > 15) penaltyComment = d[15];

                            sb.append(penalty).append(div).append(penaltyComment).append(div);
                        } else {
                            sb.append(div).append(div);
                        }

                        // A non-zero DNF value is written as its reason label, followed by the DNF
                        // comment in parentheses when there is one.
                        if (!d[11].equals("0") && !d[11].equals("")) sb.append(DNFReasons[Integer.parseInt(d[11])]);
                        if (!d[12].equals("")) sb.append(" (").append(d[12]).append(")");
                        sb.append(div);

                        // Field 13 is "lap$time" for the best lap, written as the lap with its
                        // time in parentheses. Field 16 lists lap times separated by '$', one cell
                        // each, with empty entries giving empty cells.
                        if (d.length > 13) {
                            String[] bestLap = d[13].split("\\$");
                            sb.append(bestLap[0]);
                            if (!bestLap[0].equals("")) sb.append(" (").append(Service.formatShortTime(Long.parseLong(bestLap[1]))).append(")");
                            sb.append(div);

                            if (d.length > 16) {
                                String[] laps = d[16].split("\\$");
                                for (String lap : laps) {
                                    if (!lap.equals("")) {
                                        // A lap entry carrying "(" is written as its leading
                                        // number followed by '*'. Example: "61000(-)" is written
                                        // as formatTime of 61000 and then '*'.
                                        int ind = lap.indexOf("(");
                                        if (ind < 0) {
                                            sb.append(Service.formatShortTime(Long.parseLong(lap)));
                                        } else {
                                            String tmp = lap.substring(0, ind);
                                            sb.append(Service.formatShortTime(Long.parseLong(tmp))).append("*");
                                        }
                                    }
                                    sb.append(div);
                                }
                            }
                        } else {
                            sb.append(dash);
                        }
                        sb.append(ls);
                        break;
                    // Statistics sections each start after five blank lines with a section title;
                    // the YOB, CITY and TEAM rows that follow fill a string resource with fields 1
                    // and 2.
                    case "RACE_STAT_YOB":
                        sb.append(ls).append(ls).append(ls).append(ls).append(ls);
                        sb.append(getString(R.string.s_race_stat_YOB));
                        sb.append(ls).append(ls);
                        break;
                    case "RACE_STAT_CITY":
                        sb.append(ls).append(ls).append(ls).append(ls).append(ls);
                        sb.append(getString(R.string.s_race_stat_city));
                        sb.append(ls).append(ls);
                        break;
                    case "RACE_STAT_TEAM":
                        sb.append(ls).append(ls).append(ls).append(ls).append(ls);
                        sb.append(getString(R.string.s_race_stat_team));
                        sb.append(ls).append(ls);
                        break;
                    case "YOB":
                        sb.append(ls);
                        sb.append(getString(R.string.s_stat_YOB, d[1], d[2]));
                        sb.append(ls).append(ls);
                        break;
                    case "CITY":
                        sb.append(ls);
                        sb.append(getString(R.string.s_stat_city, d[1], d[2]));
                        sb.append(ls).append(ls);
                        break;
                    case "TEAM":
                        sb.append(ls);
                        sb.append(getString(R.string.s_stat_team, d[1], d[2]));
                        sb.append(ls).append(ls);
                        break;
                }

            }

            return sb;
        }

        return null;
    }

    /**
     * Binds registrations to six row layouts. Divider rows are items whose dtFin is 999999999.
     * Clicking a row selects it and shows editors for DNF, penalty, hall of fame and cancel start.
     * Places are computed from divider positions rather than stored.
     */
    public class RaceResultsAdapter extends ArrayAdapter<Registration> {
        private final LayoutInflater inflater;

        /**
         * Per position, the index of the nearest divider above it, or the row's own index for a
         * divider; -1 when there is none. The array is sized once to the item count, with a
         * minimum of one.
         */
        private       int[]          pos;
        /**
         * Adapter position shown with the selected layout; -1 means none. It is toggled by row
         * clicks and set from setListPosition.
         */
        private       int            selectedPosition = -1;

        public RaceResultsAdapter(Context context, List<Registration> items) {
            super(context, 0, items);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (items.size() > 0) {
                pos = new int[items.size()];
            } else {
                pos = new int[1];
            }

            pos[0] = -1;
        }

        /**
         * Order decides overlaps: a divider is never shown as selected, a selected row hides its
         * DNF or finish type, and a DNF outranks a finish time. Example: dnf 2 with dtFin > 0
         * gives type 5.
         */
        @Override
        public int getItemViewType(int position) {

            // dtFin == 999999999 marks a class divider row
            if (getItem(position).dtFin == 999999999) return 4;

            if (position == selectedPosition) return 3;

            if (getItem(position).dnf > 0) return 5;

            if (getItem(position).dtFin > 0) return 2;

            if (getItem(position).dtStart > 0) return 1;

            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 6;   // 0 - ONSTART 1 - START 2 - FINISH 3 - SELECTED 4 - DIVIDER 5 - DNF
        }

        /**
         * Chooses the layout from the view type, reuses convertView when it matches, and binds the
         * row. Dividers return early after setting their label; other rows get a place, an info
         * text and, when selected, the editors. Every non-divider row ends with the shared number,
         * class, name and click toggle.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            int  layoutID = R.layout.listitem_race_results_onstart;
            int  type     = getItemViewType(position);
            View view     = convertView;

            if (type == 1) {
                layoutID = R.layout.listitem_race_results_start;
            } else if (type == 2) {
                layoutID = R.layout.listitem_race_results_finish;
            } else if (type == 3) {
                layoutID = R.layout.listitem_race_results_selected;
            } else if (type == 4) {
                layoutID = R.layout.listitem_separator;
            } else if (type == 5) {
                layoutID = R.layout.listitem_race_results_dnf;
            }

            final Registration reg = getItem(position);

            ViewHolder holder;

            // ListView hands back a convertView of the same view type, so its holder matches the
            // layout. The selected row is always inflated anew rather than reusing that view.
            if (view == null || type == 3) {
                view = inflater.inflate(layoutID, parent, false);
                holder = new ViewHolder(view);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A divider shows only the class name stored in its competitor name and keeps the
            // layout's own text when that name is empty.
            if (type == 4) {
                pos[position] = position;

                if (!reg.competitor.name.equals("")) holder.mName.setText(reg.competitor.name);

                return view;
            }

            // Looks up the nearest divider above this row, so the place shown does not depend on
            // the order in which rows are bound.
            pos[position] = -1;
            for (int i = position - 1; i >= 0; i--) {
                if (getItem(i).dtFin == 999999999) {
                    pos[position] = i;
                    break;
                }
            }

            // A row that is on start only (no start, finish or DNF) just offers delete, which is
            // hidden in read-only mode.
            if (type == 0) {
                holder.mDelete.setVisibility(readOnly ? View.GONE : View.VISIBLE);
                holder.mDelete.setTag(reg);
                holder.mDelete.setOnClickListener(selectedClick);
            } else {
                String lastMarkTimeText = "-";
                // Without marks, lastMarkTime stays at the start time and the text stays "-";
                // otherwise it is the newest mark, with the penalty in seconds added as text.
                long   lastMarkTime     = reg.dtStart;

                if (reg.marks.size() > 0) {
                    lastMarkTime = reg.marks.get(reg.marks.size() - 1).markTime;
                    lastMarkTimeText = Service.formatTime(lastMarkTime);
                    if (reg.penalty != 0) {

                        lastMarkTimeText = lastMarkTimeText.concat(" ").concat(getString(R.string.s_penalty)).concat(": ").concat(Integer.toString(reg.penalty)).concat(" ").concat(getString(R.string.s_sec));
                    }
                }

                String info = "";

                if (type == 3) {
                    // When the finish time equals the last mark and the current reason is one of
                    // the first two, only those two are offered. Otherwise the full array is offered.
                    if (reg.dtFin == lastMarkTime && reg.dnf < 2) {
                        String[] DNFreasonsFin = {DNFReasons[0], DNFReasons[1]};

                        holder.mlstDNF.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, DNFreasonsFin));
                    } else {
                        holder.mlstDNF.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, DNFReasons));
                    }
                    holder.mlstDNF.setPrompt(getString(R.string.s_dnf));
                    // The listener is removed before the selection is set and added again below.
                    // The new listener also returns early when the selected index equals reg.dnf,
                    // so binding the current value never opens a dialog.
                    holder.mlstDNF.setOnItemSelectedListener(null);
                    holder.mlstDNF.setSelection(reg.dnf);

                    // A DNF row shows its comment editor and "DNF" in place of a place number.
                    // Other rows show their place, which is the position minus the index of the
                    // divider above.
                    if (reg.dnf > 0) {
                        holder.mfrmDNFComment.setVisibility(View.VISIBLE);
                        holder.mtxtDNFComment.setText(reg.dnfComment);
                        holder.mtxtDNFComment.setTag(reg);

                        holder.mPosition.setText(getString(R.string.s_dnf));
                    } else {
                        // Example: in [dA, r1, r2, dB, r3], r2 shows 2 - 0 = 2 and r3 shows 4 - 3
                        // = 1; a row with no divider above shows position + 1.
                        holder.mPosition.setText(Integer.toString(position - pos[position]));
                    }

                    holder.mtxtPenalty.setText(Integer.toString(reg.penalty));
                    if (reg.penalty != 0) {
                        holder.mfrmPenaltyComment.setVisibility(View.VISIBLE);
                        holder.mtxtPenaltyComment.setText(reg.penaltyComment);
                        holder.mtxtPenaltyComment.setTag(reg);
                    } else {
                        holder.mfrmPenaltyComment.setVisibility(View.GONE);
                        holder.mtxtPenaltyComment.setText("");
                        holder.mtxtPenaltyComment.setTag(null);
                    }

                    // Editors are enabled and wired only when the fragment is not read-only;
                    // otherwise they are disabled and the apply-penalty button is hidden.
                    if (!readOnly) {
                        holder.mlstDNF.setEnabled(true);
                        holder.mtxtDNFComment.setEnabled(true);

                        holder.mlstDNF.setTag(holder);
                        holder.mlstDNF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> listview, final View view, final int pos, long id) {
                                // The spinner's tag is its holder, and the registration is read
                                // from holder.item at selection time, not from the captured reg.
                                if (listview.getTag() == null) return;

                                final Registration reg1 = ((ViewHolder) listview.getTag()).item;

                                if (reg1.dnf == pos) return;

                                // The sort key is taken before any change and passed with the
                                // changed registration to updateResultsMap; outside MarksActivity
                                // it stays empty.
                                String oldSortKey = "";
                                if (requireActivity().getClass() == MarksActivity.class)
                                    oldSortKey = ((MarksActivity) requireActivity()).generateSortKey(reg1);
                                final String sortKey = oldSortKey;
                                try {
                                    // Clearing a DNF and setting a first DNF both ask for
                                    // confirmation; switching from one reason to another applies
                                    // at once. Clearing also empties the DNF comment.
                                    if (pos == 0 && reg1.dnf > 0) {
                                        mDialog.showQuest("", getString(R.string.msg_cancel_dnf, reg1.number), (dialog, which) -> {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                try {
                                                    reg1.setDnf(0);
                                                    reg1.setDnfComment("");
                                                } catch (Exception e) {
                                                    ;
                                                }
                                                updateResultsAfterDnf(sortKey, reg1);
                                            } else {
                                                // A declined dialog rebinds the rows, which sets the
                                                // spinner back to the unchanged dnf value.
                                                notifyDataSetChanged();
                                            }
                                        });
                                    } else if (pos > 0 && reg1.dnf == 0) {
                                        mDialog.showQuest("", getString(R.string.msg_set_dnf, reg1.number), (dialog, which) -> {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                try {
                                                    reg1.setDnf(pos);
                                                } catch (Exception e) {
                                                    ;
                                                }
                                                updateResultsAfterDnf(sortKey, reg1);
                                            } else {
                                                notifyDataSetChanged();
                                            }
                                        });
                                    } else if (pos > 0 && reg1.dnf > 0) {
                                        reg1.setDnf(pos);
                                        updateResultsAfterDnf(sortKey, reg1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The comment frame follows the chosen index at once, before the
                                // dialog is answered; choosing index 0 also clears the comment
                                // text.
                                requireActivity().runOnUiThread(() -> {
                                    ViewHolder holder1 = (ViewHolder) listview.getTag();

                                    if (pos > 0) {
                                        holder1.mfrmDNFComment.setVisibility(View.VISIBLE);
                                    } else {
                                        holder1.mfrmDNFComment.setVisibility(View.GONE);
                                        holder1.mtxtDNFComment.setText("");
                                    }
                                });

                                // Tells MarksActivity that a DNF choice was made, passing the
                                // spinner as the source view.
                                if (requireActivity().getClass() == MarksActivity.class)
                                    ((ButtonEvent) requireActivity()).onButtonClick(listview, 0);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {

                            }
                        });

                        holder.mtxtDNFComment.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(final Editable s) {
                                final String text = s.toString();
                                // The text is copied on the UI thread, then stored on the single
                                // writer thread, so a slower earlier write cannot land after a
                                // later one.
                                dnfCommentWriter.execute(() -> {
                                    try {
                                        reg.setDnfComment(text);
                                    } catch (Exception e) {
                                        mDialog.showBox("", getString(R.string.alert_db_error, e.toString()));
                                        e.printStackTrace();
                                    }
                                });
                            }
                        });

                        holder.mtxtPenalty.setEnabled(true);
                        holder.mtxtPenaltyComment.setEnabled(true);

                        holder.mtxtPenaltyComment.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(final Editable s) {
                                // Each penalty comment change is stored on a new thread of its
                                // own.
                                new Thread(() -> {
                                    try {
                                        reg.setPenaltyComment(s.toString());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }).start();
                            }
                        });

                        // The button's tag is the holder, so the click handler reads the penalty
                        // field and the registration from it.
                        holder.btnApplyPenalty.setVisibility(View.VISIBLE);
                        holder.btnApplyPenalty.setTag(holder);
                        holder.btnApplyPenalty.setOnClickListener(selectedClick);
                    } else {
                        holder.mlstDNF.setEnabled(false);
                        holder.mtxtDNFComment.setEnabled(false);

                        holder.mtxtPenalty.setEnabled(false);
                        holder.mtxtPenaltyComment.setEnabled(false);

                        holder.btnApplyPenalty.setVisibility(View.GONE);
                    }

                    holder.btnHallOfFame.setTag(holder);
                    holder.btnHallOfFame.setOnClickListener(selectedClick);

                    // Lap statistics walk the marks in order. Each lap runs from the previous mark
                    // (the start for the first) to this mark, shifted by Service.getDayLong().
                    // Example: start 1000 and marks 4000, 6000 give laps D+3000 and D+2000, where
                    // D is that shift; lap 2 is best and the average is D+2500.
                    String lapsInfo  = "";
                    long   bestStart = reg.dtStart;
                    if (reg.marks.size() > 0) {
                        long bestLapTime   = 0;
                        long bestLapNumber = 0;
                        long avgTime = 0;
                        for (int i = 0; i < reg.marks.size(); i++) {
                            long lapTime    = Service.getDayLong() + reg.marks.get(i).markTime - bestStart;
                            lapsInfo += (i + 1) + ": " + Service.formatTime(bestStart) + " ... " + Service.formatTime(reg.marks.get(i).markTime) + " (" + Service.formatTime(lapTime) + ")" + "\n";

                            avgTime += lapTime;
                            if (bestLapTime == 0 || lapTime < bestLapTime) {
                                bestLapTime = lapTime;
                                bestLapNumber = i + 1;
                            }
                            bestStart = reg.marks.get(i).markTime;
                        }
                        lapsInfo += getString(R.string.s_laps_stat, Service.formatTime(avgTime / reg.marks.size()), Service.formatTime(bestLapTime), Long.toString(bestLapNumber));
                        // A finish time that differs from the last mark is listed as a forced
                        // finish.
                        if (bestStart != reg.dtFin && reg.dtFin != 0)
                            lapsInfo += getString(R.string.s_force_finish, Service.formatTime(reg.dtFin));
                    }

                    // The info text depends on progress: finished shows both times, the lap count
                    // against the class laps, the race time and the lap statistics; started shows
                    // the last mark; otherwise only the on-start time is shown.
                    if (reg.dtFin > 0) {
                        info = getString(R.string.s_finished_full_info, Service.formatTime(reg.dtStart), Service.formatTime(reg.dtFin), reg.marks.size() + "/" + reg.clss.laps, Service.formatShortTime(reg.dtFin - reg.dtStart), lapsInfo);
                    } else if (reg.dtStart > 0) {
                        info = getString(R.string.s_started_full_info, Service.formatTime(reg.dtStart), reg.marks.size() + "/" + reg.clss.laps, lastMarkTimeText, lapsInfo);
                    } else {
                        info = getString(R.string.s_onstart, Service.formatTime(reg.onStart));
                    }

                    holder.mPhone.setText(reg.competitor.phone);

                    // Cancel start is offered only inside MarksActivity, when the stored marshal
                    // number is 0 and the competitor has started but has no marks yet.
                    if (requireActivity().getClass().equals(MarksActivity.class) && PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("marshalNumber", 0) == 0
                            && reg.dtStart > 0 && reg.marks.size() == 0) {
                        holder.btnCancelStart.setVisibility(View.VISIBLE);

                        holder.btnCancelStart.setTag(reg);

                        holder.btnCancelStart.setOnClickListener(v -> mDialog.showQuest("", getString(R.string.msg_cancel_start, reg.number), (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Registration reg1         = (Registration) v.getTag();
                                String       oldSortKey   = ((MarksActivity) requireActivity()).generateSortKey(reg1);

                                // The start is cleared off the UI thread; then, on the UI thread,
                                // the activity's map is updated with the earlier sort key and its
                                // info is refreshed.
                                new Thread(() -> {
                                    try {
                                        reg1.setStart(0);
                                    } catch (Exception e) {
                                        mDialog.showBox("", getString(R.string.alert_db_error, e.toString()));
                                        e.printStackTrace();
                                    }
                                    requireActivity().runOnUiThread(() -> {
                                        ((MarksActivity) requireActivity()).updateResultsMap(oldSortKey, reg1);
                                        ((MarksActivity) requireActivity()).refreshInfo();
                                    });
                                }).start();
                            }
                        }));
                    } else {
                        holder.btnCancelStart.setVisibility(View.GONE);
                    }
                } else if (type == 2) {
                    // Race time adds the penalty, counted in seconds as its label shows, scaled by
                    // 1000 to the unit of the timestamps. Example: start 10000, finish 70000 and
                    // penalty 5 give 65000.
                    holder.mPosition.setText(Integer.toString(position - pos[position]));

                    info = getString(R.string.s_finished, Service.formatTime(reg.dtStart), Service.formatTime(reg.dtFin), reg.marks.size() + "/" + reg.clss.laps, Service.formatShortTime(reg.dtFin - reg.dtStart + reg.penalty * 1000));
                    if (reg.penalty != 0) {
                        info = info.concat(" ").concat(getString(R.string.s_penalty)).concat(": ").concat(Integer.toString(reg.penalty)).concat(" ").concat(getString(R.string.s_sec));
                    }

                } else if (type == 5) {
                    // A DNF row shows its finish time and the label for its reason index.
                    info = getString(R.string.s_dnf_info, Service.formatTime(reg.dtFin), DNFReasons[reg.dnf]);
                } else {
                    // A started row shows its place and, once it has marks, the elapsed time to
                    // the last mark plus any penalty.
                    holder.mPosition.setText(Integer.toString(position - pos[position]));

                    if (reg.marks.size() > 0) {
                        String lt = Service.formatShortTime(reg.marks.get(reg.marks.size() - 1).markTime - reg.dtStart + reg.penalty * 1000);
                        lastMarkTimeText = lastMarkTimeText + " (" + lt + ")";
                    }
                    info = getString(R.string.s_started, Service.formatTime(reg.dtStart), reg.marks.size() + "/" + reg.clss.laps, lastMarkTimeText);
                }
                holder.mInfo.setText(info);
            }

            // holder.item is what the spinner and penalty handlers read, so it is updated on every
            // bind, including for recycled views.
            holder.item = reg;
            holder.mNumber.setText(reg.number);
            holder.mClass.setText(reg.clss.name);
            holder.mName.setText(reg.competitor.name + "  (" + reg.competitor.city + ")");

            // Tapping the selected row clears the selection; tapping any other row selects it. The
            // rebind then switches layouts through getItemViewType.
            view.setOnClickListener(v -> {
                if (selectedPosition != -1 && selectedPosition == position) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                }
                notifyDataSetChanged();

                vibrator.vibrate(Constants.vibKey, -1);
            });

            return view;
        }

        /**
         * Outside MarksActivity nothing is updated or reloaded here.
         */
        private void updateResultsAfterDnf(String oldSortKey, Registration reg) {
            if (requireActivity().getClass() == MarksActivity.class) {
                ((MarksActivity) requireActivity()).updateResultsMap(oldSortKey, reg);
                McLoader.restart(getParentFragmentManager(), "RES");
            }
        }

        /**
         * Matches rows on class equality and competitor uid and returns the first match, or -1 for
         * a null registration or no match.
         */
        public int findPosByReg(Registration reg) {
            if (reg != null) for (int i = 0; i < getCount(); i++) {
                if (getItem(i).clss.equals(reg.clss) && getItem(i).competitor.cUID.equals(reg.competitor.cUID)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the first row whose nfc equals the tag, or -1 when there is none.
         */
        public int findPosByNFC(String NFCtag) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).nfc.equals(NFCtag)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * One listener serves the hall-of-fame, apply-penalty and delete buttons and dispatches on
         * the clicked view's id; each button's tag carries either its holder or its registration.
         */
        View.OnClickListener selectedClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                vibrator.vibrate(Constants.vibKey, -1);

                switch (v.getId()) {
                    // Opens the hall of fame for the row's competitor; a failure is shown as an
                    // error box.
                    case R.id.btnHallOfFame: {
                        ViewHolder vh = (ViewHolder) v.getTag();
                        final Registration reg = vh.item;
                        if (reg == null) break;

                        try {
                            Service.showHOF(requireActivity(), reg.competitor);
                        } catch (Exception e) {
                            try {
                                requireActivity().runOnUiThread(() ->
                                        mDialog.showBox("", getString(R.string.alert_db_error, e.toString()))
                                );
                            } catch (Exception ex) {

                            }
                            e.printStackTrace();
                        }
                        break;
                    }
                    case R.id.btnApplyPenalty:
                        // An empty penalty field stores 0; other text is parsed as an integer, and
                        // non-numeric text throws and is shown as an error box. In MarksActivity
                        // the map is updated and the list reloaded, and the activity is told of
                        // the click either way.
                        new Thread(() -> {
                            if (v.getTag() == null) return;

                            ViewHolder holder      = (ViewHolder) v.getTag();
                            Registration reg       = holder.item;
                            String       oldSortKey = "";

                            try {
                                if (requireActivity().getClass() == MarksActivity.class)
                                    oldSortKey = ((MarksActivity) requireActivity()).generateSortKey(reg);

                                if (holder.mtxtPenalty.getText().toString().equals("")) {
                                    reg.setPenalty(0);
                                } else {
                                    reg.setPenalty(Integer.parseInt(holder.mtxtPenalty.getText().toString()));
                                }

                                if (requireActivity().getClass() == MarksActivity.class) {
                                    ((MarksActivity) requireActivity()).updateResultsMap(oldSortKey, reg);
                                    McLoader.restart(getParentFragmentManager(), "RES");
                                }
                            } catch (Exception e) {
                                try {
                                    requireActivity().runOnUiThread(() ->
                                            mDialog.showBox("", getString(R.string.alert_db_error, e.toString()))
                                    );
                                } catch (Exception ex) {

                                }
                                e.printStackTrace();
                            }

                            if (requireActivity().getClass() == MarksActivity.class)
                                ((ButtonEvent) requireActivity()).onButtonClick(v, 0);

                        }).start();
                        break;
                    case R.id.btnDelete:
                        // Asks for confirmation; on yes, setOnStart(0) is applied, and since
                        // loadInBackground keeps only onStart > 0, the row drops out of the
                        // MarksActivity list. Errors while updating are ignored and the reload
                        // still runs.
                        new Thread(() -> {
                            if (v.getTag() == null) return;

                            Registration reg = (Registration) v.getTag();
                            try {
                                String oldSortKey = ((MarksActivity) requireActivity()).generateSortKey(reg);

                                mDialog.showQuest("", getString(R.string.msg_delete_form_start, reg.number), (dialog, which) -> {
                                    if (which != DialogInterface.BUTTON_POSITIVE) return;
                                    try {
                                        reg.setOnStart(0);

                                        ((MarksActivity) requireActivity()).updateResultsMap(oldSortKey, reg);
                                    } catch (Exception ex) {

                                    }

                                    // Keeps the current scroll so onLoadFinished puts the list
                                    // back where it was after the reload.
                                    posVisible = lstResults.getFirstVisiblePosition();
                                    posOffset = lstResults.getChildAt(0).getTop();

                                    McLoader.restart(getParentFragmentManager(), "RES");
                                });
                            } catch (Exception e) {
                                try {
                                    requireActivity().runOnUiThread(() ->
                                            mDialog.showBox("", getString(R.string.alert_db_error, e.toString()))
                                    );
                                } catch (Exception ex) {

                                }
                                e.printStackTrace();
                            }
                            ((ButtonEvent) requireActivity()).onButtonClick(v, 0);

                        }).start();
                        break;
                }
            }

        };

        /**
         * Caches each row's views. A view id that is absent from the inflated layout leaves its
         * field null, and getView touches, for each row type, only the fields that type binds.
         */
        public class ViewHolder {
            public TextView     mPosition;
            public TextView     mNumber;
            public TextView     mName;
            public TextView     mPhone;
            public TextView     mClass;
            public TextView     mInfo;
            public Spinner      mlstDNF;
            public LinearLayout mfrmDNFReason;
            public LinearLayout mfrmDNFComment;
            public EditText     mtxtDNFComment;
            public LinearLayout mfrmPenaltyComment;
            public EditText     mtxtPenalty;
            public EditText     mtxtPenaltyComment;
            public Button       btnApplyPenalty;
            public Button       btnHallOfFame;
            public ImageButton  mDelete;
            public Button       btnCancelStart;

            public Registration item;

            public ViewHolder(View view) {
                mPosition = (TextView) view.findViewById(R.id.lblPosition);
                mNumber = (TextView) view.findViewById(R.id.lblNumber);
                mName = (TextView) view.findViewById(R.id.lblName);
                mPhone = (TextView) view.findViewById(R.id.lblPhone);
                mClass = (TextView) view.findViewById(R.id.lblClass);
                mInfo = (TextView) view.findViewById(R.id.lblInfo);

                mfrmDNFReason = (LinearLayout) view.findViewById(R.id.frmDNFReason);
                mfrmDNFComment = (LinearLayout) view.findViewById(R.id.frmDNFComment);
                mlstDNF = (Spinner) view.findViewById(R.id.lstDNF);
                mtxtDNFComment = (EditText) view.findViewById(R.id.txtDNFComment);

                mfrmPenaltyComment = (LinearLayout) view.findViewById(R.id.frmPenaltyComment);
                mtxtPenalty = (EditText) view.findViewById(R.id.txtPenalty);
                mtxtPenaltyComment = (EditText) view.findViewById(R.id.txtPenaltyComment);
                btnApplyPenalty = (Button) view.findViewById(R.id.btnApplyPenalty);

                btnHallOfFame = (Button) view.findViewById(R.id.btnHallOfFame);
                mDelete = (ImageButton) view.findViewById(R.id.btnDelete);
                btnCancelStart = (Button) view.findViewById(R.id.btnCancelStart);
            }
        }
    }
}
