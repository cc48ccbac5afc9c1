/*
 * Keeps the attachment list for one object and runs each database or network call on the IO
 * dispatcher. setGalleryParams must run first, because every call reads the object type, uid and
 * attachment type it stores. Success callbacks switch to the main dispatcher before they change
 * mAttachments and set the state, so the list is mutated only on the main thread; error callbacks
 * post directly from the worker. Upload outcomes are handled by separate handler objects that
 * receive this view model and the attachment.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.contracts.AttachmentContract
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.NetworkRepositoryContract
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.AttachmentLoadState
import org.weldaza.utils.Constants
import org.weldaza.utils.ServerAddress

/**
 * Gallery of one object's attachments. Database and network results arrive on IO threads and reach
 * the view only through attachmentLoadState.
 */
class AttachmentViewModel(
    val db: DatabaseRepositoryContract,
    private val network: NetworkRepositoryContract
) : AttachmentContract.ViewModel() {

    /**
     * This is the single channel to the view. Each operation ends in one state, and an observer
     * sees only the latest state.
     */
    override val attachmentLoadState = MutableLiveData<AttachmentLoadState>()

    override val objectType: MiscObjectType
        get() = mObjectType
    override val objectUid: String
        get() = mObjectUid
    override val attachmentType: Attachment.AttachmentTypes
        get() = mAttachmentType
    /**
     * Returns the backing list itself rather than a copy.
     */
    override val attachments: ArrayList<Attachment>
        get() = mAttachments
    override val galleryTitle: String
        get() = mGalleryTitle
    override val maxItemsCount: Int
        get() = mMaxItemsCount
    override val isReadOnly: Boolean
        get() = mIsReadOnly

    /**
     * These defaults hold until setGalleryParams is called: a read-only image gallery for a race
     * with a maximum of 0 items.
     */
    private var mObjectType = MiscObjectType.RACE
    private var mObjectUid = ""
    private var mAttachmentType = Attachment.AttachmentTypes.IMAGE
    private val mAttachments = ArrayList<Attachment>()
    private var mGalleryTitle = ""
    private var mMaxItemsCount = 0
    private var mIsReadOnly = true

    override fun setGalleryParams(
        objectType: MiscObjectType,
        objectUid: String,
        attachmentType: Attachment.AttachmentTypes,
        title: String,
        maxItems: Int,
        readOnly: Boolean
    ) {
        mObjectType = objectType
        mObjectUid = objectUid
        mAttachmentType = attachmentType
        mGalleryTitle = title
        mMaxItemsCount = maxItems
        mIsReadOnly = readOnly
    }

    override fun getAttachmentList() {
        // Loading is posted, so it can reach the observer after this call has returned.
        attachmentLoadState.postValue(AttachmentLoadState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            db.attachments(mObjectUid, mAttachmentType, {
                attachmentLoadState.postValue(AttachmentLoadState.Error(it))
            }, { list ->
                viewModelScope.launch(Dispatchers.Main) {
                    // The stored list is replaced as a whole, in the same main-thread step that
                    // announces it.
                    mAttachments.clear()
                    mAttachments.addAll(list)
                    attachmentLoadState.value = AttachmentLoadState.ListLoaded(list)
                }
            })
        }
    }

    /**
     * An image goes through resizing; when its upload fails after resizing, the resized copy is
     * saved instead. Either way the saved copy replaces the original attachment.
     */
    override fun uploadFileToServer(attachment: Attachment) {
        viewModelScope.launch(Dispatchers.IO) {
            // Images go to uploadImageToServer with an image result handler. Every other type uses
            // the plain file upload with BinaryUploadErrorHandler, which posts UploadError.
            if (attachment.attachmentType == Attachment.AttachmentTypes.IMAGE)
                network.uploadImageToServer(mObjectType, attachment.url,
                    ImageUploadResultHandler(this@AttachmentViewModel, attachment),
                    BinaryUploadedUidHandler(attachment, this@AttachmentViewModel))
            else
                network.uploadFileToServer(mObjectType, attachment.url,
                    BinaryUploadErrorHandler(this@AttachmentViewModel, attachment),
                    BinaryUploadedUidHandler(attachment, this@AttachmentViewModel))
        }
    }

    /**
     * The server keeps files by uid, so the extension added after upload is dropped from the
     * address; the local copy keeps the full name.
     */
    override fun downloadFileFromServer(attachment: Attachment) {
        // For example, object type RACE puts "race" into the path, and an url "abc.jpg" is
        // requested as "abc". A name without a dot is used whole.
        val serverFilePath = ServerAddress.url(Constants.FILE_SERVER) + mObjectType.name.lowercase(Locale.ENGLISH) +
                Constants.FILE_SERVER_READ + attachment.url.substringBeforeLast(".")
        viewModelScope.launch(Dispatchers.IO) {
            network.downloadFileFromServer(serverFilePath, attachment.url, {
                attachmentLoadState.postValue(AttachmentLoadState.FileError(it))
            }, {
                attachmentLoadState.postValue(AttachmentLoadState.Downloaded(it))
            })
        }
    }

    override fun addAttachment(url: String, description: String) {
        val attachment = Attachment(mAttachmentType, url, description)
        viewModelScope.launch(Dispatchers.IO) {
            // The list changes only after the database confirms the save, and it is the saved copy
            // that gets inserted.
            db.saveAttachment(mObjectType, mObjectUid, attachment, {
                attachmentLoadState.postValue(AttachmentLoadState.Error(it))
            }, { saved ->
                // New items go first, as in the gallery list.
                viewModelScope.launch(Dispatchers.Main) {
                    mAttachments.add(0, saved)
                    attachmentLoadState.value = AttachmentLoadState.NewAdded(saved)
                }
            })
        }
    }

    override fun deleteAttachment(attachment: Attachment) {
        viewModelScope.launch(Dispatchers.IO) {
            db.deleteAttachment(mObjectType, mObjectUid, attachment, {
                attachmentLoadState.postValue(AttachmentLoadState.Error(it))
            }, { deleted ->
                viewModelScope.launch(Dispatchers.Main) {
                    // remove matches by equals. When no equal item is in the list, nothing
                    // changes, but Deleted is still reported.
                    mAttachments.remove(deleted)
                    attachmentLoadState.value = AttachmentLoadState.Deleted(deleted)
                }
            })
        }
    }

    /**
     * Only the description changes; the attachment with the same url is replaced.
     */
    override fun changeAttachment(attachment: Attachment) {
        viewModelScope.launch(Dispatchers.IO) {
            db.saveAttachment(mObjectType, mObjectUid, attachment, {
                attachmentLoadState.postValue(AttachmentLoadState.Error(it))
            }, { changed ->
                viewModelScope.launch(Dispatchers.Main) {
                    // If no attachment has that url, the list stays as it is, yet Changed is still
                    // sent.
                    val index = mAttachments.indexOfFirst { it.url == changed.url }
                    if (index >= 0) mAttachments[index] = changed
                    attachmentLoadState.value = AttachmentLoadState.Changed(changed)
                }
            })
        }
    }
}
