/*
 * Suspends while viewModel.db saves the photo for mCUid using errorAttachment. Both callbacks post
 * an UploadError with e: the error path carries attachment, the success path errorAttachment.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment

internal suspend fun uploadCompetitorPhoto(
    viewModel: RegistrationViewModel,
    errorAttachment: Attachment,
    attachment: Attachment,
    e: Exception
) {
    viewModel.db.saveCompetitorPhotoUrl(
        viewModel.mCUid,
        attachment = errorAttachment,
        error = CompetitorPhotoUploadErrorHandler(viewModel, attachment, e),
        success = CompetitorPhotoUploadAttachmentHandler(viewModel, errorAttachment, e)
    )
}
