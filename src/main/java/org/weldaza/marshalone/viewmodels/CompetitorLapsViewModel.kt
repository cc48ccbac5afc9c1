/*
 * Holds the context for one competitor's laps screen. initModel stores the role, race time zone
 * offset, race date, registration element and class profile, then posts the element as a
 * LoadLapsSuccess state on loadState, and the overridden properties read back these stored values.
 * initModel must run before registrationListElement or registrationListClassProfile is read,
 * because both are lateinit and throw until they are assigned.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import org.joda.time.LocalDate
import org.weldaza.marshalone.contracts.CompetitorLapsContract
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.CompetitorLapsLoadState
import org.weldaza.utils.resources.ResourcesProviderContract

class CompetitorLapsViewModel(
    private val db: DatabaseRepositoryContract,
    private val res: ResourcesProviderContract
) : CompetitorLapsContract.ViewModel() {

    /**
     * Until initModel runs, the role is spectator, the offset is zero and the date is the local
     * date from when the view model was built.
     */
    private var mRole: Role = Role.SPECTATOR
    private var mTimeZoneOffset = 0
    private var mRaceDate = LocalDate()
    private lateinit var mRegistrationListElement: RegistrationListElement
    private lateinit var mRegistrationListClassProfile: RegistrationListClassProfile

    override val role
        get() = mRole

    override val raceTimeZoneOffset
        get() = mTimeZoneOffset

    override val raceDate
        get() = mRaceDate

    override val registrationListElement
        get() = mRegistrationListElement

    override val registrationListClassProfile
        get() = mRegistrationListClassProfile

    /**
     * Observers are notified through postValue, so the new state reaches them on the main thread
     * after initModel has returned.
     */
    override val loadState: MutableLiveData<CompetitorLapsLoadState> = MutableLiveData<CompetitorLapsLoadState>()

    override fun initModel(
        role: Role,
        raceTimeZoneOffset: Int,
        raceDate: LocalDate,
        registrationListElement: RegistrationListElement,
        registrationListClassProfile: RegistrationListClassProfile
    ) {
        // post the given competitor element into loadState
        mRegistrationListElement = registrationListElement
        mRegistrationListClassProfile = registrationListClassProfile
        mRole = role
        mTimeZoneOffset = raceTimeZoneOffset
        mRaceDate = raceDate
        // The state is posted only after every field is assigned, so an observer reacting to it
        // finds this call's values in all properties.
        loadState.postValue(CompetitorLapsLoadState.LoadLapsSuccess(mRegistrationListElement))
    }

}
