/*
 * Checks a competitor profile one field at a time and reports the results through the view model's
 * competitorLoadState. Each failed check posts its own CheckCompetitorError, so one call can post
 * several errors. Success is posted only when no check failed. Phone validity is decided by the
 * caller and passed in as a flag.
 */
package org.weldaza.marshalone.viewmodels

import android.util.Patterns
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.enums.CheckCompetitorFillErrors
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.utils.isNotAlpha
import org.weldaza.utils.isNotAlphaAndNumeric
import org.weldaza.utils.toLocaleDate

/**
 * Проверяем данные профиля спортсмена.
 */
class CompetitorFillValidator(private val competitorProfile: CompetitorProfile,
                              private val model: RegistrationViewModel,
                              private val isPhoneNumberValid: Boolean) : () -> Unit{
	override fun invoke() {
		// Starts true and turns false on any failed check, so it decides whether the final success
		// post happens.
		var flOk = true
		if (competitorProfile.name.length < 3 || competitorProfile.name.isNotAlpha())
		{
			model.competitorLoadState.postValue(CompetitorLoadState.CheckCompetitorError(
					competitorProfile,
					CheckCompetitorFillErrors.WRONG_NAME))
			flOk = false
		}
		if (!isPhoneNumberValid)
		{
			model.competitorLoadState.postValue(CompetitorLoadState.CheckCompetitorError(
					competitorProfile,
					CheckCompetitorFillErrors.WRONG_PHONE))
			flOk = false
		}
		// Email is optional, so an empty string passes and only a non-empty value must match the
		// platform email pattern.
		if (!Patterns.EMAIL_ADDRESS.matcher(competitorProfile.email).matches()
				&& competitorProfile.email.isNotEmpty())
		{
			model.competitorLoadState.postValue(CompetitorLoadState.CheckCompetitorError(
					competitorProfile,
					CheckCompetitorFillErrors.WRONG_EMAIL))
			flOk = false
		}
		// Any birth date for which toLocaleDate returns null is reported as WRONG_BIRTH_DATE.
		if (competitorProfile.birthDate.toLocaleDate() == null)
		{
			model.competitorLoadState.postValue(CompetitorLoadState.CheckCompetitorError(
					competitorProfile,
					CheckCompetitorFillErrors.WRONG_BIRTH_DATE))
			flOk = false
		}
		// As with the name, the city needs at least 3 characters, so "Ab" fails whatever its
		// characters are.
		if (competitorProfile.city.length < 3 || competitorProfile.city.isNotAlphaAndNumeric())
		{
			model.competitorLoadState.postValue(CompetitorLoadState.CheckCompetitorError(
					competitorProfile,
					CheckCompetitorFillErrors.WRONG_CITY))
			flOk = false
		}
		if (flOk)
			model.competitorLoadState.postValue(CompetitorLoadState.CheckCompetitorSuccess(competitorProfile))
	}
}
