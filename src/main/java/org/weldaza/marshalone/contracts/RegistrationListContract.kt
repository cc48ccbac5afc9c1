/*
 * Declares the view model behind a registration list: an abstract AndroidX ViewModel holding
 * filter, search and display flags, a single LiveData load state, and load, edit and bulk actions
 * over RegistrationListElement lists. initModel takes rUid, role, sortBy and teamStanding, which
 * the class then exposes as read-only values. showTrackersInfo exists both as a writable flag and
 * as a function returning a coroutine Channel of Tracker values.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import kotlinx.coroutines.channels.Channel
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

class RegistrationListContract {
    abstract class ViewModel: androidx.lifecycle.ViewModel() {
        /**
         * The property reference is read-only, but ArrayList is mutable, so its contents can still
         * change.
         */
        abstract val classes: ArrayList<RegistrationListClassProfile>
        abstract var selectedClassUid: String
        abstract var selectedCompUid: String
        abstract var filterName: String
        abstract var isFiltered: Boolean
        abstract var isSearching: Boolean
        abstract var isChecking: Boolean
        abstract val raceTeams: ArrayList<TeamProfile>
        abstract val teamStanding: Boolean
        abstract val sortBy: RegistrationSortBy
        abstract var showResults: ResultsType
        abstract var showCrewMembers: Boolean
        abstract var showTrackersInfo: Boolean
        abstract val role: Role

        /**
         * teamStanding defaults to false; as with every default here, overrides cannot redeclare
         * it.
         */
        abstract fun initModel(rUid: String, role: Role, sortBy: RegistrationSortBy, teamStanding: Boolean = false)
        //стейты данных
        abstract val loadState: LiveData<RegistrationListLoadState>

        abstract val rUid: String
        abstract val raceProfile: RaceProfile?
        abstract val hasCrewClasses: Boolean

        //отдельные методы для загрузки данных
        abstract fun registrationList(filterNumber: String = "",
                                      filterName: String = "",
                                      filterPhone: String = "",
                                      filterNfc: String = "",
                                      filterRfid: String = "",
                                      filterTracker: String = "",
                                      sortBy: RegistrationSortBy? = null)
        abstract fun classesList()
        abstract fun preliminaryResultsDetails(registrationListElement: RegistrationListElement)
        abstract fun setDnfPenalty(registrationListElement: RegistrationListElement)
        abstract fun markTrackerAsReturned(trackerId: String)
        /**
         * Kotlin lets this function share its name with the showTrackersInfo property; the caller
         * reads the returned Channel with receive or by iterating it.
         */
        abstract fun showTrackersInfo(state: Boolean): Channel<Tracker>

        /**
         * The bulk actions take whole lists, so one call acts on several elements.
         */
        abstract fun changeClass(registrationsList: ArrayList<RegistrationListElement>, newClass: ClassProfile)
        abstract fun deleteFromRaceTeam(registrations: ArrayList<RegistrationListElement>)
        abstract fun addToRaceTeam(registrations: ArrayList<RegistrationListElement>, team: TeamProfile)
        abstract fun deleteRegistrations(registrationsList: ArrayList<RegistrationListElement>)
        abstract fun assignNumbersByRegistrationTime()

    }
}
