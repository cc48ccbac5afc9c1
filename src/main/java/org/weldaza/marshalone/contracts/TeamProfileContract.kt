/*
 * Declares the team profile view model as an abstract AndroidX ViewModel, set up through initModel
 * with a role, an action and tUid. Views observe loadState and navigationAction, and push
 * navigation changes back through setNavigationAction.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.enums.TeamProfileAction
import org.weldaza.marshalone.objects.enums.TeamProfileNavigationAction
import org.weldaza.marshalone.objects.state_models.TeamProfileLoadState

class TeamProfileContract {
    abstract class ViewModel: androidx.lifecycle.ViewModel() {
        abstract var isTeamProfileEditing: Boolean
        abstract val role: Role
        abstract val action: TeamProfileAction
        abstract val isTeamProfileSaved: Boolean
        /**
         * logo is the only nullable value here and is writable from outside.
         */
        abstract var logo: String?
        abstract val loadState: LiveData<TeamProfileLoadState>
        abstract val navigationAction: LiveData<TeamProfileNavigationAction>

        abstract fun initModel(role: Role, action: TeamProfileAction, tUid: String)
        abstract fun loadTeamProfileData(tUid: String = "")
        abstract fun newTeamProfile()
        abstract fun requestDeleteTeamProfile()
        abstract fun setNavigationAction(action: TeamProfileNavigationAction)

        /**
         * teams returns its list directly, unlike the load methods, which return Unit; both
         * filters default to empty strings.
         */
        abstract fun teams(name : String = "", rUid: String = ""): ArrayList<TeamProfile>

        /**
         * The name and motto are passed in for comparison, and the answer comes back as a Boolean.
         */
        abstract fun isTeamProfileChanged(name: String, motto: String): Boolean
        abstract fun checkTeamProfileFill(name: String, motto: String)

        abstract val teamProfile: TeamProfile

        abstract fun saveTeamProfile(teamProfile: TeamProfile)
        abstract fun deleteTeamProfile(teamProfile: TeamProfile)
    }
}
