/*
 * A screen for editing a race class's checkpoints, each stored as a compact text record, with the
 * list passed in and returned as one ", "-joined string in the "checkpoints" intent extra.
 * onCreate parses that string into a list, puts the R.string.s_add_new label in front as a fixed
 * row 0, and hands the list to CheckpointsAdapter, which the RecyclerView and an ItemTouchHelper
 * share. The adapter edits the list in place: tapping a row switches it to an edit pane, saving
 * writes or appends a record, deleting removes one, and dragging reorders rows below row 0. The OK
 * button joins the list back, minus the label, and returns it with RESULT_OK.
 */
package org.weldaza.marshalone.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Collections
import org.weldaza.marshalone.R
import org.weldaza.utils.Service
import org.weldaza.utils.inflate
import org.weldaza.utils.recyclerview_item_move_helper.ItemTouchHelperAdapter
import org.weldaza.utils.recyclerview_item_move_helper.ItemTouchHelperViewHolder
import org.weldaza.utils.recyclerview_item_move_helper.OnStartDragListener
import org.weldaza.utils.recyclerview_item_move_helper.SimpleItemTouchHelperCallback

/**
 * The activity is also the drag listener: row drag handles call onStartDrag, which hands the
 * holder to mItemTouchHelper.
 */
class CheckpointsActivity : AppCompatActivity(), OnStartDragListener {
    /**
     * Set once in onCreate; it stays null when the "checkpoints" extra is missing, and onStartDrag
     * checks for that.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkpoints)

        findViewById<TextView>(R.id.raceClassDataTextView).text = intent.getStringExtra("raceClassInfo") ?: ""

        // Without the extra, onCreate stops here, before the list, drag helper and both buttons
        // are set up.
        val chkpts = intent.getStringExtra("checkpoints") ?: return
        // An empty extra splits to [""], which must become an empty list rather than one blank
        // record; "1, 2*" gives ["1", "2*"].
        val cpArray: ArrayList<String> = if (chkpts.split(", ")[0] == "") ArrayList() else ArrayList(chkpts.split(", "))
        // Row 0 is the "add new" entry; onItemMove and the edit callback both rely on it staying
        // at index 0.
        cpArray.add(0, getString(R.string.s_add_new))

        val cpAdapter = CheckpointsAdapter(this@CheckpointsActivity, cpArray)
        findViewById<RecyclerView>(R.id.checkpointsRecyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.checkpointsRecyclerView).adapter = cpAdapter
        val callback = SimpleItemTouchHelperCallback(cpAdapter)
        // Wired to the same adapter, so drag steps reach onItemMove and reorder cpArray directly.
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper!!.attachToRecyclerView(findViewById(R.id.checkpointsRecyclerView))

        findViewById<MaterialButton>(R.id.cancelMaterialButton).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        findViewById<MaterialButton>(R.id.okMaterialButton).setOnClickListener {
            if (findViewById<RecyclerView>(R.id.checkpointsRecyclerView).adapter != null) {
                val data = Intent()
                var resultCP = ""
                // The adapter's list already holds every add, edit, delete and reorder, so it is
                // read as is.
                val dataArray = (findViewById<RecyclerView>(R.id.checkpointsRecyclerView).adapter as CheckpointsAdapter).cpArray
                for (cp in dataArray)
                    // Rows are filtered by text, which drops the row-0 label.
                    if (cp != getString(R.string.s_add_new))
                        resultCP += "$cp, "
                if (resultCP.isNotEmpty())
                    // Cuts the trailing ", "; e.g. ["Add new", "1", "2-3(0:60)"] gives "1,
                    // 2-3(0:60)".
                    resultCP = resultCP.substring(0, resultCP.length - 2)
                data.putExtra("checkpoints", resultCP)
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * Owns cpArray and selectedPos; every change notifies the matching row so RecyclerView rebinds
     * it with the right layout.
     */
    inner class CheckpointsAdapter(
        val context: Context,
        val cpArray: ArrayList<String>
    ) : RecyclerView.Adapter<CheckpointsAdapter.CheckpointsViewHolder>(), ItemTouchHelperAdapter {
        /**
         * Index of the one row shown as an edit pane, or NO_POSITION when none is; only one row
         * can be open at a time.
         */
        var selectedPos = RecyclerView.NO_POSITION

        /**
         * View type 1 marks the selected row; changing selectedPos and notifying that row is what
         * swaps its layout.
         */
        override fun getItemViewType(position: Int): Int =
            if (position == selectedPos) 1 else 0

        /**
         * Holders are made per view type, so a holder built for one layout is only ever bound with
         * that layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckpointsViewHolder =
            CheckpointsViewHolder(
                parent.inflate(if (viewType == 0) R.layout.listitem_checkpoints else R.layout.listitem_checkpoints_selected, false)
            )

        // Replace the contents of a view
        // Invoked by the layout manager
        override fun onBindViewHolder(holder: CheckpointsViewHolder, position: Int) {
            val item = cpArray[position]
            // The lambda is the single write path for a row: row 0 appends, a non-empty value
            // replaces, an empty one deletes.
            holder.bindRecord(context, item) { newRecordValue ->
                // The bound position goes stale after moves or removals, so use the current one
                val currentPosition = holder.adapterPosition
                // NO_POSITION means the holder has already left the adapter, so its edit is
                // dropped.
                if (currentPosition == RecyclerView.NO_POSITION) return@bindRecord
                // Saving from the "add new" pane appends at the end and clears the selection;
                // notifying row 0 closes its pane.
                if (currentPosition == 0) {
                    cpArray.add(newRecordValue)
                    selectedPos = RecyclerView.NO_POSITION
                    notifyItemInserted(cpArray.size - 1)
                    notifyItemChanged(0)
                } else if (newRecordValue != "") {
                    cpArray[currentPosition] = newRecordValue
                    selectedPos = RecyclerView.NO_POSITION
                    notifyItemChanged(currentPosition)
                } else {
                    // An empty value comes from a row's delete button.
                    cpArray.removeAt(currentPosition)
                    // Rows after the removed one shift down by one, so a selection below it is
                    // moved up to stay on the same item.
                    if (selectedPos > currentPosition) selectedPos--
                    notifyItemRemoved(currentPosition)
                }
            }
            // Must run after bindRecord, which sets mDragImageView; edit-pane holders never set
            // it, so they get no drag listener.
            holder.mDragImageView?.setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    // Pressing the handle starts the drag straight away instead of waiting for a
                    // long press.
                    onStartDrag(holder)
                }
                // The view still gets the event; true is returned only when no view is passed.
                v?.onTouchEvent(event) ?: true
            }
        }

        // Return the size of the dataset
        // Invoked by the layout manager
        override fun getItemCount(): Int = cpArray.size

        override fun onItemDismiss(position: Int) {
        }

        /**
         * ItemTouchHelper calls this once per step as a row passes its neighbour, so a swap of two
         * adjacent entries keeps cpArray in drag order.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            // The "add new" row must stay at index 0.
            if (fromPosition == 0 || toPosition == 0) return false
            Collections.swap(cpArray, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        /**
         * Shows one record either as a summary row or, when selected, as an edit pane, depending
         * on its view type.
         */
        inner class CheckpointsViewHolder(v: View) : RecyclerView.ViewHolder(v),
            ItemTouchHelperViewHolder {
            /**
             * Drag handle of a display row; stays null for edit-pane holders.
             */
            var mDragImageView: ShapeableImageView? = null
            private val view = v

            /**
             * Highlights the row while ItemTouchHelper is dragging it; onItemClear sets colour 0
             * to remove the highlight.
             */
            override fun onItemSelected() = itemView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.gray
                )
            )

            override fun onItemClear() = itemView.setBackgroundColor(0)

            /**
             * Record format: title, then optional "(min:max)" rest times, "*" joker flag, "[fee]"
             * and "{timebar}"; e.g. "5-6(60:300)*[30]{120}" gives title "5-6", min 60, max 300,
             * joker, fee 30, timebar 120.
             */
            fun bindRecord(context: Context, cpRecord: String, editFunc: (String) -> Unit) {
                // The title ends at the first marker character, whichever comes first.
                val cpTitle = cpRecord.split("*")[0].split("(")[0].split("[")[0].split("{")[0]
                // A missing marker yields 0, which later code reads as "not set".
                val cpFee = if (cpRecord.split("[").size > 1)
                    cpRecord.split("[")[1].split("]")[0].toInt()
                else
                    0
                val cpRestTimeMin = if (cpRecord.split("(").size > 1)
                    cpRecord.split("(")[1].split(":")[0].toInt()
                else
                    0
                // Max is the part after ':' up to ')'; a "(60)" record with no ':' gives min 60
                // and max 0.
                val cpRestTimeMax = if (cpRecord.split("(").size > 1 && cpRecord.split("(")[1].split(":").size > 1)
                    cpRecord.split("(")[1].split(":")[1].split(")")[0].toInt()
                else
                    0
                val cpIsJoker = cpRecord.contains("*")
                val cpTimeBar = if (cpRecord.split("{").size > 1)
                    cpRecord.split("{")[1].split("}")[0].toInt()
                else
                    0

                // This is the holder's own view type, not the adapter method, so it matches the
                // layout inflated for this holder.
                if (getItemViewType() == 0) {
                    view.findViewById<TextView>(R.id.titleTextView).text = cpTitle
                    var cpDescription = ""
                    var mark = 0
                    view.findViewById<ShapeableImageView>(R.id.dragImageView).visibility = View.VISIBLE
                    // The "add new" row shows a hint and no drag handle, and gets no mark icon
                    // because mark stays 0.
                    if (cpTitle == getString(R.string.s_add_new)) {
                        cpDescription = getString(R.string.hint_add_new_checkpoint)
                        view.findViewById<ShapeableImageView>(R.id.dragImageView).visibility = View.INVISIBLE
                    } else {
                        // Only one icon is shown, chosen in order: joker, then rest times, then
                        // fee, else obligatory; a joker with a fee shows only the joker icon.
                        when {
                            cpIsJoker -> {
                                mark = R.drawable.ic_cp_joker
                                cpDescription = getString(R.string.hint_joker_checkpoint)
                            }
                            cpRestTimeMin > 0 || cpRestTimeMax > 0 -> {
                                mark = R.drawable.ic_cp_technical
                                cpDescription = getString(R.string.hint_rest_checkpoint) +
                                    (if (cpRestTimeMin > 0) "\n" + getString(R.string.hint_min_rest_time, Service.parseSecondsToHHMMSS(resources, cpRestTimeMin)) else "") +
                                    (if (cpRestTimeMax > 0) "\n" + getString(R.string.hint_max_rest_time, Service.parseSecondsToHHMMSS(resources, cpRestTimeMax)) else "")
                            }
                            cpFee > 0 -> {
                                mark = R.drawable.ic_cp_time_penalty
                                cpDescription = getString(R.string.hint_checkpoint)
                            }
                            else -> {
                                mark = R.drawable.ic_cp_obligatory
                                cpDescription = getString(R.string.hint_checkpoint)
                            }
                        }
                        // Every real checkpoint gets a penalty line: the fee formatted by
                        // Service.parseSecondsToHHMMSS, or the hint_dsq_lap text when the fee is
                        // 0; the time bar line is added only when set.
                        cpDescription += "\n" + getString(R.string.hint_checkpoint_penalty, if (cpFee > 0) Service.parseSecondsToHHMMSS(resources, cpFee) else getString(R.string.hint_dsq_lap)) +
                            if (cpTimeBar > 0) "\n" + getString(R.string.hint_checkpoint_timebar, Service.parseSecondsToHHMMSS(resources, cpTimeBar)) else ""
                    }
                    // With mark 0 the image is cleared, so a recycled view shows no icon from a
                    // previous record.
                    view.findViewById<ShapeableImageView>(R.id.markImageView).setImageResource(mark)
                    view.findViewById<TextView>(R.id.descriptionTextView).text = cpDescription

                    // An empty value makes the edit callback remove this row.
                    view.findViewById<ImageButton>(R.id.deleteImageButton).setOnClickListener {
                        editFunc("")
                    }

                    mDragImageView = view.findViewById<ShapeableImageView>(R.id.dragImageView)
                } else {
                    // Add/Edit record pane
                    val cpTypeArray = arrayOf(
                        "${getString(R.string.s_cp_plain)}\n\n${getString(R.string.hint_plain_checkpoint_description)}",
                        "${getString(R.string.s_joker)}\n\n${getString(R.string.hint_joker_checkpoint_description)}",
                        "${getString(R.string.s_cp_service)}\n\n${getString(R.string.hint_service_checkpoint_description)}"
                    )
                    val cpTypeAdapter = ArrayAdapter(context, R.layout.listitem_1line, cpTypeArray)
                    cpTypeAdapter.setDropDownViewResource(R.layout.listitem_1line)
                    view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).setAdapter(cpTypeAdapter)
                    // Picking entry 2 shows the service fields; any other entry hides them, which
                    // also drops number 2 and rest times on save.
                    view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).setOnItemClickListener { _, _, position, _ ->
                        view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).setText(findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).adapter.getItem(position).toString(), false)
                        view.findViewById<LinearLayout>(R.id.serviceCPParamsFrame).visibility = if (position == 2) View.VISIBLE else View.GONE
                    }
                    // Every field is reset first because views are recycled, so an earlier
                    // record's values can't leak into this pane.
                    view.findViewById<LinearLayout>(R.id.serviceCPParamsFrame).visibility = View.GONE
                    view.findViewById<TextInputEditText>(R.id.cpNumber1EditText).setText("")
                    view.findViewById<TextInputEditText>(R.id.cpNumber2EditText).setText("")
                    view.findViewById<TextInputEditText>(R.id.cpFeeEditText).setText("")
                    view.findViewById<TextInputEditText>(R.id.cpTimebarEditText).setText("")
                    view.findViewById<TextInputEditText>(R.id.cpServiceMaxTimeEditText).setText("")
                    view.findViewById<TextInputEditText>(R.id.cpServiceMinTimeEditText).setText("")
                    view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).setText(view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).adapter.getItem(0).toString(), false)
                    view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).performCompletion()

                    // For an existing record the parsed values are loaded back into the fields;
                    // "add new" keeps the blank defaults.
                    if (cpTitle != getString(R.string.s_add_new)) {
                        view.findViewById<TextInputEditText>(R.id.cpNumber1EditText).setText(cpTitle.split("-")[0])
                        // A '-' in the title marks a service checkpoint with two numbers, e.g.
                        // "5-6" fills 5 and 6.
                        if (cpTitle.split("-").size > 1) {
                            view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).setText(view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).adapter.getItem(2).toString(), false)
                            view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).performCompletion()
                            view.findViewById<LinearLayout>(R.id.serviceCPParamsFrame).visibility = View.VISIBLE
                            view.findViewById<TextInputEditText>(R.id.cpNumber2EditText).setText(cpTitle.split("-")[1])
                        }
                        // Runs after the service check, so a joker record shows the joker type
                        // while the service fields can stay visible.
                        if (cpIsJoker) {
                            view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).setText(view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).adapter.getItem(1).toString(), false)
                            view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).performCompletion()
                        }
                        // Zero values leave the field empty, matching how saving omits them.
                        if (cpFee > 0) view.findViewById<TextInputEditText>(R.id.cpFeeEditText).setText(cpFee.toString())
                        if (cpRestTimeMax > 0) view.findViewById<TextInputEditText>(R.id.cpServiceMaxTimeEditText).setText(cpRestTimeMax.toString())
                        if (cpRestTimeMin > 0) view.findViewById<TextInputEditText>(R.id.cpServiceMinTimeEditText).setText(cpRestTimeMin.toString())
                        if (cpTimeBar > 0) view.findViewById<TextInputEditText>(R.id.cpTimebarEditText).setText(cpTimeBar.toString())
                    }
                    view.findViewById<TextInputEditText>(R.id.cpNumber1EditText).requestFocus()
                    // Builds the record in the same order bindRecord parses it, then passes it to
                    // the edit callback.
                    view.findViewById<Button>(R.id.saveButton).setOnClickListener {
                        if (!checkFill(view)) return@setOnClickListener

                        var newRecordValue = view.findViewById<TextInputEditText>(R.id.cpNumber1EditText).text.toString()
                        val cpNumber2 = view.findViewById<TextInputEditText>(R.id.cpNumber2EditText).text.toString()
                        // Number 2 and rest times are written only while the service fields are
                        // visible; e.g. number1 "5", number2 "6", min blank and max "300" give
                        // "5-6(0:300)".
                        if (cpNumber2.isNotEmpty() && view.findViewById<LinearLayout>(R.id.serviceCPParamsFrame).visibility == View.VISIBLE) {
                            newRecordValue += "-${view.findViewById<TextInputEditText>(R.id.cpNumber2EditText).text}"

                            val serviceMinTime = view.findViewById<TextInputEditText>(R.id.cpServiceMinTimeEditText).text.toString()
                            val minRestTime = if (serviceMinTime.isNotEmpty()) serviceMinTime else "0"
                            val serviceMaxTime = view.findViewById<TextInputEditText>(R.id.cpServiceMaxTimeEditText).text.toString()
                            val maxRestTime = if (serviceMaxTime.isNotEmpty()) serviceMaxTime else "0"

                            newRecordValue += "($minRestTime:$maxRestTime)"
                        }

                        // Joker is detected by comparing the dropdown text with entry 1.
                        if (view.findViewById<MaterialAutoCompleteTextView>(R.id.cpTypeAutocompleteTextView).text.toString() == cpTypeArray[1])
                            newRecordValue += "*"

                        val chkptFee = view.findViewById<TextInputEditText>(R.id.cpFeeEditText).text.toString()
                        // A fee of "0" is left out, so it reads back as 0; e.g. number1 "3" with
                        // fee "30" gives "3[30]".
                        if (chkptFee.isNotEmpty() && chkptFee != "0")
                            newRecordValue += "[${view.findViewById<TextInputEditText>(R.id.cpFeeEditText).text}]"

                        val chkptTimeBar = view.findViewById<TextInputEditText>(R.id.cpTimebarEditText).text.toString()
                        if (chkptTimeBar.isNotEmpty() && chkptTimeBar != "0")
                            newRecordValue += "{${view.findViewById<TextInputEditText>(R.id.cpTimebarEditText).text}}"

                        // The callback uses the holder's current position, so a row moved since
                        // binding is still saved in place.
                        editFunc(newRecordValue)
                    }
                }

                // Set on both layouts, so tapping an open pane closes it as well.
                itemView.setOnClickListener {
                    val prevPos = selectedPos
                    // Tapping a new row selects it; tapping the selected row clears the selection.
                    selectedPos = if (selectedPos == RecyclerView.NO_POSITION || selectedPos != adapterPosition) adapterPosition else RecyclerView.NO_POSITION
                    // The previously open row is rebound so it returns to a display row; e.g. with
                    // row 2 open, tapping row 4 notifies rows 2 and 4.
                    if (prevPos != RecyclerView.NO_POSITION && prevPos != adapterPosition) notifyItemChanged(prevPos)
                    notifyItemChanged(adapterPosition)
                }
            }


            /**
             * All checks run even after one fails, so every error shows at once; errors set by an
             * earlier save are cleared first.
             */
            private fun checkFill(view:View): Boolean {
                var flOk = true

                view.findViewById<TextInputLayout>(R.id.cpNumber1TextInputLayout).error = ""
                view.findViewById<TextInputLayout>(R.id.cpNumber2TextInputLayout).error = ""
                view.findViewById<TextInputLayout>(R.id.cpServiceMaxTimeTextInputLayout).error = ""

                val number1 = view.findViewById<TextInputEditText>(R.id.cpNumber1EditText).text.toString()
                // Number 1 must be non-empty and not "0".
                if (number1.isEmpty() || number1 == "0") {
                    view.findViewById<TextInputLayout>(R.id.cpNumber1TextInputLayout).error = getString(R.string.msg_wrong_cp_number)
                    flOk = false
                }
                if (view.findViewById<LinearLayout>(R.id.serviceCPParamsFrame).visibility == View.VISIBLE) {
                    val number2 = view.findViewById<TextInputEditText>(R.id.cpNumber2EditText).text.toString()
                    // A service checkpoint needs a second number that is set, not "0" and
                    // different from the first.
                    if (number2.isEmpty() || number2 == "0" || number2 == number1) {
                        view.findViewById<TextInputLayout>(R.id.cpNumber2TextInputLayout).error = getString(R.string.msg_wrong_cp_number)
                        flOk = false
                    }

                    val serviceMaxTime = view.findViewById<TextInputEditText>(R.id.cpServiceMaxTimeEditText).text.toString()
                    val serviceMinTime = view.findViewById<TextInputEditText>(R.id.cpServiceMinTimeEditText).text.toString()
                    // Min and max are compared only when both are filled; a blank one is saved as
                    // 0 and never compared.
                    if (serviceMaxTime != "" && serviceMinTime != "") {
                        if (serviceMaxTime.toInt() < serviceMinTime.toInt()) {
                            view.findViewById<TextInputLayout>(R.id.cpServiceMaxTimeTextInputLayout).error = getString(R.string.msg_wrong_max_time)
                            flOk = false
                        }
                    }
                }

                return flOk
            }
        }
    }

    /**
     * Called from a row's drag handle on touch down; ignored before the helper exists.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        if (viewHolder != null && mItemTouchHelper != null)
            mItemTouchHelper?.startDrag(viewHolder)
    }
}
