/*
 * Stores the received race profile on the view model and only then calls registrationList(), so
 * that load already sees mRaceProfile.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RaceProfile

internal class InitModelRaceProfileHandler(private val viewModel: RegistrationListViewModel) :
    (RaceProfile) -> Unit
{
    override fun invoke(raceProfile: RaceProfile)
    {
        viewModel.mRaceProfile = raceProfile
        viewModel.registrationList()
    }
}
