/*
 * Sealed set of states an attachment load can report, from loading and a loaded list through
 * single-attachment events and a downloaded file to three kinds of failure, so a `when` over it
 * can list every case without an `else`.
 */
package org.weldaza.marshalone.objects.state_models

import java.io.File

import org.weldaza.marshalone.objects.misc.Attachment

sealed class AttachmentLoadState {
    object Loading : AttachmentLoadState()
    data class ListLoaded(val attachments: ArrayList<Attachment>) : AttachmentLoadState()

    data class NewAdded(val attachment: Attachment) : AttachmentLoadState()
    data class Changed(val attachment: Attachment) : AttachmentLoadState()
    data class Deleted(val attachment: Attachment) : AttachmentLoadState()
    data class Uploaded(val attachment: Attachment, val uploadedAttachment: Attachment) :
        AttachmentLoadState()

    data class Downloaded(val file: File) : AttachmentLoadState()

    data class FileError(val error: Throwable) : AttachmentLoadState()
    data class Error(val error: Throwable) : AttachmentLoadState()
    /**
     * Unlike FileError and Error, it also carries the attachment that the failure belongs to.
     */
    data class UploadError(val attachment: Attachment, val error: Throwable) : AttachmentLoadState()
}
