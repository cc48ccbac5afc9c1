/*
 * Reports a failed competitor save by posting the exception as CompetitorLoadState.Error.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.CompetitorLoadState

internal class SaveCompetitorErrorHandler(private val viewModel: RegistrationViewModel) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        viewModel.competitorLoadState.postValue(CompetitorLoadState.Error(error))
    }
}
