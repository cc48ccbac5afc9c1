/*
 * Declares the abstract view model for an attachment gallery. setGalleryParams supplies the owning
 * object's type and uid, the attachment kind, a title, an item cap and a read-only flag, and the
 * matching read-only properties expose them. The other methods list, upload, download, add,
 * replace and remove attachments. Each of them returns Unit, so observers follow progress through
 * the attachmentLoadState LiveData.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.AttachmentLoadState

class AttachmentContract {


    abstract class ViewModel: androidx.lifecycle.ViewModel() {
        abstract fun setGalleryParams(objectType: MiscObjectType, objectUid: String,
                                      attachmentType: Attachment.AttachmentTypes, title: String, maxItems: Int, readOnly: Boolean)
        abstract fun getAttachmentList()
        abstract fun uploadFileToServer(attachment: Attachment)
        abstract fun downloadFileFromServer(attachment: Attachment)
        abstract fun addAttachment(url: String, description: String)
        abstract fun deleteAttachment(attachment: Attachment)
        abstract fun changeAttachment(attachment: Attachment)

        abstract val attachmentLoadState: LiveData<AttachmentLoadState>
        abstract val objectType: MiscObjectType
        abstract val objectUid: String
        abstract val attachmentType: Attachment.AttachmentTypes
        /**
         * The property is a val, but its type is a mutable ArrayList, so callers can change its
         * contents without reassigning the reference.
         */
        abstract val attachments: ArrayList<Attachment>
        abstract val galleryTitle: String
        abstract val maxItemsCount: Int
        abstract val isReadOnly: Boolean
    }

}
