/*
 * Saves errorAttachment, which points at the temporary image, to the view model's object. A
 * failure posts UploadError for the original attachment, and a success posts Uploaded pairing the
 * original with errorAttachment.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment

class ImageErrorSaveCoroutine (
	
	private val viewModel : AttachmentViewModel,
	private val errorAttachment : Attachment,
	private val attachment: Attachment
	
) {
	
	suspend fun run () {
		
		viewModel.db.saveAttachment(
			
			viewModel.objectType,
			viewModel.objectUid,
			errorAttachment,
			ImageUploadErrorPoster(viewModel, attachment),
			ImageUploadedPoster(viewModel, attachment, errorAttachment),
			
		)
		
	}
	
}
