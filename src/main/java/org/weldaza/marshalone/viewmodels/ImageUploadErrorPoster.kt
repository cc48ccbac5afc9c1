/*
 * This is the error callback for saving the temporary-image attachment. It reports the failure
 * against the original attachment rather than the temporary one, so observers see state for the
 * item they started with.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.AttachmentLoadState

class ImageUploadErrorPoster(
	
	private val viewModel : AttachmentViewModel,
	private val attachment: Attachment
	
) : (Exception) -> Unit {
	
	override fun invoke(it: Exception) {
		
		viewModel.attachmentLoadState.postValue(AttachmentLoadState.UploadError(attachment, it))
		
	}
	
}
