/*
 * Posts any exception it receives to the model's competitor load state, wrapped as
 * CompetitorLoadState.Error.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.CompetitorLoadState

internal class LoadCompetitorErrorCallback(private val model: RegistrationViewModel) : (Exception) -> Unit {
    override fun invoke(it: Exception) = model.competitorLoadState.postValue(CompetitorLoadState.Error(it))
}
