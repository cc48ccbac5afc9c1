/*
 * Wraps a failed competitor profile load in CompetitorLoadState.Error and posts it to the view
 * model's competitor state.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.CompetitorLoadState

/**
 * Обработчик ошибки загрузки профиля.
 */
class CompetitorFillFailure(private val model: RegistrationViewModel) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        model.competitorLoadState.postValue(CompetitorLoadState.Error(error))
    }
}
