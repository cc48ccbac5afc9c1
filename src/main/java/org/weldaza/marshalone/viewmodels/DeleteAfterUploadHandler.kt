/*
 * Ignores the attachment it is called with and launches a delete of the original attachment on the
 * IO dispatcher in the view model's scope. It passes the uploaded attachment along so success can
 * report the pair.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.misc.Attachment

class DeleteAfterUploadHandler(
	
	private val viewModel: AttachmentViewModel,
	private val attachment : Attachment,
	private val uploadedAttachment: Attachment
	
) : (Attachment) -> Unit {
	
	override fun invoke(it: Attachment) {
		
		viewModel.viewModelScope.launch (Dispatchers.IO) {
			
			DeleteAttachmentCoroutine(viewModel, attachment, uploadedAttachment).run()
			
		}
		
	}
	
}
