/*
 * Converts the captured Registration into a RegistrationProfile, extends that profile's crew with
 * the crew list it receives, converts the registration's competitor separately, and passes both
 * results to onSuccess.
 */
package org.weldaza.marshalone.repository

import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.marshalone.objects.registration.Registration

internal class RegistrationProfileCrewHandler(
    private val onSuccess: (registration: RegistrationProfile, competitor: CompetitorProfile) -> Unit,
    private val registration: Registration
): (ArrayList<CompetitorProfile>) -> Unit {

    override fun invoke(crewList: ArrayList<CompetitorProfile>) {
        val registrationProfile = Registration.convertToRegistrationProfile(registration)
        // addAll appends, so any crew the conversion already placed in the profile stays ahead of
        // the received entries.
        registrationProfile.crew.addAll(crewList)

        val competitorProfile = Competitor.convertToCompetitorProfile(registration.competitor)
        onSuccess(registrationProfile, competitorProfile)
    }

}
