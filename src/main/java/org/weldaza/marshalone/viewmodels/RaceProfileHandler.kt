/*
 * Stores a received race profile in the view model's mRaceProfile, replacing any earlier value,
 * and posts nothing.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RaceProfile

/**
 * Обработчик данных соревнования.
 */
class RaceProfileHandler(private val model: RegistrationViewModel) : (RaceProfile) -> Unit{
	override fun invoke(raceProfile: RaceProfile) {
		model.mRaceProfile = raceProfile
	}
}
