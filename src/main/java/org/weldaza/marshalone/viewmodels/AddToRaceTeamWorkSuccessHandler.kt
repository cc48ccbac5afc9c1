/*
 * Success callback for the database add-to-team call. It does not use the list it receives and
 * instead launches an IO coroutine in the view model's scope to reload the registrations.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

internal class AddToRaceTeamWorkSuccessHandler(private val viewModel: RegistrationListViewModel) : ((ArrayList<RegistrationListElement>) -> Unit) {
    override fun invoke(it: ArrayList<RegistrationListElement>) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            AddToRaceTeamRefresh(viewModel).run()
        }
    }
}
