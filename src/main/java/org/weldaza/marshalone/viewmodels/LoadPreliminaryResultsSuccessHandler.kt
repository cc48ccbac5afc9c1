/*
 * Caches a newly received registration list on the view model and posts it as
 * LoadRegistrationListSuccess, sorted by team or by class; the logic is the same as
 * LoadFinalResultsSuccessHandler.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class LoadPreliminaryResultsSuccessHandler(private val viewModel: RegistrationListViewModel) :
    (ArrayList<RegistrationListElement>) -> Unit
{
    override fun invoke(registrations: ArrayList<RegistrationListElement>)
    {
        // Clear then addAll makes mRegistrations hold exactly this result, with nothing left over
        // from a previous load.
        viewModel.mRegistrations.clear()
        viewModel.mRegistrations.addAll(registrations)

        // With mTeamStanding true the team sorter is used, otherwise the class sorter.
        viewModel.loadState.postValue(
            RegistrationListLoadState.LoadRegistrationListSuccess(
                if (viewModel.mTeamStanding) viewModel.sortRegistrationListByTeams(
                    registrations
                ) else viewModel.sortRegistrationListByClasses(
                    registrations
                )
            )
        )
    }
}
