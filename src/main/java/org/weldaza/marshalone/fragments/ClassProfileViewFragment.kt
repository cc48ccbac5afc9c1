/*
 * Shows a class profile held in a view model that is shared with the host activity, driven
 * entirely by what that view model emits. The load-state observer toggles a loading overlay, shows
 * a snackbar with the error message, or hands a loaded profile to renderView. When the navigation
 * action reports that profile editing closed, the profile is requested again, and the result comes
 * back through that same observer. The binding exists only between onCreateView and onDestroyView.
 */
package org.weldaza.marshalone.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.ClassContract
import org.weldaza.marshalone.databinding.FragmentClassProfileViewBinding
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.enums.ClassProfileNavigationAction
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.enums.TrackType
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.ClassLoadState

class ClassProfileViewFragment : Fragment() {
    /**
     * Koin's sharedViewModel scopes this to the activity, so other fragments of that activity see
     * the same load state and navigation actions.
     */
    private val viewModel: ClassContract.ViewModel by sharedViewModel()
    private var _binding: FragmentClassProfileViewBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding: FragmentClassProfileViewBinding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentClassProfileViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadState.observe(viewLifecycleOwner) {
            // The overlay is hidden on every emission, so only Loading makes it visible again;
            // Error and success both leave it hidden.
            binding.loadingFrameLayout.visibility = View.GONE
            when (it) {
                is ClassLoadState.Error ->
                    Snackbar.make(requireView(),
                        getString(R.string.alert_db_error, it.error.message ?: it.error.toString()),
                        Snackbar.LENGTH_LONG).show()
                is ClassLoadState.LoadClassProfileSuccess -> renderView(it.classProfile)
                ClassLoadState.Loading -> binding.loadingFrameLayout.visibility = View.VISIBLE
                else -> Unit
            }
        }
        viewModel.navigationAction.observe(viewLifecycleOwner) {
            // Reloading makes the view show the profile as it is after editing instead of the copy
            // rendered before.
            if (it == ClassProfileNavigationAction.CLOSE_CLASS_PROFILE_EDIT)
                viewModel.loadClassProfile()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view hierarchy; any later binding access throws.
        _binding = null
    }

    private fun renderView(classProfile: ClassProfile) {
        // Reset on each render so an edit button from an earlier render never stays on an "ORG" or
        // "MEDIA" profile; INVISIBLE keeps its layout space.
        binding.editImageView.visibility = View.INVISIBLE
        when (classProfile.clUid) {
            "ORG" -> {
                binding.classNameTextView.text = getString(R.string.s_organizer)
                binding.classCompetitorsRequirementsTextView.text = classProfile.fullClassDescription(resources)
                // These fields are cleared rather than left alone, so text from a previously
                // rendered profile does not remain.
                binding.classFinishConditionsTextView.text = ""
                binding.classNumbersAssignmentRulesTextView.text = ""
                binding.classDescriptionTextView.text = ""
            }
            "MEDIA" -> {
                binding.classNameTextView.text = getString(R.string.s_media)
                binding.classCompetitorsRequirementsTextView.text = classProfile.fullClassDescription(resources)
                binding.classFinishConditionsTextView.text = ""
                binding.classNumbersAssignmentRulesTextView.text = ""
                binding.classDescriptionTextView.text = ""
            }
            else -> {
                binding.classNameTextView.text = classProfile.name
                binding.classCompetitorsRequirementsTextView.text = classProfile.competitorsRequirementsDescription(resources)
                binding.classFinishConditionsTextView.text = classProfile.finishConditionsDescription(resources)
                binding.classNumbersAssignmentRulesTextView.text = classProfile.numbersAssignmentDescription(resources)
                binding.classDescriptionTextView.text = classProfile.description

                // Only the MAIN_ORG role gets a working edit button.
                if (viewModel.role == Role.MAIN_ORG) {
                    binding.editImageView.visibility = View.VISIBLE
                    binding.editImageView.setOnClickListener { viewModel.setNavigationAction(ClassProfileNavigationAction.EDIT_CLASS_PROFILE) }
                }
                // The gallery key joins rUid and clUid with "#", e.g. "r1" and "c2" give "r1#c2",
                // and the final flag is true for every role except MAIN_ORG.
                // commitAllowingStateLoss lets the replace run even after state is saved, but it
                // may then be lost on restore.
                childFragmentManager.beginTransaction()
                    .replace(R.id.tracksGalleryFrame, AttachmentGalleryFragment.newInstance(Attachment.AttachmentTypes.TRACK,
                        "${classProfile.rUid}#${classProfile.clUid}", MiscObjectType.CLASS, TrackType.values().size, getString(R.string.s_tracks),
                        viewModel.role != Role.MAIN_ORG))
                    .commitAllowingStateLoss()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            ClassProfileViewFragment()
    }
}
