/*
 * Drives a team profile screen. It loads a team through the database repository, validates an
 * edited name and motto, uploads a locally picked logo before saving, checks race usage before
 * deleting, and lists teams. Results and failures go out as TeamProfileLoadState values on
 * loadState, while screen moves go to navigationAction. Most work runs in viewModelScope on the IO
 * dispatcher and reports through error and success callbacks, which is why those states are posted
 * rather than set. initModel must run first, because the role and action it stores decide which
 * branch loadTeamProfileData takes.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.NetworkRepositoryContract
import org.weldaza.marshalone.contracts.TeamProfileContract
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.data_objects.TeamProfileFillError
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.enums.TeamProfileAction
import org.weldaza.marshalone.objects.enums.TeamProfileFillErrors
import org.weldaza.marshalone.objects.enums.TeamProfileNavigationAction
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.TeamProfileLoadState
import org.weldaza.utils.resources.ResourcesProviderContract

class TeamProfileViewModel(
    private val db: DatabaseRepositoryContract,
    private val res: ResourcesProviderContract,
    private val network: NetworkRepositoryContract
) : TeamProfileContract.ViewModel() {
    override val loadState: MutableLiveData<TeamProfileLoadState> = MutableLiveData()
    override val navigationAction: MutableLiveData<TeamProfileNavigationAction> = MutableLiveData()

    override var isTeamProfileEditing: Boolean = false
    override val isTeamProfileSaved: Boolean
        get() = mIsTeamProfileSaved

    /**
     * Set after a successful save, or when a team is loaded in SELECT mode.
     */
    private var mIsTeamProfileSaved = false
    /**
     * Tracks only logo changes; name and motto edits are compared in isTeamProfileChanged instead.
     */
    private var mIsTeamProfileChanged = false

    override val role: Role
        get() = mRole
    override val action: TeamProfileAction
        get() = mAction
    private var mRole = Role.SPECTATOR
    /**
     * Starts as a default profile; when loadTeamProfileData gets an empty uid outside SELECT mode,
     * it reloads by this profile's tUid.
     */
    private var mTeamProfile = TeamProfile()
    override val teamProfile: TeamProfile
        get() = mTeamProfile

    private var mAction = TeamProfileAction.VIEW

    override fun initModel(
        role: Role,
        action: TeamProfileAction,
        tUid: String
    ) {
        mRole = role
        mAction = action
        loadTeamProfileData(tUid)
    }

    /**
     * Backed by mLogoUrl, which a load fills from the logo's string form, bypassing this setter
     * and its change flag.
     */
    override var logo: String?
        get() = mLogoUrl
        set(value) {
            // Only a real change marks the profile as changed; a successful save clears the
            // flag again.
            if (mLogoUrl != value)
                mIsTeamProfileChanged = true
            mLogoUrl = value
        }

    private var mLogoUrl: String? = null

    override fun setNavigationAction(action: TeamProfileNavigationAction) {
        // Assigning value directly means this must be called on the main thread.
        navigationAction.value = action
    }

    override fun loadTeamProfileData(tUid: String) {
        // There are four cases. SELECT with an empty uid asks the screen to pick a team. SELECT
        // with a uid loads that team and reports it as saved. Any other action with a uid loads
        // the team for display. An empty uid otherwise reloads the team already held.
        if (mAction == TeamProfileAction.SELECT && tUid == "")
            navigationAction.value = TeamProfileNavigationAction.SELECT_TEAM
        else if (mAction == TeamProfileAction.SELECT && tUid != "") {
            // A selected team is reported as saved so the caller can take it over
            viewModelScope.launch(Dispatchers.IO) {
                db.team(
                    tUid, {
                        loadState.postValue(TeamProfileLoadState.Error(it))
                    }, { teamProfile ->
                        mIsTeamProfileSaved = true
                        mTeamProfile = teamProfile
                        loadState.postValue(TeamProfileLoadState.SaveTeamProfileSuccess(teamProfile))
                    })
            }
        } else if (tUid != "") {
            viewModelScope.launch(Dispatchers.IO) {
                db.team(
                    tUid, {
                        loadState.postValue(TeamProfileLoadState.Error(it))
                    }, { teamProfile ->
                        mTeamProfile = teamProfile
                        // Written straight to the field, so loading a team never counts as a logo
                        // change.
                        mLogoUrl = teamProfile.logo.toString()
                        loadState.postValue(TeamProfileLoadState.LoadTeamProfileSuccess(teamProfile))
                    })
            }
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                db.team(
                    mTeamProfile.tUid, {
                        loadState.postValue(TeamProfileLoadState.Error(it))
                    }, { teamProfile ->
                        mTeamProfile = teamProfile
                        mLogoUrl = teamProfile.logo.toString()
                        loadState.postValue(TeamProfileLoadState.LoadTeamProfileSuccess(teamProfile))
                    })
            }

        }
    }

    override fun checkTeamProfileFill(
        name: String,
        motto: String
    ) {
        val errors: ArrayList<TeamProfileFillError> = arrayListOf()
        // The candidate is built even when invalid, so the error state carries the typed values
        // back; a null logo is parsed from an empty string.
        val teamProfile = TeamProfile(
            tUid = mTeamProfile.tUid,
            name = name,
            motto = motto,
            logo = (Attachment.parseFromString(Attachment.AttachmentTypes.IMAGE, mLogoUrl ?: ""))
        )
        // A name made only of whitespace counts as empty; this is the only rule, so errors holds
        // at most one entry.
        if (name.trim().isBlank())
            errors.add(
                TeamProfileFillError(
                    TeamProfileFillErrors.EMPTY_NAME,
                    res.getString(R.string.msg_no_team_name)
                )
            )
        if (errors.size > 0)
            loadState.postValue(TeamProfileLoadState.CheckTeamProfileError(teamProfile, errors))
        else
            loadState.postValue(TeamProfileLoadState.CheckTeamProfileSuccess(teamProfile))
    }

    override fun saveTeamProfile(
        teamProfile: TeamProfile
    ) {
        // Loading is set synchronously on the calling thread, while the later states are posted
        // from IO.
        loadState.value = TeamProfileLoadState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            // A picked logo is a local file: it goes to the file server first and the team keeps
            // the uid the server gives it.
            if (teamProfile.logo.url.contains("/"))
                // saveTeam is suspending and this callback is not, so a fresh IO coroutine is
                // launched to save with the uploaded image's uid.
                network.uploadImageToServer(MiscObjectType.TEAM, teamProfile.logo.url, { _, _, e ->
                    loadState.postValue(TeamProfileLoadState.Error(e))
                }) { uid ->
                    viewModelScope.launch(Dispatchers.IO) {
                        saveTeam(teamProfile.copy(logo = Attachment(Attachment.AttachmentTypes.IMAGE, uid)))
                    }
                }
            else saveTeam(teamProfile)
        }
    }

    private suspend fun saveTeam(teamProfile: TeamProfile) {
        db.saveTeam(
            teamProfile,
            {
                loadState.postValue(TeamProfileLoadState.Error(it))
            }, {
                // Success clears the logo change flag and makes the saved profile current, so
                // later isTeamProfileChanged calls compare against it.
                mIsTeamProfileSaved = true
                mIsTeamProfileChanged = false
                mTeamProfile = teamProfile
                loadState.postValue(TeamProfileLoadState.SaveTeamProfileSuccess(teamProfile))
            })
    }

    override fun requestDeleteTeamProfile() {
        viewModelScope.launch(Dispatchers.IO) {
            // Only asks whether races use the team; the repository's answer is posted with the
            // profile, and the observer decides what to do next.
            db.isTeamUsedInRaces(mTeamProfile.tUid, {
                loadState.postValue(TeamProfileLoadState.Error(it))
            }, {
                loadState.postValue(
                    TeamProfileLoadState.CheckDeleteTeamProfileSuccess(
                        mTeamProfile,
                        it
                    )
                )
            })
        }
    }

    override fun newTeamProfile() {
        // The navigation request is posted, so this can be called off the main thread.
        mAction = TeamProfileAction.CREATE_NEW
        navigationAction.postValue(TeamProfileNavigationAction.EDIT_TEAM_PROFILE)
    }

    override fun deleteTeamProfile(teamProfile: TeamProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            db.deleteTeam(
                mTeamProfile, {
                    loadState.postValue(TeamProfileLoadState.Error(it))
                }, {
                    loadState.postValue(TeamProfileLoadState.DeleteTeamProfileSuccess)
                })
        }
    }

    override fun isTeamProfileChanged(name: String, motto: String): Boolean {
        // For example, a stored name "Reds" with the same typed name and motto gives false;
        // picking a new logo alone gives true through the flag.
        return name != mTeamProfile.name || motto != mTeamProfile.motto || mIsTeamProfileChanged
    }

    /**
     * Runs on the caller's thread and returns the repository's list; its error callback sets
     * loadState.value rather than posting it.
     */
    override fun teams(name: String, rUid: String): ArrayList<TeamProfile> {
        return db.teams(name, rUid) {
            loadState.value = TeamProfileLoadState.Error(it)
        }
    }
}
