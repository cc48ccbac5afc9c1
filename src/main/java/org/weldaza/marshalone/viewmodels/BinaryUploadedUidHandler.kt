/*
 * Takes the uid returned by a binary upload and builds a new attachment with the original's type
 * and description and that uid. It then saves the new attachment on the IO dispatcher, keeping the
 * original attachment for the later callbacks.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.misc.Attachment

class BinaryUploadedUidHandler(
	
	private val attachment : Attachment,
	private val viewModel: AttachmentViewModel
	
) : (String) -> Unit {
	
	override fun invoke(uploadedUid: String) {
	
		val uploadedAttachment = Attachment(attachment.attachmentType, uploadedUid, attachment.description)
		viewModel.viewModelScope.launch (Dispatchers.IO) {
			SaveBinaryAttachmentCoroutine(viewModel, uploadedAttachment, attachment).run()
		}
		
	}
	
}
