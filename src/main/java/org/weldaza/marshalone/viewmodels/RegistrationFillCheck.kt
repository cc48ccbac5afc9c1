/*
 * Validates a registration and reports the outcome through registrationLoadState. An empty
 * competitor ID stops the check at once. Otherwise db.isRegistrationNumberBusy is queried, and its
 * callbacks handle a failure, a busy number or a free number. Only the free-number path checks the
 * class, number range, gender and age.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.CheckRegistrationFillErrors
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

/**
 * Проверяем данные регистрации.
 */
suspend fun RegistrationViewModel.checkRegistrationFill(registrationProfile: RegistrationProfile) {
	// An empty cUID means no saved competitor, so the database is never queried.
	if (registrationProfile.cUID == "") {
		registrationLoadState.postValue(RegistrationLoadState.CheckRegistrationError(
				registrationProfile,
				CheckRegistrationFillErrors.COMPETITOR_NOT_SAVED,
				""))
		return
	}
	db.isRegistrationNumberBusy(mRUid,
			registrationProfile.cUID,
			registrationProfile.number,
			{ error ->
				registrationLoadState.postValue(RegistrationLoadState.Error(error))
			},
			{ profile ->
				viewModelScope.launch(Dispatchers.IO) {
					// The owner of the busy number is looked up so that the error can show their
					// name, and a failure in this lookup goes to competitorLoadState.
					db.competitorProfile(profile.cUID,
							{ error ->
								competitorLoadState.postValue(CompetitorLoadState.Error(error))
							},
							{ duplicateCompetitor ->
								registrationLoadState.postValue(RegistrationLoadState.CheckRegistrationError(
										profile,
										CheckRegistrationFillErrors.NUMBER_BUSY,
										duplicateCompetitor.name)
								)
							})
				}
			},
			{
				if (registrationProfile.clUID.isEmpty()) {
					registrationLoadState.postValue(RegistrationLoadState.CheckRegistrationError(
							registrationProfile,
							CheckRegistrationFillErrors.CLASS_NOT_SELECTED,
							""))
					return@isRegistrationNumberBusy
				}
				else {
					// If the class is not found in mClasses, all class checks are skipped and
					// success is posted.
					val classProfile = mClasses.find { it.clUid == registrationProfile.clUID }
					if (classProfile != null) {
						val checkResult = when {
							// An empty number skips the range check, and a bound of zero or less
							// turns the range off. A non-numeric number falls to
							// NUMBER_OUT_OF_RANGE, as "51" does for the range 1..50.
							registrationProfile.number.isEmpty() ->
								null
							classProfile.fromNumber <= 0 || classProfile.toNumber <= 0 ||
									registrationProfile.number.toLongOrNull()?.let { it in classProfile.fromNumber..classProfile.toNumber } == true ->
								when {
									// A missing profile or gender passes only when the class
									// allows any gender, meaning a value of zero or less.
									classProfile.allowedGender.value <= 0 || (mCompetitorProfile?.gender?.value == 0) ||
											(mCompetitorProfile != null && mCompetitorProfile?.gender != null &&
													mCompetitorProfile?.gender?.value == classProfile.allowedGender.value) ->
										when {
											// A null profile counts as age 0 against minAge and
											// age 1000 against maxAge, and minAge 18 with age 17
											// gives WRONG_AGE.
											classProfile.minAge <= 0 || (mCompetitorProfile?.age ?: 0) >= classProfile.minAge -> when {
												classProfile.maxAge <= 0 || (mCompetitorProfile?.age ?: 1000) <= classProfile.maxAge ->
													null
												else ->
													CheckRegistrationFillErrors.WRONG_AGE
											}
											else ->
												CheckRegistrationFillErrors.WRONG_AGE
										}
									else ->
										CheckRegistrationFillErrors.WRONG_GENDER
								}
							else ->
								CheckRegistrationFillErrors.NUMBER_OUT_OF_RANGE
						}
						if (checkResult != null) {
							registrationLoadState.postValue(RegistrationLoadState.CheckRegistrationError(
									registrationProfile,
									checkResult,
									""))
							return@isRegistrationNumberBusy
						}
					}
				}
				registrationLoadState.postValue(RegistrationLoadState.CheckRegistrationSuccess(registrationProfile))
			}
	)
}
