/*
 * Reports a phone number that another competitor already holds by posting a PHONE_BUSY
 * CheckCompetitorError for the profile being filled.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.CompetitorListElement
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.enums.CheckCompetitorFillErrors
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState

/**
 * Обработчик номера телефона, который уже занят.
 */
class DuplicatePhoneHandler (private val model: RegistrationViewModel,
                             private val competitorProfile: CompetitorProfile) : (CompetitorListElement) -> Unit{
	override fun invoke(duplicateCompetitor: CompetitorListElement) {
		// The extra text joins the holder's name and city with three spaces, so name "A" and city
		// "B" give "A   B".
		model.competitorLoadState.postValue(CompetitorLoadState.CheckCompetitorError(competitorProfile,
				CheckCompetitorFillErrors.PHONE_BUSY,
				duplicateCompetitor.name + "   " + duplicateCompetitor.city))
	}
}
