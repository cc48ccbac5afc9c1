/*
 * Loads a race profile for one race and flips that race's state through the network repository,
 * reporting each outcome through raceLoadState. Call initModel first: it stores the role and race
 * id that manageRaceState later sends, and it caches the loaded profile. Repository work runs on
 * the IO dispatcher, so results are published with postValue rather than setValue. Failures become
 * RaceLoadState.Error, and successes become LoadRaceProfileSuccess.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.NetworkRepositoryContract
import org.weldaza.marshalone.contracts.RaceContract
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.enums.RaceState
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.RaceLoadState

class RaceViewModel(
    private val db: DatabaseRepositoryContract,
    private val network: NetworkRepositoryContract
) : RaceContract.ViewModel() {

    override val raceLoadState = MutableLiveData<RaceLoadState>()
    override var isRaceProfileEditing: Boolean = false
    override val role: Role
        get() = mRole
    override val isRaceProfilesChanged: Boolean
        get() = mIsRaceProfileChanged
    private var mRaceProfile: RaceProfile? = null

    /**
     * Stays SPECTATOR until initModel sets it.
     */
    private var mRole = Role.SPECTATOR
    /**
     * Empty until initModel runs; manageRaceState sends whatever id this holds.
     */
    private var mRuid = ""
    private var mIsRaceProfileChanged = false

    override fun initModel(role: Role, rUid: String) {
        mRole = role
        mRuid = rUid
        viewModelScope.launch(Dispatchers.IO) {
            db.raceProfile(
                rUid,
                {err ->
                    raceLoadState.postValue(RaceLoadState.Error(err))
                },
                {
                    // The profile is cached so that manageRaceState can republish it with the new
                    // state.
                    mRaceProfile = it
                    raceLoadState.postValue(RaceLoadState.LoadRaceProfileSuccess(it))
                }
            )
        }
    }
    override fun saveRaceProfile(raceProfile: RaceProfile) {
        TODO("Not yet implemented")
    }
    override fun checkRaceProfileFill(raceProfile: RaceProfile) {
        TODO("Not yet implemented")
    }
    override fun manageRaceState(raceState: RaceState) {
        // Each state maps to its partner: RACE_STARTED becomes RACE_CLOSED, and
        // REGISTRATION_CLOSED becomes REGISTRATION_OPENED. As an expression, this when must cover
        // every RaceState value.
        val newRaceState = when(raceState) {
            RaceState.RACE_STARTED -> RaceState.RACE_CLOSED
            RaceState.RACE_CLOSED -> RaceState.RACE_STARTED
            RaceState.REGISTRATION_OPENED -> RaceState.REGISTRATION_CLOSED
            RaceState.REGISTRATION_CLOSED -> RaceState.REGISTRATION_OPENED
        }
        viewModelScope.launch(Dispatchers.IO) {
            network.manageRaceState(
                mRuid,
                newRaceState,
                {
                    raceLoadState.postValue(RaceLoadState.Error(it))
                },
                {
                    // The cached profile changes only after the network call succeeds, so a failed
                    // toggle leaves the old state in place. copy keeps the profile's other fields.
                    mRaceProfile = mRaceProfile?.copy(raceState = newRaceState)
                    // Only publish when a profile has been loaded
                    mRaceProfile?.let {
                        raceLoadState.postValue(RaceLoadState.LoadRaceProfileSuccess(it))
                    }
                }
            )
        }
    }
}
