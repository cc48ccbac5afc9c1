/*
 * Callback for an attachment result that posts a CompetitorLoadState.UploadError built from the
 * errorAttachment and exception given at construction, not from the attachment passed to invoke.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState

internal class CompetitorPhotoUploadAttachmentHandler(
    private val viewModel: RegistrationViewModel,
    private val errorAttachment: Attachment,
    private val e: Exception
) : (Attachment) -> Unit {

    override fun invoke(attachment: Attachment) {
        viewModel.competitorLoadState.postValue(
            CompetitorLoadState.UploadError(
                errorAttachment,
                e
            )
        )
    }
}
