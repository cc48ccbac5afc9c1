/*
 * Wraps a failed registration data load in RegistrationLoadState.Error and posts it to the view
 * model's registration state.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

/**
 * Обработчик ошибки загрузки данных регистрации.
 */
class ModelLoadFailure(private val model: RegistrationViewModel) : (Exception) -> Unit{
	override fun invoke(error: Exception) {
		model.registrationLoadState.postValue(RegistrationLoadState.Error(error))
	}
}
