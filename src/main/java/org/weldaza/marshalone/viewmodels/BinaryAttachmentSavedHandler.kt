/*
 * Called with the result of saving an uploaded binary's record, it ignores that argument and
 * starts a delete of the original attachment on the IO dispatcher in the view model's scope. The
 * uploaded attachment is carried along so the delete's success can report both.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.misc.Attachment

class BinaryAttachmentSavedHandler (
	
	private val viewModel : AttachmentViewModel,
	private val attachment : Attachment,
	private val uploadedAttachment: Attachment
	
	) : (Attachment) -> Unit {
	
	override fun invoke(it: Attachment) {
	
		viewModel.viewModelScope.launch (Dispatchers.IO) {
			DeleteAttachmentCoroutine(viewModel, attachment, uploadedAttachment).run()
		}
		
	}
	
}
