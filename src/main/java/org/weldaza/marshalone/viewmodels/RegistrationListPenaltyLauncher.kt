/*
 * Sets a penalty on a registration element in the background, handing db.setPenalty an error
 * callback that posts an Error load state and a trailing callback that reloads the registration
 * list.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class RegistrationListPenaltyLauncher(
    private val viewModel: RegistrationListViewModel,
    private val registrationListElement: RegistrationListElement
):
    (RegistrationListElement) -> Unit
{
    override fun invoke(element: RegistrationListElement) {
        // The IO dispatcher keeps the database call off the main thread, and viewModelScope
        // cancels the job when the view model is cleared.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.db.setPenalty(
                registrationListElement,
                {
                    // This uses postValue rather than setValue because it runs on an IO thread.
                    viewModel.loadState.postValue(
                        RegistrationListLoadState.Error(it)
                    )
                }
            ) {
                viewModel.registrationList()
            }
        }
    }
}
