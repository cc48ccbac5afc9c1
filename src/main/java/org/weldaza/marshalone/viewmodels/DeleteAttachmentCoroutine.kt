/*
 * Removes the original attachment from the object the view model names by type and uid through
 * db.deleteAttachment. A failure goes to DeleteErrorPoster and a success goes to
 * DeleteSuccessPoster.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment

class DeleteAttachmentCoroutine (
	
	private val viewModel : AttachmentViewModel,
	private val attachment : Attachment,
	private val uploadedAttachment : Attachment
	
) {
	
	/**
	 * This is a suspend function, so callers launch it from a coroutine, as the handlers do on
	 * Dispatchers.IO.
	 */
	suspend fun run () {
		
		viewModel.db.deleteAttachment(
			
			viewModel.objectType,
			viewModel.objectUid,
			attachment,
			DeleteErrorPoster(viewModel, attachment),
			DeleteSuccessPoster(viewModel, attachment, uploadedAttachment)
			
		)
		
	}
	
}
