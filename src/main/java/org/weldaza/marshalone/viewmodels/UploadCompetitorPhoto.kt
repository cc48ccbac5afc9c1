package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment

/**
 * The URL is saved against mCUid as it is held now, so mCUid must be set before the call.
 */
internal suspend fun uploadCompetitorPhoto(
    viewModel: RegistrationViewModel,
    errorAttachment: Attachment,
    attachment: Attachment,
    e: Exception
) {
    viewModel.db.saveCompetitorPhotoUrl(
        viewModel.mCUid,
        attachment = errorAttachment,
        onFailureListener = CompetitorPhotoUploadErrorHandler(viewModel, attachment, e),
        onSuccessListener = CompetitorPhotoUploadAttachmentHandler(viewModel, errorAttachment, e)
    )
}
