/*
 * Saves the uploaded attachment's record to the view model's object. A failure goes to
 * BinaryUploadErrorHandler with the original. A success goes to BinaryAttachmentSavedHandler,
 * which then deletes the original.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment

/**
 * The constructor takes the uploaded attachment before the original one, which is the reverse of
 * the order DeleteAttachmentCoroutine uses.
 */
class SaveBinaryAttachmentCoroutine (
	
	private val viewModel : AttachmentViewModel,
	private val uploadedAttachment : Attachment,
	private val attachment: Attachment
	
	) {
	
	suspend fun run () {
		
		viewModel.db.saveAttachment(
			
			viewModel.objectType,
			viewModel.objectUid,
			uploadedAttachment,
			BinaryUploadErrorHandler(viewModel, attachment),
			BinaryAttachmentSavedHandler(viewModel, attachment, uploadedAttachment)
			
		)
		
	}
	
}
