/*
 * Shows attachments as gallery thumbnails in a RecyclerView, wrapping each in an
 * AttachmentListItem that also carries an error message. Binding picks the picture by attachment
 * type and then either the error layout or the success layout. An image, file or track whose url
 * contains "/" counts as not yet uploaded, so binding shows progress and asks GalleryInterface to
 * upload it. The host reports back through replaceItem or errorUploadingItem, which swap the entry
 * and rebind it. Clicks record selectedPosition, which the one-argument replaceItem relies on.
 */
package org.weldaza.marshalone.adapters

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ListitemAttachmentGaleryBinding
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.misc.AttachmentListItem
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service
import org.weldaza.utils.inflate

class GalleryAdapter @JvmOverloads constructor(private val fragment: GalleryInterface,
                     private val objectType: MiscObjectType = MiscObjectType.RACE,
                     attachments: ArrayList<Attachment> = ArrayList(),
                     private val readOnly: Boolean = true,
                     private val fileDefaultImage: Drawable? = null,
                     private val linkDefaultImage: Drawable? = null
) : RecyclerView.Adapter<GalleryAdapter.GalleryItemViewHolder>() {

    /**
     * Index 0 is the newest entry, because addItem inserts at the front.
     */
    private val attachmentListItems = ArrayList<AttachmentListItem>()
    /**
     * Stays NO_POSITION (-1) until a click or long click sets it, so replaceItem(newAttachment)
     * must only be called after one.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    inner class GalleryItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        private val binding = ListitemAttachmentGaleryBinding.bind(v)

        /**
         * An error text other than "" takes the error path for images, files and tracks, while
         * links always render as success.
         */
        fun bindItem(attachmentListItem: AttachmentListItem) {
            val attachment = attachmentListItem.attachment

            when (attachment.attachmentType) {
                Attachment.AttachmentTypes.IMAGE -> {
                    if (attachmentListItem.error != "")
                        renderErrorItem(attachmentListItem)
                    else {
                        // With url "abc123" and type RACE, the result is the ServerAddress.url
                        // value followed by "/files/race/uid/abc123". A url containing "/" is used
                        // as it stands.
                        val imageUrl = if (attachment.url.contains("/")) {
                            attachment.url
                        } else {
                            ServerAddress.url("http://files-host.example:6571") + "/files/${objectType
                                .name.lowercase(Locale.ENGLISH)}/uid/${attachment.url}"
                        }
                        // Load failures are not shown on the item. They go to the host through
                        // onLoadItemError.
                        Service.loadImageIntoViewThumb(imageUrl, binding.imageView) {
                            fragment.onLoadItemError(it)
                        }
                        renderSuccessItem(attachmentListItem)
                    }
                }
                Attachment.AttachmentTypes.FILE, Attachment.AttachmentTypes.TRACK -> {
                    if (attachmentListItem.error != "")
                        renderErrorItem(attachmentListItem)
                    else {
                        binding.imageView.setImageDrawable(fileDefaultImage)
                        renderSuccessItem(attachmentListItem)
                    }
                }
                Attachment.AttachmentTypes.LINK -> {
                    binding.imageView.setImageDrawable(linkDefaultImage)
                    renderSuccessItem(attachmentListItem)
                }
                else -> {}
            }

            // Runs for every type, including types that skip the when branches, so the caption is
            // always refreshed.
            binding.descriptionTextView.text = attachment.description.trim()

        }

        /**
         * The progress bar is hidden here and the reload layout is shown in its place.
         */
        private fun renderErrorItem(attachmentListItem : AttachmentListItem) {
            val attachment = attachmentListItem.attachment
            binding.uploadProgressBar.visibility = GONE
            binding.reloadLayout.visibility = VISIBLE

            // Clearing the error with "" rebinds the item through renderSuccessItem, which calls
            // uploadFileToServer again for a slash url.
            binding.reloadImageView.setOnClickListener {
                errorUploadingItem(attachment, "")
            }

            binding.alertImageView.setOnClickListener {
                fragment.onErrorItemClick(attachment, Exception(attachmentListItem.error))
            }
        }

        /**
         * Every bind of an entry whose url still has a slash calls uploadFileToServer again, until
         * the entry is replaced by one without a slash.
         */
        private fun renderSuccessItem(attachmentListItem : AttachmentListItem) {
            val attachment = attachmentListItem.attachment
            binding.reloadLayout.visibility = GONE
            binding.uploadProgressBar.visibility = GONE

            // A url containing a path is a file not yet uploaded to the server
            if (attachment.url.contains("/") && attachment.attachmentType != Attachment.AttachmentTypes.LINK) {
                binding.uploadProgressBar.visibility = VISIBLE
                fragment.uploadFileToServer(attachment)
            }
            else {
                itemView.setOnClickListener {
                    // bindingAdapterPosition is read when the click happens, not at bind time, so
                    // it reflects any inserts or removals since the bind.
                    selectedPosition = bindingAdapterPosition
                    fragment.onListItemClick(attachment, bindingAdapterPosition)
                }
                if (!readOnly)
                    itemView.setOnLongClickListener {
                        selectedPosition = bindingAdapterPosition
                        fragment.onListItemLongClick(attachment, bindingAdapterPosition)
                        // Returning true consumes the long press, so no regular click follows it.
                        true
                    }
            }
        }
    }

    /**
     * Each attachment gets an item with no error. The passed list is only copied, so later changes
     * to it are not shown.
     */
    init {
        this.attachmentListItems.clear()
        for (attachment in attachments)
            attachmentListItems.add(AttachmentListItem(attachment))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryItemViewHolder {
        return GalleryItemViewHolder(
            parent.inflate(R.layout.listitem_attachment_galery, false)
        )
    }

    override fun onBindViewHolder(holder: GalleryItemViewHolder, position: Int) {
        holder.bindItem(attachmentListItems[position])
    }

    override fun getItemCount(): Int = attachmentListItems.size

    fun addItem(attachment: Attachment) {
        attachmentListItems.add(0, AttachmentListItem(attachment))
        notifyItemInserted(0)
    }

    /**
     * Does not notify the RecyclerView, so the caller must refresh it.
     */
    fun clear() {
        attachmentListItems.clear()
    }

    fun deleteItem(attachment: Attachment) {
        // Matches with ==, takes only the first match, and returns silently when nothing matches.
        val item = attachmentListItems.firstOrNull { it.attachment == attachment } ?: return
        val index = attachmentListItems.indexOf(item)
        attachmentListItems.remove(item)
        try {
            notifyItemRemoved(index)
        } catch (_:Exception) {}
    }

    fun replaceItem(attachment: Attachment, newAttachment: Attachment) {
        val item = attachmentListItems.firstOrNull { it.attachment == attachment } ?: return
        val index = attachmentListItems.indexOf(item)
        attachmentListItems.remove(item)

        // Goes in at the same index with an empty error, so the new attachment binds on the
        // success path.
        attachmentListItems.add(index, AttachmentListItem(newAttachment))
        try {
            notifyItemChanged(index)
        } catch (_:Exception) {}


    }

    /**
     * Uses selectedPosition without looking up the attachment, so it replaces whichever row was
     * last clicked.
     */
    fun replaceItem(newAttachment: Attachment) {
        attachmentListItems.removeAt(selectedPosition)
        attachmentListItems.add(selectedPosition, AttachmentListItem(newAttachment))
        try {
            notifyItemChanged(selectedPosition)
        } catch (_:Exception) {}
    }

    /**
     * Keeps the same attachment and only swaps the error text. An empty message returns the item
     * to the success path.
     */
    fun errorUploadingItem(attachment: Attachment, errorMessage : String) {
        val item = attachmentListItems.firstOrNull { it.attachment == attachment } ?: return
        val index = attachmentListItems.indexOf(item)
        attachmentListItems.remove(item)
        attachmentListItems.add(index, AttachmentListItem(item.attachment, errorMessage))
        // notifyItemChanged throws if RecyclerView is computing layout or scrolling. When that
        // happens, the refresh is retried once on the main thread 500 ms later.
        try {
            notifyItemChanged(index)
        }
        catch (_:Exception) {
            try {
                Handler(Looper.getMainLooper()).postDelayed({ notifyItemChanged(index) }, 500)
            }
            catch (_:Exception) {}
        }
    }

    fun itemsCount(): Int = attachmentListItems.size

    /**
     * Callbacks from the adapter to its host for uploads, clicks and errors.
     */
    interface GalleryInterface {
        fun uploadFileToServer(attachment: Attachment)
        fun onListItemClick(attachment: Attachment, position : Int)
        fun onListItemLongClick(attachment: Attachment, position : Int)
        fun onErrorItemClick(attachment: Attachment, e: Exception)
        fun onLoadItemError(e: Exception)
    }
}
