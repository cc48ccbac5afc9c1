/*
 * Receives the outcome of an image upload as a source file name, a temporary file name and an
 * exception. When the two names are equal it posts an UploadError. Otherwise it builds an
 * attachment naming the temporary file and saves it on the IO dispatcher, and the save's callbacks
 * post the final state.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.AttachmentLoadState

class ImageUploadResultHandler (
	
	private val viewModel: AttachmentViewModel,
	private val attachment : Attachment
	
) : (String, String, Exception) -> Unit {
	
	override fun invoke(sourceImageFileName: String,
						tempImageFileName: String, e: Exception) {
		
		if (sourceImageFileName == tempImageFileName) // Upload error
			viewModel.attachmentLoadState.postValue(
				AttachmentLoadState.UploadError(attachment, e))
		else { // Save the attachment pointing at the temporary image
			
			// For example, a source "a.jpg" with a temporary "b.jpg" yields an attachment for
			// "b.jpg" that keeps the original type and description. The exception goes unused in
			// this branch.
			val errorAttachment = Attachment(attachment.attachmentType, tempImageFileName,
				attachment.description)
			
			viewModel.viewModelScope.launch (Dispatchers.IO) {
				
				ImageErrorSaveCoroutine(viewModel, errorAttachment, attachment).run()
				
			}
			
		}
		
	}
	
}
