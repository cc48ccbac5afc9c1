/*
 * Runs after a competitor save succeeds. It commits the profile to the view model, links the
 * registration to its cUid, flags both as changed, and posts navigation followed by two competitor
 * states. The stored fields come from the constructor profile, while the posted states carry the
 * saved profile passed to invoke.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.enums.RegistrationProfileNavigationAction
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState

internal class SaveCompetitorSuccessHandler(
    private val viewModel: RegistrationViewModel,
    private val competitorProfile: CompetitorProfile
) : (CompetitorProfile) -> Unit {

    override fun invoke(savedCompetitor: CompetitorProfile) {
        viewModel.mCompetitorProfile = competitorProfile
        // The safe call leaves mRegistrationProfile null if it was null.
        viewModel.mRegistrationProfile = viewModel.mRegistrationProfile?.copy(cUID = competitorProfile.cUid)
        viewModel.mIsRegistrationChanged = true
        viewModel.mIsCompetitorChanged = true
        viewModel.mCUid = competitorProfile.cUid
        viewModel.navigationAction.postValue(RegistrationProfileNavigationAction.COMPETITOR_SAVED)
        viewModel.competitorLoadState.postValue(CompetitorLoadState.SaveCompetitorSuccess(savedCompetitor))
        // Blocks the calling thread for 200 ms, so SaveCompetitorSuccess and LoadCompetitorSuccess
        // are posted at separate moments in that order.
        Thread.sleep(200)
        viewModel.competitorLoadState.postValue(CompetitorLoadState.LoadCompetitorSuccess(savedCompetitor))
    }
}
