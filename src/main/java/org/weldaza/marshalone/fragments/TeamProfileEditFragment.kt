/*
 * Edits a team's name, motto and logo and hosts its image and link galleries, driven by a view
 * model shared with the host activity. After onViewCreated attaches two observers and calls
 * loadTeamProfileData, every result arrives as a loadState value and is turned into UI here.
 * Saving runs in two stages: checkTeamProfileFill, then CheckTeamProfileSuccess, then
 * saveTeamProfile, then SaveTeamProfileSuccess, which closes the editor. Deletion follows the same
 * pattern through requestDeleteTeamProfile, a confirmation dialog and deleteTeamProfile. A logo
 * goes through a camera-permission check and an activity result, and its file path is written into
 * viewModel.logo.
 */
package org.weldaza.marshalone.fragments

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.adapters.TwoLinesAdapter
import org.weldaza.marshalone.contracts.TeamProfileContract
import org.weldaza.marshalone.databinding.FragmentTeamProfileEditBinding
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.data_objects.TeamProfileFillError
import org.weldaza.marshalone.objects.data_objects.TwoLinesListItem
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.enums.TeamProfileFillErrors
import org.weldaza.marshalone.objects.enums.TeamProfileNavigationAction
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.TeamProfileLoadState
import org.weldaza.utils.ErrorHandler
import org.weldaza.utils.Service
import org.weldaza.utils.images.ImagePicker
import ru.zalrotix.dialog.MDialog
import java.util.Locale
import org.weldaza.utils.ServerAddress

/**
 * Implements ErrorHandler because the fragment passes itself to Service.loadImageIntoView; onError
 * reports failures as a toast.
 */
class TeamProfileEditFragment : Fragment(), ErrorHandler {
    /**
     * Kept nullable so the binding can be dropped in onDestroyView while the fragment object lives
     * on.
     */
    private var _binding: FragmentTeamProfileEditBinding? = null
    /**
     * Valid only from onCreateView until onDestroyView clears _binding; reading it outside that window
     * throws.
     */
    private val binding
        get() = _binding!!

    /**
     * Built in onCreate on the child fragment manager, so it exists before any observer or
     * listener calls it.
     */
    private lateinit var mDialog: MDialog
    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so load state, navigation
     * action, logo and role are shared with other fragments of that activity.
     */
    private val viewModel: TeamProfileContract.ViewModel by sharedViewModel()

    /**
     * Registered as a field initializer, which meets the rule that result launchers be registered
     * before the fragment reaches STARTED; showImagePicker launches it.
     */
    private val logoPickResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The picked image is copied to a temporary file, and that path is both shown in
                // the logo view and stored as the view model's logo.
                val filePath = Service.saveTmpImage(
                    ImagePicker.getImageFromResult(requireContext(), result.resultCode, result.data), "")
                Service.loadImageIntoView(filePath, binding.logoImageView, this)
                viewModel.logo = filePath
            }
        }

    companion object {
        /**
         * Used when the camera permission is requested and matched again in
         * onRequestPermissionsResult.
         */
        const val PERMISSION_REQUEST_CODE: Int = 1011

        @JvmStatic
        fun newInstance(): TeamProfileEditFragment {
            return TeamProfileEditFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDialog = MDialog.getInstance(childFragmentManager)
        // Lets onCreateOptionsMenu add the save and delete items.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentTeamProfileEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set here but cleared only in onDestroy, so the flag stays true while the view is
        // destroyed and recreated.
        viewModel.isTeamProfileEditing = true
        // Each emission first hides the loading overlay; only Loading shows it again.
        viewModel.loadState.observe(viewLifecycleOwner) { loadState ->
            binding.loadingFrameLayout.visibility = View.GONE
            when (loadState) {
                is TeamProfileLoadState.Error ->
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.alert_error,
                            loadState.error.message ?: loadState.error.toString()), Toast.LENGTH_LONG).show()
                TeamProfileLoadState.Loading -> binding.loadingFrameLayout.visibility = View.VISIBLE
                is TeamProfileLoadState.LoadTeamProfileSuccess -> renderView(loadState.teamProfile)
                is TeamProfileLoadState.CheckTeamProfileError -> showFillErrors(loadState.fillErrors)
                is TeamProfileLoadState.CheckTeamProfileSuccess -> viewModel.saveTeamProfile(loadState.teamProfile)
                is TeamProfileLoadState.SaveTeamProfileSuccess ->
                    viewModel.setNavigationAction(TeamProfileNavigationAction.CLOSE_TEAM_PROFILE_EDIT)
                TeamProfileLoadState.DeleteTeamProfileSuccess ->
                    viewModel.setNavigationAction(TeamProfileNavigationAction.CLOSE_TEAM_PROFILE)
                is TeamProfileLoadState.CheckDeleteTeamProfileSuccess -> {
                    // A team in at least one competition cannot be deleted and only gets an info
                    // box; with a count of 0 the user is asked to confirm.
                    if (loadState.competitionsCount > 0) {
                        mDialog.showBox("", getString(R.string.msg_team_in_competition))
                    } else {
                        mDialog.showQuest(
                            "", getString(R.string.team_delete_query)
                        ) { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE)
                                // Deletes the profile carried in the state, not one rebuilt from
                                // the form fields.
                                viewModel.deleteTeamProfile(loadState.teamProfile)
                        }
                    }
                }
            }
        }

        // Only the three actions below are handled; every other action, including
        // CLOSE_TEAM_PROFILE_EDIT, is ignored here.
        viewModel.navigationAction.observe(viewLifecycleOwner) {
            when(it) {
                // An empty TeamProfile clears the form and shows the edit cards.
                TeamProfileNavigationAction.EDIT_TEAM_PROFILE -> renderView(TeamProfile())
                TeamProfileNavigationAction.SELECT_TEAM -> renderView(TeamProfile(), TeamProfileNavigationAction.SELECT_TEAM)
                TeamProfileNavigationAction.CLOSE_REQUEST -> {
                    // The trimmed field texts are compared with the view model's data; if they
                    // differ the user must confirm, and a negative answer keeps the editor open.
                    if (viewModel.isTeamProfileChanged(binding.nameEditText.text.toString().trim(),
                                                       binding.mottoEditText.text.toString().trim())) {
                        mDialog.showQuest("", getString(R.string.msg_class_profile_changed)) { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                viewModel.setNavigationAction(TeamProfileNavigationAction.CLOSE_TEAM_PROFILE_EDIT)
                            }
                        }
                    } else {
                        viewModel.setNavigationAction(TeamProfileNavigationAction.CLOSE_TEAM_PROFILE_EDIT)
                    }
                }
                else -> {}
            }

        }

        // Called after both observers are attached, so the states it produces reach them.
        viewModel.loadTeamProfileData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any callback that reads binding throws until onCreateView runs again.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.isTeamProfileEditing = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.team_profile_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The menu item takes the same validation path as the save button.
            R.id.mnuSaveTeamProfile -> saveTeamProfile()
            R.id.mnuDeleteTeam -> {
                // Only asks the view model to check; the confirmation or refusal arrives as
                // CheckDeleteTeamProfileSuccess.
                viewModel.requestDeleteTeamProfile()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Starts by hiding all four cards and then shows the set that matches the action. The adapter,
     * listeners, text fields, logo and both galleries are set again on every call.
     */
    private fun renderView(teamProfile: TeamProfile, action: TeamProfileNavigationAction = TeamProfileNavigationAction.EDIT_TEAM_PROFILE) {
        binding.findTeamCardView.visibility = View.GONE
        binding.teamDataCardView.visibility = View.GONE
        binding.imagesGalleryCard.visibility = View.GONE
        binding.linksGalleryCard.visibility = View.GONE

        // The lookup maps each team that viewModel.teams returns for the typed text to an item
        // with name as title, motto as second line and tUid as id.
        binding.findTeamAutocompleteTextView.setAdapter(
            TwoLinesAdapter(
                requireContext(),
                3) {
                val result = ArrayList<TwoLinesListItem>()
                for(e in viewModel.teams(it)) {
                    result.add(TwoLinesListItem(
                        e.name, e.motto, e.tUid)
                    )
                }
                result
            })

        // setText with false writes the title without filtering again, then the chosen team's
        // profile is loaded by its id.
        binding.findTeamAutocompleteTextView.setOnItemClickListener { adapterView, view, i, l ->
            binding.findTeamAutocompleteTextView.setText(
                (adapterView.getItemAtPosition(i) as TwoLinesListItem).title, false)
            viewModel.loadTeamProfileData(
                (adapterView.getItemAtPosition(i) as TwoLinesListItem).id)
        }
        binding.newTeamMaterialButton.setOnClickListener {
            viewModel.newTeamProfile()
        }
        when (action) {
            TeamProfileNavigationAction.SELECT_TEAM -> {
                binding.findTeamCardView.visibility = View.VISIBLE
                binding.findTeamAutocompleteTextView.requestFocus()
            }
            TeamProfileNavigationAction.EDIT_TEAM_PROFILE -> {
                binding.teamDataCardView.visibility = View.VISIBLE
                binding.imagesGalleryCard.visibility = View.VISIBLE
                binding.linksGalleryCard.visibility = View.VISIBLE
                binding.nameEditText.requestFocus()
            }
            else -> {}
        }

        binding.cancelImageButton.setOnClickListener {
            viewModel.setNavigationAction(TeamProfileNavigationAction.CLOSE_TEAM_PROFILE_EDIT)
        }
        binding.saveImageButton.setOnClickListener {
            saveTeamProfile()
        }


        binding.nameEditText.setText(teamProfile.name)
        binding.mottoEditText.setText(teamProfile.motto)

        // An empty url skips loading, so the view keeps its current image. A url such as "a/b.png"
        // is loaded as given, while "b.png" is appended to the files path.
        if(teamProfile.logo.url.isNotEmpty()) {
            // A bare file name is resolved against the file server
            Service.loadImageIntoView(
                if(teamProfile.logo.url.contains("/"))
                    teamProfile.logo.url
                else
                    ServerAddress.url("http://files.example:6571") + "/files/" + "TEAM".lowercase(Locale.ENGLISH) + "/uid/" + teamProfile.logo.url, binding.logoImageView, this)
            // The tag holds the raw url, not the resolved address.
            view!!.findViewById<ImageView>(R.id.logoImageView).tag = teamProfile.logo.url
        }

        initImageListener(binding.logoImageView)

        // Galleries can be changed only by an owner. Every renderView call replaces the pair of
        // gallery fragments. commitAllowingStateLoss avoids an exception if state was already
        // saved, but such a commit is lost on restore.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.imagesGalleryFrame,
                AttachmentGalleryFragment.newInstance(
                    Attachment.AttachmentTypes.IMAGE,
                    teamProfile.tUid,
                    MiscObjectType.TEAM,
                    5,
                    getString(R.string.s_images_gallery),
                    viewModel.role != Role.OWNER
                )
            )
            .commitAllowingStateLoss()

        // Same team, object type and read-only flag as the image gallery, but for LINK
        // attachments.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.linksGalleryFrame,
                AttachmentGalleryFragment.newInstance(
                    Attachment.AttachmentTypes.LINK,
                    teamProfile.tUid,
                    MiscObjectType.TEAM,
                    5,
                    getString(R.string.s_links),
                    viewModel.role != Role.OWNER
                )
            )
            .commitAllowingStateLoss()
    }

    /**
     * Only starts validation; the save itself follows CheckTeamProfileSuccess.
     */
    private fun saveTeamProfile() {
        viewModel.checkTeamProfileFill(
            binding.nameEditText.text.toString().trim(),
            binding.mottoEditText.text.toString().trim()
        )
    }

    private fun clearFillErrors() {
        binding.nameTextInputLayout.error = null
        binding.mottoTextInputLayout.error = null
    }

    /**
     * Old messages are cleared first, so a fixed field loses its error. Both handled error kinds
     * target the name layout, and if both are present the later one in the list wins.
     */
    private fun showFillErrors(fillErrors: ArrayList<TeamProfileFillError>) {
        clearFillErrors()
        for (error in fillErrors) {
            when (error.errorType) {
                TeamProfileFillErrors.EMPTY_NAME ->
                    binding.nameTextInputLayout.error = error.errorMessage
                TeamProfileFillErrors.NAME_ALREADY_EXISTS ->
                    binding.nameTextInputLayout.error = error.errorMessage
                else -> {}
            }
        }
    }

    /**
     * A tap picks a new logo, asking for the camera permission first if needed; a long press
     * offers to remove it.
     */
    private fun initImageListener(imageView: ImageView) {
        imageView.setOnClickListener {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
            ) {
                showImagePicker()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    PERMISSION_REQUEST_CODE
                )
            }
        }
        imageView.setOnLongClickListener {
            mDialog.showQuest(
                "", getString(R.string.msg_delete_image_question)
            ) { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    imageView.setImageResource(R.drawable.no_image)
                    // A null logo marks removal, and the placeholder image is shown in its place.
                    viewModel.logo = null
                }
            }
            // Returning true consumes the long press, so the click listener does not fire as well.
            true
        }
    }

    /**
     * The flag is passed on to ImagePicker.getPickImageIntent; every call except the one after a
     * declined camera prompt uses the default true.
     */
    private fun showImagePicker(isCameraGranted: Boolean = true) {
        logoPickResult.launch(
            ImagePicker.getPickImageIntent(
                requireContext(),
                getString(R.string.s_competitor_photo_pick),
                isCameraGranted
            )
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // A grant opens the picker right away.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImagePicker()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Positive asks for the permission again, so this cycle can repeat; negative
                    // opens the picker with false; any other button does nothing.
                    mDialog.showQuest(
                        "", getString(R.string.msg_ask_for_camera_permission)
                    ) { _, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                PERMISSION_REQUEST_CODE
                            )
                            DialogInterface.BUTTON_NEGATIVE -> showImagePicker(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * e may be null; Kotlin's toString on a null reference then yields "null" for the message.
     */
    override fun onError(e: Exception?) {
        Toast.makeText(
            requireContext(),
            getString(R.string.msg_load_image_error,
                e?.message ?: e.toString()),
            Toast.LENGTH_LONG).show()
    }
}
