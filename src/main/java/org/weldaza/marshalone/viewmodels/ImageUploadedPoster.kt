/*
 * This is the success callback for saving the temporary-image attachment. It posts Uploaded with
 * the original attachment and errorAttachment and ignores the attachment passed in.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.AttachmentLoadState

class ImageUploadedPoster(
	
	private val viewModel : AttachmentViewModel,
	private val attachment: Attachment,
	private val errorAttachment: Attachment
	
) : (Attachment) -> Unit {
	
	override fun invoke(it: Attachment) {
	
		viewModel.attachmentLoadState.postValue(AttachmentLoadState.Uploaded(attachment, errorAttachment))
		
	}
	
}
