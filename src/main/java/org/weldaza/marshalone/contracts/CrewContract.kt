/*
 * Declares the abstract view model for a crew. initModel takes a role plus rUid, clUid and cUid.
 * Members are then checked or added as CompetitorProfile objects, deleted by uid, or the whole
 * crew is removed, and outcomes are observed through loadState. classProfile is nullable, so
 * readers must handle its absence.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.CrewLoadState

class CrewContract {

    abstract class ViewModel: androidx.lifecycle.ViewModel(){
        abstract fun initModel(role: Role, rUid: String, clUid: String, cUid: String)

        abstract fun addCrewMember(competitorProfile: CompetitorProfile)
        abstract fun checkCrewMember(competitorProfile: CompetitorProfile)

        abstract fun deleteCrewMember(crewMemberUid: String)
        abstract fun deleteCrew()

        abstract val role: Role
        abstract val classProfile: ClassProfile?

        abstract val loadState: LiveData<CrewLoadState>
    }

}
