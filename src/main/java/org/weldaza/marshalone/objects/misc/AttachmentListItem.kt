/*
 * AttachmentListItem pairs an Attachment with error text that is empty by default. Two items are
 * equal only when both the attachment and the error match, and hashCode mixes the same two fields.
 */
package org.weldaza.marshalone.objects.misc

data class AttachmentListItem @JvmOverloads constructor(
    val attachment: Attachment,
    val error: String = ""
) {
    override fun toString(): String {
        return "AttachmentListItem(attachment=$attachment, error=$error)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachmentListItem) return false

        if (attachment != other.attachment) return false
        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        var result = attachment.hashCode()
        result = 31 * result + error.hashCode()
        return result
    }
}
