/*
 * Shows a team's profile: name, motto, logo and two attachment galleries, with an edit entry point
 * for some roles. The fragment observes the shared view model's load state and renders the profile
 * only on success. It asks for the data once its view exists, and asks again when the edit screen
 * reports that it closed. The view binding is valid only between onCreateView and onDestroyView.
 */
package org.weldaza.marshalone.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.activity.ShowImageDialog
import org.weldaza.marshalone.contracts.TeamProfileContract
import org.weldaza.marshalone.databinding.FragmentTeamProfileViewBinding
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.enums.TeamProfileNavigationAction
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.TeamProfileLoadState
import org.weldaza.utils.ErrorHandler
import org.weldaza.utils.Service
import java.util.Locale
import org.weldaza.utils.ServerAddress

class TeamProfileViewFragment : Fragment(), ErrorHandler {

    private var _binding: FragmentTeamProfileViewBinding? = null
    /**
     * Throws if read outside the view's lifetime, so any use from a late callback must happen
     * while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so the edit screen and this
     * fragment see the same load state and navigation actions.
     */
    private val viewModel: TeamProfileContract.ViewModel by sharedViewModel()

    companion object {

        @JvmStatic
        fun newInstance(): TeamProfileViewFragment {
            return TeamProfileViewFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentTeamProfileViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // observe loadState
        viewModel.loadState.observe(viewLifecycleOwner) {
            // Every emission hides the spinner first, so both Error and Success clear it; only
            // Loading shows it again.
            binding.loadingFrameLayout.visibility = View.GONE
            when (it) {
                is TeamProfileLoadState.Error -> Toast.makeText(
                    requireContext(),
                    getString(R.string.alert_error, it.error.message ?: it.error),
                    Toast.LENGTH_LONG
                ).show()
                is TeamProfileLoadState.LoadTeamProfileSuccess -> renderView(it.teamProfile)
                TeamProfileLoadState.Loading -> {
                    binding.loadingFrameLayout.visibility = View.VISIBLE
                }
                else -> {}
            }
        }

        viewModel.navigationAction.observe(viewLifecycleOwner) { action ->
            when (action) {
                // Reloads after editing, so saved changes appear without recreating the fragment.
                TeamProfileNavigationAction.CLOSE_TEAM_PROFILE_EDIT -> viewModel.loadTeamProfileData()
                else -> {}
            }

        }

        // load team profile
        viewModel.loadTeamProfileData()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy isn't held while the fragment lives
        // on.
        _binding = null
    }

    private fun renderView(teamProfile: TeamProfile) {
        // Only MAIN_ORG sees the edit button, while write access to the galleries and logo dialog
        // is tied to OWNER.
        binding.editTeamProfileImageButton.visibility =
            if (viewModel.role == Role.MAIN_ORG) View.VISIBLE else View.GONE
        binding.nameTextView.text = teamProfile.name
        binding.mottoTextView.text = teamProfile.motto
        // With an empty logo URL, no image is loaded and the logo gets no click listener.
        if (teamProfile.logo.url.isNotEmpty()) {
            // a bare uid is resolved against the file server
            val imageUrl = if (teamProfile.logo.url.contains("/")) {
                teamProfile.logo.url
            } else {
                ServerAddress.url("http://app-server.example:6571") + "/files/" + "TEAM".lowercase(Locale.ENGLISH) + "/uid/" + teamProfile.logo.url
            }
            // Passing this as the ErrorHandler routes load failures to onError.
            Service.loadImageIntoView(imageUrl, binding.logoImageView, this)
            binding.logoImageView.setOnClickListener {
                // show logo in dialog
                val intent = Intent(requireContext(), ShowImageDialog::class.java).apply {
                    putExtra("objectUid", teamProfile.tUid)
                    putExtra("objectType", "TEAM")
                    // Every role other than OWNER opens the dialog read-only.
                    putExtra("readOnly", viewModel.role != Role.OWNER)
                    putExtra(
                        "attachment",
                        Attachment(
                            attachmentType = Attachment.AttachmentTypes.IMAGE,
                            url = teamProfile.logo.url,
                        )
                    )
                }
                startActivity(intent)
            }
        }
        binding.editTeamProfileImageButton.setOnClickListener {
            viewModel.setNavigationAction(TeamProfileNavigationAction.EDIT_TEAM_PROFILE)
        }
        // Both galleries use replace, so each reload swaps in fresh galleries instead of stacking
        // them. commitAllowingStateLoss lets a render that arrives after state is saved go
        // through, where commit would throw.
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.imagesGalleryFrame,
                AttachmentGalleryFragment.newInstance(
                    attachmentType = Attachment.AttachmentTypes.IMAGE,
                    objectUID = teamProfile.tUid,
                    objectType = MiscObjectType.TEAM,
                    maxItemsCount = 5,
                    galleryTitle = getString(R.string.s_images_gallery),
                    readOnly = viewModel.role != Role.OWNER
                )
            )
            .commitAllowingStateLoss()
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.linksGalleryFrame,
                AttachmentGalleryFragment.newInstance(
                    attachmentType = Attachment.AttachmentTypes.LINK,
                    objectUID = teamProfile.tUid,
                    objectType = MiscObjectType.TEAM,
                    maxItemsCount = 5,
                    galleryTitle = getString(R.string.s_links),
                    readOnly = viewModel.role != Role.OWNER
                )
            )
            .commitAllowingStateLoss()
    }

    /**
     * Called by the image loader when the logo can't be shown; falls back to the exception itself
     * when it has no message.
     */
    override fun onError(e: Exception?) {
        Toast.makeText(
            requireContext(),
            getString(R.string.msg_load_image_error, e?.message ?: e),
            Toast.LENGTH_LONG
        ).show()
    }
}
