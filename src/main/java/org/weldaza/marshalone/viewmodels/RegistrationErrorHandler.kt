/*
 * A callback that reports a failed registration attempt to anyone observing the view model's
 * registration state.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

/**
 * Postavlja [RegistrationLoadState.Error] koji signalizira neuspesan pokusaj registracije.
 */
internal class RegistrationErrorHandler(
    private val viewModel: RegistrationViewModel
) : Function1<Exception, Unit> {

    override fun invoke(it: Exception) {
        // The exception is wrapped unchanged, and nothing is retried or logged here.
        viewModel.registrationLoadState.postValue(RegistrationLoadState.Error(it))
    }
}
