/*
 * Declares the abstract view model for a class profile screen. initModel takes a role, rUid and
 * clUid, and loadClassProfile fetches the profile. checkClassProfileFill and isClassProfileChanged
 * take the same thirteen raw form strings, so ages, crew sizes, laps, times and number ranges
 * arrive unparsed. Load results and navigation go out through the loadState and navigationAction
 * LiveData streams. Flags such as isCrewClass and allowedGender are plain var properties that the
 * screen can set directly. Deletion is split into requestDeleteClassProfile and
 * deleteClassProfile.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.enums.ClassProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Gender
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.ClassLoadState

/**
 * The interface has no members of its own; it only holds the nested ViewModel, which extends the
 * AndroidX ViewModel.
 */
interface ClassContract {

    abstract class ViewModel: androidx.lifecycle.ViewModel() {
        abstract fun initModel(role: Role, rUid: String, clUid: String)
        abstract fun setNavigationAction(navigationAction: ClassProfileNavigationAction)
        abstract fun loadClassProfile()
        /**
         * This method returns Unit, so its verdict does not come back as a return value, unlike
         * isClassProfileChanged, which answers with a Boolean.
         */
        abstract fun checkClassProfileFill(name: String, description: String, minAgeString: String, maxAgeString: String,
                                           minCrewMembersString: String, maxCrewMembersString: String, raceTimeString: String,
                                           lapsString: String, minLapTimeString: String, finishCloseTimeString: String,
                                           checkpoints: String, fromNumberString: String, toNumberString: String)
        abstract fun saveClassProfile(classProfile: ClassProfile)
        /**
         * The parameters match checkClassProfileFill one for one and in the same order, so a new
         * form field has to be added to both.
         */
        abstract fun isClassProfileChanged(name: String, description: String, minAgeString: String, maxAgeString: String,
                                           minCrewMembersString: String, maxCrewMembersString: String, raceTimeString: String,
                                           lapsString: String, minLapTimeString: String, finishCloseTimeString: String,
                                           checkpoints: String, fromNumberString: String, toNumberString: String): Boolean
        abstract fun requestDeleteClassProfile()
        abstract fun deleteClassProfile()

        abstract var isClassProfileEditing: Boolean
        abstract val isClassProfileSaved: Boolean
        abstract var allowedGender: Gender
        abstract var isCrewClass: Boolean
        abstract var isLeaderFinish: Boolean
        abstract var isNumbersAssignedByOrg: Boolean
        abstract var isFinishCloseTimeByFirstStart: Boolean
        abstract val role: Role
        abstract val classProfile: ClassProfile
        abstract val loadState: LiveData<ClassLoadState>
        abstract val navigationAction: LiveData<ClassProfileNavigationAction>
    }

}
