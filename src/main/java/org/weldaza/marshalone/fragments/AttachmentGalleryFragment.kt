/*
 * Shows and edits the attachments of one type (image, file, link or track) that belong to one
 * object, with a counter against a maximum. The factory's arguments are passed to the view model
 * in onCreate. onViewCreated observes attachmentLoadState and sends each state to an adapter call
 * or a render method, then requests the list. Adding goes from the add button through a picker
 * result to a description dialog and then to viewModel.addAttachment. Taps on adapter items come
 * back through the GalleryInterface callbacks and end in view model calls, whose results return as
 * new load states.
 */
package org.weldaza.marshalone.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.activity.ShowImageDialog
import org.weldaza.marshalone.adapters.GalleryAdapter
import org.weldaza.marshalone.contracts.AttachmentContract
import org.weldaza.marshalone.databinding.FragmentAttachmentGaleryBinding
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.TrackType
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.misc.Attachment.AttachmentTypes
import org.weldaza.marshalone.objects.misc.Attachment.AttachmentTypes.FILE
import org.weldaza.marshalone.objects.misc.Attachment.AttachmentTypes.IMAGE
import org.weldaza.marshalone.objects.misc.Attachment.AttachmentTypes.LINK
import org.weldaza.marshalone.objects.misc.Attachment.AttachmentTypes.TRACK
import org.weldaza.marshalone.objects.state_models.AttachmentLoadState
import org.weldaza.utils.Service
import org.weldaza.utils.fileName
import ru.zalrotix.dialog.MDialog

/**
 * A simple [Fragment] subclass.
 * Use the [AttachmentGalleryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AttachmentGalleryFragment : Fragment(), GalleryAdapter.GalleryInterface {

    // arguments names
    companion object {

        /**
         * Bundle keys. OBJECT_TYPE and OBJECT_UID are public because onListItemClick reuses them
         * as extras for ShowImageDialog.
         */
        private const val GALLERY_TITLE = "title"
        private const val MAX_ITEMS = "maxItems"
        const val OBJECT_TYPE = "objectType"
        const val OBJECT_UID = "objectUid"

        /**
         * Enum arguments are stored by name and turned back into enums with valueOf in onCreate,
         * so the two sides must use the same keys.
         */
        fun newInstance(
            attachmentType: AttachmentTypes,
            objectUID: String,
            objectType: MiscObjectType,
            maxItemsCount: Int,
            galleryTitle: String,
            readOnly: Boolean
        ) = AttachmentGalleryFragment().apply {
            arguments = bundleOf(
                "attachmentType" to attachmentType.name,
                OBJECT_UID to objectUID,
                OBJECT_TYPE to objectType.name,
                MAX_ITEMS to maxItemsCount,
                GALLERY_TITLE to galleryTitle,
                "readOnly" to readOnly,
            )
        }
    }

    /**
     * A parent fragment may implement this to be told before the gallery starts another activity
     * or picker.
     */
    interface GalleryFragmentInterface {
        fun beforeOpenNewActivity()
    }

    /**
     * Set only between onCreateView and onDestroyView. Reading binding outside that window throws,
     * because of the !! in the getter.
     */
    private var _binding: FragmentAttachmentGaleryBinding? = null
    private val binding get() = _binding!!
    private val viewModel by viewModel<AttachmentContract.ViewModel>()
    /**
     * Starts as an empty adapter so that the Loading state can call clear() before any list
     * arrives. renderListView replaces it, and later add, delete and change calls act on the
     * replacement.
     */
    private var galleryAdapter = GalleryAdapter(this)
    private lateinit var mDialog: MDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // An absent or unknown type name makes valueOf throw. The arguments must therefore
            // come from newInstance.
            val objectType = MiscObjectType.valueOf(it.getString(OBJECT_TYPE) ?: "")
            val objectUid = it.getString(OBJECT_UID) ?: ""
            val attachmentType = AttachmentTypes.valueOf(it.getString("attachmentType") ?: "")
            val galleryTitle = it.getString(GALLERY_TITLE) ?: ""
            // getInt and getBoolean return 0 and false for missing keys, which would mean no items
            // allowed and an editable gallery.
            viewModel.setGalleryParams(
                objectType,
                objectUid,
                attachmentType,
                galleryTitle,
                it.getInt(MAX_ITEMS),
                it.getBoolean("readOnly")
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentAttachmentGaleryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title and read-only flag are read from the view model, which onCreate filled from
        // the arguments.
        binding.titleTextView.text = viewModel.galleryTitle

        if (viewModel.isReadOnly) {
            binding.addMaterialButton.visibility = GONE
        } else {
            binding.addMaterialButton.visibility = VISIBLE
            binding.addMaterialButton.setOnClickListener { selectAttachmentToAdd() }
        }

        with(binding.attachmentsRecyclerView) {
            // A pool size of 0 for view type 0 keeps no spare holders of that type. Every holder
            // leaving the cache is dropped instead of rebound.
            recycledViewPool.setMaxRecycledViews(0, 0)
            // Keeps up to maxItemsCount off-screen item views cached. With a maximum of 5, all
            // five can stay bound while scrolled away.
            setItemViewCacheSize(viewModel.maxItemsCount)
            setHasFixedSize(true)
        }

        val attachmentLoadState = viewModel.attachmentLoadState

        // Each state first shows the list, hides the progress bar and closes any mDialog progress.
        // Loading then reverses the first two, so only it leaves the spinner visible.
        attachmentLoadState.observe(viewLifecycleOwner, { loadState ->
            binding.loadingProgressBar.visibility = GONE
            binding.attachmentsRecyclerView.visibility = VISIBLE
            // mDialog is assigned at the end of onViewCreated. LiveData only delivers to a started
            // lifecycle, which comes after this method returns, so the assignment happens before
            // this line first runs.
            mDialog.hide()
            when (loadState) {
                is AttachmentLoadState.Error -> {
                    Snackbar.make(
                        requireView(), getString(
                            R.string.alert_error,
                            loadState.error.message ?: loadState.error.toString()
                        ), Snackbar.LENGTH_LONG
                    ).show()
                }
                is AttachmentLoadState.Loading -> {
                    binding.loadingProgressBar.visibility = VISIBLE
                    binding.attachmentsRecyclerView.visibility = INVISIBLE
                    // Empties the current adapter while a new list loads. The list itself is
                    // hidden as INVISIBLE, not GONE, so it keeps its layout space.
                    galleryAdapter.clear()
                }
                is AttachmentLoadState.ListLoaded -> renderListView(loadState.attachments)
                is AttachmentLoadState.NewAdded -> renderAddedAttachment(loadState.attachment)
                is AttachmentLoadState.Changed -> {
                    // Swaps in the changed attachment, for example one with a new description
                    // coming back from ShowImageDialog.
                    galleryAdapter.replaceItem(loadState.attachment)
                }
                is AttachmentLoadState.Deleted -> renderDeleteAttachment(loadState.attachment)
                is AttachmentLoadState.Downloaded -> Snackbar.make(
                    requireView(), getString(
                        R.string.msg_file_downloaded, loadState.file.canonicalPath
                    ), Snackbar.LENGTH_LONG
                ).show()
                is AttachmentLoadState.Uploaded -> galleryAdapter.replaceItem(
                    loadState.attachment, loadState.uploadedAttachment
                )
                is AttachmentLoadState.FileError -> Snackbar.make(
                    requireView(), getString(
                        R.string.msg_fileserver_error,
                        loadState
                    ), Snackbar.LENGTH_LONG
                ).show()
                is AttachmentLoadState.UploadError -> {
                    // Marks the item as failed. A tap on it then reaches onErrorItemClick.
                    galleryAdapter.errorUploadingItem(
                        loadState.attachment,
                        loadState.error.message.toString()
                    )
                }
            }

        })


        // Requested after the observer is registered, so the resulting states reach it.
        viewModel.getAttachmentList()
        mDialog = MDialog.getInstance(childFragmentManager)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Runs on every ListLoaded state. It builds a fresh adapter with the object type, the
     * read-only flag and the placeholder icons for documents and links.
     */
    private fun renderListView(attachments: ArrayList<Attachment>) {
        binding.loadingProgressBar.visibility = GONE
        binding.attachmentsRecyclerView.visibility = VISIBLE
        setAddButtonVisibility(attachments.size)

        galleryAdapter = GalleryAdapter(
            this,
            viewModel.objectType,
            attachments,
            viewModel.isReadOnly,
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_fd_document),
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_link_opacity_50)
        )
        view!!.findViewById<RecyclerView>(R.id.attachmentsRecyclerView).adapter =
            galleryAdapter
    }

    /**
     * Scrolls to the first position after adding. The counter and the add button are then
     * recomputed from the adapter's new size.
     */
    private fun renderAddedAttachment(attachment: Attachment) {
        galleryAdapter.addItem(attachment)
        view!!.findViewById<RecyclerView>(R.id.attachmentsRecyclerView).layoutManager?.scrollToPosition(
            0
        )
        setAddButtonVisibility(galleryAdapter.itemsCount())
    }

    private fun renderDeleteAttachment(attachment: Attachment) {
        galleryAdapter.deleteItem(attachment)
        setAddButtonVisibility(galleryAdapter.itemsCount())
    }

    /**
     * Updates the "count / max" label and shows the add button only while the gallery is editable
     * and under its limit. For example, 3 items with a maximum of 5 shows "3 / 5" with the button;
     * 5 items hides it.
     */
    private fun setAddButtonVisibility(itemsCount: Int) {
        binding.countTextView.text = "${itemsCount}" + " / " + "${viewModel.maxItemsCount}"
        if (itemsCount < viewModel.maxItemsCount && !viewModel.isReadOnly) {
            binding.addMaterialButton.visibility = VISIBLE
        } else {
            binding.addMaterialButton.visibility = GONE
        }
    }


    /**
     * Only a successful result with a data intent goes on. A null data string becomes an empty URI
     * string.
     */
    private val pickAttachment = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.let { file ->
                afterAttachmentSelected(file.dataString ?: "")
            }
        }
    }

    /**
     * Any exception from the cast is swallowed. A parent that is missing or doesn't implement the
     * interface is simply not notified.
     */
    private fun selectAttachmentToAdd() {
        try {
            (parentFragment as GalleryFragmentInterface).beforeOpenNewActivity()
        } catch (_: Exception) {
        }

        when (viewModel.attachmentType) {
            IMAGE -> {
                val pickPhoto = Intent(Intent.ACTION_PICK)
                pickPhoto.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*"
                )
                pickAttachment.launch(pickPhoto)
            }
            FILE -> {

                // Each pair covers the old and the Office Open XML format of one document kind.
                val mimeTypes = arrayOf(
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                    "text/plain",
                    "application/pdf",
                    "application/gpx"
                )

                val getContent = Intent(Intent.ACTION_GET_CONTENT)
                getContent.addCategory(Intent.CATEGORY_OPENABLE)

                getContent.type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
                if (mimeTypes.isNotEmpty()) {
                    getContent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                }


                pickAttachment.launch(
                    Intent.createChooser(
                        getContent, getString(R.string.s_select_file)
                    )
                )
            }
            // Links need no picker. The dialog opens directly with an empty URI and the link is
            // typed in.
            LINK -> {
                afterAttachmentSelected("")
            }
            // Tracks use no MIME filter, so any openable file can be chosen.
            TRACK -> {
                val getContent = Intent(Intent.ACTION_GET_CONTENT)
                getContent.addCategory(Intent.CATEGORY_OPENABLE)
                getContent.type = "*/*"
                pickAttachment.launch(
                    Intent.createChooser(getContent, getString(R.string.s_select_track_file))
                )
            }
        }
    }

    /**
     * Builds one dialog whose title and input depend on the attachment type. The positive button,
     * or for tracks a list tap, passes the result to viewModel.addAttachment.
     */
    private fun afterAttachmentSelected(selectedFileUri: String) {
        val attachmentType = viewModel.attachmentType
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val input = EditText(requireContext())
        when (attachmentType) {
            IMAGE -> {
                builder.setTitle(getString(R.string.s_enter_description))
                input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
            FILE -> {
                builder.setTitle(getString(R.string.s_enter_description))
                input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                // Pre-fills the description with the picked file's display name, or leaves it
                // empty if the name can't be resolved.
                input.setText(Uri.parse(selectedFileUri).fileName(builder.context) ?: "")
            }
            LINK -> {
                builder.setTitle(getString(R.string.s_enter_link))
                input.inputType = InputType.TYPE_CLASS_TEXT
            }
            TRACK -> {
                builder.setTitle(getString(R.string.select_track_type))
                // Starts from every TrackType and removes each one whose name matches an existing
                // attachment's description. With three types and one already used, two are
                // offered.
                val tracksStrList = mutableListOf<TrackType>()
                tracksStrList.addAll(TrackType.values())
                // track types already used by existing attachments are not offered again
                viewModel.attachments.forEach {
                    val str = tracksStrList.find { trackRes -> trackRes.name == it.description }
                    str?.also { str -> tracksStrList.remove(str) }
                }
                // which indexes the filtered list, in the same order as the labels shown. The
                // chosen type's name is stored as the description.
                builder.setItems(tracksStrList.map { getString(it.stringId) }
                    .toTypedArray<CharSequence>()) { _, which ->
                    viewModel.addAttachment(selectedFileUri, tracksStrList[which].name)
                }
            }
        }

        // For TRACK the input field is never placed in the dialog. Its text stays empty, so this
        // OK adds nothing, and adding happens only through the list tap above.
        if (attachmentType == TRACK) {
            builder.setPositiveButton(getString(R.string.btn_ok)) { _, _ ->
                val description = input.text.toString().trim()
                if (description.isNotEmpty()) viewModel.addAttachment(selectedFileUri, description)
            }
        } else {
            builder.setView(input)
            // A link's typed text serves as both its address and its description. Images and files
            // send the picked URI along with the typed description, which may be empty.
            builder.setPositiveButton(getString(R.string.btn_ok)) { _, _ ->
                val description = input.text.toString().trim()
                viewModel.addAttachment(
                    if (attachmentType == LINK) description else selectedFileUri,
                    description
                )
            }
        }

        builder.setNegativeButton(getString(R.string.btn_cancel)) { dialog, _ -> dialog.cancel() }

        builder.show()
    }

    /**
     * Notifies the parent first, then acts by type. Images open in an editor, files and tracks
     * offer a download, and links open in a browser.
     */
    override fun onListItemClick(attachment: Attachment, position: Int) {
        try {
            (parentFragment as GalleryFragmentInterface).beforeOpenNewActivity()
        } catch (_: Exception) {
        }

        when (attachment.attachmentType) {
            IMAGE -> {
                val intent = Intent(requireContext(), ShowImageDialog::class.java)
                intent.putExtra(OBJECT_UID, viewModel.objectUid)
                intent.putExtra(OBJECT_TYPE, viewModel.objectType.name)
                intent.putExtra("readOnly", viewModel.isReadOnly)
                intent.putExtra("attachment", attachment)
                // The editor's result returns through editDescription, which passes the edited
                // attachment to changeAttachment.
                editDescription.launch(intent)
            }
            FILE, TRACK -> {
                val result: ((dialog: DialogInterface?, which: Int) -> Unit) =
                    { _, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // This progress dialog is closed by the observer when the next load
                            // state arrives, whether Downloaded or an error.
                            mDialog.showProgress("", getString(R.string.s_loading))
                            viewModel.downloadFileFromServer(attachment)
                        }
                    }
                mDialog.showQuest(
                    "",
                    getString(R.string.msg_download_file_from_server_question), result
                )
            }
            LINK -> {
                val url = if (!attachment.url.startsWith("http://") && !attachment.url.startsWith("https://"))
                    "http://${attachment.url}"
                else
                    attachment.url
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(browserIntent)
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private val editDescription = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK && it.data != null) {
            // The dialog must send back the edited attachment under the same "attachment" key it
            // was given.
            val description = it.data?.getParcelableExtra<Attachment>("attachment")
            description?.let { att -> viewModel.changeAttachment(att) }
        }
    }

    /**
     * Vibrates and asks for confirmation. Only the positive button deletes, and the deletion
     * returns as a Deleted state.
     */
    override fun onListItemLongClick(attachment: Attachment, position: Int) {
        Service.vibrate(requireContext())
        val result: ((dialog: DialogInterface?, which: Int) -> Unit) =
            { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    viewModel.deleteAttachment(attachment)
                }
            }
        mDialog.showQuest(
            "", getString(R.string.msg_delete_attachment_question), result
        )
    }

    /**
     * Same delete confirmation as a long press, with the error message shown in the question.
     */
    override fun onErrorItemClick(attachment: Attachment, e: Exception) {
        Service.vibrate(requireContext())
        val result: ((dialog: DialogInterface?, which: Int) -> Unit) =
            { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    viewModel.deleteAttachment(attachment)
                }
            }
        mDialog.showQuest(
            "", getString(R.string.msg_delete_error_attachment_question,
                e.message), result
        )
    }


    /**
     * Exceptions here are ignored. If the fragment is no longer attached, requireContext throws
     * and the toast is skipped.
     */
    override fun onLoadItemError(e: Exception) {
        try {
            Toast.makeText(
                requireContext(), getString(
                    R.string.msg_load_image_error,
                    e.message
                ), Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
        }
    }

    /**
     * The upload result returns through the observer as Uploaded or UploadError.
     */
    override fun uploadFileToServer(attachment: Attachment) {
        viewModel.uploadFileToServer(attachment)
    }
}
