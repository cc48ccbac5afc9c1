/*
 * Shows the live status of each class in the selected race, together with a clock label.
 * onCreateView builds the views, starts a Timer that refreshes the clock every second, and
 * registers this fragment with McLoader under the "COMMON" key before restarting that load.
 * onPrepare clears the list. loadInBackground sorts the host MarksActivity's registrations into
 * one RegInfo per class, and onLoadFinished puts a fresh adapter on the list. Tapping a row
 * expands it and sets clssStartTime, which ChronoTimer reads to show elapsed class time. The host
 * activity is cast to MarksActivity, LoadEvent and ButtonEvent, so it must be all three.
 */
package org.weldaza.marshalone.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.weldaza.marshalone.App;
import org.weldaza.marshalone.R;
import org.weldaza.marshalone.activity.MarksActivity;
import org.weldaza.marshalone.event_interfaces.ButtonEvent;
import org.weldaza.marshalone.event_interfaces.LoadEvent;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.RegInfo;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.utils.Constants;
import org.weldaza.utils.Service;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;
import ru.zalrotix.mc.McLoader;

/**
 * The three overridden McLoader callbacks split the work: onPrepare resets the screen,
 * loadInBackground only builds the data, and onLoadFinished applies it to the list view.
 */
public class RaceInfoFragment extends Fragment implements McLoader.CallbackLoader<ArrayList<RegInfo>> {

    /**
     * This is the argument key for the race UID; onCreateView reads the same key as a literal
     * string.
     */
    public final static String RUID = "RUID";
    final String LT = "vtLogs";
    TextView lblCurTime;
    ListView lstClassInfo;
    MDialog mDialog;
    /**
     * The race UID comes from the fragment arguments and is only used in the error log of the
     * set-on-start action.
     */
    String rUID;
    /**
     * Each onCreateView replaces the timer and cancels the previous one, and onDestroyView cancels
     * it, so ticks stop once the view is gone.
     */
    Timer timer;
    Vibrator vibrator;
    /**
     * Holds the earliest dtStart among the started registrations of the selected row, and 0 means
     * no class start is known. Row clicks and onPrepare write it, and ChronoTimer reads it on
     * every tick.
     */
    private long clssStartTime = 0L;

    public RaceInfoFragment() {
    }

    @Override
    public void onPrepare() {
        Logger.log(this);
        // On the first load no adapter has been set yet, so there is nothing to clear.
        ListAdapter listAdapter = lstClassInfo.getAdapter();
        if (listAdapter == null)
            return;
        ((ClassInfoAdapter) listAdapter).clear();
        // Clearing the start time here stops the clock from showing elapsed time for a class that
        // the reloaded list may no longer have selected.
        clssStartTime = 0L;
    }

    @Override
    public ArrayList<RegInfo> loadInBackground() {
        Logger.log(this);
        ArrayList<RegInfo> regCls = new ArrayList<>();

        // With no selected race, the result is an empty list, and onLoadFinished then leaves the
        // list empty.
        Race race = ((MarksActivity) requireActivity()).selectedRace;
        if (race == null)
            return regCls;

        for (int i = 0; i < race.classRs.size(); i++) {
            // Classes with UID ORG or MEDIA are skipped, so they get no row.
            if (race.classRs.get(i).clUID.equals("ORG") || race.classRs.get(i).clUID.equals("MEDIA"))
                continue;       // не отображаем классы организаторов и прессы

            RegInfo rInfo;
            rInfo = new RegInfo(race.classRs.get(i));

            //распределяем участников класса по статусам
            ArrayList<Registration> regsClss = new ArrayList<>();
            // Every registration is scanned once per class, so the cost is classes times
            // registrations.
            for (Map.Entry<String, Registration> eReg : ((MarksActivity) requireActivity()).registrationsByUID.entrySet()) {
                if (eReg.getValue().clss.clUID.equals(rInfo.clss.clUID)) {
                    Registration reg = eReg.getValue();
                    // Each matching registration goes into exactly one bucket, checked in the
                    // order finished, started, on start, to start. A registration with dtFin > 0
                    // counts as finished even if dtStart is 0. For example, dtFin=0, dtStart=0,
                    // onStart=5 lands in regOnStart.
                    if (reg.dtFin > 0)
                        rInfo.regFinished.add(reg);
                    else if (reg.dtStart > 0)
                        rInfo.regStarted.add(reg);
                    else if (reg.onStart > 0)
                        rInfo.regOnStart.add(reg);
                    else rInfo.regToStart.add(reg);
                }
            }
            regCls.add(rInfo);
        }
        return regCls;
    }

    @Override
    public void onLoadFinished(ArrayList<RegInfo> data) {
        Logger.log(this);
        // On a null or empty result the list keeps whatever onPrepare left, and setLoadComplete is
        // not called. A race whose only classes are ORG or MEDIA takes this path.
        if (data == null || data.size() == 0)
            return;

        // A new adapter is created on every load, so the selected row returns to none (-1).
        lstClassInfo.setAdapter(new ClassInfoAdapter(getContext(), data));
        ((LoadEvent) requireActivity()).setLoadComplete();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_race_info, container, false);

        lblCurTime = (TextView) root.findViewById(R.id.lblCurTime);

        mDialog = MDialog.getInstance(getParentFragmentManager());
        vibrator = (Vibrator) getContext().getSystemService(getContext().VIBRATOR_SERVICE);
        // Cancelling first stops a second timer from also writing the label when the view is
        // recreated.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // The first tick comes after 500 ms, and later ticks come every 1000 ms.
        timer.schedule(new ChronoTimer(), 500, 1000);

        // getArguments() returns null when no arguments were set, and this line then throws, so
        // callers must supply a Bundle.
        rUID = getArguments().getString("RUID");

        lstClassInfo = (ListView) root.findViewById(R.id.lstClassInfo);

        // Registers this fragment as the callback for the "COMMON" key. Any exception from the
        // restart below is ignored, so the view is still returned.
        McLoader.init(getParentFragmentManager(), this, "COMMON", 0, 0, TimeUnit.SECONDS);
        try {
            McLoader.restart(getParentFragmentManager(), "COMMON");
        } catch (Exception e) {
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // The timer tasks call requireActivity and touch lblCurTime, so they are stopped before
        // the view is torn down.
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }

    /**
     * Shows one row per class in one of two layouts. A normal row holds counts only. The single
     * selected row, tracked by selectedPosition, holds the class parameters, lists of competitors
     * and the set-on-start button.
     */
    public class ClassInfoAdapter extends ArrayAdapter<RegInfo> {

        private final LayoutInflater inflater;
        /**
         * Any index other than -1 marks the row currently shown in the selected layout.
         */
        private int selectedPosition = -1;// нет выбранных позиций

        public ClassInfoAdapter(Context context, List<RegInfo> regInfo) {
            super(context, 0, regInfo);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Together with getViewTypeCount, this lets ListView recycle a convertView only for a row
         * of the same type, so a recycled view always has the right layout.
         */
        @Override
        public int getItemViewType(int position) {
            //returns 1 if position is an selected row and 0 otherwise
            if (position == selectedPosition)
                return 1;
            return 0;
        }

        /**
         * Returns the number of row view types
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            int viewType = getItemViewType(position);
            int layoutResource = R.layout.listitem_race_info;
            //выбранная строка с классом
            if (viewType == 1) {
                layoutResource = R.layout.listitem_race_info_selected;
            }

            ViewHolder holder;

            // The holder is stored in the view's tag, so recycled views skip the findViewById
            // lookups. The row click listener also reads the holder back from this tag.
            if (convertView == null) {
                convertView = inflater.inflate(layoutResource, parent,
                        false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Устанавливаем текст
            RegInfo item = getItem(position);
            // A recycled view may have shown another class, so the bound item is refreshed on
            // every call.
            holder.regInfo = item;
            String infoText;

            holder.mClassView.setText(item.clss.name);

            // Adds the four status buckets filled in loadInBackground.
            int totalComps = item.regToStart.size() + item.regOnStart.size() + item.regStarted.size() + item.regFinished.size();
            if (totalComps == 0) {
                infoText = getString(R.string.msg_race_info_noCompsRegistered);
                // The set-on-start button is hidden here only when the row is selected.
                if (viewType == 1) {
                    holder.mbtnSetOnStart.setVisibility(View.GONE);
                }
                holder.mchkShowInMarksList.setVisibility(View.GONE);
            } else {
                // The class is stored as the checkbox tag, so the listener acts on the class bound
                // to this row at click time.
                holder.mchkShowInMarksList.setTag(holder.regInfo.clss);
                holder.mchkShowInMarksList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClassR clss = null;
                        if (v.getTag() != null)
                            clss = (ClassR) v.getTag();
                        clss.showInMarksList = ((CheckBox) v).isChecked();
                        // The anonymous Runnable needs an effectively final variable, and clss is
                        // reassigned above.
                        ClassR finClss = clss;
                        mDialog.showProgress("", getString(R.string.s_loading));
                        // Saving the class and restarting the default, "RES" and "MARKS" loaders
                        // run on a new thread, not the UI thread. Exceptions from these steps are
                        // only logged.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finClss.saveToDB();
                                    ((MarksActivity) requireActivity()).loadWait = 2;
                                    McLoader.restart(getParentFragmentManager());
                                    McLoader.restart(getParentFragmentManager(), "RES");
                                    McLoader.restart(getParentFragmentManager(), "MARKS");
                                } catch (Exception e) {
                                    Logger.log(Level.Error, this, e.toString());
                                }
                            }
                        }).start();
                    }
                });
                holder.mchkShowInMarksList.setVisibility(View.VISIBLE);
                // setChecked does not fire the OnClickListener, so binding a row does not trigger
                // a save.
                holder.mchkShowInMarksList.setChecked(holder.regInfo.clss.showInMarksList);
                // A normal row shows the total followed by the four bucket counts.
                if (viewType == 0) {
                    //неактивная строка с классом
                    infoText = getString(R.string.msg_race_info_totalComp, Integer.toString(totalComps))
                            .concat(getString(R.string.msg_race_info_tostartComp, Integer.toString(item.regToStart.size())))
                            .concat(getString(R.string.msg_race_info_onstartComp, Integer.toString(item.regOnStart.size())))
                            .concat(getString(R.string.msg_race_info_startedComp, Integer.toString(item.regStarted.size())))
                            .concat(getString(R.string.msg_race_info_finishedComp, Integer.toString(item.regFinished.size())));
                } else {
                    // A selected row lists the class parameters first, then the total, then each
                    // non-empty bucket with its members.
                    infoText = getString(R.string.s_class_params).concat("\n");
                    // параметры класса
                    if (item.clss.raceTime > 0) {
                        // With raceTime 30 and laps 2, the text is the race-time label, the "30
                        // minutes" plural, " + " and the "2 laps" plural. With laps 0, a newline
                        // follows the minutes instead.
                        infoText = infoText.concat(getString(R.string.s_race_time)).concat(" ")
                                .concat(getResources().getQuantityString(R.plurals.s_minutes, item.clss.raceTime, item.clss.raceTime));
                        if (item.clss.laps > 0) {
                            infoText = infoText.concat(" + ").concat(getResources().getQuantityString(R.plurals.s_laps, item.clss.laps, item.clss.laps))
                                    .concat("\n");
                        } else
                            infoText = infoText.concat("\n");
                    } else if (item.clss.laps > 0) {
                        // When there is no race time, laps are shown with their label and a plain
                        // number.
                        infoText = infoText.concat(getString(R.string.s_laps)).concat(" ").concat(Integer.toString(item.clss.laps)).concat("\n");
                    }
                    if (item.clss.leaderFinish) {
                        infoText = infoText.concat(getString(R.string.s_finish_after_leader)).concat("\n");
                    }
                    // The leader timeout is shown only for timed classes.
                    if (item.clss.raceTime > 0 && item.clss.leaderTimeoutMark > 0) {
                        infoText = infoText.concat(getString(R.string.s_leader_timeout_mark)).concat(" ").concat(Service.formatTime(item.clss.leaderTimeoutMark)).concat("\n");
                    }
                    infoText = infoText.concat("\n").concat(getString(R.string.msg_race_info_totalComp, Integer.toString(totalComps)));
                    if (item.regToStart.size() > 0) {
                        infoText = infoText.concat("\n\n")
                                .concat(getString(R.string.msg_race_info_tostartComp, Integer.toString(item.regToStart.size()))).concat("-----------------------\n");
                        for (int iReg = 0; iReg < item.regToStart.size(); iReg++) {
                            // Each competitor line reads "number  name  phone".
                            infoText += (item.regToStart.get(iReg).number.concat("  ").concat(item.regToStart.get(iReg).competitor.name)).concat("  ").concat(item.regToStart.get(iReg).competitor.phone).concat("\n");
                        }
                        // The button appears only while some competitors are still to start. The
                        // RegInfo in its tag lets the listener find the class.
                        holder.mbtnSetOnStart.setVisibility(View.VISIBLE);
                        holder.mbtnSetOnStart.setTag(item);
                        holder.mbtnSetOnStart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                vibrator.vibrate(Constants.vibKey, -1);
                                RegInfo finRegInfo = (RegInfo) v.getTag();
                                if (finRegInfo == null) {
                                    Logger.log(Level.Error, this, "finRegInfo=null");
                                    return;
                                }
                                mDialog.showQuest("", getString(R.string.msg_set_class_on_start), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive answer to the confirmation changes any
                                        // registrations.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            try {
                                                // Uses the same clock as ChronoTimer: current time
                                                // plus the app's time shift.
                                                long onStart = Service.getNow() + App.Companion.getTimeShift();
                                                int count = 0;
                                                for (Map.Entry<String, Registration> eReg : ((MarksActivity) requireActivity()).registrationsByUID.entrySet()) {
                                                    Registration reg = eReg.getValue();
                                                    // Checks the live registrations rather than
                                                    // finRegInfo.regToStart, so registrations whose
                                                    // status changed since the load are skipped.
                                                    if (reg.onStart == 0 && reg.dtStart == 0 && reg.dtFin == 0 && reg.clss.clUID.equals(finRegInfo.clss.clUID)) {
                                                        String regKey = reg.number.concat("|").concat(reg.clss.clUID);   //составной ключ регистрации
                                                        // The old sort key is read under the composite key
                                                        // before setOnStart changes the registration, and is
                                                        // then passed with it to updateResultsMap.
                                                        String oldSortKey = ((MarksActivity) requireActivity()).registrationsMap.get(regKey);
                                                        reg.setOnStart(onStart);
                                                        count++;
                                                        ((MarksActivity) requireActivity()).updateResultsMap(oldSortKey, reg);
                                                    }
                                                }
                                                // The count is copied into a final String for the
                                                // lambda. The confirmation message is posted to the
                                                // UI thread through the activity's onAddNumber.
                                                String finCount = Integer.toString(count);
                                                requireActivity().runOnUiThread(() -> {
                                                    ((ButtonEvent) requireActivity()).onAddNumber(getString(R.string.msg_class_onstart, finCount));
                                                });
                                            } catch (Exception e) {
                                                // The log names the race UID and class UID that the
                                                // failed action concerned.
                                                Logger.log(Level.Error, this, "rUID: " + rUID + "clUID: " + finRegInfo.clss.clUID + " " + e.toString());
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    } else
                        holder.mbtnSetOnStart.setVisibility(View.GONE);

                    if (item.regOnStart.size() > 0) {
                        infoText = infoText.concat("\n\n")
                                .concat(getString(R.string.msg_race_info_onstartComp, Integer.toString(item.regOnStart.size()))).concat("-----------------------\n");
                        for (int iReg = 0; iReg < item.regOnStart.size(); iReg++) {
                            infoText += (item.regOnStart.get(iReg).number.concat("  ").concat(item.regOnStart.get(iReg).competitor.name)).concat("  ").concat(item.regOnStart.get(iReg).competitor.phone).concat("\n");
                        }
                    }
                    if (item.regStarted.size() > 0) {
                        infoText = infoText.concat("\n\n")
                                .concat(getString(R.string.msg_race_info_startedComp, Integer.toString(item.regStarted.size()))).concat("-----------------------\n");
                        for (int iReg = 0; iReg < item.regStarted.size(); iReg++) {
                            infoText += (item.regStarted.get(iReg).number.concat("  ").concat(item.regStarted.get(iReg).competitor.name)).concat("  ").concat(item.regStarted.get(iReg).competitor.phone).concat("\n");
                        }
                    }
                    if (item.regFinished.size() > 0) {
                        infoText = infoText.concat("\n\n")
                                .concat(getString(R.string.msg_race_info_finishedComp, Integer.toString(item.regFinished.size()))).concat("-----------------------\n");
                        for (int iReg = 0; iReg < item.regFinished.size(); iReg++) {
                            infoText += (item.regFinished.get(iReg).number.concat("  ").concat(item.regFinished.get(iReg).competitor.name)).concat("  ").concat(item.regFinished.get(iReg).competitor.phone).concat("\n");
                        }
                    }
                }
            }

            holder.mInfoView.setText(infoText);

            convertView.setOnClickListener(v -> {
                vibrator.vibrate(Constants.vibKey, -1);
                // Tapping another row selects it, and tapping the selected row again clears the
                // selection and the class start time.
                if (selectedPosition == -1 || selectedPosition != position) {
                    //выбранная строка
                    selectedPosition = position;
                    if (v.getTag() != null) {
                        ViewHolder holder1 = (ViewHolder) v.getTag();
                        RegInfo regInfo = holder1.regInfo;
                        // If the row has no started registrations, clssStartTime stays 0 and the
                        // clock shows no elapsed time.
                        clssStartTime = 0L;
                        // время старта класса - самый ранний старт среди стартовавших
                        if (regInfo.regStarted.size() != 0)
                            for (int iRg = 0; iRg < regInfo.regStarted.size(); iRg++) {
                                // The zero check lets the first dtStart seed the minimum. For
                                // started dtStart values 1000, 900 and 1200, the result is 900.
                                if ((clssStartTime > regInfo.regStarted.get(iRg).dtStart) || clssStartTime == 0) {
                                    clssStartTime = regInfo.regStarted.get(iRg).dtStart;
                                }
                            }
                    }
                } else {
                    selectedPosition = -1;
                    clssStartTime = 0;
                }
                // Rebinding every row makes getItemViewType switch the old and new rows to their
                // layouts.
                notifyDataSetChanged();
            });
            return convertView;
        }

        /**
         * Caches the row's views and the RegInfo last bound to them. The row click listener reads
         * the RegInfo back from the view tag.
         */
        public class ViewHolder {
            public final TextView mClassView;
            public final TextView mInfoView;
            public final CheckBox mchkShowInMarksList;
            public Button mbtnSetOnStart;
            public RegInfo regInfo;

            public ViewHolder(View view) {
                mClassView = (TextView) view.findViewById(R.id.lblClassName);
                mInfoView = (TextView) view.findViewById(R.id.lblClassInfo);
                mchkShowInMarksList = (CheckBox) view.findViewById(R.id.chkShowInMarksList);
                mbtnSetOnStart = (Button) view.findViewById(R.id.btnSetOnStart);
                regInfo = null;
            }
        }
    }

    /**
     * Runs on the Timer thread and posts the label update to the UI thread. The label shows the
     * shifted current time, and when a class start is known it appends " / " and the current
     * shifted time minus clssStartTime, formatted by formatShortTime.
     */
    class ChronoTimer extends TimerTask {
        @Override
        public void run() {
            // The try covers only requireActivity and the posting step. requireActivity throws
            // IllegalStateException when the fragment is detached, and that case is ignored here.
            try {
                requireActivity().runOnUiThread(() -> {
                    String curTime = Service.formatTime(Service.getNow() + App.Companion.getTimeShift());
                    if (clssStartTime != 0) {
                        curTime = curTime.concat("  / ").concat(Service.formatShortTime(Service.getNow() + App.Companion.getTimeShift() - clssStartTime));
                    }
                    lblCurTime.setText(curTime);
                });
            } catch (Exception e) {
            }
        }
    }
}
