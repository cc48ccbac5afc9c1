/*
 * Runs when deleting the original attachment succeeds. It posts Uploaded, pairing the original
 * with its uploaded replacement, and ignores the attachment it receives.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.AttachmentLoadState

class DeleteSuccessPoster(
	
	private val viewModel: AttachmentViewModel,
	private val attachment : Attachment,
	private val uploadedAttachment: Attachment
	
) : (Attachment) -> Unit {
	
	override fun invoke(it: Attachment) {
		
		viewModel.attachmentLoadState.postValue(
			AttachmentLoadState.Uploaded(attachment, uploadedAttachment))
		
	}
	
}
