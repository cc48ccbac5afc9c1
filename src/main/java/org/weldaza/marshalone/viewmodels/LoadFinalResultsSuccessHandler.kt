/*
 * Replaces the view model's cached registrations with a newly received list, then posts that list
 * as LoadRegistrationListSuccess after sorting it by team or by class.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class LoadFinalResultsSuccessHandler(private val viewModel: RegistrationListViewModel) :
    (ArrayList<RegistrationListElement>) -> Unit
{
    override fun invoke(registrations: ArrayList<RegistrationListElement>)
    {
        // Clearing before addAll means entries from an earlier load do not remain alongside this
        // result.
        viewModel.mRegistrations.clear()
        viewModel.mRegistrations.addAll(registrations)

        // mTeamStanding is read at post time: true selects sortRegistrationListByTeams, false
        // selects sortRegistrationListByClasses.
        viewModel.loadState.postValue(
            RegistrationListLoadState.LoadRegistrationListSuccess(
                if (viewModel.mTeamStanding) viewModel.sortRegistrationListByTeams(
                    registrations
                ) else viewModel.sortRegistrationListByClasses(registrations)
            )
        )
    }
}
