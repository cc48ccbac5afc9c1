/*
 * Feeds a RecyclerView with a registration list made of class header rows (rUid starting with
 * "divider"), team standing rows (rUid starting with "teamStandings") and competitor rows, each
 * with its own view holder. The adapter keeps two lists: registrations, the full set it is given,
 * and registrationsList, the rows actually shown. The shown list is rebuilt from the full list's
 * visibility flags by loadRegistrations, filterRegistration and the header click handlers.
 * Mutating methods find entries in both lists by the rUid, cUid and clUid triple, so checked
 * state, tracker data and deletions stay in step. Competitor rows derive their colour, results
 * text and tracker freshness from the element and the display flags, and run java.util.Timer
 * chains that repaint the tracker badge and refresh running race times. User actions go back to
 * the hosting fragment through Interface.
 */
package org.weldaza.marshalone.adapters

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import org.weldaza.marshalone.App
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ListitemRegistrationBinding
import org.weldaza.marshalone.databinding.ListitemRegistrationClassBinding
import org.weldaza.marshalone.databinding.ListitemRegistrationTeamBinding
import org.weldaza.marshalone.fragments.RegistrationListFragment
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.data_objects.Tracker
import org.weldaza.marshalone.objects.enums.RegistrationListFilterMode
import org.weldaza.marshalone.objects.enums.RegistrationSortBy
import org.weldaza.marshalone.objects.enums.ResultsType
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service
import org.weldaza.utils.inflate
import org.weldaza.utils.toLocaleDate

/**
 * Holds registrations as the full list and copies only its visible entries into the shown list at
 * construction; colours and drawables arrive ready to use. classesList supplies per-class laps,
 * time limit and finish-close settings, and teamsList resolves team names. raceProfile sets the
 * race day window and gates the DNF/penalty button, with fallbacks when it is null.
 */
class RegistrationListAdapter(
    private val registrations: ArrayList<RegistrationListElement>,
    val fragment: Interface,
    private val resources: Resources,
    private val addedItemBackgroundColor: Int,
    private val paidItemBackgroundColor: Int,
    private val startedItemBackgroundColor: Int,
    private val plainItemBackgroundColor: Int,
    private val dnfItemBackgroundColor: Int,
    private val trackerActualDataBackgroundColor: Int,
    private val trackerRecentDataBackgroundColor: Int,
    private val trackerOldDataBackgroundColor: Int,
    private val noImageDrawable: Drawable,
    private val battery10Drawable: Drawable,
    private val battery40Drawable: Drawable,
    private val battery70Drawable: Drawable,
    private val battery100Drawable: Drawable,
    private val classesList: ArrayList<RegistrationListClassProfile>,
    private val teamsList: ArrayList<TeamProfile>,
    private val raceProfile: RaceProfile?,
    private val role: Role,
    sortBy: RegistrationSortBy): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns only CLASS_INFO, TEAM_INFO and PLAIN, and their ordinals are the
     * view type ints that onCreateViewHolder decodes through values()[viewType], so reordering the
     * constants changes that mapping. DNF, FINISHED, STARTED, PAID_AND_CHECKED and PLAIN are also
     * picked inside RegistrationViewHolder.bindItem to choose a card colour.
     */
    enum class ItemTypes { CLASS_INFO, TEAM_INFO, CHANGED, PLAIN, PAID_AND_CHECKED, STARTED, FINISHED, DNF }

    /**
     * Callbacks to the host. Position arguments are bindingAdapterPosition values or
     * selectedPosition after its toggle, which is Int.MIN_VALUE when a row was just deselected.
     */
    interface Interface {
        fun onLoadItemError(e: Exception)
        fun onLapsClick(registrationListElement: RegistrationListElement, position: Int)
        fun onDnfPenaltyClick(registrationListElement: RegistrationListElement, position: Int)
        fun onRegistrationListItemLongClick(registrationListElement: RegistrationListElement, position: Int)
        fun onRegistrationListItemClick(registrationListElement: RegistrationListElement, position: Int)
        fun onRegistrationListItemShowResultsDetails(registrationListElement: RegistrationListElement, position: Int)
        fun onClassListItemClick(clUID: String, position: Int)
        fun onTeamListItemClick(teamUID: String, position: Int)
        fun onCompetitorPhotoClick(cUid: String, url: String)
        fun onTrackerIdClick(trackerId: String)
        fun onItemTimer(position: Int)
        fun onItemChanged(position: Int)
    }

    /**
     * Display switches read at bind time, so a change takes effect only when rows are rebound; the
     * setters below therefore refresh the whole list.
     */
    private var mShowCrewMembers = false
    private var mShowTrackersInfo = false
    private var mShowResults = ResultsType.NONE
    /**
     * Tracker data age thresholds in milliseconds, 120000 and 300000: data younger than the first
     * gets the actual colour, data between them the recent colour, and older data the old colour.
     */
    private val recentTrackerDataTime: Int = (2 * 1000 * 60)
    private val oldTrackerDataTime: Int = (5 * 1000 * 60)
    /**
     * Rows on screen, indexed by adapter position; every notify call uses indexes into this list,
     * never into registrations.
     */
    private var registrationsList: ArrayList<RegistrationListElement> = arrayListOf()
    /**
     * Int.MIN_VALUE means no row is selected. Tapping the selected row again resets it and tapping
     * another row moves it: with 4 selected, tapping row 4 gives MIN_VALUE, and tapping row 6
     * gives 6.
     */
    var selectedPosition = Int.MIN_VALUE
    /**
     * Element to flash on its next bind; cleared by that bind, by deleteRegistrations and by
     * setChecked(registration).
     */
    var changedItem: RegistrationListElement? = null
    private var mSortBy: RegistrationSortBy = RegistrationSortBy.NAME
    private var mFilterBy: RegistrationListFilterMode = RegistrationListFilterMode.NONE
    /**
     * When true, competitor rows show a checkbox and a tap toggles it instead of selecting the
     * row; rows pick the change up only when rebound.
     */
    var checkingMode = false

    /**
     * Unlike loadRegistrations, dividers get no special case here: a header appears only if its
     * own isVisible is set.
     */
    init {
        for (element in registrations) {
            if (element.isVisible) {
                registrationsList.add(element)
            }
        }
        mSortBy = sortBy
    }

    /**
     * viewType is an ItemTypes ordinal from getItemViewType; any value other than the two header
     * kinds gets the competitor layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (ItemTypes.values()[viewType]) {
            ItemTypes.CLASS_INFO -> ClassHeaderViewHolder(parent.inflate(R.layout.listitem_registration_class, false))
            ItemTypes.TEAM_INFO -> TeamViewHolder(parent.inflate(R.layout.listitem_registration_team, false))
            else -> RegistrationViewHolder(parent.inflate(R.layout.listitem_registration, false))
        }
    }

    /**
     * The casts hold only because getItemViewType and onCreateViewHolder use the same mapping for
     * this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (ItemTypes.values()[holder.itemViewType]) {
            ItemTypes.CLASS_INFO -> (holder as ClassHeaderViewHolder).bindItem(registrationsList[position])
            ItemTypes.TEAM_INFO -> (holder as TeamViewHolder).bindItem(registrationsList[position])
            else -> (holder as RegistrationViewHolder).bindItem(registrationsList[position])
        }
    }

    /**
     * Replaces the data set and resets the filter to NONE without notifying, so the caller must
     * refresh. When isFiltered is false, each new element inherits isVisible from the old element
     * with the same rUid, clUid and cUid, so collapsed classes stay collapsed across reloads. A
     * null sortBy keeps the current sort setting.
     */
    fun loadRegistrations(registrations: ArrayList<RegistrationListElement>, isFiltered: Boolean = false, sortBy: RegistrationSortBy?, resultsType: ResultsType = ResultsType.NONE) {
        mSortBy = sortBy ?: mSortBy
        mShowResults = resultsType
        mFilterBy = RegistrationListFilterMode.NONE
        registrationsList.clear()
        for (newRegistrationListElement in registrations) {
            if (!isFiltered) {
                val oldRegistrationListElement = this.registrations.firstOrNull { it.rUid == newRegistrationListElement.rUid && it.clUid == newRegistrationListElement.clUid && it.cUid == newRegistrationListElement.cUid }
                if (oldRegistrationListElement != null) {
                    newRegistrationListElement.isVisible = oldRegistrationListElement.isVisible
                }
            }
            // Dividers are kept even when hidden, so a collapsed class still shows its header.
            if (newRegistrationListElement.isVisible || newRegistrationListElement.rUid.startsWith("divider")) {
                registrationsList.add(newRegistrationListElement)
            }
        }
        // The full list is swapped only at the end because the visibility lookup above reads the
        // old entries.
        this.registrations.clear()
        this.registrations.addAll(registrations)
    }

    /**
     * Rebuilds the shown list by walking registrations in order. Each divider closes the previous
     * class and emits a header copy followed by that class's matching rows, so a header always
     * precedes its rows. A header is emitted even when none of its rows match. Paid and checked
     * counts are incremented only in NONE mode and stay 0 under any other filter.
     */
    fun filterRegistration(nameFilter: String = "", phoneFilter: String = "", numberFilter: String = "", mode: RegistrationListFilterMode = RegistrationListFilterMode.STRING) {
        mFilterBy = mode
        registrationsList.clear()
        var thisClass: RegistrationListElement? = null
        val registrationsTemp: ArrayList<RegistrationListElement> = arrayListOf()
        var paidElementCount = 0
        var checkedElementCount = 0
        for (element in registrations) {
            if (element.rUid.startsWith("divider")) {
                if (thisClass != null) {
                    // Class header number becomes "shown[/total]|paid|checked"
                    registrationsList.add(thisClass.copy(number = registrationsTemp.size.toString() + (if (mode != RegistrationListFilterMode.NONE) { "/" + thisClass.number.split("|")[0] } else "") + "|" + paidElementCount + "|" + checkedElementCount))
                    registrationsList.addAll(registrationsTemp)
                    // Counters and the buffer restart for each class, so a header counts only its
                    // own rows.
                    paidElementCount = 0
                    checkedElementCount = 0
                    registrationsTemp.clear()
                }
                // Remembers the stored header. The shown header is a copy, so the stored number
                // keeps its first segment for later "/total" parts.
                thisClass = element
            } else {
                when (mode) {
                    RegistrationListFilterMode.NONE -> {
                        registrationsTemp.add(element)
                        if (element.isPaid) {
                            paidElementCount++
                        }
                        if (element.isConfirmed) {
                            checkedElementCount++
                        }
                    }
                    // A row is included when any non-empty filter matches: the name as a
                    // case-insensitive substring, the phone as a prefix, or the number exactly.
                    // With all three filters empty, no row is included.
                    RegistrationListFilterMode.STRING -> {
                        var doInclude = false
                        if (nameFilter.isNotEmpty()) {
                            doInclude = element.competitorName.lowercase(Locale.getDefault()).contains(nameFilter.lowercase(Locale.getDefault()))
                        }
                        if ((phoneFilter.isNotEmpty() && element.phone.startsWith(phoneFilter)) || (numberFilter.isNotEmpty() && element.number == numberFilter) || element.rUid.startsWith("divider") || doInclude) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.NO_TRACKER -> {
                        if (element.tracker.id == "") {
                            registrationsTemp.add(element)
                        }
                    }
                    // The per-competitor filters here leave out the ORG and MEDIA class uids; the
                    // registration-time, unconfirmed and unpaid filters below leave out only ORG.
                    RegistrationListFilterMode.NO_NFC_TAG -> {
                        if ((!element.hasNfc) && (element.clUid != "ORG") && (element.clUid != "MEDIA")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.NO_RFID_TAG -> {
                        if ((!element.hasRfid) && (element.clUid != "ORG") && (element.clUid != "MEDIA")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.NO_TECH_CHECK -> {
                        if ((element.techCheckTime == 0L) && (element.clUid != "ORG") && (element.clUid != "MEDIA")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.WITH_PENALTY -> {
                        if ((element.penalty > 0L) && (element.clUid != "ORG") && (element.clUid != "MEDIA")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.WITH_DNF -> {
                        if ((element.dnf > 0L) && (element.clUid != "ORG") && (element.clUid != "MEDIA")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.NOT_FINISHED -> {
                        if ((element.isStarted) && (element.finishTime == 0L) && (element.clUid != "ORG") && (element.clUid != "MEDIA")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.NOT_STARTED -> {
                        if ((!element.isStarted) && (element.clUid != "ORG") && (element.clUid != "MEDIA")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.BIRTHDAY_TODAY -> {
                        if (element.isBirthday) {
                            registrationsTemp.add(element)
                        }
                    }
                    // Compares registrationTime, shifted by App.timeShift, with a cut-off counted
                    // back from Service.getDayLong(). The cut-off is 6 days here (518400000 ms), 1
                    // day for the two-day filter and none for today.
                    RegistrationListFilterMode.REGISTERED_LAST_WEEK -> {
                        if ((element.registrationTime + App.timeShift > Service.getDayLong() - (6 * 24 * 60 * 60 * 1000)) && (element.clUid != "ORG")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.REGISTERED_LAST_TWO_DAYS -> {
                        if ((element.registrationTime + App.timeShift > Service.getDayLong() - (1 * 24 * 60 * 60 * 1000)) && (element.clUid != "ORG")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.REGISTERED_TODAY -> {
                        if ((element.registrationTime + App.timeShift > Service.getDayLong()) && (element.clUid != "ORG")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.UNCONFIRMED -> {
                        if ((!element.isConfirmed) && (element.clUid != "ORG")) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.UNPAID -> {
                        if ((!element.isPaid) && (element.clUid != "ORG")) {
                            registrationsTemp.add(element)
                        }
                    }
                    // A tracker counts as discharged below 20; a negative battery value also
                    // passes.
                    RegistrationListFilterMode.DISCHARGED_TRACKERS -> {
                        if ((element.tracker.id != "") && (element.tracker.battery < 20)) {
                            registrationsTemp.add(element)
                        }
                    }
                    RegistrationListFilterMode.UNRETURNED_TRACKERS -> {
                        if ((element.tracker.id != "") && (element.tracker.returnedAt == 0L) && (element.clUid != "ORG")) {
                            registrationsTemp.add(element)
                        }
                    }
                    else -> {}
                }
            }
        }
        // Flushes the last class, which has no following divider to close it.
        if (thisClass != null) {
            registrationsList.add(thisClass.copy(number = registrationsTemp.size.toString() + (if (mode != RegistrationListFilterMode.NONE) { "/" + thisClass.number.split("|")[0] } else "") + "|" + paidElementCount + "|" + checkedElementCount))
            registrationsList.addAll(registrationsTemp)
        }
        // Full refresh, because rows, headers and counts can all change.
        notifyDataSetChanged()
    }

    fun showCrewMembers(showCrewMembers: Boolean) {
        mShowCrewMembers = showCrewMembers
        notifyDataSetChanged()
    }

    fun showTrackersInfo(showTrackersInfo: Boolean) {
        mShowTrackersInfo = showTrackersInfo
        notifyDataSetChanged()
    }

    /**
     * Only switches the results mode; the rows themselves stay as they are.
     */
    fun showPreliminaryResults() {
        mShowResults = ResultsType.PRELIMINARY
        notifyDataSetChanged()
    }

    /**
     * Rebinds the first shown row with the same class and competitor. The showResultsDetails flag
     * itself is flipped by the row's button before the fragment is told. Nothing happens when no
     * row matches.
     */
    fun showResultsDetails(registration: RegistrationListElement) {
        val item = registrationsList.firstOrNull { it.clUid == registration.clUid && it.cUid == registration.cUid }
        if (item != null) {
            val itemIndex = registrationsList.indexOf(item)
            notifyItemChanged(itemIndex)
        }
    }

    /**
     * Only an element currently shown can be marked; an unknown triple leaves the previous
     * changedItem in place. The flash happens when that row is next bound.
     */
    fun setChangedItem(rUid: String, cUid: String, clUid: String) {
        val item = registrationsList.firstOrNull { it.rUid == rUid && it.cUid == cUid && it.clUid == clUid }
        if (item != null) {
            changedItem = item
        }
    }

    /**
     * Each element is removed from the full list and, if shown, from the shown list with a per-row
     * removal notice. Elements missing from the full list are skipped. Header counts keep their
     * values until the next filterRegistration.
     */
    fun deleteRegistrations(deletedRegistrations: ArrayList<RegistrationListElement>) {
        for (registration in deletedRegistrations) {
            val itemRegistration = registrations.firstOrNull { it.rUid == registration.rUid && it.cUid == registration.cUid && it.clUid == registration.clUid }
            if (itemRegistration != null) {
                registrations.remove(itemRegistration)
                changedItem = null
                val itemRegistrationList = registrationsList.firstOrNull { it.rUid == registration.rUid && it.cUid == registration.cUid && it.clUid == registration.clUid }
                if (itemRegistrationList != null) {
                    // The index is taken before removal, so the notice names the position the row
                    // actually had.
                    val itemIndex = registrationsList.indexOf(itemRegistrationList)
                    registrationsList.removeAt(itemIndex)
                    notifyItemRemoved(itemIndex)
                }
            }
        }
    }

    /**
     * Merges an update into the first element with this tracker id in each list and keeps the old
     * value for any field the update leaves unset: a negative battery or network state, version
     * "-", or a lastDataAt that is negative or not newer. For example, with stored battery 55 and
     * an update with battery -1 and a newer lastDataAt, the battery stays 55 and lastDataAt
     * advances.
     */
    fun changeTrackerState(tracker: Tracker) {
        val itemRegistration = registrations.firstOrNull { it.tracker.id == tracker.id }
        if (itemRegistration != null) {
            itemRegistration.tracker.battery = if (tracker.battery >= 0) tracker.battery else itemRegistration.tracker.battery
            itemRegistration.tracker.lastDataAt = if ((tracker.lastDataAt >= 0) && (tracker.lastDataAt > itemRegistration.tracker.lastDataAt)) tracker.lastDataAt else itemRegistration.tracker.lastDataAt
            itemRegistration.tracker.version = if (tracker.version != "-") tracker.version else itemRegistration.tracker.version
            itemRegistration.tracker.networkState = if (tracker.networkState >= 0) tracker.networkState else itemRegistration.tracker.networkState
        }
        // Only the shown row is notified; its rebind recomputes the tracker colour and timers from
        // the new lastDataAt.
        val itemRegistrationList = registrationsList.firstOrNull { it.tracker.id == tracker.id }
        if (itemRegistrationList != null) {
            itemRegistrationList.tracker.battery = if (tracker.battery >= 0) tracker.battery else itemRegistrationList.tracker.battery
            itemRegistrationList.tracker.lastDataAt = if ((tracker.lastDataAt >= 0) && (tracker.lastDataAt > itemRegistrationList.tracker.lastDataAt)) tracker.lastDataAt else itemRegistrationList.tracker.lastDataAt
            itemRegistrationList.tracker.version = if (tracker.version != "-") tracker.version else itemRegistrationList.tracker.version
            itemRegistrationList.tracker.networkState = if (tracker.networkState >= 0) tracker.networkState else itemRegistrationList.tracker.networkState
            val itemIndex = registrationsList.indexOf(itemRegistrationList)
            notifyItemChanged(itemIndex)
        }
    }

    /**
     * Does nothing when the element is not in the full list. Otherwise the shown row, if any, is
     * updated and rebound so its checkbox shows the new state.
     */
    fun setChecked(registration: RegistrationListElement, isChecked: Boolean = true) {
        val itemRegistration = registrations.firstOrNull { it.rUid == registration.rUid && it.cUid == registration.cUid && it.clUid == registration.clUid }
        if (itemRegistration != null) {
            itemRegistration.isChecked = isChecked
            changedItem = null
            val itemRegistrationList = registrationsList.firstOrNull { it.rUid == registration.rUid && it.cUid == registration.cUid && it.clUid == registration.clUid }
            if (itemRegistrationList != null) {
                val itemIndex = registrationsList.indexOf(itemRegistrationList)
                registrationsList[itemIndex].isChecked = isChecked
                notifyItemChanged(itemIndex)
            }
        }
    }

    /**
     * Sets the checked flags in both lists without notifying, so checkboxes change only after the
     * host refreshes. VISIBLE checks exactly the elements whose isVisible is set and unchecks the
     * rest.
     */
    fun setChecked(selectionMode: RegistrationListFragment.SelectionMode) {
        when (selectionMode) {
            RegistrationListFragment.SelectionMode.ALL -> {
                for (element in registrationsList) {
                    if (element.rUid != "divider") {
                        element.isChecked = true
                    }
                }
                for (element in registrations) {
                    if (element.rUid != "divider") {
                        element.isChecked = true
                    }
                }
            }
            RegistrationListFragment.SelectionMode.VISIBLE -> {
                for (element in registrationsList) {
                    if (element.rUid != "divider") {
                        element.isChecked = element.isVisible
                    }
                }
                for (element in registrations) {
                    if (element.rUid != "divider") {
                        element.isChecked = element.isVisible
                    }
                }
            }
            RegistrationListFragment.SelectionMode.NOTHING -> clearChecked()
            else -> {}
        }
    }

    /**
     * Does not notify; the long-click handler calls it and then rebinds only its own row.
     */
    fun clearChecked() {
        for (element in registrations) {
            element.isChecked = false
        }
        for (element in registrationsList) {
            element.isChecked = false
        }
    }

    /**
     * Computed from the full list on each read, so checked elements in collapsed classes are
     * included; each read returns a new list.
     */
    val checkedRegistrations: ArrayList<RegistrationListElement>
        get() = ArrayList(registrations.filter { it.isChecked })

    /**
     * Same as checkedRegistrations, but limited to elements with a non-empty tracker id.
     */
    val checkedTrackers: ArrayList<RegistrationListElement>
        get() = ArrayList(registrations.filter { it.isChecked && it.tracker.id != "" })

    /**
     * Clears details on both lists and rebinds every row.
     */
    fun hideResultsDetails() {
        for (element in registrations) {
            element.showResultsDetails = false
        }
        for (element in registrationsList) {
            element.showResultsDetails = false
        }
        notifyDataSetChanged()
    }

    /**
     * Returns "" for header rows and for positions outside the shown list, because the index error
     * is caught and dropped.
     */
    fun getRegistrationElementClassName(position: Int): String {
        var result = ""
        try {
            if (getItemViewType(position) == ItemTypes.PLAIN.ordinal) {
                result = registrationsList[position].className
            }
        }
        catch (exception: Exception) {
        }
        return result
    }

    /**
     * Looks up the row's teamUid in teamsList; returns "" for headers, bad positions or an unknown
     * team.
     */
    fun getRegistrationElementTeamName(position: Int): String {
        var result = ""
        try {
            if (getItemViewType(position) == ItemTypes.PLAIN.ordinal) {
                val teamProfile = teamsList.firstOrNull { it.tUid == registrationsList[position].teamUid }
                result = teamProfile?.name ?: return ""
            }
        }
        catch (exception: Exception) {
        }
        return result
    }

    /**
     * The row kind depends only on the rUid prefix: "divider" gives CLASS_INFO, "teamStandings"
     * gives TEAM_INFO, and anything else gives PLAIN.
     */
    override fun getItemViewType(position: Int) = if (registrationsList[position].rUid.startsWith("divider")) ItemTypes.CLASS_INFO.ordinal else (if (registrationsList[position].rUid.startsWith("teamStandings")) ItemTypes.TEAM_INFO.ordinal else ItemTypes.PLAIN.ordinal)

    override fun getItemCount() = registrationsList.size

    /**
     * Binds a team standings row, whose number field holds the team total and whose click
     * collapses or expands the team's members.
     */
    inner class TeamViewHolder(v: View): RecyclerView.ViewHolder(v) {
        private val bindingClass = ListitemRegistrationTeamBinding.bind(v)
        fun bindItem(teamInfo: RegistrationListElement) {
            bindingClass.nameTextView.text = teamInfo.competitorName
            bindingClass.totalTextView.text = teamInfo.number
            bindingClass.timerImageView.isVisible = (teamInfo.raceTime > 0)
            // Race times from 0 to 1999999999998 ms are formatted, 1999999999999 and above read
            // "DNF", and negative values leave the field blank.
            bindingClass.raceTimeTextView.text = when(teamInfo.raceTime) {
                in 0L..1999999999998 -> Service.formatRaceTimeHHMMSS(teamInfo.raceTime)
                in 1999999999999..Long.MAX_VALUE-> "DNF"
                else -> ""
            }
            // Reads back the text just set, so a DNF team shows "-" as its position, as does any
            // position of 0 or less.
            bindingClass.positionTextView.text = if ((teamInfo.position > 0) && (bindingClass.raceTimeTextView.text != "DNF")) "${teamInfo.position}" else "-"
            bindingClass.hintTextView.isVisible = mFilterBy == RegistrationListFilterMode.NONE
            bindingClass.hintTextView.text = resources.getString(if (teamInfo.isVisible) R.string.msg_collapse_team else R.string.msg_expand_team)

            // Ignored while a filter is active. Otherwise it toggles the team's visibility, copies
            // it to every member and rebuilds the shown list: the team's members only when
            // expanded, other elements by their own flag, and all team standings rows always.
            itemView.setOnClickListener {
                if (mFilterBy != RegistrationListFilterMode.NONE) return@setOnClickListener
                teamInfo.isVisible = !teamInfo.isVisible
                registrationsList.clear()
                for (element in registrations) {
                    if (element.teamUid == teamInfo.teamUid) {
                        element.isVisible = teamInfo.isVisible
                    }
                    if ((element.teamUid == teamInfo.teamUid && teamInfo.isVisible) || (element.teamUid != teamInfo.teamUid && element.isVisible) || element.rUid.startsWith("teamStandings")) {
                        registrationsList.add(element)
                    }
                }
                notifyDataSetChanged()
            }
            bindingClass.viewTeamProfileImageButton.setOnClickListener {
                // onTeamListItemClick receives Int.MIN_VALUE when the same team button is pressed
                // twice in a row.
                selectedPosition = if ((selectedPosition == Int.MIN_VALUE) || (selectedPosition != bindingAdapterPosition)) bindingAdapterPosition else Int.MIN_VALUE
                fragment.onTeamListItemClick(teamInfo.teamUid, selectedPosition)
            }
        }
    }

    /**
     * Binds a class header. Its number must split on '|' into at least three parts, as
     * filterRegistration builds it, or the lookups below throw.
     */
    inner class ClassHeaderViewHolder(v: View): RecyclerView.ViewHolder(v) {
        private val bindingClass = ListitemRegistrationClassBinding.bind(v)
        fun bindItem(classInfo: RegistrationListElement) {
            bindingClass.nameTextView.text = classInfo.className
            val isOrgClass = (classInfo.clUid == "ORG")
            // Paid and checked counts are hidden for the ORG class and while a filter is active,
            // since filterRegistration counts them only in NONE mode.
            bindingClass.paidImageView.isVisible = !isOrgClass && (mFilterBy == RegistrationListFilterMode.NONE)
            bindingClass.paidTextView.isVisible = !isOrgClass && (mFilterBy == RegistrationListFilterMode.NONE)
            bindingClass.checkedImageView.isVisible = !isOrgClass && (mFilterBy == RegistrationListFilterMode.NONE)
            bindingClass.checkedTextView.isVisible = !isOrgClass && (mFilterBy == RegistrationListFilterMode.NONE)
            // Under a filter, this reads like "2/5": the matched rows over the stored total.
            bindingClass.totalTextView.text = classInfo.number.split("|")[0]
            bindingClass.paidTextView.text = classInfo.number.split("|")[1]
            bindingClass.checkedTextView.text = classInfo.number.split("|")[2]
            bindingClass.hintTextView.isVisible = (mFilterBy == RegistrationListFilterMode.NONE)
            bindingClass.hintTextView.text = resources.getString(if (classInfo.isVisible) R.string.msg_collapse_class else R.string.msg_expand_class)

            // Collapses or expands a class, and is ignored while filtering. Every element of this
            // clUid takes the new flag. The shown list is rebuilt with that class's elements only
            // when expanded, other elements by their own flag, and every divider. The rebuilt list
            // holds the stored dividers, not the counted copies made by filterRegistration.
            itemView.setOnClickListener {
                if (mFilterBy != RegistrationListFilterMode.NONE) return@setOnClickListener
                classInfo.isVisible = !classInfo.isVisible
                registrationsList.clear()
                for (element in registrations) {
                    if (element.clUid == classInfo.clUid) {
                        element.isVisible = classInfo.isVisible
                    }
                    if ((element.clUid == classInfo.clUid && classInfo.isVisible) || (element.clUid != classInfo.clUid && element.isVisible) || element.rUid.startsWith("divider")) {
                        registrationsList.add(element)
                    }
                }
                notifyDataSetChanged()
            }

            bindingClass.viewClassProfileImageButton.setOnClickListener {
                selectedPosition = if ((selectedPosition == Int.MIN_VALUE) || (selectedPosition != bindingAdapterPosition)) bindingAdapterPosition else Int.MIN_VALUE
                fragment.onClassListItemClick(classInfo.clUid, selectedPosition)
            }
        }
    }

    /**
     * Binds one competitor row and owns two timers: trackerTimer for ageing the tracker badge and
     * raceTimer for refreshing a running race time. Both are cancelled on every bind, because a
     * recycled holder would otherwise keep updating for its previous element.
     */
    inner class RegistrationViewHolder(v: View): RecyclerView.ViewHolder(v) {
        private val binding = ListitemRegistrationBinding.bind(v)
        private var trackerTimer: Timer? = null
        private var raceTimer: Timer? = null

        fun bindItem(registration: RegistrationListElement) {
            // The first matching state wins, in the order DNF, finished, started, paid and
            // confirmed, then plain. For example, a row with dnf 2 and a finish time is DNF.
            // FINISHED reuses the actual-data tracker colour for its card.
            val itemType = try {
                when {
                    registration.dnf > 0 -> ItemTypes.DNF
                    registration.finishTime > 0 -> ItemTypes.FINISHED
                    registration.isStarted -> ItemTypes.STARTED
                    registration.isPaid && registration.isConfirmed -> ItemTypes.PAID_AND_CHECKED
                    else -> ItemTypes.PLAIN
                }
            }
            catch (ex: Exception) {
                ItemTypes.PLAIN
            }
            // False only for the ORG class, whose rows hide the number and every results section.
            val competitorsClassUid = (registration.clUid != "ORG")
            binding.numberTextView.isVisible = competitorsClassUid
            binding.paidImageView.isVisible = competitorsClassUid
            binding.checkedImageView.isVisible = competitorsClassUid

            binding.numberTextView.text = registration.number
            binding.teamTextView.text = registration.team
            binding.nameTextView.text = registration.competitorName
            binding.cityTextView.text = registration.city
            // age is both the plural quantity and the value put into the text.
            binding.ageTextView.text = resources.getQuantityString(R.plurals.years_plural, registration.age, registration.age)
            binding.registrationInfoTextView.text = registration.registrationInfo
            binding.registrationTimeTextView.text = "${Service.formatDate(registration.registrationTime)} ${Service.formatTime(registration.registrationTime)}"
            binding.mottoTextView.text = registration.competitorInfo
            binding.paidImageView.visibility = if (registration.isPaid) View.VISIBLE else View.INVISIBLE
            binding.checkedImageView.visibility = if (registration.isConfirmed) View.VISIBLE else View.INVISIBLE
            binding.techCheckImageView.isVisible = (registration.techCheckTime > 0L)
            binding.birthdayImageView.isVisible = (registration.isBirthday)
            binding.dnfAndPenaltyTextView.isVisible = (mShowResults != ResultsType.NONE)
            // The text depends on the role, while the visibility depends only on the comment being
            // non-empty.
            binding.orgCommentsTextView.text = if (role == Role.MAIN_ORG) registration.orgComment else ""
            binding.orgCommentsTextView.isVisible = (registration.orgComment.isNotEmpty())
            binding.techCommentsTextView.text = registration.techCheckComment
            binding.techCommentsTextView.isVisible = (registration.techCheckComment.isNotEmpty())
            // Registration time is shown when sorting by it or under any of the three
            // registered-recently filters.
            val showRegistrationTime = (mSortBy == RegistrationSortBy.REGISTRATION_TIME) || mFilterBy == RegistrationListFilterMode.REGISTERED_LAST_TWO_DAYS || mFilterBy == RegistrationListFilterMode.REGISTERED_LAST_WEEK || mFilterBy == RegistrationListFilterMode.REGISTERED_TODAY
            binding.registrationTimeTextView.isVisible = showRegistrationTime
            binding.registrationTimeImageView.isVisible = showRegistrationTime

            // A bare file id is resolved against the competitor files location
            val photoLink = if (registration.photo.url.isNotEmpty()) { if (registration.photo.url.contains("/")) { registration.photo.url } else {ServerAddress.url("http://files.example:6571") + "/files/${"COMPETITOR".lowercase(Locale.ENGLISH)}/uid/" + registration.photo.url } } else ""
            // A photo tap passes the raw url, not the resolved link.
            if (registration.photo.url.isNotEmpty()) {
                Service.loadImageIntoView(photoLink, binding.photoImageView) { fragment.onLoadItemError(it) }
                binding.photoImageView.setOnClickListener { fragment.onCompetitorPhotoClick(registration.cUid, registration.photo.url) }
            }
            else {
                binding.photoImageView.setImageDrawable(noImageDrawable)
            }

            // Flashes the element set by setChangedItem: the card starts in the added colour and,
            // 2000 ms later, fades over 3000 ms to its usual state colour. changedItem is cleared
            // at once, so the flash happens on this bind only.
            if (registration == changedItem) {
                fragment.onItemChanged(bindingAdapterPosition)
                selectedPosition = Int.MIN_VALUE
                changedItem = null
                val oldBackgroundColor = when (itemType) {
                    ItemTypes.DNF -> dnfItemBackgroundColor; ItemTypes.FINISHED -> trackerActualDataBackgroundColor; ItemTypes.STARTED -> startedItemBackgroundColor; ItemTypes.PAID_AND_CHECKED -> paidItemBackgroundColor; else -> plainItemBackgroundColor
                }
                binding.cardView.setCardBackgroundColor(addedItemBackgroundColor)
                // The delayed fade runs only if the same element object still sits at this
                // holder's position, so a holder recycled for another row in the meantime is not
                // recoloured.
                Handler(Looper.getMainLooper()).postDelayed({ if (registrationsList.getOrNull(bindingAdapterPosition) === registration) Service.changeCardViewColor(itemView.findViewById<MaterialCardView>(R.id.cardView), addedItemBackgroundColor, oldBackgroundColor, 3000L) }, 2000L)
            }
            else {
                binding.cardView.setCardBackgroundColor(when (itemType) {
                    ItemTypes.DNF -> dnfItemBackgroundColor; ItemTypes.FINISHED -> trackerActualDataBackgroundColor; ItemTypes.STARTED -> startedItemBackgroundColor; ItemTypes.PAID_AND_CHECKED -> paidItemBackgroundColor; else -> plainItemBackgroundColor
                })
            }
            // This must run before the show calls below, which may start fresh timers for this
            // element; in the reverse order those new timers would be cancelled.
            trackerTimer?.cancel()
            trackerTimer = null
            raceTimer?.cancel()
            raceTimer = null

            if (competitorsClassUid) {
                showCrewInfo(registration)
                showResultsInfo(registration)
            }
            else {
                // ORG rows get no crew, results or DNF controls. Tracker info is hidden here but
                // may be shown again by showTrackersInfo below.
                binding.crewInfoGroup.visibility = View.GONE
                binding.trackerInfoGroup.visibility = View.GONE
                binding.resultsInfoGroup.visibility = View.GONE
                binding.finishCloseTimeTextView.visibility = View.GONE
                binding.resultsDetailsTextView.visibility = View.GONE
                binding.dnfAndPenaltyTextView.visibility = View.GONE
                binding.dnfPenaltyMaterialButton.visibility = View.GONE
            }
            showTrackersInfo(registration)

            // The listener writes the checkbox state to both lists by the rUid, cUid and clUid
            // triple, so checks survive filtering and rebinding.
            binding.checkBox.isVisible = checkingMode
            binding.checkBox.isChecked = registration.isChecked
            binding.checkBox.setOnClickListener {
                val itemRegistration = registrations.firstOrNull { it.rUid == registration.rUid && it.cUid == registration.cUid && it.clUid == registration.clUid }
                if (itemRegistration != null) {
                    itemRegistration.isChecked = binding.checkBox.isChecked
                }
                val itemRegistrationList = registrationsList.firstOrNull { it.rUid == registration.rUid && it.cUid == registration.cUid && it.clUid == registration.clUid }
                if (itemRegistrationList != null) {
                    itemRegistrationList.isChecked = binding.checkBox.isChecked
                }
            }
            // In checking mode, a tap flips the checkbox and then runs its listener, which setting
            // isChecked alone would not do.
            itemView.setOnClickListener {
                if (checkingMode) {
                    binding.checkBox.isChecked = !binding.checkBox.isChecked
                    binding.checkBox.callOnClick()
                }
                else {
                    selectedPosition = if ((selectedPosition == Int.MIN_VALUE) || (selectedPosition != bindingAdapterPosition)) bindingAdapterPosition else Int.MIN_VALUE
                    fragment.onRegistrationListItemClick(registration, selectedPosition)
                    // Rebinds only this row; the previously selected row is not rebound here.
                    this@RegistrationListAdapter.notifyItemChanged(bindingAdapterPosition)
                }
            }
            // Returns true, so the long click is consumed. In checking mode all checks are
            // cleared first.
            itemView.setOnLongClickListener {
                selectedPosition = if ((selectedPosition == Int.MIN_VALUE) || (selectedPosition != bindingAdapterPosition)) bindingAdapterPosition else Int.MIN_VALUE
                if (checkingMode) clearChecked()
                fragment.onRegistrationListItemLongClick(registration, selectedPosition)
                this@RegistrationListAdapter.notifyItemChanged(bindingAdapterPosition)
                true
            }
        }

        /**
         * Fires on the Timer's own thread and does its work on the main thread, swallowing any
         * exception from the view call. Each stage cancels the holder's timer and replaces it, so
         * a holder keeps at most one tracker timer at a time.
         */
        private inner class TrackerRecentDataTask(private val adapter: RegistrationListAdapter, private val holder: RegistrationViewHolder) : TimerTask() {
            /**
             * Holds the timer that was current when the task was built. The posted work runs only
             * if the holder still holds that timer, so work from a timer that a rebind has
             * cancelled or replaced does nothing.
             */
            private val timer = holder.trackerTimer
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    if (holder.trackerTimer !== timer) return@post
                    holder.trackerTimer?.cancel()
                    holder.trackerTimer = null
                    holder.trackerTimer = Timer()
                    // Schedules TrackerOldDataTask 300000 ms from now; it paints the old colour
                    // once more and ends the chain.
                    holder.trackerTimer?.schedule(TrackerOldDataTask(adapter, holder), Date(System.currentTimeMillis() + adapter.oldTrackerDataTime))
                    try {
                        holder.binding.trackerIdTextView.setBackgroundColor(adapter.trackerOldDataBackgroundColor)
                    }
                    catch (ex: java.lang.Exception) {}
                }
            }
        }

        /**
         * First stage, fired when the data becomes 120000 ms old. It paints the recent colour and
         * schedules TrackerRecentDataTask for the remaining 300000 − 120000 = 180000 ms, after
         * which the badge turns old. The colour change is posted to the main thread because
         * Android views may only be touched there.
         */
        private inner class TrackerActualDataTask(private val adapter: RegistrationListAdapter, private val holder: RegistrationViewHolder) : TimerTask() {
            private val timer = holder.trackerTimer
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    if (holder.trackerTimer !== timer) return@post
                    holder.trackerTimer?.cancel()
                    holder.trackerTimer = null
                    holder.trackerTimer = Timer()
                    holder.trackerTimer?.schedule(TrackerRecentDataTask(adapter, holder), Date(System.currentTimeMillis() + adapter.oldTrackerDataTime - adapter.recentTrackerDataTime))
                    try {
                        holder.binding.trackerIdTextView.setBackgroundColor(adapter.trackerRecentDataBackgroundColor)
                    }
                    catch (ex: java.lang.Exception) {}
                }
            }
        }

        /**
         * Last stage: paints the old colour and leaves no timer running.
         */
        private inner class TrackerOldDataTask(private val adapter: RegistrationListAdapter, private val holder: RegistrationViewHolder) : TimerTask() {
            private val timer = holder.trackerTimer
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    if (holder.trackerTimer !== timer) return@post
                    holder.trackerTimer?.cancel()
                    holder.trackerTimer = null
                    try {
                        holder.binding.trackerIdTextView.setBackgroundColor(adapter.trackerOldDataBackgroundColor)
                    }
                    catch (ex: java.lang.Exception) {}
                }
            }
        }

        /**
         * Reschedules itself every 10,000 ms and asks the fragment to refresh this row's position.
         * The chain stops when bindItem cancels raceTimer on the next bind, or when the holder has
         * no position or its view is off the window; the last refresh then marks the row to be
         * bound again. onItemTimer is called on the Timer thread.
         */
        private inner class RaceRefreshTask(private val adapter: RegistrationListAdapter, private val holder: RegistrationViewHolder) : TimerTask() {
            override fun run() {
                holder.raceTimer?.cancel()
                holder.raceTimer = null
                if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION && holder.itemView.isAttachedToWindow) {
                    holder.raceTimer = Timer()
                    holder.raceTimer?.schedule(RaceRefreshTask(adapter, holder), 10000L)
                }
                try {
                    adapter.fragment.onItemTimer(holder.bindingAdapterPosition)
                }
                catch (ex: Exception) {}
            }
        }

        /**
         * Crew text is filled only while crew display is on, and the group shows only for crew
         * classes.
         */
        private fun showCrewInfo(registration: RegistrationListElement) {
            if (mShowCrewMembers) {
                binding.crewMembersTextView.text = registration.crewMembers
            }
            binding.crewInfoGroup.isVisible = (mShowCrewMembers && registration.isCrewClass)
        }

        /**
         * Everything inside is skipped when tracker display is off. The last line then hides the
         * group, and it also hides it for elements without a tracker id.
         */
        private fun showTrackersInfo(registration: RegistrationListElement) {
            if (mShowTrackersInfo) {
                val tracker = registration.tracker

                binding.trackerIdTextView.text = registration.tracker.id
                // Tracker id background shows how old the last tracker data is
                if (tracker.lastDataAt > 0L && Service.getNowWithTimeshift() - tracker.lastDataAt > oldTrackerDataTime) {
                    binding.trackerIdTextView.setBackgroundColor(trackerOldDataBackgroundColor)
                }
                else if (tracker.lastDataAt > 0L && Service.getNowWithTimeshift() - tracker.lastDataAt > recentTrackerDataTime) {
                    binding.trackerIdTextView.setBackgroundColor(trackerRecentDataBackgroundColor)
                    // Data between 2 and 5 minutes old: the timer fires when it reaches 5 minutes,
                    // at lastDataAt + 300000.
                    trackerTimer = Timer()
                    trackerTimer?.schedule(TrackerRecentDataTask(this@RegistrationListAdapter, this), Date(tracker.lastDataAt + oldTrackerDataTime))
                }
                else {
                    if (tracker.lastDataAt > 0L) {
                        // Data under 2 minutes old, for example 60000 ms: the actual colour now,
                        // then the recent colour at lastDataAt + 120000, that is 60000 ms later.
                        binding.trackerIdTextView.setBackgroundColor(trackerActualDataBackgroundColor)
                        trackerTimer = Timer()
                        trackerTimer?.schedule(TrackerActualDataTask(this@RegistrationListAdapter, this), Date(tracker.lastDataAt + recentTrackerDataTime))
                    }
                    else {
                        // A lastDataAt of 0 means no data yet: the plain colour and no timer.
                        binding.trackerIdTextView.setBackgroundColor(plainItemBackgroundColor)
                    }
                }
                binding.trackerLastDataValueTextView.text = if (tracker.lastDataAt > 0L) {
                    // Elapsed seconds, clamped at 0 for data stamped ahead of the shifted clock.
                    // For example, 125 s fills the minutes-seconds string with "2" and "5"; 3600 s
                    // or more reads as more than an hour, and over 86400 s as more than a day.
                    var agoSec = (((Service.getNowWithTimeshift() - tracker.lastDataAt) / 1000).toInt())
                    if (agoSec < 0) agoSec = 0
                    "${Service.formatDate(tracker.lastDataAt)} ${Service.formatTime(tracker.lastDataAt)} ${if ((agoSec > 24 * 60 * 60) || (agoSec < 0)) { resources.getString(R.string.s_more_than_day) } else { if (agoSec >= 60 * 60) { resources.getString(R.string.s_more_than_hour) } else { if (agoSec >= 60) { resources.getString(R.string.s_min_sec_ago, (agoSec / 60).toString(), (agoSec - ((agoSec / 60) * 60)).toString()) } else { resources.getString(R.string.s_sec_ago, agoSec.toString()) } } }}"
                }
                else " - "
                // A negative battery shows " - %".
                binding.trackerBatteryValueTextView.text = "${(if (tracker.battery > -1) tracker.battery.toString() else " - ")}%"
                // Above 90 shows the full icon. The 70–90 and 40–69 ranges get their own icons,
                // and anything else, including -1 for unknown, shows the lowest.
                binding.trackerBatteryImageView.setImageDrawable(if (tracker.battery > 90) battery100Drawable else if (tracker.battery in 70..90) battery70Drawable else if (tracker.battery in 40..69) battery40Drawable else battery10Drawable)
                // Three lines: the network state out of 30, the tracker version, and the return
                // time or the not-returned text.
                binding.trackerStateValueTextView.text = "${if (tracker.networkState > -1) tracker.networkState.toString() + "/30" else " - "}\n${(if (tracker.version != "-") tracker.version else " - ")}\n${if (tracker.returnedAt > 0L) { Service.formatDate(tracker.returnedAt) + " " + Service.formatTime(tracker.returnedAt) } else { resources.getString(R.string.msg_not_returned) }}"
                // Passes the displayed text, which is the tracker id set above.
                binding.trackerIdTextView.setOnClickListener { fragment.onTrackerIdClick(binding.trackerIdTextView.text.toString()) }
            }
            binding.trackerInfoGroup.isVisible = (mShowTrackersInfo && (registration.tracker.id != ""))
        }

        /**
         * Fills the results block from the element, its class settings and the clock from
         * Service.getNowWithTimeshift, and may start raceTimer for a running competitor.
         */
        private fun showResultsInfo(registration: RegistrationListElement) {
            binding.positionResultsTextView.text = if ((registration.startTime != 0L) && (registration.dnf <= 0)) registration.position.toString() else " -"
            var classLaps = 0
            var classRaceTime = 0
            // Defaults used when the class is missing from classesList: no laps, no time limit,
            // and a finish that closes 72 × 60 = 4320 minutes after the first start.
            var classFinishCloseTime = 72 * 60
            var classFinishCloseTimeByFirstStart = true
            var listClassProfile = RegistrationListClassProfile(ClassProfile(registration.rUid, registration.clUid))
            val classProfile = classesList.firstOrNull { it.classProfile.clUid == registration.clUid }
            if (classProfile != null) {
                classLaps = classProfile.classProfile.laps
                classRaceTime = classProfile.classProfile.raceTime
                classFinishCloseTime = classProfile.classProfile.finishCloseTime
                classFinishCloseTimeByFirstStart = classProfile.classProfile.finishCloseTimeByFirstStart
                listClassProfile = classProfile
            }
            // The race day window in milliseconds; with no race profile or date, it runs from 0 to
            // 86400000.
            val raceDayStart = raceProfile?.date?.toLocaleDate()?.toDateTimeAtStartOfDay()?.millis ?: 0L
            val raceDayEnd = 86400000 + raceDayStart
            // Time left until the class finish closes
            val timeShift = 60000 * classFinishCloseTime - (Service.getNowWithTimeshift() - (if (classFinishCloseTimeByFirstStart) listClassProfile.firstStartTime else registration.startTime))
            // Times within the race day are shown without the date
            val startOnRaceDay = registration.startTime in raceDayStart..raceDayEnd
            val finishOnRaceDay = registration.finishTime in raceDayStart..raceDayEnd
            // Finished rows show the stored race time. Running rows, with a start, no finish and
            // no DNF, show the time elapsed on the shifted clock. All other rows show " - ".
            val raceTimeStr = if ((registration.raceTime > 0L) && (registration.finishTime > 0L)) Service.formatRaceTimeHHMMSS(registration.raceTime) else
                if ((registration.startTime > 0L) && (registration.finishTime == 0L) && (registration.dnf == 0)) {
                    // For example, with finishCloseTime 90 counted from a first start 30 minutes
                    // ago, 5400000 − 1800000 = 3600000 ms remain, so the refresh timer starts.
                    // Once that value goes negative, no timer is started.
                    if ((mShowResults != ResultsType.NONE) && (timeShift >= 0)) {
                        raceTimer = Timer()
                        raceTimer?.schedule(RaceRefreshTask(this@RegistrationListAdapter, this), 10000L)
                    }
                    Service.formatRaceTimeHHMMSS(Service.getNowWithTimeshift() - registration.startTime) } else " - "

            // Adds the penalty seconds as milliseconds: a raceTime of 3600000 with a penalty of 30
            // gives 3630000.
            val raceResultTimeStr = if ((registration.raceTime > 0L) && (registration.finishTime > 0L)) Service.formatRaceTimeHHMMSS(registration.raceTime + (registration.penalty * 1000)) else
                if ((registration.startTime > 0L) && (registration.finishTime == 0L) && (registration.dnf == 0)) { Service.formatRaceTimeHHMMSS((Service.getNowWithTimeshift() - registration.startTime) + (registration.penalty * 1000)) }
                else " - "

            // A positive gapLeader is shown as stored. A negative one is added to the row's
            // current elapsed time plus penalty: 600000 + 30000 − 500000 = 130000 ms, shown with
            // "+".
            val leaderGapStr = if ((registration.startTime > 0) && (registration.gapLeader > 0L))
                "+" + Service.formatRaceTimeHHMMSS(registration.gapLeader)
            else if ((registration.startTime > 0) && (registration.gapLeader < 0L))
                "+" + Service.formatRaceTimeHHMMSS((Service.getNowWithTimeshift() - registration.startTime) + (registration.penalty * 1000) + registration.gapLeader)
            else " - "

            // With no class time limit, this shows laps against the class laps, such as "3 / 5".
            // With a limit in minutes, a running row still inside it also shows the time left: a
            // limit of 20 with 15 minutes elapsed shows the laps plus 300000 ms.
            val lapsOrTimeStr = if (classRaceTime == 0) {
                if (registration.laps > 0) "${registration.laps} / $classLaps" else " - "
            }
            else {
                if ((registration.startTime > 0) && (registration.finishTime == 0L) && (registration.dnf == 0) && ((Service.getNowWithTimeshift() - registration.startTime) < (classRaceTime * 60000))) "${registration.laps} (${Service.formatRaceTimeHHMMSS((classRaceTime * 60000) - (Service.getNowWithTimeshift() - registration.startTime))})"
                else "${registration.laps}"
            }

            // Seven lines in a fixed order: start, finish, race time, penalty, result time, leader
            // gap, and laps or time. Start and finish drop the date when they fall inside the race
            // day window.
            binding.resultsValueTextView.text = "${if (registration.startTime > 0) (if (startOnRaceDay) Service.formatTime(registration.startTime) else "${Service.formatDate(registration.startTime)} ${Service.formatTime(registration.startTime)}") else " - "}\n${if (registration.finishTime > 0) (if (finishOnRaceDay) Service.formatTime(registration.finishTime) else "${Service.formatDate(registration.finishTime)} ${Service.formatTime(registration.finishTime)}") else " - "}\n${raceTimeStr}\n${if (registration.penalty > 0 && (registration.dnf == 0)) resources.getString(R.string.seconds, registration.penalty) else " - "}\n$raceResultTimeStr\n$leaderGapStr\n${lapsOrTimeStr}"
            // Shown only for started, unfinished rows, with results on and a positive class
            // finishCloseTime.
            if ((mShowResults != ResultsType.NONE) && (listClassProfile.classProfile.finishCloseTime > 0) && (registration.finishTime == 0L) && (registration.startTime > 0L)) {
                binding.finishCloseTimeTextView.text = if (timeShift > 0) resources.getString(R.string.till_finish_close, Service.formatRaceTimeHHMMSS(timeShift)) else resources.getString(R.string.finish_is_closed)
                binding.finishCloseTimeTextView.visibility = View.VISIBLE
            }
            else binding.finishCloseTimeTextView.visibility = View.GONE
            // dnf indexes sa_dnf_reasons directly, so its value must be a valid index into that
            // array.
            binding.dnfAndPenaltyTextView.text = (if (registration.dnf > 0) (resources.getStringArray(R.array.sa_dnf_reasons)[registration.dnf] + " - " + registration.dnfComment) else "") + if (registration.penalty > 0) ((if (registration.dnf > 0) "\n" else "") + registration.penaltyComment) else ""
            binding.dnfAndPenaltyTextView.isVisible = (registration.dnf > 0) || (registration.penaltyComment.isNotEmpty())
            // Needs details open, results on, the MAIN_ORG role, a start time, and a race state
            // whose ordinal is below 3; without a race profile, the fallback ordinal 1 passes.
            binding.dnfPenaltyMaterialButton.isVisible = (registration.showResultsDetails && (mShowResults != ResultsType.NONE) && (role == Role.MAIN_ORG) && (registration.startTime > 0L) && (((raceProfile?.raceState?.ordinal ?: 1) + 1) < 4))
            binding.dnfPenaltyMaterialButton.setOnClickListener { fragment.onDnfPenaltyClick(registration, bindingAdapterPosition) }
            binding.resultsInfoGroup.isVisible = (mShowResults != ResultsType.NONE)

            binding.resultsDetailsTextView.text = formatResultDetails(registration, listClassProfile)
            binding.resultsDetailsTextView.isVisible = registration.showResultsDetails && (mShowResults != ResultsType.NONE)
            binding.resultsShowHideDetailsMaterialButton.text = resources.getString(if (registration.showResultsDetails) R.string.hide_results_details else R.string.show_results_details)
            // Flips the flag on the element first and leaves rebinding to the fragment;
            // showResultsDetails rebinds the row by class and competitor.
            binding.resultsShowHideDetailsMaterialButton.setOnClickListener {
                registration.showResultsDetails = !registration.showResultsDetails
                fragment.onRegistrationListItemShowResultsDetails(registration, bindingAdapterPosition)
            }
            binding.resultsDetailsTextView.setOnClickListener {
                fragment.onLapsClick(registration, bindingAdapterPosition)
            }
        }

        /**
         * Builds the lap list text: a header line, one line per lap with chained start and end
         * clock times, then an average and best-lap line. That last line appears when at least one
         * lap has a time and the class has more than one lap or a time limit.
         */
        private fun formatResultDetails(registration: RegistrationListElement, classProfile: RegistrationListClassProfile): String {
            var str = if (registration.startTime == 0L) resources.getString(R.string.not_started) else if (registration.lapsData.size == 0) resources.getString(R.string.no_laps_yet) else resources.getString(R.string.s_laps)

            var startTime = registration.startTime
            var bestLap: Long = 0
            var bestLapNumber: Int = 0
            var totalTime: Long = 0
            var lapsPassed = 0
            val raceWithLaps = (classProfile.classProfile.laps > 1) || (classProfile.classProfile.raceTime > 0)
            for (lap in registration.lapsData) {
                // A disqualified lap gets a leading "-" before its number.
                val lapNumber = if (lap.dsq) "-" + lap.number else lap.number
                val lapStartTime = Service.formatTime(startTime)
                val lapEndTime = Service.formatTime(startTime + lap.time)
                val lapTime = Service.formatRaceTimeHHMMSS(lap.time)
                str += "\n$lapNumber. $lapStartTime ... $lapEndTime   $lapTime"
                totalTime += lap.time
                if (lap.time > 0) lapsPassed++
                if (bestLap != 0L) {
                    // The first lap seeds bestLap, and later laps replace it only when shorter and
                    // above 0: laps of 65000, 60000 and 0 give a best of 60000 at lap 2.
                    if (lap.time in 1 until bestLap) {
                        bestLap = lap.time
                        bestLapNumber = lap.number
                    }
                }
                else {
                    bestLap = lap.time
                    bestLapNumber = lap.number
                }
                // Each lap starts where the previous one ended, so the clock times chain from the
                // race start.
                startTime += lap.time
            }
            // The average covers laps with a time: for laps of 65000 and 60000 it is 125000 / 2 =
            // 62500.
            if ((lapsPassed > 0) && raceWithLaps) {
                str += "\n" + resources.getString(R.string.s_laps_stat, (Service.formatRaceTimeHHMMSS(totalTime / lapsPassed)), Service.formatRaceTimeHHMMSS(bestLap), bestLapNumber.toString())
            }
            return str
        }
    }
}
