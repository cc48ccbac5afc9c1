/*
 * Error callback that posts an Error load state with the exception; postValue lets this run from a
 * background thread.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class AssignNumbersErrorHandler(private val viewModel: RegistrationListViewModel) : ((Exception) -> Unit) {
    override fun invoke(it: Exception) {
        viewModel.loadState.postValue(RegistrationListLoadState.Error(it))
    }
}
