/*
 * Lets the user pick a date, then a race held on that date, then one of that race's classes, and
 * returns the choice to the calling activity. The date lives in the date field's tag as a
 * year-month-day string. fillRaces loads that date's races into the race spinner. Each race
 * selection starts a background thread that reloads the race and fills the shared class list. The
 * OK button returns the race UID, the class UID and a display title through setResult.
 */
package org.weldaza.marshalone.activity

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.text.DateFormat
import java.util.GregorianCalendar
import kotlinx.android.synthetic.main.activity_race_select.*
import org.weldaza.marshalone.R
import org.weldaza.marshalone.objects.race.ClassR
import org.weldaza.marshalone.objects.race.Race
import org.weldaza.utils.Service
import ru.zalrotix.dialog.MDialog
import ru.zalrotix.logger.core.Level
import ru.zalrotix.logger.core.Logger

class RaceSelectActivity : AppCompatActivity() {

    /**
     * Races for the current date, replaced on every fillRaces call and handed to the race
     * spinner's adapter.
     */
    private var races: ArrayList<Race> = arrayListOf()
    /**
     * One list instance shared with every class adapter; it is cleared and refilled in place, and
     * only on the UI thread once loading is done.
     */
    val classes: ArrayList<ClassR> = arrayListOf()

    /**
     * selectedRace is the race loaded from the database on the background thread, not the spinner
     * item itself, so it carries that race's classes.
     */
    var selectedRace: Race? = null
    var selectedClass: ClassR? = null

    var mDialog: MDialog? = null
    var vibrator: Vibrator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_race_select)

        mDialog = MDialog.getInstance(supportFragmentManager)
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        val activity = this

        // OK needs only a race: a missing class is returned as an empty clUID and adds nothing to
        // the title but a trailing space.
        btnOK.setOnClickListener {
            val race = activity.selectedRace
            if (race != null) {
                val intent = Intent()
                intent.putExtra("rUID", race.rUID)
                intent.putExtra("clUID", activity.selectedClass?.clUID ?: "")
                // The title is the formatted race date, the race name and the class name, each
                // separated by one space, e.g. date + " " + name + " " + class name.
                intent.putExtra("raceTitle", Service.formatSQLDate(race.date) + " "+ race.name + " " + (if (activity.selectedClass != null) activity.selectedClass?.name else ""))
                activity.setResult(RESULT_OK, intent)
                activity.finish()
            } else mDialog?.showBox("", getString(R.string.msg_no_race_selected))
        }

        // Opens the picker on today's date unless the tag holds a date, in which case it opens on
        // that date.
        txtRaceDate.setOnClickListener { v ->
            var start_y: Int = GregorianCalendar.getInstance().get(GregorianCalendar.YEAR)
            var start_m: Int = GregorianCalendar.getInstance().get(GregorianCalendar.MONTH)
            var start_d: Int = GregorianCalendar.getInstance().get(GregorianCalendar.DATE)
            // The tag is split on hyphens, so "2021-05-09" opens the picker at year 2021, month
            // index 4, day 9, because the picker's months start at 0.
            if (txtRaceDate.tag != null) {
                val dateStr = txtRaceDate.tag.toString().split("-")
                start_y = dateStr[0].toInt()
                start_m = dateStr[1].toInt() - 1
                start_d = dateStr[2].toInt()
            }

            val mDatePicker = DatePickerDialog(
                v.context,
                R.style.AppDialogTheme_DatePicker,
                { _, year, month, day ->
                    val raceDate = GregorianCalendar()
                    raceDate.set(year, month, day)
                    txtRaceDate.setText(DateFormat.getDateInstance().format(raceDate.time))
                    // The field shows a locale-formatted date, but lookups and saved state use the
                    // tag.
                    txtRaceDate.tag = Service.getDay(raceDate.timeInMillis)
                    // No UID is passed after a manual date change, so the first race of the new
                    // date is selected.
                    activity.fillRaces("", "")
                },
                start_y,
                start_m,
                start_d
            )
            mDatePicker.show()
        }

        // Saved state takes priority over intent extras, so a recreated activity keeps the user's
        // last choice rather than the caller's.
        var rUID = ""
        var clUID = ""
        if (savedInstanceState != null) {
            rUID = savedInstanceState.getString("rUID") ?: ""
            clUID = savedInstanceState.getString("clUID") ?: ""
            txtRaceDate.tag = savedInstanceState.getString("raceDate")
        } else if (intent != null) {
            rUID = intent.getStringExtra("rUID") ?: ""
            clUID = intent.getStringExtra("clUID") ?: ""
            txtRaceDate.setText(Service.formatSQLDate(Service.getDay()))
            txtRaceDate.tag = Service.getDay()
            if (rUID != "") {
                // If reading or formatting the raceDate extra throws, the tag assignment is
                // skipped and today's date stays in place.
                try {
                    txtRaceDate.setText(Service.formatSQLDate(intent.getStringExtra("raceDate")))
                    txtRaceDate.tag = intent.getStringExtra("raceDate")
                } catch (e: Exception) {}
            }
        } else {
            txtRaceDate.setText(Service.formatSQLDate(Service.getDay()))
            txtRaceDate.tag = Service.getDay()
        }

        activity.fillRaces(rUID, clUID)

    }

    /**
     * Stores what onCreate reads back: the date tag, the race UID and the class UID, each only
     * when set.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (txtRaceDate.tag != null) outState.putString("raceDate", txtRaceDate.tag.toString())
        if (selectedRace != null) outState.putString("rUID", selectedRace!!.rUID)
        if (selectedClass != null) outState.putString("clUID", selectedClass!!.clUID)
    }

    /**
     * Runs on the main thread when called from onCreate or the picker, so the race query blocks it
     * until it returns. rUID and clUID choose the initial selection.
     */
    private fun fillRaces(rUID: String?, clUID: String?) {
        this.mDialog!!.showProgress("", getString(R.string.s_loading))

        try {
            this.races = Race.getRacesList(this, txtRaceDate.tag.toString())
        } catch (e: Exception) {
            Logger.log(Level.Error, this, e.toString())
            this.mDialog!!.showBox("", getString(R.string.alert_db_error, e.toString()))
            // On a query failure the spinners keep their previous adapters and selections.
            return
        }

        val activity = this
        runOnUiThread {
            lstRaces.adapter =
                SpinnerAdapter(
                    activity,
                    android.R.layout.simple_spinner_dropdown_item,
                    activity.races
                )

            if (rUID != null && rUID != "") {
                // Selects the race whose UID matches, found with findByUID.
                lstRaces.setSelection((lstRaces.adapter as SpinnerAdapter).findByUID(rUID))
            } else if (activity.races.size > 0) {
                lstRaces.setSelection(0)
            }

            // a date without races leaves nothing selected for OK to return
            activity.selectedRace = null
            activity.selectedClass = null
            activity.classes.clear()
            lstClasses.adapter = SpinnerAdapterC(activity, android.R.layout.simple_spinner_dropdown_item, activity.classes)

            // The listener captures this call's clUID, so on every later race change the same
            // class UID is looked for again in the new race's classes.
            lstRaces.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val rUID = (lstRaces.selectedItem as Race).rUID
                    activity.selectedClass = null
                    activity.classes.clear()
                    lstClasses.adapter = SpinnerAdapterC(activity, android.R.layout.simple_spinner_dropdown_item, activity.classes)

                    // The progress box opened here is hidden by the worker thread, not by this
                    // handler.
                    activity.mDialog!!.showProgress("", getString(R.string.s_loading))
                    activity.classes.clear()
                    lstClasses.adapter = SpinnerAdapterC(activity, android.R.layout.simple_spinner_dropdown_item, activity.classes)

                    // The database reads run off the UI thread, and the results reach the spinner
                    // only through runOnUiThread.
                    Thread {
                        // Results gather in a local list so that the adapter-backed classes list
                        // is never changed from this thread.
                        val loaded = arrayListOf<ClassR>()
                        try {
                            activity.selectedRace = Race.getFromDB(activity, rUID)

                            // If the rights check throws, the error box is shown but loading goes
                            // on with no rights, so only the ORG class is hidden.
                            val orgRights = try {
                                Service.checkRights(activity, rUID)
                            } catch (e: Exception) {
                                Logger.log(Level.Error, this, e.toString())
                                activity.mDialog!!.showBox("", getString(R.string.alert_db_error, e.toString()))
                                false
                            }

                            val classes = activity.selectedRace?.classRs
                            if (classes != null) {
                                for (i in 0 until classes.size) {
                                    // the organizers' class is listed only for users with rights on the race
                                    if (classes[i].clUID == "ORG" && !orgRights) continue
                                    loaded.add(classes[i])
                                }
                            }

                        } catch (e: Exception) {
                            Logger.log(Level.Error, this, e.toString())
                            activity.mDialog!!.showBox("", getString(R.string.alert_db_error, e.toString()))
                            return@Thread
                        }

                        // Swaps in the loaded classes and picks the remembered class UID, or the
                        // first class when it is absent.
                        activity.runOnUiThread {
                            activity.classes.clear()
                            activity.classes.addAll(loaded)
                            lstClasses.adapter = SpinnerAdapterC(activity, android.R.layout.simple_spinner_dropdown_item, activity.classes)

                            // findByUID returns -1 for an empty or unknown UID, which falls
                            // through to the first class.
                            val clPos = (lstClasses.adapter as SpinnerAdapterC).findByUID(clUID ?: "")
                            if (clPos >= 0) {
                                lstClasses.setSelection(clPos)
                            } else if (activity.classes.size > 0) {
                                lstClasses.setSelection(0)
                            }
                        }
                        // Called right after the UI update is posted, so it may run before the
                        // class spinner is refreshed.
                        activity.mDialog!!.hide()

                    }.start()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    return
                }
            }

            lstClasses.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Records the class the user chose, which OK then returns.
                    activity.selectedClass = lstClasses.selectedItem as ClassR
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                    return
                }
            }

        }
        // Runs right after the adapter work is posted to the UI thread.
        mDialog!!.hide()
    }


    /**
     * Race spinner adapter that shows each race as its name followed by the city in parentheses
     * and puts the rUID in the label's tag.
     */
    class SpinnerAdapter (context: Context?, var layout: Int, objects: List<Race>): ArrayAdapter<Race>(context!!, layout, objects) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A new view is inflated on every call, and convertView is not reused.
            val resultView = LayoutInflater.from(this.context).inflate(this.layout, parent, false)
            val lblName = resultView.findViewById<TextView>(android.R.id.text1)

            val race = getItem(position)!!
            lblName.text = race.name + "  (" + race.city + ")"
            lblName.tag = race.rUID

            return resultView
        }

        override fun getDropDownView(position: Int, convertView: View?,parent: ViewGroup): View {
            // The drop-down list uses the same row as the closed spinner.
            return getView(position, convertView, parent)
        }

        /**
         * Linear scan for the first race with this rUID. With rUIDs A, B and C, "B" gives 1, while
         * "D" or "" gives -1.
         */
        fun findByUID(UID: String): Int {
            var pos = -1
            if (UID == "") return pos
            var i = 0
            while (pos == -1 && i < this.count) {
                if (this.getItem(i)!!.rUID == UID) pos = i
                i++
            }
            return pos
        }

    }

    /**
     * Class spinner adapter built the same way as SpinnerAdapter, but it shows only the class name
     * and puts the clUID in the tag. A null context or list fails at construction.
     */
    class SpinnerAdapterC (context: Context?, var layout: Int, objects: List<ClassR>?): ArrayAdapter<ClassR>(context!!, layout, objects!!) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val resultView = LayoutInflater.from(this.context).inflate(this.layout, parent, false)
            val lblName = resultView.findViewById<TextView>(android.R.id.text1)

            val clss = getItem(position)!!
            lblName.text = clss.name
            lblName.tag = clss.clUID

            return resultView
        }

        override fun getDropDownView(position: Int, convertView: View?,parent: ViewGroup): View {
            return getView(position, convertView, parent)
        }

        /**
         * Same scan as the race version, matched on clUID.
         */
        fun findByUID(UID: String): Int {
            var pos = -1
            if (UID == "") return pos
            var i = 0
            while (pos == -1 && i < this.count) {
                if (this.getItem(i)!!.clUID == UID) pos = i
                i++
            }
            return pos
        }

    }

}
