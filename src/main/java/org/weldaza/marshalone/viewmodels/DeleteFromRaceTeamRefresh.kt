/*
 * Success callback for removing registrations from a race team. It does not use the list it
 * receives and asks the view model to reload the registrations.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

internal class DeleteFromRaceTeamRefresh(private val viewModel: RegistrationListViewModel) : ((ArrayList<RegistrationListElement>) -> Unit) {
    override fun invoke(it: ArrayList<RegistrationListElement>) {
        viewModel.registrationList()
    }
}
