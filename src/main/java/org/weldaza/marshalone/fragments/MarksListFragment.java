/*
 * Shows a race's marks in a list and lets the user select, delete or annotate them. McLoader calls
 * loadInBackground and hands its result to onLoadFinished, which installs a fresh MarksAdapter and
 * scrolls to the end. The adapter picks a row layout for each item from the current selection, the
 * registration's finish time and whether marshalNumber is 999, in which case rows show
 * technical-check data instead. Deleting a row asks for confirmation, then writes back through
 * Registration, Mark and the host MarksActivity, which also supplies the marks list and the
 * registrations the adapter reads. Technical-check comments are saved on one background executor
 * that onDestroy shuts down.
 */
package org.weldaza.marshalone.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.weldaza.marshalone.R;
import org.weldaza.marshalone.activity.MarksActivity;
import org.weldaza.marshalone.event_interfaces.ButtonEvent;
import org.weldaza.marshalone.event_interfaces.LoadEvent;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Mark;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.utils.Constants;
import org.weldaza.utils.Service;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;
import ru.zalrotix.mc.McLoader;

public class MarksListFragment extends Fragment implements McLoader.CallbackLoader<ArrayList<Mark>> {
    MDialog mDialog;

    ListView lstMarks;
    View lblJudgeHint;
    TextView lblCurNumber;

    String rUID;

    /**
     * Read from the default shared preferences in onCreate, 0 when unset; the value 999 switches
     * loading, row types, row texts and deletion over to the technical-check fields.
     */
    public int marshalNumber;
    Vibrator vibrator;

    /**
     * posSelected, posVisible and posOffset hold the list state kept across recreation; -1 in
     * posSelected means no row is selected.
     */
    public int posSelected;
    public int posVisible;
    public int posOffset;
    /**
     * Set by the Edit button or by selecting a row whose mark has no competitor UID; cleared when
     * the selection is toggled off or a mark is deleted outside technical mode.
     */
    public Mark selectedMark = null;

    /**
     * A single thread, so comment saves run one at a time in the order the edits were typed.
     */
    private final ExecutorService commentExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onDestroy() {
        // Already queued comment saves still run after shutdown; no new tasks are accepted.
        commentExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(this);
        super.onCreate(savedInstanceState);
        // The vibrator and dialog are used by the adapter's click handlers and by load errors.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mDialog = MDialog.getInstance(getParentFragmentManager());
        marshalNumber = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("marshalNumber", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(this);
        View rootView = inflater.inflate(R.layout.fragment_marks_list, container, false);

        lstMarks = rootView.findViewById(R.id.lstMarks);
        lblJudgeHint = rootView.findViewById(R.id.lblJudgeHint);
        lblCurNumber = rootView.findViewById(R.id.lblCurNumber);

        // The arguments are required: rUID is passed on to the Race loaders.
        rUID = getArguments().getString("rUID");

        // On a first show nothing is selected (-1) and the list starts at the top; after
        // recreation the values written in onSaveInstanceState come back.
        if (savedInstanceState != null) {
            posSelected = savedInstanceState.getInt("posSelected");
            posVisible = savedInstanceState.getInt("posVisible");
            posOffset = savedInstanceState.getInt("posOffset");
        } else {
            posVisible = 0;
            posOffset = 0;
            posSelected = -1;
        }

        // Registers this fragment as the callback for the loader keyed "MARKS", then restart
        // forces a fresh load each time the view is created; a failed restart is only printed.
        McLoader.init(getParentFragmentManager(), this, "MARKS", 0L, 0L, TimeUnit.SECONDS);
        try {
            McLoader.restart(getParentFragmentManager(), "MARKS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Refreshes the three position fields from the live list before writing them.
        getListPosition();
        outState.putInt("posSelected", posSelected);
        outState.putInt("posVisible", posVisible);
        outState.putInt("posOffset", posOffset);
    }

    /**
     * Captures the first visible row, its top offset in pixels and the adapter's selected row. The
     * defaults are reset first, so a list with no adapter or no laid-out child saves 0, 0 and -1.
     * For example, if row 12 is first visible and scrolled 30px above the top, posVisible is 12
     * and posOffset is -30.
     */
    private void getListPosition() {
        posVisible = 0;
        posOffset = 0;
        posSelected = -1;
        if (lstMarks.getAdapter() == null) {
            return;
        }
        if (lstMarks.getChildAt(0) == null) {
            return;
        }

        posVisible = lstMarks.getFirstVisiblePosition();
        posOffset = lstMarks.getChildAt(0).getTop();
        MarksAdapter adapter = (MarksAdapter) lstMarks.getAdapter();
        if (adapter != null) {
            posSelected = adapter.selectedPosition;
        } else {
            posSelected = -1;
        }
    }

    @Override
    public void onPrepare() {
        Logger.log(this);
    }

    @Override
    public void onLoadFinished(ArrayList<Mark> data) {
        Logger.log(this);

        // The hint view shows whenever the adapter is empty; on null data the previous adapter
        // stays and the activity is not told that loading is complete.
        lstMarks.setEmptyView(lblJudgeHint);
        if (data == null)
            return;


        // A new adapter is built on every load, which drops any row selection held by the old one.
        lstMarks.setAdapter(new MarksAdapter(getContext(), data));
        // Passing the size, one past the last index, scrolls the list to its end.
        lstMarks.setSelectionFromTop(data.size(), 0);

        ((LoadEvent) requireActivity()).setLoadComplete();
    }

    @Override
    public ArrayList<Mark> loadInBackground() {
        Logger.log(this);

        ArrayList<Mark> list = new ArrayList<>();
        try {
            // Technical-check marks come straight from Race for this race.
            if (marshalNumber == 999) {
                list = Race.getTechMarks(getContext(), rUID);
            } else if (requireActivity().getClass().equals(MarksActivity.class)) {
                ArrayList<Mark> tmp = ((MarksActivity) requireActivity()).marks;
                for (int i = 0; i < tmp.size(); i++) {
                    if (((MarksActivity) requireActivity()).classesByUID.get(tmp.get(i).clUID).showInMarksList) {
                        list.add(tmp.get(i));
                    }
                }
            } else {
                // Any other host reads the race's marks from the database.
                list = Race.getMarks(getContext(), rUID, "", 0, null, false);
            }
        } catch (Exception e) {
            // The dialog is shown on the UI thread; whatever was collected before the failure is
            // still returned.
            requireActivity().runOnUiThread(() -> mDialog.showBox("", getString(R.string.alert_db_error, e.getLocalizedMessage())));
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Renders marks and keeps the row selection: selectedPosition is the chosen row (-1 for none)
     * and selectedCNumber the competitor number it belongs to, used to highlight that competitor's
     * other marks and to count laps.
     */
    public class MarksAdapter extends ArrayAdapter<Mark> {
        private final LayoutInflater inflater;
        private final Context context;
        private int selectedPosition = -1;
        private String selectedCNumber = "";
        /**
         * Registrations keyed "cUID/clUID", taken from MarksActivity; stays empty when the host is
         * another activity.
         */
        private HashMap<String, Registration> regsH = new HashMap<>();

        /**
         * Shared by the Delete and Edit buttons of every row; each button's tag carries the row's
         * Mark.
         */
        View.OnClickListener selectedClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrator.vibrate(Constants.vibKey, -1);
                switch (v.getId()) {
                    case R.id.btnDelete:
                        if (v.getTag() == null) {
                            return;
                        }

                        Mark mark = (Mark) v.getTag();
                        Registration reg = null;

                        try {
                            // The registration is reloaded from the database rather than taken
                            // from regsH; if that fails, the error ends in the logging catch
                            // below.
                            reg = Registration.getFromDB(context, mark.rUID, mark.cUID, mark.clUID, 0);
                            // The message is overridden in order, so the technical-check text
                            // beats the finish-cancel text, which beats the plain delete text.
                            String mess = getString(R.string.msg_delete_mark, reg.number, Service.formatTime(mark.markTime));
                            if (reg.dtFin > 0) {
                                mess = getString(R.string.msg_cancel_finish, reg.number);
                            }
                            if (marshalNumber == 999) {
                                mess = getString(R.string.msg_cancel_technical_checkout, reg.number);
                            }

                            final Registration finalReg = reg;
                            mDialog.showQuest("", mess, (dialog, which) -> {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    return;
                                }
                                vibrator.vibrate(Constants.vibOK, -1);

                                try {
                                    // The sort key is taken before the registration changes so
                                    // updateResultsMap can locate its old entry.
                                    String oldSortKey = ((MarksActivity) requireActivity()).generateSortKey(finalReg);

                                    if (marshalNumber == 999) {
                                        finalReg.setTechCheck(0);
                                        finalReg.setTechCheckComment("");
                                    } else {
                                        // A finished registration has its finish undone and keeps
                                        // the mark; otherwise the mark is removed from the
                                        // registration, from storage and from the activity's list.
                                        if (finalReg.dtFin > 0) {
                                            finalReg.setFinish(0);
                                        } else {
                                            finalReg.marks.remove(mark);
                                            mark.removeMark(context);

                                            // Only the first mark equal to this one is removed
                                            // from the activity list.
                                            int i = 0;
                                            while (i < ((MarksActivity) requireActivity()).marks.size() &&
                                                    !((MarksActivity) requireActivity()).marks.get(i).equals(mark))
                                                i++;
                                            if (i < ((MarksActivity) requireActivity()).marks.size())
                                                ((MarksActivity) requireActivity()).marks.remove(i);

                                            // If this mark set the class's leader timeout, that
                                            // timeout is reset to 0 and the class saved.
                                            if (finalReg.clss.leaderTimeoutMark == mark.markTime) {
                                                finalReg.clss.leaderTimeoutMark = 0;
                                                finalReg.clss.saveToDB();
                                            }
                                        }

                                        // Only this branch clears the selection; in technical mode
                                        // the selected row stays selected.
                                        selectedPosition = -1;
                                        selectedCNumber = "";
                                        selectedMark = null;
                                    }

                                    ((MarksActivity) requireActivity()).updateResultsMap(oldSortKey, finalReg);

                                    ((MarksActivity) requireActivity()).refreshInfo();
                                } catch (Exception e) {
                                    mDialog.showBox("", getString(R.string.alert_db_error, e.getLocalizedMessage()));
                                    e.printStackTrace();
                                }
                            });

                            ((ButtonEvent) requireActivity()).onButtonClick(v, 0);
                        } catch (Exception e) {
                            try {
                                // reg is still null when getFromDB failed, so this detailed log
                                // can itself throw and then falls back to logging the original
                                // exception.
                                Logger.log(Level.Error, this, mark.toString() + " " + reg.toString());
                            } catch (Exception ee) {
                                Logger.log(Level.Error, this, e.toString());
                            }
                        }

                        break;
                    case R.id.btnEdit:
                        // Edit only stores the mark in selectedMark and shows a hint; the list is
                        // not redrawn.
                        mDialog.showBox("", getString(R.string.hint_number_selected));
                        vibrator.vibrate(Constants.vibOK, -1);
                        selectedMark = (Mark) v.getTag();
                        break;
                }
            }
        };

        public MarksAdapter(Context context, List<Mark> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;

            try {
                // The cast fails outside MarksActivity, leaving regsH empty.
                regsH = ((MarksActivity) requireActivity()).registrationsByUID;
            } catch (Exception e) {
                Logger.log(Level.Error, this, e.toString());
            }
        }

        @Override
        public int getViewTypeCount() {
            // The types returned are 0 plain, 1 same competitor as the selection, 3 finished or
            // checked, 4 selected in technical mode and 5 selected; 2 is never returned, and the
            // count must exceed the largest type.
            return 6;
        }

        @Override
        public int getItemViewType(int pos) {
            Mark mark = getItem(pos);

            // In technical mode a nonzero markTime gives type 3, so checked entries use the finish
            // layout.
            if (marshalNumber == 999) {
                if (pos == selectedPosition)
                    return 4;
                if (mark.markTime != 0)
                    return 3;
            } else {
                if (pos == selectedPosition)
                    return 5;
                // Order matters: the selected row beats a same-competitor match, which beats the
                // finished state.
                if (!selectedCNumber.equals("") && mark.cNumber.equals(selectedCNumber))
                    return 1;
                // A mark counts as finished only when all three UIDs are set and its registration
                // in regsH has dtFin above 0.
                if (!mark.rUID.equals("") && !mark.cUID.equals("") && !mark.clUID.equals("")) {
                    Registration reg = null;
                    if (regsH != null)
                        reg = regsH.get(mark.cUID + "/" + mark.clUID);
                    if (reg != null && reg.dtFin > 0)
                        return 3;
                }
            }

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            int layoutID = R.layout.listitem_marks_list_number;
            if (type == 1)
                layoutID = R.layout.listitem_marks_list_selected;
            if (type == 3)
                layoutID = R.layout.listitem_marks_list_finish;
            if (type == 4)
                layoutID = R.layout.listitem_marks_list_technical_selected;
            if (type == 5)
                layoutID = R.layout.listitem_marks_list_selected_current;

            final ViewHolder viewHolder;

            // ListView recycles views by view type, so a reused view already has this type's
            // layout and holder.
            if (convertView == null) {
                convertView = inflater.inflate(layoutID, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Mark mark = getItem(position);

            Registration reg = null;
            if (!mark.cUID.equals(""))
                if (regsH != null)
                    reg = regsH.get(mark.cUID + "/" + mark.clUID);

            viewHolder.item = mark;
            viewHolder.item_reg = reg;

            // A missing competitor number is filled from the registration and stored on the mark,
            // so later lap counts and selection comparisons see it.
            if (mark.cNumber.equals("") && reg != null)
                mark.cNumber = reg.number;

            if (!mark.cNumber.equals(""))
                viewHolder.mNumber.setText(mark.cNumber);

            // Cleared first because a recycled row still holds the previous mark's text.
            if (viewHolder.mClass != null) {
                viewHolder.mClass.setText("");
                viewHolder.mName.setText("");
            }

            if (reg != null) {
                viewHolder.mClass.setText(reg.clss.name);

                if (marshalNumber == 999) {
                    viewHolder.mName.setText(reg.competitor.name.concat("\n").concat(reg.competitor.phone));
                } else {
                    viewHolder.mName.setText(reg.competitor.name);
                }
            }

            // The lap is the count of marks from the top of the list down to this row that carry
            // the selected competitor number, this row included. With marks for numbers 7, 12, 7,
            // 7 and number 7 selected, the row at position 2 shows lap 2.
            int lap = 0;
            if ((selectedPosition != -1 && type == 1) || type == 5) {
                for (int i = 0; i <= position; i++) {
                    Mark m = getItem(i);
                    // Earlier rows may not have been drawn yet, so their competitor numbers are
                    // filled here too.
                    if (m.cNumber.equals("") && !m.cUID.equals("") && regsH != null) {
                        Registration r = regsH.get(m.cUID + "/" + m.clUID);
                        if (r != null)
                            m.cNumber = r.number;
                    }
                    if (m.cNumber.equals(selectedCNumber))
                        lap++;
                }
            }

            if (type == 1 || type == 5) {
                viewHolder.mInfo.setText(Service.formatTime(mark.markTime).concat(" (").concat(Integer.toString(lap)).concat(")"));
            } else {
                if (marshalNumber == 999) {
                    if (mark.markTime == 0) {
                        viewHolder.mInfo.setText(getString(R.string.s_not_cheched));
                    } else {
                        viewHolder.mInfo.setText(getString(R.string.s_allowed).concat(" ").concat(Service.formatTime(mark.markTime)));
                    }
                } else {
                    viewHolder.mInfo.setText(Service.formatTime(mark.markTime));
                }
            }

            // Buttons exist only in some layouts; each gets the shared listener and this row's
            // mark as its tag.
            if (viewHolder.mDelete != null) {
                viewHolder.mDelete.setOnClickListener(selectedClick);
                viewHolder.mDelete.setTag(mark);
                viewHolder.mDelete.setVisibility(View.VISIBLE);
            }

            if (viewHolder.mEdit != null) {
                viewHolder.mEdit.setOnClickListener(selectedClick);
                viewHolder.mEdit.setTag(mark);
                viewHolder.mEdit.setVisibility(View.VISIBLE);
            }

            // For a selected finished row, Edit is hidden and Delete stays only on the mark whose
            // time equals the finish time.
            if (reg != null && type == 5 && reg.dtFin > 0) {
                if (mark.markTime != reg.dtFin) {
                    viewHolder.mDelete.setVisibility(View.INVISIBLE);
                }
                viewHolder.mEdit.setVisibility(View.INVISIBLE);
            }

            if (viewHolder.mComments != null) {
                // The old watcher is removed before setText, otherwise the new row's text would be
                // saved into the previous row's registration.
                if (viewHolder.commentWatcher != null)
                    viewHolder.mComments.removeTextChangedListener(viewHolder.commentWatcher);
                // A row without a registration here (a press registration, say) has no comment to
                // show or save.
                viewHolder.mComments.setText(reg != null ? reg.techCheckComment : "");
                viewHolder.mComments.setTag(reg);

                final Registration fReg = reg;
                viewHolder.commentWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(final Editable s) {
                        // Runs in order on one background thread for every text change, so each
                        // keystroke saves the comment separately.
                        final String text = s.toString();
                        commentExecutor.execute(() -> {
                            try {
                                fReg.setTechCheckComment(text);
                            } catch (Exception e) {
                                final String msg = context.getString(R.string.alert_db_error, e.toString());
                                // Posting to the EditText runs the dialog on the UI thread.
                                viewHolder.mComments.post(() -> mDialog.showBox("", msg));
                                e.printStackTrace();
                            }
                        });
                    }
                };
                // Attached only when there is a registration, so fReg is never null when a save
                // runs.
                if (reg != null)
                    viewHolder.mComments.addTextChangedListener(viewHolder.commentWatcher);
            }

            // Tapping the selected row clears the selection; tapping another row selects it. A row
            // with a competitor UID selects by its registration's number, while a row without one
            // becomes selectedMark and leaves selectedCNumber unchanged. notifyDataSetChanged then
            // redraws every row with its new type.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition != -1 && selectedPosition == position) {
                        selectedPosition = -1;
                        selectedCNumber = "";
                        selectedMark = null;
                    } else {
                        selectedPosition = position;
                        selectedMark = null;
                        if (!getItem(position).cUID.equals("")) {
                            try {
                                // item_reg is null when regsH has no entry; the exception is
                                // logged and the old selectedCNumber stays.
                                selectedCNumber = ((ViewHolder) v.getTag()).item_reg.number;
                            } catch (Exception e) {
                                Logger.log(Level.Error, this, e.toString());
                            }
                        } else {
                            selectedMark = getItem(position);
                        }
                    }

                    notifyDataSetChanged();
                    vibrator.vibrate(Constants.vibKey, -1);
                }
            });

            return convertView;
        }

        /**
         * Views missing from a row's layout are left null, which is why getView checks mClass, the
         * buttons and mComments before use.
         */
        public class ViewHolder {
            public final TextView mNumber;
            public final TextView mName;
            public final TextView mClass;
            public final TextView mInfo;
            public final ImageButton mDelete;
            public final ImageButton mEdit;
            public final EditText mComments;
            public Mark item;
            public Registration item_reg;
            public TextWatcher commentWatcher;

            public ViewHolder(View view) {
                mNumber = view.findViewById(R.id.lblNumber);
                mName = view.findViewById(R.id.lblName);
                mClass = view.findViewById(R.id.lblClass);
                mInfo = view.findViewById(R.id.lblInfo);
                mDelete = view.findViewById(R.id.btnDelete);
                mEdit = view.findViewById(R.id.btnEdit);
                mComments = view.findViewById(R.id.txtComments);
            }
        }
    }
}
