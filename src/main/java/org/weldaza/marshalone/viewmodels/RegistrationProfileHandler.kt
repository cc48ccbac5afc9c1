/*
 * A callback that hands a newly received registration profile straight to the view model, with no
 * checks of its own.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationProfile

/**
 * Delegira snimanje registracije na [RegistrationViewModel].
 */
internal class RegistrationProfileHandler(
    private val viewModel: RegistrationViewModel
) : Function1<RegistrationProfile, Unit> {

    override fun invoke(newRegistrationProfile: RegistrationProfile) {
        // Saving and any later state change are left entirely to mSaveRegistration.
        viewModel.mSaveRegistration(newRegistrationProfile)
    }
}
