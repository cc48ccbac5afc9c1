/*
 * Shows a race's registrations in a list and lets the user search, filter, select, delete, move
 * between classes and teams, and open detail screens, while all data work goes through the
 * injected view model. The view model's loadState LiveData drives the screen: setObservers routes
 * each state to renderView, which builds the RegistrationListAdapter on the first data and only
 * reloads it afterwards. Flags kept on the view model (isSearching, isFiltered, isChecking,
 * filterName, showResults, teamStanding) are the shared state that arrangeButtons reads, so every
 * path that changes them calls arrangeButtons afterwards. Child activities start through
 * registered result launchers whose callbacks record the selected class and competitor UIDs and
 * reload the list. The scroll position is saved into posVisible/posOffset before leaving and
 * restored when the adapter is created or an item changes.
 */
package org.weldaza.marshalone.fragments

import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.activity.ClassProfileActivity
import org.weldaza.marshalone.activity.CompetitorLapsActivity
import org.weldaza.marshalone.activity.DnfPenaltyActivity
import org.weldaza.marshalone.activity.RegistrationProfileActivity
import org.weldaza.marshalone.activity.ShowImageDialog
import org.weldaza.marshalone.activity.TeamProfileActivity
import org.weldaza.marshalone.adapters.RegistrationListAdapter
import org.weldaza.marshalone.contracts.RegistrationListContract
import org.weldaza.marshalone.databinding.FragmentRaceRegistrationBinding
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.data_objects.Tracker
import org.weldaza.marshalone.objects.enums.ClassProfileAction
import org.weldaza.marshalone.objects.enums.RaceState
import org.weldaza.marshalone.objects.enums.RegistrationAction
import org.weldaza.marshalone.objects.enums.RegistrationListFilterMode
import org.weldaza.marshalone.objects.enums.RegistrationSortBy
import org.weldaza.marshalone.objects.enums.ResultsType
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.enums.TeamProfileAction
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState
import org.weldaza.marshalone.repository.TrackerCommandsSender
import org.weldaza.utils.Service
import org.weldaza.utils.qrscanner.QRCodeScanner
import org.weldaza.utils.showKeyboard
import org.weldaza.utils.toLocaleDate
import ru.zalrotix.dialog.MDialog

/**
 * Also acts as the adapter's callback interface and as the single click listener for the floating
 * buttons, so clicks, long clicks and timer ticks from rows all come back into this class.
 */
class RegistrationListFragment : Fragment(), RegistrationListAdapter.Interface, View.OnClickListener {

    companion object {

        /**
         * Argument key for the sort order. onViewCreated reads it back with
         * RegistrationSortBy.valueOf, so the stored value must be an enum constant name.
         */
        const val KEY_SORT_BY = "sortBy"

        /**
         * Stores the race UID, the role and sort order as enum names, and the team-standings flag.
         * When teams is true, onViewCreated ignores sortBy and uses RESULTS instead.
         */
        @JvmStatic
        fun newInstance(rUid: String, role: Role, sortBy: RegistrationSortBy, teams: Boolean = false) =
                RegistrationListFragment().apply {
                    arguments = bundleOf(
                        "rUID" to rUid,
                        "role" to role.name,
                        KEY_SORT_BY to sortBy.name,
                        "teamStandings" to teams
                    )
                }
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Code that may run after the view is
     * gone (delayed messages, coroutines, sender callbacks) reads _binding, because binding throws
     * when it is null.
     */
    private var _binding: FragmentRaceRegistrationBinding? = null
    private val binding get() = _binding!!

    private val viewModel: RegistrationListContract.ViewModel by viewModel()

    /**
     * Integer.MIN_VALUE is the "no saved position" sentinel that setListPosition skips. posOffset
     * is the top pixel of the first visible child, negative when that row is partly scrolled off.
     */
    private var posVisible: Int = Integer.MIN_VALUE
    private var posOffset: Int = 0

    /**
     * A successful class edit can change the class list, so the list reloads and the host activity
     * is asked to rebuild its options menu.
     */
    private val classProfileResult = registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            reloadRegistrationList()
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * When addToTeam opened the team screen in SELECT mode, the checked registrations join the
     * returned team and checking mode ends. With nothing checked the list just reloads. Nothing
     * happens unless a teamProfile extra comes back.
     */
    private val teamProfileResult = registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            it.data?.getParcelableExtra<TeamProfile>("teamProfile")?.let { teamProfile ->
                (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let { adapter ->
                    if (adapter.checkedRegistrations.size > 0) {
                        viewModel.addToRaceTeam(adapter.checkedRegistrations, teamProfile)
                        cancelCheckingMode()
                    } else reloadRegistrationList()
                }
            }
        }
    }

    /**
     * The returned class and competitor UIDs are kept so that, after the reload,
     * fillRegistrationList passes them to adapter.setChangedItem. onLapsClick reuses this launcher
     * as well.
     */
    private val editRegistrationResult = registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            it.data?.getParcelableExtra<RegistrationProfile>("registrationProfile")?.let {registration ->
                viewModel.selectedClassUid = registration.clUID
                viewModel.selectedCompUid = registration.cUID
                reloadRegistrationList()
            }
        }
    }

    /**
     * The scanned text is passed without trimming. It must already be bare uppercase hex to pass
     * the check in onQrScanned.
     */
    private val qrCodeResultAssignTracker = registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            it.data?.getStringExtra("SCAN_RESULT")?.let { qrCode ->
                Service.vibrate(requireContext())
                onQrScanned(qrCode, TrackerQrScanMode.SEARCH)
            }
        }
    }

    /**
     * Trimmed before validation, so spaces or line breaks around a scanned code do not make it
     * fail the hex check.
     */
    private val qrCodeResultReturnTracker = registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            it.data?.getStringExtra("SCAN_RESULT")?.let { qrCode ->
                Service.vibrate(requireContext())
                onQrScanned(qrCode.trim(), TrackerQrScanMode.RETURN)
            }
        }
    }

    /**
     * The selection UIDs are set before setDnfPenalty, so a later list load can mark the edited
     * row. No reload is started here.
     */
    private val dnfPenaltyResult = registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            it.data?.getParcelableExtra<RegistrationListElement>("registration")?.let {registration ->
                viewModel.selectedClassUid = registration.clUid
                viewModel.selectedCompUid = registration.cUid
                viewModel.setDnfPenalty(registration)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate on the child fragment manager, so the lateinit mDialog exists before
        // any click, scan or adapter callback uses it.
        mDialog = MDialog.getInstance(childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRaceRegistrationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation, the position saved in onSaveInstanceState comes back. On a fresh start
        // it resets to the sentinel, so nothing is scrolled.
        if (savedInstanceState != null) {
            posVisible = savedInstanceState.getInt("posVisible")
            posOffset = savedInstanceState.getInt("posOffset")
        } else {
            posVisible = Integer.MIN_VALUE
            posOffset = 0
        }

        // Observers are attached to viewLifecycleOwner before initModel starts loading, so this
        // view receives the first Loading and list states.
        setObservers()

        // Without an rUID the model is never initialised and the list stays empty. A missing role
        // falls back to SPECTATOR and a missing sort to NAME; a stored name that is not an enum
        // constant makes valueOf throw.
        arguments?.getString("rUID")?.let { rUid ->
            val teamStandings = arguments?.getBoolean("teamStandings") ?: false
            val sortBy = if (teamStandings) RegistrationSortBy.RESULTS
                    else RegistrationSortBy.valueOf(arguments?.getString(KEY_SORT_BY) ?: RegistrationSortBy.NAME.name)
            val role = Role.valueOf(arguments?.getString("role") ?: Role.SPECTATOR.name)
            viewModel.initModel(rUid, role, sortBy, teamStandings)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // While the view exists, captures the current scroll position into the fields before they
        // are written.
        if (_binding != null) getListPosition()
        outState.putInt("posVisible", posVisible)
        outState.putInt("posOffset", posOffset)
    }

    internal lateinit var mDialog : MDialog

    private fun setObservers() {

        viewModel.loadState.observe(viewLifecycleOwner, {

            // Each state hides the loading overlay first and only Loading shows it again, so the
            // overlay is visible exactly while the latest state is Loading.
            binding.loadingFrameLayout.visibility = View.GONE

            when (it) {

                is RegistrationListLoadState.Loading -> {
                    binding.loadingFrameLayout.visibility = View.VISIBLE
                }

                is RegistrationListLoadState.LoadRegistrationListSuccess -> {
                    renderView(it.registrations)
                }

                is RegistrationListLoadState.DeleteRegistrationSuccess -> {
                    // Only the rows listed in the state leave the adapter; the rest of the list is
                    // not reloaded.
                    deleteRegistrationsFromAdapter(it.deletedRegistrations)
                }

                is RegistrationListLoadState.DeleteRegistrationError -> {
                    // Even on a database error, the registrations reported as deleted are removed
                    // from the adapter before the snackbar appears.
                    deleteRegistrationsFromAdapter(it.deletedRegistrations)
                    Snackbar.make(requireView(), getString(R.string.alert_db_error, it), Snackbar.LENGTH_SHORT).show()
                }

                is RegistrationListLoadState.TrackerStateChanged -> {
                    (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.changeTrackerState(it.tracker)
                }

                is RegistrationListLoadState.ResultsDetailsSuccess -> {
                    (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.showResultsDetails(it.registrationListElement)
                }

                is RegistrationListLoadState.Error -> {
                    // Falls back to the exception's toString when it has no message. The stack
                    // trace goes to the log only.
                    Toast.makeText(requireContext(), getString(R.string.alert_error, it.error.message ?: it.error.toString()), Toast.LENGTH_SHORT).show()
                    it.error.printStackTrace()
                }

            }

        })

    }

    private fun renderView(registrations: ArrayList<RegistrationListElement>) {
        // A pool size of 0 for view type 0 stops scrolled-out rows being reused from the pool. The
        // cache of 100 keeps that many off-screen rows bound instead.
        binding.registrationRecyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
        binding.registrationRecyclerView.setItemViewCacheSize(100)

        // Listeners are set again on each render; setOnClickListener replaces the previous one, so
        // they do not pile up.
        binding.fabAddNewCompetitor.setOnClickListener(this)
        binding.fabDeleteCompetitor.setOnClickListener(this)
        binding.fabSearch.setOnClickListener(this)
        binding.fabFilterOff.setOnClickListener(this)
        binding.qrScannerImageButton.setOnClickListener(this)
        binding.fabRefresh.setOnClickListener(this)

        // Listeners are added once per view, before its adapter is built.
        if (binding.registrationRecyclerView.adapter == null) binding.searchEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing filters only in search mode. When arrangeButtons clears the field outside
                // search mode, the resulting change event is ignored here.
                if (viewModel.isSearching)
                    filterRegistrationList(s.toString().trim(), RegistrationListFilterMode.STRING)
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        if (binding.registrationRecyclerView.adapter == null) binding.registrationRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Checking fabSearch makes the hide step run once per scroll burst: once it is
                // hidden, later scroll events skip this block until arrangeButtons shows it again.
                // In search mode fabSearch is already GONE, so nothing is hidden.
                if (binding.fabSearch.visibility == View.VISIBLE) {
                    binding.fabAddNewCompetitor.visibility = View.GONE
                    binding.fabSearch.visibility = View.GONE
                    binding.fabDeleteCompetitor.visibility = View.GONE
                    binding.fabFilterOff.visibility = View.GONE
                    binding.fabRefresh.visibility = View.GONE
                    // Buttons are shown again a second after scrolling
                    val h = Handler(Looper.getMainLooper()) {
                        when (it.what) {
                            1111 -> {
                                // The delayed message can arrive after onDestroyView, so the
                                // binding is checked before the buttons are rearranged.
                                if (_binding != null) arrangeButtons()
                            }
                        }
                        false
                    }
                    h.sendEmptyMessageDelayed(1111, 1000L)
                }
                (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let { adapter ->
                    binding.registrationRecyclerView.layoutManager.let {
                        (it as? LinearLayoutManager)?.let { manager ->
                            if (manager.findFirstVisibleItemPosition() != -1)
                                // The header follows the class of the first visible row.
                                // findFirstVisibleItemPosition returns -1 when there are no rows,
                                // and then the header keeps its old text.
                                binding.currentClassName.text = adapter.getRegistrationElementClassName(
                                    manager.findFirstVisibleItemPosition())
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // Any results mode other than FINAL or PRELIMINARY gives an empty heading.
        val resultsType = when (viewModel.showResults) {
            ResultsType.FINAL -> getString(R.string.final_race_results)
            ResultsType.PRELIMINARY -> getString(R.string.preliminary_race_results)
            else -> ""
        }
        // Example: FINAL with REGISTRATION_TIME shows two lines, the final-results heading and
        // then the sort label. Other sorts show only the results heading, and the view is hidden
        // when that heading is empty.
        when (viewModel.sortBy) {
            RegistrationSortBy.REGISTRATION_TIME -> {
                binding.sortName.text = (if (resultsType.isNotEmpty()) "$resultsType\n" else "") + getString(R.string.s_sort_by_registration_time)
                binding.sortName.visibility = View.VISIBLE
            }
            RegistrationSortBy.PAYED_AND_CONFIRMED -> {
                binding.sortName.text = (if (resultsType.isNotEmpty()) "$resultsType\n" else "") +  getString(R.string.s_sort_by_paid_confirmed)
                binding.sortName.visibility = View.VISIBLE
            }
            else -> {
                binding.sortName.text = resultsType
                binding.sortName.visibility = if (resultsType.isEmpty()) View.GONE else View.VISIBLE
            }
        }

        fillRegistrationList(registrations)
        arrangeButtons()
    }

    /**
     * The first data creates the adapter; every later load goes to the else branch and reuses it.
     * If the activity is detached, no adapter is created and the list stays empty.
     */
    private fun fillRegistrationList(registrations: ArrayList<RegistrationListElement>) {
        val adapter = binding.registrationRecyclerView.adapter as? RegistrationListAdapter
        if (adapter == null) {
            activity?.theme?.let { theme ->
                val addedRegistrationBackgroundColor = TypedValue()
                // With resolveRefs set to true, resourceId holds the colour resource the theme
                // attribute points to, which ContextCompat.getColor then turns into a colour int.
                theme.resolveAttribute(R.attr.addedRegistrationBackgroundColor, addedRegistrationBackgroundColor, true)

                val paidRegistrationBackgroundColor = TypedValue()
                theme.resolveAttribute(R.attr.paidRegistrationBackgroundColor, paidRegistrationBackgroundColor, true)

                val startedRegistrationBackgroundColor = TypedValue()
                theme.resolveAttribute(R.attr.startedRegistrationBackgroundColor, startedRegistrationBackgroundColor, true)

                val dnfRegistrationBackgroundColor = TypedValue()
                theme.resolveAttribute(R.attr.dnfRegistrationBackgroundColor, dnfRegistrationBackgroundColor, true)

                val plainRegistrationBackgroundColor = TypedValue()
                theme.resolveAttribute(R.attr.plainRegistrationBackgroundColor, plainRegistrationBackgroundColor, true)

                val trackerActualDataBackgroundColor = TypedValue()
                theme.resolveAttribute(R.attr.trackerActualDataBackgroundColor, trackerActualDataBackgroundColor, true)

                val trackerRecentDataBackgroundColor = TypedValue()
                theme.resolveAttribute(R.attr.trackerRecentDataBackgroundColor, trackerRecentDataBackgroundColor, true)

                val trackerOldDataBackgroundColor = TypedValue()
                theme.resolveAttribute(R.attr.trackerOldDataBackgroundColor, trackerOldDataBackgroundColor, true)

                binding.registrationRecyclerView.adapter = RegistrationListAdapter(
                    registrations, this,
                    resources,
                    ContextCompat.getColor(requireContext(), addedRegistrationBackgroundColor.resourceId),
                    ContextCompat.getColor(requireContext(), paidRegistrationBackgroundColor.resourceId),
                    ContextCompat.getColor(requireContext(), startedRegistrationBackgroundColor.resourceId),
                    ContextCompat.getColor(requireContext(), plainRegistrationBackgroundColor.resourceId),
                    ContextCompat.getColor(requireContext(), dnfRegistrationBackgroundColor.resourceId),
                    ContextCompat.getColor(requireContext(), trackerActualDataBackgroundColor.resourceId),
                    ContextCompat.getColor(requireContext(), trackerRecentDataBackgroundColor.resourceId),
                    ContextCompat.getColor(requireContext(), trackerOldDataBackgroundColor.resourceId),
                    ContextCompat.getDrawable(requireContext(), R.drawable.no_image)!!,
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_battery_10_opacity_50)!!,
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_battery_40_opacity_50)!!,
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_battery_70_opacity_50)!!,
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_battery_100_opacity_50)!!,
                    viewModel.classes,
                    viewModel.raceTeams,
                    viewModel.raceProfile,
                    viewModel.role,
                    viewModel.sortBy)
                // The position saved before leaving, or restored from the saved state, is applied
                // once the new adapter is attached.
                setListPosition()
            }
        } else {
            // Reloads keep the current filter, sort and results mode. setChangedItem uses the
            // selected UIDs to mark the edited row, and the whole list is redrawn.
            adapter.loadRegistrations(registrations, viewModel.isFiltered, viewModel.sortBy, viewModel.showResults)
            adapter.setChangedItem(viewModel.rUid, viewModel.selectedCompUid, viewModel.selectedClassUid)
            adapter.notifyDataSetChanged()
        }
        // The team-standings view always shows crew members and preliminary results, after both
        // the first fill and each reload.
        if (viewModel.teamStanding) {
            showCrewMembers(true)
            showResults(ResultsType.PRELIMINARY)
        }
    }

    /**
     * Clears search and filter state and ends checking mode, so any reload drops the current
     * selection. In team standings the class list is not refetched. The new list arrives through
     * loadState.
     */
    fun reloadRegistrationList() {
        viewModel.isFiltered = false
        viewModel.filterName = ""
        viewModel.isSearching = false
        cancelCheckingMode()
        if (!viewModel.teamStanding) viewModel.classesList()
        viewModel.registrationList()
    }

    private fun deleteRegistrationsFromAdapter(registrationsList: ArrayList<RegistrationListElement>) {
        (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.deleteRegistrations(registrationsList)
    }

    /**
     * Resets to the sentinel first, so with no adapter or no visible child the result is "no
     * position". Assumes a LinearLayoutManager.
     */
    private fun getListPosition() {
        posVisible = Integer.MIN_VALUE
        posOffset = 0
        if (binding.registrationRecyclerView.adapter == null) return
        if (binding.registrationRecyclerView.getChildAt(0) == null) return
        binding.registrationRecyclerView.layoutManager.let {
            posVisible = (it as LinearLayoutManager).findFirstVisibleItemPosition()
            posOffset = binding.registrationRecyclerView.getChildAt(0).top
        }
    }

    private fun setListPosition() {
        if (posVisible != Integer.MIN_VALUE) {
            // Posted so the scroll runs after the RecyclerView has laid out the new adapter's
            // rows.
            binding.registrationRecyclerView.post {
                binding.registrationRecyclerView.layoutManager.let {
                    (it as LinearLayoutManager).scrollToPositionWithOffset(posVisible, posOffset)
                }
            }
        }
    }

    /**
     * Does nothing until the adapter exists, because the early return skips even the isFiltered
     * flag. Examples for STRING mode: "+7912345" from MAIN_ORG filters by phone "7912345"; "123"
     * filters by number; "Ann" and "" filter by name, and "" clears the label.
     */
    fun filterRegistrationList(searchString: String, mode: RegistrationListFilterMode) {

        (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let { adapter ->
            viewModel.isFiltered = true
            when (mode) {

                RegistrationListFilterMode.STRING -> {
                    if (searchString.startsWith("+")) {
                        // For any role other than MAIN_ORG, a search starting with "+" only marks
                        // the list as filtered and applies no filter.
                        if (viewModel.role == Role.MAIN_ORG) {
                            viewModel.isSearching = true
                            viewModel.filterName = getString(R.string.phone_search)
                            // Needs more than six characters, plus sign included: "+791" sets the
                            // phone-search label but does not filter yet.
                            if (searchString.trim().length > 6) adapter.filterRegistration(phoneFilter = searchString.substring(1))
                        }
                    } else {
                        // The regex alone also matches an empty string, so isNotEmpty sends "" to
                        // the name branch.
                        if (searchString.isNotEmpty()
                                && "^[0-9]*$".toRegex().matches(searchString)) {
                            viewModel.isSearching = true
                            viewModel.filterName = getString(R.string.number_search)
                            adapter.filterRegistration(numberFilter = searchString)
                        } else {
                            viewModel.isSearching = true
                            viewModel.filterName = if (searchString.isEmpty()) "" else getString(R.string.name_search)
                            adapter.filterRegistration(nameFilter =  searchString)
                        }
                    }
                    arrangeButtons()
                }

                else -> {
                    // Preset filters leave search mode and only label the filter. Any mode not
                    // listed gets an empty label.
                    viewModel.isSearching = false
                    viewModel.filterName = when (mode) {
                        RegistrationListFilterMode.UNRETURNED_TRACKERS -> getString(R.string.unreturned_trackers)
                        RegistrationListFilterMode.DISCHARGED_TRACKERS -> getString(R.string.discharged_trackers)
                        RegistrationListFilterMode.UNPAID -> getString(R.string.unpaid_competitors)
                        RegistrationListFilterMode.UNCONFIRMED -> getString(R.string.unconfirmed_competitors)
                        RegistrationListFilterMode.NO_NFC_TAG -> getString(R.string.no_nfc_tag_competitors)
                        RegistrationListFilterMode.NO_RFID_TAG -> getString(R.string.no_rfid_tag_competitors)
                        RegistrationListFilterMode.NO_TRACKER -> getString(R.string.no_tracker_competitors)
                        RegistrationListFilterMode.NO_TECH_CHECK -> getString(R.string.no_tech_check_competitors)
                        RegistrationListFilterMode.REGISTERED_TODAY -> getString(R.string.registered_today)
                        RegistrationListFilterMode.REGISTERED_LAST_TWO_DAYS -> getString(R.string.registered_two_days)
                        RegistrationListFilterMode.REGISTERED_LAST_WEEK -> getString(R.string.registered_week)
                        RegistrationListFilterMode.BIRTHDAY_TODAY -> getString(R.string.today_birthday)
                        RegistrationListFilterMode.NOT_STARTED -> getString(R.string.not_started)
                        RegistrationListFilterMode.NOT_FINISHED -> getString(R.string.not_finished)
                        RegistrationListFilterMode.WITH_DNF -> getString(R.string.with_dnf)
                        RegistrationListFilterMode.WITH_PENALTY -> getString(R.string.with_penalty)
                        else -> ""
                    }
                    adapter.filterRegistration(mode = mode)
                    arrangeButtons()
                }

            }
        }

    }

    /**
     * Sets the buttons and search bar from the view model flags alone, so it can be called again
     * after any change to them.
     */
    private fun arrangeButtons() {
        if (viewModel.isSearching) {
            // Режим поиска. Отключение фильтра, возможность удаления отмеченных
            binding.fabSearch.visibility = View.GONE
            binding.fabAddNewCompetitor.visibility = View.GONE
            binding.fabFilterOff.visibility = View.VISIBLE
            binding.fabRefresh.visibility = View.GONE
            binding.fabDeleteCompetitor.visibility = if (viewModel.isChecking) View.VISIBLE else View.GONE
            binding.filterName.visibility = View.VISIBLE
            binding.filterName.text = viewModel.filterName
            binding.searchCardView.visibility = View.VISIBLE
            binding.searchEditText.requestFocus()
            // The keyboard is opened only if the fragment is still attached to an activity.
            activity?.let { it.showKeyboard() }
        } else {
            // Режим обычного просмотра (не поиска)
            binding.fabSearch.visibility = View.VISIBLE
            // The add button needs MAIN_ORG, no team standings and a race that is not closed. A
            // null raceProfile counts as not closed.
            binding.fabAddNewCompetitor.visibility =
                if (viewModel.role == Role.MAIN_ORG
                    && !viewModel.teamStanding
                    && viewModel.raceProfile?.raceState != RaceState.RACE_CLOSED)
                    View.VISIBLE else View.GONE
            // The filter-off and refresh buttons are never shown together: a filtered list offers
            // only clearing the filter.
            binding.fabFilterOff.visibility = if (viewModel.isFiltered) View.VISIBLE else View.GONE
            binding.fabRefresh.visibility = if (viewModel.isFiltered) View.GONE else View.VISIBLE
            binding.fabDeleteCompetitor.visibility =
                if (viewModel.isChecking
                    && viewModel.role == Role.MAIN_ORG
                    && viewModel.raceProfile?.raceState != RaceState.RACE_CLOSED)
                    View.VISIBLE else View.GONE
            binding.filterName.visibility = if (viewModel.isFiltered) View.VISIBLE else View.GONE
            binding.filterName.text = viewModel.filterName
            binding.searchCardView.visibility = View.GONE
            // Clearing the text fires the watcher, but isSearching is already false, so no filter
            // runs.
            binding.searchEditText.setText("")
        }
    }

    /**
     * SEARCH filters the list by the scanned tracker; RETURN marks that tracker as returned.
     */
    private enum class TrackerQrScanMode {
        SEARCH, RETURN
    }

    private fun onQrScanned(qrCode: String, mode: TrackerQrScanMode) {

        // The whole code must be uppercase hex digits. "1A2B" passes, but "1a2b" or an empty code
        // shows the wrong-tracker alert and stops.
        if (!"[0-9A-F]+".toRegex().matches(qrCode)) {
            mDialog.showBox("", getString(R.string.alert_wrong_gps_tracker_number))
            return
        }

        when (mode) {
            TrackerQrScanMode.SEARCH -> {
                // The scroll position is saved and checking mode ends before the list is requested
                // again, filtered to this tracker. The result arrives through loadState.
                getListPosition()
                viewModel.isFiltered = true
                viewModel.filterName = getString(R.string.qr_filter)
                viewModel.isSearching = true
                viewModel.isChecking = false
                viewModel.registrationList(filterTracker = qrCode)
                arrangeButtons()
            }
            TrackerQrScanMode.RETURN -> {
                viewModel.markTrackerAsReturned(qrCode)
            }
        }

    }

    /**
     * Only asks the view model for the list in the new order; the displayed sort label is
     * refreshed when that list is rendered.
     */
    fun setSort(sortBy: RegistrationSortBy) {
        viewModel.registrationList(sortBy = sortBy)
    }

    /**
     * The flag is stored only when the adapter exists, so a call made before the first load is
     * lost.
     */
    fun showCrewMembers(showCrewMembers: Boolean) {
        (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let { adapter ->
            viewModel.showCrewMembers = showCrewMembers
            adapter.showCrewMembers(showCrewMembers)
        }
    }

    val hasCrewClasses: Boolean
        get() {
            return viewModel.hasCrewClasses
        }

    /**
     * The flag and adapter are updated at once. Each call then starts its own coroutine that
     * applies tracker updates from the view model's channel until the channel closes or
     * lifecycleScope is cancelled. _binding is used because updates can arrive after the view is
     * destroyed.
     */
    fun showTrackersInfo(showTrackersInfo: Boolean) {
        val adapter = binding.registrationRecyclerView.adapter as? RegistrationListAdapter ?: return
        viewModel.showTrackersInfo = showTrackersInfo
        adapter.showTrackersInfo(showTrackersInfo)
        lifecycleScope.launch(Dispatchers.Main) {
            val channel = viewModel.showTrackersInfo(showTrackersInfo)
            channel.consumeEach { tracker ->
                (_binding?.registrationRecyclerView?.adapter as? RegistrationListAdapter)?.changeTrackerState(tracker)
            }
        }
    }

    /**
     * PRELIMINARY and NONE are handled inside the adapter. FINAL reloads the list, so
     * loadRegistrations receives the new showResults value.
     */
    fun showResults(showResults: ResultsType) {
        (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let { adapter ->
            viewModel.showResults = showResults
            when (showResults) {
                ResultsType.PRELIMINARY -> adapter.showPreliminaryResults()
                ResultsType.FINAL -> viewModel.registrationList()
                ResultsType.NONE -> adapter.hideResultsDetails()
                else -> {}
            }
        }
    }

    /**
     * ALL and VISIBLE enter checking mode with that selection; NOTHING leaves it.
     */
    fun manageRegistrationsSelection(selectMode: SelectionMode) {
        when (selectMode) {
            SelectionMode.ALL, SelectionMode.VISIBLE -> startChecking(selectMode)
            SelectionMode.NOTHING -> cancelCheckingMode()
        }
    }

    val checkingMode: Boolean
        get() = viewModel.isChecking

    /**
     * Collects the trackers of the checked rows. With none checked, nothing is asked or sent;
     * otherwise the confirmation shows how many will receive the command.
     */
    fun sendTrackerCommand(command: TrackerCommands) {
        val adapter = binding.registrationRecyclerView.adapter as? RegistrationListAdapter ?: return
        val selectedTracker = arrayListOf<Tracker>()
        adapter.checkedTrackers.forEach{
            selectedTracker.add(it.tracker)
        }
        if (selectedTracker.size > 0) {
            mDialog.showQuest(
                "",
                getString(R.string.tracker_command_question, selectedTracker.size.toString())
            ) { _, which ->
                if (which != DialogInterface.BUTTON_POSITIVE) return@showQuest
                // The sender runs on its own thread. Both callbacks post back to the UI thread
                // because adapter changes must happen there. The first shows the error; the second
                // refreshes every selected tracker and confirms the sending. requireActivity throws
                // if the fragment is detached by then.
                Thread(
                    TrackerCommandsSender(
                        command,
                        3,
                        selectedTracker,
                        SendTrackerCommandErrorAction(this), {
                            requireActivity().runOnUiThread {
                                (_binding?.registrationRecyclerView?.adapter as? RegistrationListAdapter)?.let {
                                    selectedTracker.forEach { tracker -> it.changeTrackerState(tracker) }
                                }
                            }
                            // Invoked directly on the sender thread, after the refresh has been
                            // posted to the UI thread.
                            SendTrackerCommandSuccessAction(this, selectedTracker).invoke()
                        }
                    )
                ).start()
            }
        }
    }

    /**
     * Only MAIN_ORG can select rows; for other roles the call is ignored.
     */
    private fun startChecking(selectMode: SelectionMode) {
        if (viewModel.role != Role.MAIN_ORG) return
        viewModel.isChecking = true
        (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let {
            it.checkingMode = true
            it.setChecked(selectMode)
            it.notifyDataSetChanged()
        }
        arrangeButtons()
    }

    /**
     * Same as the mode-based overload, but starts the selection with the single long-pressed
     * registration.
     */
    private fun startChecking(registrationListElement: RegistrationListElement) {
        if (viewModel.role != Role.MAIN_ORG) return
        viewModel.isChecking = true
        (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let {
            it.checkingMode = true
            it.setChecked(registrationListElement)
            it.notifyDataSetChanged()
        }
        arrangeButtons()
    }

    /**
     * Clears every checked row as well as the flag. reloadRegistrationList calls this, so each
     * reload drops the selection.
     */
    fun cancelCheckingMode() {
        viewModel.isChecking = false
        (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let {
            it.checkingMode = false
            it.clearChecked()
            it.notifyDataSetChanged()
        }
        arrangeButtons()
    }

    fun scanTrackerQrForReturn() {
        // The result goes to qrCodeResultReturnTracker, which marks the scanned tracker as
        // returned.
        qrCodeResultReturnTracker.launch(Intent(requireActivity(), QRCodeScanner::class.java))
    }

    /**
     * In a closed race the class screen opens as SPECTATOR, whatever the user's role.
     */
    fun openClassProfile(clUID: String, action: ClassProfileAction = ClassProfileAction.VIEW) {
        val intent = Intent(requireActivity(), ClassProfileActivity::class.java)
        intent.putExtra("rUID", viewModel.rUid)
        intent.putExtra("clUID", clUID)
        intent.putExtra("role",
            if (viewModel.raceProfile?.raceState == RaceState.RACE_CLOSED) Role.SPECTATOR.name
            else viewModel.role.name
        )
        intent.putExtra("action", action.name)
        classProfileResult.launch(intent)
    }

    /**
     * Unlike the class and registration screens, the team screen gets the role unchanged, even for
     * a closed race.
     */
    private fun openTeamProfile(tUID: String, action: TeamProfileAction = TeamProfileAction.VIEW) {
        val intent = Intent(requireActivity(), TeamProfileActivity::class.java)
        intent.putExtra("tUID", tUID)
        intent.putExtra("role", viewModel.role.name)
        intent.putExtra("action", action.name)
        teamProfileResult.launch(intent)
    }

    /**
     * With no arguments this opens the add-competitor form. VIEW needs an element with a class
     * UID; otherwise it returns without launching.
     */
    private fun openRegistrationProfile(registrationListElement: RegistrationListElement? = null,
                                        registrationAction: RegistrationAction = RegistrationAction.ADD_COMPETITOR_TO_RACE) {
        val intent = Intent(requireActivity(), RegistrationProfileActivity::class.java)
        intent.putExtra("rUID", viewModel.rUid)
        intent.putExtra("role",
            if (viewModel.raceProfile?.raceState == RaceState.RACE_CLOSED) Role.SPECTATOR.name
            else viewModel.role.name)
        if (registrationAction == RegistrationAction.VIEW) {
            val clUID = registrationListElement?.clUid ?: return
            intent.putExtra("clUID", clUID)
            intent.putExtra("cUID", registrationListElement.cUid)
        }
        intent.putExtra("action", registrationAction.name)
        editRegistrationResult.launch(intent)
    }

    /**
     * Works like a QR tracker search but filters by the NFC tag: it saves the position, ends
     * checking, switches to search mode and reloads.
     */
    fun onNfcDiscovered(tagId: String) {
        getListPosition()
        viewModel.isFiltered = true
        viewModel.filterName = getString(R.string.nfc_filter)
        viewModel.isSearching = true
        viewModel.isChecking = false
        viewModel.registrationList(filterNfc = tagId)
        arrangeButtons()
    }

    /**
     * Same flow as onNfcDiscovered, filtering by RFID tag instead.
     */
    fun onRfidDiscovered(tagId: String) {
        getListPosition()
        viewModel.isFiltered = true
        viewModel.filterName = getString(R.string.rfid_filter)
        viewModel.isSearching = true
        viewModel.isChecking = false
        viewModel.registrationList(filterRfid = tagId)
        arrangeButtons()
    }

    /**
     * Classes are keyed by name, so two classes with the same name collapse into the last one. The
     * chosen index is mapped back through the map's key order, and a negative index means the list
     * was dismissed.
     */
    fun changeSelectedCompetitorsClass() {
        val classes = hashMapOf<String, RegistrationListClassProfile>()
        viewModel.classes.forEach { classes[it.classProfile.name] = it }
        mDialog.showList(getString(R.string.select_new_class), classes) { _, it ->
            if (it < 0) return@showList
            classes[classes.keys.toTypedArray()[it]]?.let { whichClass ->
                (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let { adapter ->
                    var competitorsToChange = ""
                    adapter.checkedRegistrations.forEach { checkedRegistration ->
                        competitorsToChange += checkedRegistration.competitorName + "\n"
                    }
                    // With nothing checked there is no one to move, so no confirmation is shown.
                    if (competitorsToChange == "") return@showList
                    mDialog.showQuest(
                        "",
                        getString(R.string.msg_change_class, competitorsToChange)) { _, button ->
                        if (button != DialogInterface.BUTTON_POSITIVE) return@showQuest
                        viewModel.changeClass(adapter.checkedRegistrations, whichClass.classProfile)
                        cancelCheckingMode()
                    }
                }
            }
        }
    }

    fun assignNumbersByRegistrationTime() {
        viewModel.assignNumbersByRegistrationTime()
    }

    /**
     * Opens the team screen with an empty UID in SELECT mode; teamProfileResult then adds the
     * checked registrations to the returned team.
     */
    fun addToTeam() {
        (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let { adapter ->
            if (adapter.checkedRegistrations.size > 0) openTeamProfile("", TeamProfileAction.SELECT)
        }
    }

    fun deleteFromTeam() {
        (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let { adapter ->
            if (adapter.checkedRegistrations.size > 0)
                viewModel.deleteFromRaceTeam(adapter.checkedRegistrations)
        }
    }

    /**
     * Clears the selection UIDs and saves the scroll position before opening the profile, so the
     * edit result can restore both.
     */
    override fun onRegistrationListItemClick(
        registrationListElement: RegistrationListElement,
        position: Int) {
        viewModel.selectedClassUid = ""
        viewModel.selectedCompUid = ""
        getListPosition()
        openRegistrationProfile(registrationListElement, RegistrationAction.VIEW)
    }

    /**
     * A long press toggles checking mode. It can always cancel, but it can start only while the
     * race is not closed.
     */
    override fun onRegistrationListItemLongClick(
        registrationListElement: RegistrationListElement,
        position: Int) {
        if (viewModel.isChecking) cancelCheckingMode()
        else if (viewModel.raceProfile?.raceState != RaceState.RACE_CLOSED)
            startChecking(registrationListElement)
    }

    /**
     * Preliminary details are computed by the view model and come back as ResultsDetailsSuccess;
     * final details are already in the element and are shown at once.
     */
    override fun onRegistrationListItemShowResultsDetails(
        registrationListElement: RegistrationListElement,
        position: Int) {
        when (viewModel.showResults) {
            ResultsType.PRELIMINARY -> {
                viewModel.preliminaryResultsDetails(registrationListElement)
            }
            ResultsType.FINAL -> {
                (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let {
                    it.showResultsDetails(registrationListElement)
                }
            }
            else -> {}
        }
    }

    override fun onLoadItemError(e: Exception) {

    }

    /**
     * Scrolls so the changed row sits at the top of the list.
     */
    override fun onItemChanged(position: Int) {
        posVisible = position
        posOffset = 0
        setListPosition()
    }

    /**
     * The image opens read-only for every role except OWNER.
     */
    override fun onCompetitorPhotoClick(cUid: String, url: String) {
        val intent = Intent(requireContext(), ShowImageDialog::class.java)
        intent.putExtra("objectUid", cUid)
        intent.putExtra("objectType", "COMPETITOR")
        intent.putExtra("readOnly", viewModel.role != Role.OWNER)
        intent.putExtra("attachment", Attachment(Attachment.AttachmentTypes.IMAGE, url))
        startActivity(intent)
    }

    override fun onTrackerIdClick(trackerId: String) {
        (requireActivity().getSystemService("clipboard") as? ClipboardManager)?.let {
            val clip = ClipData.newPlainText("trackerId", trackerId)
            it.setPrimaryClip(clip)
            Toast.makeText(requireContext(), getString(R.string.tracker_id_copied_clipboard), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Laps open only in final-results mode and only if the row's class is among the loaded
     * classes. The race timezone defaults to 0 and the date to today.
     */
    override fun onLapsClick(registrationListElement: RegistrationListElement, position: Int) {
        if (viewModel.showResults != ResultsType.FINAL) return
        viewModel.selectedClassUid = ""
        viewModel.selectedCompUid = ""
        getListPosition()
        viewModel.classes.find { it.classProfile.clUid == registrationListElement.clUid }?.let {
            val intent = Intent(requireActivity(), CompetitorLapsActivity::class.java)
            intent.putExtra("registration", registrationListElement)
            intent.putExtra("classProfile", it)
            intent.putExtra("role", viewModel.role.name)
            intent.putExtra("timeZone", viewModel.raceProfile?.timezone ?: 0)
            intent.putExtra("date", viewModel.raceProfile?.date?.toLocaleDate() ?: LocalDate())
            editRegistrationResult.launch(intent)
        }
    }

    /**
     * Like the other detail screens, this clears the selection UIDs and saves the position;
     * dnfPenaltyResult records the returned registration.
     */
    override fun onDnfPenaltyClick(registrationListElement: RegistrationListElement, position: Int) {
        viewModel.selectedClassUid = ""
        viewModel.selectedCompUid = ""
        getListPosition()
        val intent = Intent(requireActivity(), DnfPenaltyActivity::class.java)
        intent.putExtra("registration", registrationListElement)
        dnfPenaltyResult.launch(intent)
    }

    /**
     * May be called off the UI thread, so the row refresh is posted to the UI thread. Exceptions,
     * for example when the fragment is detached, are swallowed.
     */
    override fun onItemTimer(position: Int) {
        try {
            (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let { adapter ->
                requireActivity().runOnUiThread { adapter.notifyItemChanged(position) }
            }
        } catch (e: Exception) {
        }
    }

    override fun onClassListItemClick(clUID: String, position: Int) {
        openClassProfile(clUID)
    }

    override fun onTeamListItemClick(teamUID: String, position: Int) {
        openTeamProfile(teamUID)
    }

    /**
     * The clicked view is matched by identity against the binding's buttons.
     */
    override fun onClick(v: View?) {
        if (v == null) return

        when (v) {

            // In team standings, "add" means picking a team to add rather than a new competitor.
            binding.fabAddNewCompetitor -> {
                viewModel.selectedClassUid = ""
                viewModel.selectedCompUid = ""
                getListPosition()
                if (viewModel.teamStanding) openTeamProfile("", TeamProfileAction.SELECT)
                else openRegistrationProfile()
            }

            binding.fabSearch -> {
                viewModel.isSearching = true
                arrangeButtons()
            }

            binding.fabRefresh -> {
                reloadRegistrationList()
            }

            binding.fabDeleteCompetitor -> {
                (binding.registrationRecyclerView.adapter as? RegistrationListAdapter)?.let { adapter ->
                    var competitorsToDelete = ""
                    var startedCompetitors = ""
                    // Example: with A started and B not, A is unchecked and named in an alert, B
                    // stays checked, and nothing is deleted until the user presses delete again.
                    // The started check does not apply in team standings.
                    adapter.checkedRegistrations.forEach { registrationElement ->
                        if (registrationElement.isStarted && !viewModel.teamStanding) {
                            startedCompetitors += registrationElement.competitorName + "\n"
                            adapter.setChecked(registrationElement, false)
                        } else {
                            competitorsToDelete += registrationElement.competitorName + "\n"
                        }
                    }
                    if (startedCompetitors != "") {
                        mDialog.showBox("", getString(R.string.alert_results_exists, startedCompetitors))
                        return
                    }
                    if (competitorsToDelete != "") {
                        mDialog.showQuest(
                            "",
                            getString(if (viewModel.teamStanding) R.string.msg_delete_form_team else R.string.msg_delete_form_race,
                                competitorsToDelete)) { _, which ->
                            if (which != DialogInterface.BUTTON_POSITIVE) return@showQuest
                            // The remaining checked rows are removed from the team or the race;
                            // the outcome returns as a Delete state through loadState.
                            if (viewModel.teamStanding) viewModel.deleteFromRaceTeam(adapter.checkedRegistrations)
                            else viewModel.deleteRegistrations(adapter.checkedRegistrations)
                            cancelCheckingMode()
                        }
                    }
                }
            }

            binding.qrScannerImageButton -> {
                qrCodeResultAssignTracker.launch(Intent(requireActivity(), QRCodeScanner::class.java))
            }

            binding.fabFilterOff -> {
                reloadRegistrationList()
            }

        }

    }

    /**
     * Passed to manageRegistrationsSelection: ALL and VISIBLE choose what to check, NOTHING clears
     * the selection.
     */
    enum class SelectionMode {
        ALL, VISIBLE, NOTHING
    }

    /**
     * The command sendTrackerCommand hands to TrackerCommandsSender for every selected tracker.
     */
    enum class TrackerCommands {
        SWITCH_OFF, SWITCH_ON, RESET_TO_NOW
    }
}
