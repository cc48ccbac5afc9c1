/*
 * Shows one registration's laps as a list and lets the main organizer add a manual mark. onCreate
 * passes the intent extras to the view model, builds the adapter with two theme colours and
 * renders each loadState; every LoadLapsSuccess refills the toolbar title, the summary text and
 * the adapter. Opening EditMarkActivity goes through editMarkResult, whose result feeds addMark,
 * which writes the mark and sets marksAdded. marksAdded survives recreation through the saved
 * state, and onBackPressed uses it to decide whether the caller gets RESULT_OK with the
 * registration's ids.
 */
package org.weldaza.marshalone.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.adapters.CompetitorLapsAdapter
import org.weldaza.marshalone.contracts.CompetitorLapsContract
import org.weldaza.marshalone.databinding.ActivityCompetitorLapsBinding
import org.weldaza.marshalone.objects.data_objects.LapData
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.registration.Mark
import org.weldaza.marshalone.objects.state_models.CompetitorLapsLoadState
import org.weldaza.utils.Service
import org.weldaza.utils.formatTenDigitsWithLocale
import ru.zalrotix.dialog.MDialog
import ru.zalrotix.logger.core.Level
import ru.zalrotix.logger.core.Logger

/**
 * Laps of one competitor (final results) with the marks of each lap. The main organizer can add a
 * manual mark through EditMarkActivity; then the list is asked to reload on return.
 */
class CompetitorLapsActivity : AppCompatActivity(), CompetitorLapsAdapter.Interface {

    /**
     * Set in onCreate before any view is touched; every later use relies on it.
     */
    private lateinit var binding: ActivityCompetitorLapsBinding
    private lateinit var mDialog: MDialog
    private val viewModel: CompetitorLapsContract.ViewModel by viewModel()
    /**
     * Becomes true after the first saved mark and never goes back to false; onBackPressed reports
     * it to the caller.
     */
    private var marksAdded = false

    /**
     * Registered as a field, because the result API requires registration before the activity
     * starts. A mark is added only when the result is OK and the date, the time and a numeric
     * marshal number all come back. For example, a marshal extra of "12a" gives null from
     * toIntOrNull, so nothing is saved.
     */
    private val editMarkResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            // as? yields null instead of throwing when the extra is missing or has another type,
            // and the null then skips the mark.
            val date = data.getSerializableExtra(EditMarkActivity.MARK_DATE) as? LocalDate
            val time = data.getSerializableExtra(EditMarkActivity.MARK_TIME) as? LocalTime
            val marshal = data.getStringExtra("marshalNumber")?.toIntOrNull()
            if (date != null && time != null && marshal != null) addMark(marshal, date, time)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCompetitorLapsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mDialog = MDialog.getInstance(supportFragmentManager)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        // Restores the flag, so a mark added before a rotation still makes the caller reload its
        // list.
        marksAdded = savedInstanceState?.getBoolean("marksAdded") ?: false

        val registration = intent.getParcelableExtra<RegistrationListElement>("registration")
        val classProfile = intent.getParcelableExtra<RegistrationListClassProfile>("classProfile")
        // Without both parcels there is nothing to show, so the activity closes at once; the
        // return keeps the rest of onCreate from running.
        if (registration == null || classProfile == null) {
            finish()
            return
        }
        // Missing extras fall back to defaults: role becomes SPECTATOR, the time zone offset
        // becomes 0 and the date becomes today.
        viewModel.initModel(
            intent.getStringExtra("role")?.let { Role.valueOf(it) } ?: Role.SPECTATOR,
            intent.getIntExtra("timeZone", 0),
            (intent.getSerializableExtra("date") as? LocalDate) ?: LocalDate(),
            registration,
            classProfile
        )

        // Both attributes are resolved against the current theme. Their resource ids are then
        // turned into the colours for ordinary laps and disqualified laps.
        val goodLapColor = TypedValue()
        theme.resolveAttribute(R.attr.plainRegistrationBackgroundColor, goodLapColor, true)
        val dsqLapColor = TypedValue()
        theme.resolveAttribute(R.attr.dnfRegistrationBackgroundColor, dsqLapColor, true)
        binding.lapsRecyclerView.layoutManager = LinearLayoutManager(this)
        // Starts with an empty list, which renderView fills. Passing this makes the activity
        // receive the adapter's click and long-click callbacks.
        binding.lapsRecyclerView.adapter = CompetitorLapsAdapter(
            arrayListOf(), resources, this,
            ContextCompat.getColor(this, goodLapColor.resourceId),
            ContextCompat.getColor(this, dsqLapColor.resourceId)
        )

        // Each state first hides the loading frame, so only Loading leaves it visible. An Error
        // shows its message, or the exception text when the message is null.
        viewModel.loadState.observe(this) {
            binding.loadingFrameLayout.visibility = View.GONE
            when (it) {
                is CompetitorLapsLoadState.Loading -> binding.loadingFrameLayout.visibility = View.VISIBLE
                is CompetitorLapsLoadState.Error -> mDialog.showBox("", getString(R.string.alert_db_error, it.error.message ?: it.error.toString()))
                is CompetitorLapsLoadState.LoadLapsSuccess -> renderView(it.registrationListElement)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("marksAdded", marksAdded)
    }

    override fun onBackPressed() {
        // The list reloads (and finds this row again) only when a mark was added.
        if (marksAdded) {
            val registration = viewModel.registrationListElement
            // The cast selects the Parcelable overload of putExtra. Only the three ids go back,
            // not the whole list element.
            setResult(RESULT_OK, Intent().putExtra("registrationProfile",
                RegistrationProfile(registration.rUid, registration.cUid, registration.clUid) as Parcelable))
        } else setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * The title is the start number plus the name. The summary line adds the formatted race time
     * only when raceTime is above zero, so a raceTime of 0 shows just the lap count.
     */
    private fun renderView(registration: RegistrationListElement) {
        supportActionBar?.title = "${registration.number} ${registration.competitorName}"
        val classProfile = viewModel.registrationListClassProfile.classProfile
        binding.classParametersTextView.text =
            classProfile.name + "\n" + getString(R.string.s_laps) + ": " + registration.laps +
                    (if (registration.raceTime > 0) "   " + Service.formatRaceTimeHHMMSS(registration.raceTime) else "")
        (binding.lapsRecyclerView.adapter as CompetitorLapsAdapter).apply {
            loadLaps(registration.lapsData)
            // The whole list is redrawn after each load.
            notifyDataSetChanged()
        }
        // Only MAIN_ORG sees the add button. The button opens the editor with lap 0, while a long
        // click on a row passes that lap's number.
        if (viewModel.role == Role.MAIN_ORG) {
            binding.fabAddNewMark.visibility = View.VISIBLE
            binding.fabAddNewMark.setOnClickListener { openEditMark(0) }
        } else binding.fabAddNewMark.visibility = View.GONE
    }

    // Lists the lap's checkpoint marks: marshal number, time from the lap start, time from the start.
    override fun onLapListItemClick(lap: LapData, position: Int) {
        // Marks are joined one per line. A mark whose time is 0 or less shows " - " in place of
        // both times.
        val marks = lap.marks.joinToString("\n") { mark ->
            "${mark.marshal}:  " +
                    (if (mark.time > 0) Service.formatRaceTimeHHMMSS(mark.timeFromLapStart) + "   " +
                            Service.formatRaceTimeHHMMSS(mark.timeFromRaceStart) else " - ")
        }
        mDialog.showBox(getString(R.string.s_laps) + " " + lap.number, marks)
    }

    /**
     * Long clicks do nothing for every role except MAIN_ORG.
     */
    override fun onLapListItemLongClick(lap: LapData, position: Int) {
        if (viewModel.role == Role.MAIN_ORG) openEditMark(lap.number)
    }

    /**
     * The result comes back through editMarkResult. The class profile, the lap and the race date,
     * formatted as text, go out as extras.
     */
    private fun openEditMark(lap: Int) {
        editMarkResult.launch(Intent(this, EditMarkActivity::class.java).apply {
            putExtra("classProfile", viewModel.registrationListClassProfile)
            putExtra("lap", lap)
            putExtra(EditMarkActivity.MARK_DATE, viewModel.raceDate.formatTenDigitsWithLocale())
        })
    }

    // The date and time are entered in the race's time zone.
    private fun addMark(marshal: Int, date: LocalDate, time: LocalTime) {
        val registration = viewModel.registrationListElement
        // The local date and time are read in the race's fixed offset. For example, with an offset
        // of 3, a time of 10:00 becomes the instant 07:00 UTC in millis.
        val markTime = date.toLocalDateTime(time)
            .toDateTime(DateTimeZone.forOffsetHours(viewModel.raceTimeZoneOffset)).millis
        // The elvis operator keeps the id non-null even if the preference lookup returns null.
        val userUid = PreferenceManager.getDefaultSharedPreferences(this).getString("userUID", "") ?: ""
        try {
            Mark.addMark(this, registration.rUid, registration.cUid, registration.number, registration.clUid,
                marshal, markTime, userUid, Service.getNow())
            // This is set only after Mark.addMark returns without throwing, so a failed write does
            // not make the caller reload.
            marksAdded = true
            mDialog.showBox("", getString(R.string.msg_mark_added, marshal.toString(), Service.formatTime(markTime)))
        } catch (e: Exception) {
            // Any exception is logged and shown in a dialog, and the activity stays open.
            Logger.log(Level.Error, this, e.toString())
            mDialog.showBox("", getString(R.string.alert_db_error, e.toString()))
        }
    }
}
