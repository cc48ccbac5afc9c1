/*
 * Exception callback that posts a CompetitorLoadState.UploadError built from the errorAttachment
 * and exception given at construction; the error passed to invoke does not reach the posted state.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState

internal class CompetitorPhotoUploadErrorHandler(
    private val viewModel: RegistrationViewModel,
    private val errorAttachment: Attachment,
    private val e: Exception
) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        viewModel.competitorLoadState.postValue(
            CompetitorLoadState.UploadError(
                errorAttachment,
                e
            )
        )
    }
}
