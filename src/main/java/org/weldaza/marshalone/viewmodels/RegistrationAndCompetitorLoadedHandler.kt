/*
 * Applies a loaded registration and competitor pair to the view model. It resolves the class
 * profile, stores the registration, syncs the crew list, and then posts both load states. mClUid
 * decides which competitor is kept. When it is empty, the registration is pointed at the already
 * held competitor's cUid and that competitor stays. When it is set, the loaded competitor replaces
 * it.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class RegistrationAndCompetitorLoadedHandler(private val viewModel: RegistrationViewModel) :
    (RegistrationProfile, CompetitorProfile) -> Unit {

    override fun invoke(registrationProfile: RegistrationProfile, competitorProfile: CompetitorProfile) {
        // Becomes null when no entry in mClasses has a matching clUid.
        viewModel.mClassProfile = viewModel.mClasses.find { it.clUid == viewModel.mClUid }
        // update objects
        val updatedRegistration =
            if (viewModel.mClUid.isEmpty()) registrationProfile.copy(cUID = viewModel.mCompetitorProfile?.cUid ?: "")
            else registrationProfile

        viewModel.mRegistrationProfile = updatedRegistration

        // update crew list if necessary
        if (viewModel.mCrew != registrationProfile.crew) {
            // The crew is refilled in place instead of reassigned, and the registration is marked
            // changed only when the lists differ by equality.
            viewModel.mCrew.clear()
            viewModel.mCrew.addAll(registrationProfile.crew)
            viewModel.mIsRegistrationChanged = true
        }

        // update UI
        viewModel.registrationLoadState.postValue(RegistrationLoadState.LoadRegistrationSuccess(registrationProfile))
        viewModel.mCompetitorProfile =
            if (viewModel.mClUid.isNotEmpty()) competitorProfile else viewModel.mCompetitorProfile
        viewModel.competitorLoadState.postValue(
            CompetitorLoadState.LoadCompetitorSuccess(
                viewModel.mCompetitorProfile ?: CompetitorProfile()
            )
        )
    }
}
