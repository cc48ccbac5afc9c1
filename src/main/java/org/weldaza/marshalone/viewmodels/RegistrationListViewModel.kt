/*
 * Loads a race's registrations through the database repository and turns them into one flat list
 * for display: a divider row for each class or team, followed by that group's registrations.
 * Results are published through loadState as Loading, Error or success states, always with
 * postValue from IO coroutines except in deleteRegistrations and markTrackerAsReturned.
 * Preliminary results come from the database and final results from the network repository, and
 * both are grouped the same way as plain lists. Editing calls (delete, change class, team
 * membership, numbering, DNF) reload the list through registrationList, keeping only the name
 * filter and the current sort order. initModel sets the race UID and mode that the other calls
 * read, so it must run first; tracker events are forwarded from a socket into one bounded channel
 * that lives as long as the view model.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.NetworkRepositoryContract
import org.weldaza.marshalone.contracts.RegistrationListContract
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.data_objects.Tracker
import org.weldaza.marshalone.objects.enums.RegistrationSortBy
import org.weldaza.marshalone.objects.enums.ResultsType
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState
import org.weldaza.marshalone.repository.TrackersSocketProvider
import org.weldaza.utils.Constants

/**
 * State here is read and written both from the caller's thread and from IO coroutines; only mTeams
 * and mRegistrations are guarded with synchronized blocks.
 */
class RegistrationListViewModel(internal val db: DatabaseRepositoryContract,
                                private val network: NetworkRepositoryContract,
                                private val trackersSocket: TrackersSocketProvider)
    : RegistrationListContract.ViewModel()
{
    /**
     * Background callbacks use postValue; deleteRegistrations and markTrackerAsReturned assign
     * value directly, so LiveData requires those two to be called on the main thread.
     */
    override val loadState = MutableLiveData<RegistrationListLoadState>()

    private var mIsChecking = false
    private var mIsFiltered = false
    private var mIsSearching = false

    override var selectedClassUid = ""  // UID of last selected class (card)
    override var selectedCompUid = ""   // UID of last selected competition (card)

    private var mShowCrewInfo = false        // Show crew members info flag
    private var mShowTrackersInfo = false    // Show trackers info flag
    private var mSortBy = RegistrationSortBy.NAME
    /**
     * Set only by initModel; registrationList and both result loaders read it directly, the rest
     * through the rUid getter, which returns the same value.
     */
    private var mRuid = ""                   // RUID for which registration list loaded

    /**
     * sortRegistrationListByClasses writes firstStartTime into these profiles, so grouping a list
     * also changes what classes exposes.
     */
    internal val mClasses = arrayListOf<RegistrationListClassProfile>()   // Available classes for current race
    internal var mHasCrewClasses = false
    internal var mTeamStanding = false
    internal var mRaceProfile: RaceProfile? = null
    internal val mRegistrations = arrayListOf<RegistrationListElement>()  // Loaded registrations for current race
    private var mFilterName = ""        // Name filter
    internal var mShowResults = ResultsType.NONE
    private var mRole = Role.SPECTATOR
    private val mTeams = arrayListOf<TeamProfile>()

    override val role: Role get() = mRole
    override val classes: ArrayList<RegistrationListClassProfile>
        get() = mClasses
    override val raceTeams: ArrayList<TeamProfile>
        get() = mTeams
    override val raceProfile: RaceProfile?
        get() = mRaceProfile
    override val hasCrewClasses: Boolean
        get() = mHasCrewClasses
    override var isFiltered: Boolean
        get() = mIsFiltered
        set(value) { mIsFiltered = value }
    override var filterName: String
        get() = mFilterName
        set(value) { mFilterName = value }
    override var isSearching: Boolean
        get() = mIsSearching
        set(value) { mIsSearching = value }
    override var isChecking: Boolean
        get() = mIsChecking
        set(value) { mIsChecking = value }
    override var showCrewMembers: Boolean
        get() = mShowCrewInfo
        set(value) { mShowCrewInfo = value }
    override var showTrackersInfo: Boolean
        get() = mShowTrackersInfo
        set(value) { mShowTrackersInfo = value }
    override var showResults: ResultsType
        get() = mShowResults
        set(value) { mShowResults = value }
    override val sortBy: RegistrationSortBy
        get() = mSortBy
    override val teamStanding: Boolean
        get() = mTeamStanding
    override val rUid: String
        get() = mRuid

    /**
     * The parameters are stored synchronously before the coroutine starts, so a registrationList
     * call made right after initModel already sees the new race UID, sort order and team mode.
     */
    override fun initModel(rUid: String, role: Role, sortBy: RegistrationSortBy, teamStanding: Boolean) {
        mRuid = rUid
        mSortBy = sortBy
        mTeamStanding = teamStanding
        mRole = role

        viewModelScope.launch(Dispatchers.IO) {
            /* get available classes for current race: loaded before the race profile starts the first list */
            db.classesList(rUid,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                ClassesListUpdate(this@RegistrationListViewModel))

            val teams = db.teams("", rUid) { e -> loadState.postValue(RegistrationListLoadState.Error(e)) }
            // mTeams is replaced under its lock because sortRegistrationListByTeams takes a
            // snapshot of it from other coroutines.
            synchronized(mTeams) {
                mTeams.clear()
                mTeams.addAll(teams)
            }
            /* get race profile */
            db.raceProfile(rUid,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                InitModelRaceProfileHandler(this@RegistrationListViewModel))
        }
    }

    override fun onCleared() {
        trackersSocket.closeSocket()
        trackerEventChannel.close()
        super.onCleared()
    }

    /**
     * Any filter left as an empty string is treated by the repository call as unused; a null
     * sortBy keeps the previous order.
     */
    override fun registrationList(filterNumber: String, filterName: String, filterPhone: String,
                                  filterNfc: String, filterRfid: String, filterTracker: String,
                                  sortBy: RegistrationSortBy?)
    {
        mSortBy = sortBy ?: mSortBy
        // The filters are concatenated, so the flag is true when any one is non-empty; for example
        // only filterNumber = "12" gives "12" != "", so isFiltered becomes true.
        mIsFiltered = filterName + filterNfc + filterNumber + filterPhone + filterRfid + filterTracker != ""

        // Loading is posted before the coroutine starts, so the UI sees it ahead of any Error or
        // success state from the query.
        loadState.postValue(RegistrationListLoadState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            // Teams are reloaded before every query so team dividers use current team names and
            // membership.
            val teams = db.teams("", rUid) { e -> loadState.postValue(RegistrationListLoadState.Error(e)) }
            synchronized(mTeams) {
                mTeams.clear()
                mTeams.addAll(teams)
            }
            db.registrationList(mRuid, filterNumber, filterName, filterPhone,
                filterNfc, filterRfid, filterTracker, mSortBy,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                { registrations ->
                    synchronized(mRegistrations) {
                        // The held copy is replaced under lock; showTrackersInfo and
                        // assignNumbersByRegistrationTime later work from this last loaded
                        // (possibly filtered) list.
                        mRegistrations.clear()
                        mRegistrations.addAll(registrations)
                    }
                    // The results mode picks the pipeline: NONE groups the raw list at once, FINAL
                    // fetches results from the network, and any other value uses preliminary
                    // results from the database.
                    when (mShowResults) {
                        ResultsType.NONE -> loadState.postValue(RegistrationListLoadState.LoadRegistrationListSuccess(
                            if (mTeamStanding) sortRegistrationListByTeams(registrations)
                            else sortRegistrationListByClasses(registrations)))
                        ResultsType.FINAL -> loadFinalResults(registrations)
                        else -> loadPreliminaryResults(registrations)
                    }
                })
        }
    }

    override fun classesList() {
        viewModelScope.launch(Dispatchers.IO) {
            db.classesList(rUid,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                ClassesListUpdate(this@RegistrationListViewModel))
        }
    }

    /**
     * Loads lap marks for one registration and posts them as ResultsDetailsSuccess, without
     * touching the held list.
     */
    override fun preliminaryResultsDetails(registrationListElement: RegistrationListElement) {
        viewModelScope.launch(Dispatchers.IO) {
            db.lapMarks(registrationListElement,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                { element -> loadState.postValue(RegistrationListLoadState.ResultsDetailsSuccess(element)) })
        }
    }

    /**
     * After a successful delete the list is reloaded with only the stored name filter; number,
     * phone, NFC, RFID and tracker filters are dropped.
     */
    override fun deleteRegistrations(registrationsList: ArrayList<RegistrationListElement>) {
        loadState.value = RegistrationListLoadState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            db.deleteRegistrations(registrationsList,
                { _, e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                { registrationList("", mFilterName, "", "", "", "", mSortBy) })
        }
    }

    /**
     * The same channel instance is returned by every showTrackersInfo call and is closed only in
     * onCleared; with capacity 200, send suspends the forwarding coroutine while the buffer is
     * full.
     */
    private val trackerEventChannel = Channel<Tracker>(200)
    /**
     * Turning the info on opens a socket only for registrations that carry a tracker id; with
     * none, no socket starts but the channel is still returned. Turning it off closes the socket
     * and leaves the channel open for a later call.
     */
    override fun showTrackersInfo(state: Boolean): Channel<Tracker> {
        if(state) {
            val assignedTrackers = arrayListOf<Tracker>()
            mRegistrations.forEach { registration ->
                if(registration.tracker.id != "") assignedTrackers.add(Tracker(registration.tracker.id))
            }
            if(assignedTrackers.size > 0) viewModelScope.launch(Dispatchers.IO) {
                /* Forward tracker events from the socket to the tracker event channel */
                try {
                    // consumeEach keeps forwarding until the socket's channel ends; a response can
                    // carry an error, tracker info, or both, and each part is handled on its own.
                    trackersSocket.startSocket(assignedTrackers).consumeEach { trackerResponse ->
                        trackerResponse.error?.let { loadState.postValue(RegistrationListLoadState.Error(it)) }
                        trackerResponse.trackerInfo?.let { trackerEventChannel.send(it) }
                    }
                } catch (e: Exception) {
                    // Any exception from starting or reading the socket ends forwarding and is
                    // reported as an Error state.
                    loadState.postValue(RegistrationListLoadState.Error(e))
                }
            }
        }
        else {
            trackersSocket.closeSocket()
        }
        return trackerEventChannel
    }

    /**
     * Looks up registrations by tracker id alone (the other filters take their defaults) and hands
     * the result to the tracker handlers with the id.
     */
    override fun markTrackerAsReturned(trackerId: String) {
        loadState.value = RegistrationListLoadState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            db.registrationList(rUid, filterTracker = trackerId,
                error = MarkTrackerErrorHandler(this@RegistrationListViewModel),
                success = MarkTrackerRegistrationsHandler(this@RegistrationListViewModel, trackerId))
        }
    }

    /**
     * The whole class change runs inside ChangeClassWork on the IO dispatcher.
     */
    override fun changeClass(registrationsList: ArrayList<RegistrationListElement>,
                             newClass: ClassProfile)
    {
        viewModelScope.launch(Dispatchers.IO) {
            ChangeClassWork(this@RegistrationListViewModel, registrationsList, newClass).run()
        }
    }

    override fun setDnfPenalty(registrationListElement: RegistrationListElement) {
        viewModelScope.launch(Dispatchers.IO) {
            // The penalty is saved after the DNF, and the list is reloaded after both.
            db.setDnf(registrationListElement,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                RegistrationListPenaltyLauncher(this@RegistrationListViewModel, registrationListElement))
        }
    }

    /**
     * The add is launched from the success callback of the removal, so the two repository calls
     * run strictly one after the other.
     */
    override fun addToRaceTeam(registrations: ArrayList<RegistrationListElement>, team: TeamProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            /* Remove from the current team first, then add to the new one */
            db.deleteFromRaceTeam(registrations,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                {
                    viewModelScope.launch(Dispatchers.IO) {
                        db.addToRaceTeam(registrations, team,
                            { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                            { registrationList("", mFilterName, "", "", "", "", mSortBy) })
                    }
                })
        }
    }

    override fun deleteFromRaceTeam(registrations: ArrayList<RegistrationListElement>) {
        viewModelScope.launch(Dispatchers.IO) {
            db.deleteFromRaceTeam(registrations,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                { registrationList("", mFilterName, "", "", "", "", mSortBy) })
        }
    }

    /**
     * Numbers are assigned over the held mRegistrations and mClasses, so an active filter limits
     * which registrations are numbered.
     */
    override fun assignNumbersByRegistrationTime() {
        viewModelScope.launch(Dispatchers.IO) {
            db.assignNumbersByRegistrationTime(mRegistrations, mClasses,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                { registrationList("", mFilterName, "", "", "", "", mSortBy) })
        }
    }

    /**
     * Results are grouped exactly like the plain list, by team or by class depending on
     * mTeamStanding.
     */
    internal fun loadPreliminaryResults(registrationsList: ArrayList<RegistrationListElement>) {
        viewModelScope.launch(Dispatchers.IO) {
            db.resultsByMainMarshal(mRuid, registrationsList,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                { results -> loadState.postValue(RegistrationListLoadState.LoadRegistrationListSuccess(
                    if (mTeamStanding) sortRegistrationListByTeams(results)
                    else sortRegistrationListByClasses(results))) })
        }
    }

    internal fun loadFinalResults(registrationsList: ArrayList<RegistrationListElement>) {
        viewModelScope.launch(Dispatchers.IO) {
            network.loadFinalResultsFromServer(mRuid, registrationsList,
                { e -> loadState.postValue(RegistrationListLoadState.Error(e)) },
                { results -> loadState.postValue(RegistrationListLoadState.LoadRegistrationListSuccess(
                    if (mTeamStanding) sortRegistrationListByTeams(results)
                    else sortRegistrationListByClasses(results))) })
        }
    }

    /**
     * Registrations with an empty teamUid are left out of the result. Teams with no members come
     * first as dividers with position 0, then ranked teams follow, each as a divider row and then
     * its members.
     */
    internal fun sortRegistrationListByTeams(registrationList:
                                             ArrayList<RegistrationListElement>): ArrayList<RegistrationListElement>
    {
        val result = arrayListOf<RegistrationListElement>()
        val sort = TreeMap<String, ArrayList<RegistrationListElement>>()
        val teamResults = TreeMap<String, Long>()   // Every key of teamResults is a tuple "TeamName|TeamUID"
        var prevTeamId: String = ""
        var prevTeamName: String = ""
        val teamsListToSort = arrayListOf<TeamProfile>() /* List of all teams in the race */
        // A copy is taken under lock so the loops below are not affected by initModel or
        // registrationList replacing mTeams meanwhile.
        val teams = synchronized(mTeams) { ArrayList(mTeams) }
        teams.forEach { team ->
            /* Always add different (different UID) teams */
            if(teamsListToSort.none { it.tUid == team.tUid}) teamsListToSort.add(team)
        }

        /* Sort input registration list by team in ascending order */
        if (registrationList.size>1)
            // Sorting mutates the caller's list in place; grouping below depends on equal teamUid
            // values being adjacent.
            registrationList.sortBy { it.teamUid }

        /* Create grouped hashmap of lists */
        registrationList.forEach {
            if(it.teamUid != "") {
                if (it.teamUid != prevTeamId) {
                    // When no team profile matches, the name part is empty and the key becomes "|"
                    // plus the UID.
                    val teamName: String = teams.firstOrNull { team ->
                        team.tUid == it.teamUid
                    }?.name ?: ""
                    prevTeamId = it.teamUid
                    prevTeamName = "$teamName|$prevTeamId"
                    sort[prevTeamName] = arrayListOf()
                    teamsListToSort.firstOrNull { team -> team.tUid == prevTeamId }
                        ?.let { teamProfile -> teamsListToSort.remove(teamProfile) }
                }
                // Each member is appended to its team's group, which always exists because it was
                // created when the team first appeared.
                sort[prevTeamName]?.add(it)
                /* Calculate team preliminary results (sum of times) */
                // TODO: think about teams where team member has not started or finished
                val sumOfTimes =
                    if (it.dnf > 0 || it.startTime == 0L || it.raceTime == 0L)
                        (teamResults[prevTeamName] ?: 0L).let { sum -> if (sum >= 1999999999999L) sum else sum + 1999999999999L }
                    else if (teamResults[prevTeamName] == null) it.raceTime +
                            (it.penalty * 1000)
                    else teamResults[prevTeamName]!! + (it.raceTime +
                            (it.penalty * 1000))

                // A member with DNF or a zero start or race time adds 1999999999999 once per team;
                // further such members leave the sum unchanged. Example: A with 60000 and penalty
                // 5 gives 65000; B with DNF gives 2000000064999; C with DNF keeps 2000000064999.
                teamResults[prevTeamName] = sumOfTimes
            }
        }

        /* Add all teams without members in the race as "dividers" */
        teamsListToSort.forEach { team ->
            val registrationListElement = RegistrationListElement(
                "teamStandings", number = "0",
                competitorName = team.name, teamUid = team.tUid,
                position = 0, raceTime = 0
            )
            // Memberless teams are added before any ranked team.
            result.add(registrationListElement)
        }

        /* Sort grouped hashmap of lists by Preliminary results team result (sum of times) */
        val teamResultsEntrySet = teamResults.toList().sortedBy { it.second }.toMap().entries
        // Teams are ranked by ascending sum; sortedBy is stable, so equal sums keep the TreeMap
        // key order, and each team still gets its own position number.
        var position = 0    // position in standings
        teamResultsEntrySet.forEach { (key, raceTime) ->
            /* put array of current team to result */
            val listOfCurrentTeam = sort[key]!!
            /* create team divider with team name, team UID from key, number of team members and team standing - raceTime */
            position++
            val theDivider = RegistrationListElement(
                "teamStandings", number = listOfCurrentTeam.size.toString(),
                competitorName = key.split("|")[0].trim(), teamUid = key.split("|")[1].trim(),
                position = position, raceTime = raceTime
            )
            // The team divider's number holds the member count as a string and its raceTime holds
            // the team sum.
            result.add(theDivider)
            if(mSortBy == RegistrationSortBy.RESULTS) {
                if (listOfCurrentTeam.size > 1)
                    // With RESULTS sorting, members inside a team are ordered by race time plus
                    // penalty times 1000.
                    listOfCurrentTeam.sortBy { it.raceTime + it.penalty * 1000 }
            }
            result.addAll(listOfCurrentTeam)
        }

        return result
    }

    /**
     * No sorting is done here: entries of one class are expected to arrive adjacent, since a group
     * is started whenever clUid changes.
     */
    internal fun sortRegistrationListByClasses(registrationList:
                               ArrayList<RegistrationListElement>): ArrayList<RegistrationListElement>
    {
        val result = arrayListOf<RegistrationListElement>()
        val sort = TreeMap<String, ArrayList<RegistrationListElement>>()
        val paid = TreeMap<String, Int>()     // Paid registrations count in every class
        val checked = TreeMap<String, Int>()  // Checked registrations count in every class
        var prevClUID: String = ""
        var prevClName: String = ""
        // WORKING_PERIOD marks that no start time has been seen yet for the current class.
        var firstStart = Constants.WORKING_PERIOD
        val classesListToSort = arrayListOf<RegistrationListClassProfile>()     /* List of all available classes */

        classesListToSort.addAll(mClasses)
        /* Create grouped hashmap of lists */
        registrationList.forEach {
            if (it.clUid != prevClUID) {
                /* Find and set first start time (by minimal start time UNIX epoch) to previous loaded profile */
                if(prevClUID.isNotEmpty()) {
                    /* Prev element keys already in map */
                    mClasses.firstOrNull { profile -> profile.classProfile.clUid == prevClUID }?.let { profile ->
                        /* If first start time remains initial - this class has no actual starts (yet) */
                        if (firstStart == Constants.WORKING_PERIOD) firstStart = 0
                        // The previous class's earliest start is stored in its shared profile,
                        // with 0 meaning no start yet.
                        profile.firstStartTime = firstStart
                    }
                }

                prevClUID = it.clUid
                // Ordinary classes get a leading space so that in the TreeMap they sort before the
                // ORG and MEDIA groups, as a space sorts before any letter; for example " Open|c1"
                // comes before "Media|MEDIA". The space is trimmed when dividers are built.
                prevClName = if (prevClUID == "ORG" || prevClUID == "MEDIA") "${it.className}|${prevClUID}"
                else " ${it.className}|${prevClUID}"
                sort[prevClName] = arrayListOf()
                paid[prevClName] = 0
                checked[prevClName] = 0
                // The sentinel is reset so each class's earliest start is found separately.
                firstStart = Constants.WORKING_PERIOD
                /* Remove class data from control array (list) */
                classesListToSort.firstOrNull {
                        profile -> profile.classProfile.clUid == prevClUID
                }?.let {
                        profile -> classesListToSort.remove(profile)
                }

            }
            sort[prevClName]?.add(it)
            // Both counters were set to 0 when the group started, so the null checks always pass
            // here.
            if((paid[prevClName] != null) && (it.isPaid)) paid[prevClName] = paid[prevClName]!!+1
            if((checked[prevClName] != null) && (it.isConfirmed)) checked[prevClName] =
                    checked[prevClName]!!+1
            /* If start time of currently added current element are less than current */
            /* - set current element as a minimal for current class */
            if ((it.startTime != 0L) && (firstStart>it.startTime)) firstStart = it.startTime
        }
        /* Set first start time of the last class as well */
        if(prevClUID.isNotEmpty()) {
            // The loop only stores a class's first start when the class changes, so the last class
            // is stored here.
            mClasses.firstOrNull { profile -> profile.classProfile.clUid == prevClUID }?.let { profile ->
                if (firstStart == Constants.WORKING_PERIOD) firstStart = 0
                profile.firstStartTime = firstStart
            }
        }

        /* Add all classes without registrations in the race as "dividers" */
        classesListToSort.forEach {
            // Classes without registrations get a divider with counts "0|0|0" and are placed
            // before populated classes.
            val registrationListElement = RegistrationListElement(
                "divider", it.classProfile.clUid,
                it.classProfile.name, number = "0|0|0"
            )
            result.add(registrationListElement)
        }

        /* Grouped map of lists, sorted by key (class name) */
        sort.forEach { (key, value) ->
            val theDivider = RegistrationListElement(
                "divider", key.split("|")[1].trim(),
                key.split("|")[0].trim(),
                number = "${value.size}|${paid[key]}|${checked[key]}"
            )
            // The divider's number packs total, paid and checked counts; for example 5
            // registrations, 3 paid and 2 checked give "5|3|2".
            result.add(theDivider)
            if(mSortBy == RegistrationSortBy.RESULTS) {
                if (value.size > 1)
                    // With RESULTS sorting, registrations inside a class are ordered by race time
                    // plus penalty times 1000.
                    value.sortBy { it.raceTime + it.penalty * 1000 }
            }
            result.addAll(value)
        }

        return result
    }
}
