/*
 * Runs after a registration save succeeds. It stores the constructor registration and its rUID,
 * cUID and clUID in the view model and marks the registration changed. It then posts
 * SaveRegistrationSuccess, waits 200 ms, and posts LoadRegistrationSuccess with the saved profile,
 * followed by REGISTRATION_SAVED navigation.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.RegistrationProfileNavigationAction
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

internal class SaveRegistrationSuccessHandler(
    private val viewModel: RegistrationViewModel,
    private val registrationProfile: RegistrationProfile
) : (RegistrationProfile) -> Unit {

    override fun invoke(savedRegistration: RegistrationProfile) {
        // The ids are copied from the constructor profile, not from savedRegistration, so later
        // loads use these values.
        viewModel.mRegistrationProfile = registrationProfile
        viewModel.mIsRegistrationChanged = true
        viewModel.mRUid = registrationProfile.rUID
        viewModel.mCUid = registrationProfile.cUID
        viewModel.mClUid = registrationProfile.clUID
        viewModel.registrationLoadState.postValue(RegistrationLoadState.SaveRegistrationSuccess(savedRegistration))
        // Blocks the calling thread so the two registration states are posted apart, and
        // navigation is posted only after both.
        Thread.sleep(200)
        viewModel.registrationLoadState.postValue(RegistrationLoadState.LoadRegistrationSuccess(savedRegistration))
        viewModel.navigationAction.postValue(RegistrationProfileNavigationAction.REGISTRATION_SAVED)
    }
}
