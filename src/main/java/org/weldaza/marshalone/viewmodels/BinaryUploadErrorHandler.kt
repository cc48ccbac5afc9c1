package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.AttachmentLoadState

class BinaryUploadErrorHandler(
	
	private val viewModel : AttachmentViewModel,
	private val attachment: Attachment
	
) : (Exception) -> Unit {
	
	/**
	 * A failed file upload or save is posted as an upload error for the original attachment.
	 */
	override fun invoke(it: Exception) {
		
		viewModel.attachmentLoadState.postValue(AttachmentLoadState.UploadError(attachment, it))
		
	}
	
}
