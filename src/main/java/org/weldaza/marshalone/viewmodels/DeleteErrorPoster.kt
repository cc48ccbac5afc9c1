/*
 * Runs when deleting the original attachment fails. It posts an UploadError carrying that
 * attachment and the exception, so a failed cleanup shows as a failed upload.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.AttachmentLoadState

class DeleteErrorPoster(
	
	private val viewModel : AttachmentViewModel,
	private val attachment: Attachment
	
) : (Exception) -> Unit {
	
	override fun invoke(it: Exception) {
		
		viewModel.attachmentLoadState.postValue(
			AttachmentLoadState.UploadError(attachment, it))
		
	}
	
}
