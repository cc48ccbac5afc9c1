/*
 * Continues after a competitor photo upload succeeds: it builds an attachment that carries the
 * returned uid and stores that through CompetitorPhotoUrlSaver on a background coroutine.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.misc.Attachment

internal class CompetitorPhotoUploadHandler(
    private val attachment: Attachment,
    private val viewModel: RegistrationViewModel
) : Function1<String, Unit> {
    override fun invoke(uploadedUid: String) {
        with(attachment) {
            // The uid takes the place of the file name, and the type and description are copied
            // from the source attachment.
            val uploadedAttachment = Attachment(attachmentType, uploadedUid, description)
            // Launched in viewModelScope on the IO dispatcher, so the save is cancelled if the
            // view model is cleared.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                CompetitorPhotoUrlSaver(viewModel, uploadedAttachment, attachment).save()
            }
        }
    }
}
