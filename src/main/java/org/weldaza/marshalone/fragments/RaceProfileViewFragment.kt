/*
 * Shows a race's profile read-only and lets the main organizer edit it, change its state and
 * manage attachments. onCreate reads the edit listener from the arguments, and onViewCreated
 * passes role and race id to the shared view model and observes its load state. Each successful
 * load runs renderView, which fills the binding, resolves image addresses, swaps in child gallery
 * and marshal fragments and reports hardware flags to the host activity. The host activity is told
 * loading has finished on both success and error.
 */
package org.weldaza.marshalone.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.activity.ShowImageDialog
import org.weldaza.marshalone.contracts.RaceContract
import org.weldaza.marshalone.databinding.FragmentRaceProfileViewBinding
import org.weldaza.marshalone.event_interfaces.LoadEvent
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.RaceState
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.RaceLoadState
import org.weldaza.utils.Constants
import org.weldaza.utils.ErrorHandler
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service
import ru.zalrotix.dialog.MDialog

/**
 * Also serves as the ErrorHandler for image loads, so failures from Service.loadImageIntoView
 * surface through onError as a toast.
 */
class RaceProfileViewFragment : Fragment(), ErrorHandler {
    /**
     * Scoped to the activity, so other fragments of the same activity see the same race state and
     * role.
     */
    private val viewModel: RaceContract.ViewModel by sharedViewModel()

    private var _binding: FragmentRaceProfileViewBinding? = null
    /**
     * Valid only from onCreateView until onDestroyView clears _binding. Access outside that window
     * throws a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Called when the edit icon is tapped. It is public so the owner can set it after construction
     * as well as through newInstance.
     */
    var editButtonListener: RaceTabFragment.RaceProfileFragmentListener? = null
    private lateinit var mDialog: MDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to childFragmentManager, so it has to be created in onCreate, after the fragment
        // is attached.
        mDialog = MDialog.getInstance(childFragmentManager)
        arguments?.let {
            // The listener travels inside the arguments as a Parcelable. A missing key yields
            // null, and the edit icon then does nothing until the race tabs' pager sets one.
            editButtonListener = it.getParcelable(EDIT_LISTENER) as RaceTabFragment.RaceProfileFragmentListener?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRaceProfileViewBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to SPECTATOR when no role is passed. A stored name that matches no Role
        // constant makes valueOf throw IllegalArgumentException.
        val role = Role.valueOf(arguments?.getString("role") ?: "SPECTATOR")
        val rUid = arguments?.getString("rUID") ?: ""
        // Runs before the observer is attached, so the model knows the role and race before any
        // state is delivered.
        viewModel.initModel(role, rUid)

        // Bound to viewLifecycleOwner, so callbacks stop when the view is destroyed and binding is
        // never read after onDestroyView.
        viewModel.raceLoadState.observe(viewLifecycleOwner) { state: RaceLoadState ->
            binding.loadingFrameLayout.visibility = View.GONE

            when (state) {
                is RaceLoadState.Error -> {
                    (requireActivity() as? LoadEvent)?.setLoadComplete()
                    // Uses the exception's message, or its toString when the message is null.
                    Snackbar.make(requireView(), getString(R.string.alert_error, state.error.message ?: state.error.toString()), Snackbar.LENGTH_LONG).show()
                }
                is RaceLoadState.Loading -> {
                    binding.loadingFrameLayout.visibility = View.VISIBLE
                }
                is RaceLoadState.LoadRaceProfileSuccess -> {
                    renderView(state.raceProfile)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy while the fragment instance itself may be kept.
        _binding = null
    }

    /**
     * Can run again on each new LoadRaceProfileSuccess. Listeners and child fragments are replaced
     * each time.
     */
    private fun renderView(raceProfile: RaceProfile) {
        // An empty logo url skips loading, the tap handler and the action bar update.
        if (raceProfile.logo.url.isNotEmpty()) {
            // A value containing "/" is used as a full address. A bare name such as "a1.png"
            // becomes the ServerAddress.url result followed by "/files/race/uid/a1.png".
            val imageURL = if (raceProfile.logo.url.contains("/")) {
                raceProfile.logo.url
            } else {
                ServerAddress.url("http://racefiles.example:6571") + "/files/" + "RACE".lowercase(Locale.ENGLISH) + "/uid/" + raceProfile.logo.url
            }
            Service.loadImageIntoView(imageURL, binding.logoImageView, this)
            binding.logoImageView.setOnClickListener {
                val showImageDialog = Intent(requireContext(), ShowImageDialog::class.java)
                showImageDialog.putExtra("objectUid", raceProfile.rUID)
                showImageDialog.putExtra("objectType", MiscObjectType.RACE.name)
                showImageDialog.putExtra("readOnly", true)
                // The dialog receives the stored url rather than the resolved imageURL.
                val attachment = Attachment(Attachment.AttachmentTypes.IMAGE, raceProfile.logo.url)
                showImageDialog.putExtra("attachment", attachment as Parcelable)
                startActivity(showImageDialog)
            }
            try {
                // Перезаписываем изображение для Actionbar
                (requireActivity() as RaceProfileEditFragment.Interface).customizeActivityForRace(raceProfile.name, imageURL)
            } catch (exc: Exception) {
                // Никакой перезаписи в случае другой вызывающей Activity
            }
        }
        // Uses the same address rule as the logo, but does not touch the action bar.
        if (raceProfile.titlePicture.url.isNotEmpty()) {
            val imageURL = if (raceProfile.titlePicture.url.contains("/")) {
                raceProfile.titlePicture.url
            } else {
                ServerAddress.url("http://racefiles.example:6571") + "/files/" + "RACE".lowercase(Locale.ENGLISH) + "/uid/" + raceProfile.titlePicture.url
            }
            Service.loadImageIntoView(imageURL, binding.titleImageView, this)
            binding.titleImageView.setOnClickListener {
                val showImageDialog = Intent(requireContext(), ShowImageDialog::class.java)
                showImageDialog.putExtra("objectUid", raceProfile.rUID)
                showImageDialog.putExtra("objectType", MiscObjectType.RACE.name)
                showImageDialog.putExtra("readOnly", true)
                val attachment = Attachment(Attachment.AttachmentTypes.IMAGE, raceProfile.titlePicture.url)
                showImageDialog.putExtra("attachment", attachment as Parcelable)
                startActivity(showImageDialog)
            }
        }
        binding.organizerTextView.text = raceProfile.organizerTeamName
        binding.titleTextView.text = raceProfile.name
        binding.dateTextView.text = Service.formatSQLDate(raceProfile.date)
        binding.cityTextView.text = raceProfile.city
        binding.sportTypeTextView.text = raceProfile.sportType
        // TODO - логотип вида спорта
        Picasso.get().load(R.drawable.sport_icon_motocross).into(binding.sportTypeImageView)
        if (raceProfile.privateRace) binding.lockImageView.visibility = View.VISIBLE
        else binding.lockImageView.visibility = View.GONE
        binding.competitorsCountTextView.text = raceProfile.competitorsCount.toString()
        binding.rateTextView.text = "-"
        binding.descriptionTextView.text = raceProfile.description

        // rules summary
        var rules = "${getString(if (raceProfile.partialLapCountMethod == 0) R.string.msg_full_laps else R.string.msg_partial_lap)}\n" +
                if (raceProfile.totalsCountBy == 0) getString(R.string.msg_total_by_scores)
                else getString(R.string.msg_total_by_time)
        // The team standings note, when present, follows after a blank line.
        rules += if (raceProfile.hasTeamStandings) "\n\n${getString(R.string.has_team_standings)}"
        else ""
        binding.rulesTextView.text = rules

        // Shows the zone id followed by the timezone value in square brackets.
        binding.timezoneTextView.text = "${raceProfile.timezoneId} [${raceProfile.timezone}]"
        renderChangeRaceStateButton(raceProfile.raceState)

        // Editing needs both MAIN_ORG and a race that is not closed. In every other case the icon
        // is hidden.
        if (viewModel.role == Role.MAIN_ORG && raceProfile.raceState != RaceState.RACE_CLOSED) binding.editImageView.setOnClickListener {
            // Навигация к фрагменту редактирования
            editButtonListener?.run {
                onEditButton()
            }
        } else {
            binding.editImageView.visibility = View.GONE
        }

        // Each child replaces the one a previous render put in its frame. commitAllowingStateLoss lets the
        // commit run even after state is saved, but the change may then be lost on restore.
        // Non-MAIN_ORG roles get read-only galleries.
        childFragmentManager.beginTransaction().replace(R.id.imagesGalleryFrame, AttachmentGalleryFragment.newInstance(
            attachmentType = Attachment.AttachmentTypes.IMAGE,
            objectUID = raceProfile.rUID, objectType = MiscObjectType.RACE,
            maxItemsCount = Constants.MAX_IMAGES_RACE, galleryTitle = getString(R.string.s_images_gallery),
            readOnly = viewModel.role != Role.MAIN_ORG
        )).commitAllowingStateLoss()
        // Made visible on each render, and nothing in this file hides it again.
        binding.filesGalleryCard.visibility = View.VISIBLE
        childFragmentManager.beginTransaction().replace(R.id.filesGalleryFrame, AttachmentGalleryFragment.newInstance(
            attachmentType = Attachment.AttachmentTypes.FILE,
            objectUID = raceProfile.rUID, objectType = MiscObjectType.RACE,
            maxItemsCount = Constants.MAX_FILES_RACE, galleryTitle = getString(R.string.s_files),
            readOnly = viewModel.role != Role.MAIN_ORG
        )).commitAllowingStateLoss()
        childFragmentManager.beginTransaction().replace(R.id.linksGalleryFrame, AttachmentGalleryFragment.newInstance(
            attachmentType = Attachment.AttachmentTypes.LINK,
            objectUID = raceProfile.rUID, objectType = MiscObjectType.RACE,
            maxItemsCount = Constants.MAX_LINKS_RACE, galleryTitle = getString(R.string.s_links),
            readOnly = viewModel.role != Role.MAIN_ORG
        )).commitAllowingStateLoss()
        // The marshal list gets the same role, so it can apply its own permissions.
        childFragmentManager.beginTransaction().replace(R.id.marshalsFrame, MarshalsListFragment.newInstance(
            rUid = raceProfile.rUID, role = viewModel.role
        )).commitAllowingStateLoss()

        // Activities that do not implement the interface are skipped by the safe casts, and the
        // hardware flags are then not reported.
        try {
            (requireActivity() as? RaceProfileEditFragment.Interface)?.setupHardware(
                raceProfile.useNfc,
                raceProfile.useRfid,
                raceProfile.useTrackers
            )
            (requireActivity() as? RaceProfileEditFragment.Interface)?.hasTeamStandings(raceProfile.hasTeamStandings)
        } catch (exc: Exception) {
        }
        (requireActivity() as? LoadEvent)?.setLoadComplete()
    }

    /**
     * Only MAIN_ORG sees the button. The when blocks list all four RaceState values, so adding a
     * state forces both to be extended.
     */
    private fun renderChangeRaceStateButton(raceState: RaceState) {
        binding.changeRaceStateButton.visibility = if (viewModel.role == Role.MAIN_ORG) View.VISIBLE
        else View.GONE
        binding.raceStateTextView.text = getString(raceState.stringId)
        binding.raceStateTextView.setTextColor(ContextCompat.getColor(requireContext(),
            when (raceState) {
                RaceState.REGISTRATION_OPENED -> R.color.green
                RaceState.RACE_STARTED -> R.color.green
                RaceState.REGISTRATION_CLOSED -> R.color.red
                RaceState.RACE_CLOSED -> R.color.red
            }
        ))
        // The label names the transition away from the current state, for example
        // close_registration while registration is open.
        binding.changeRaceStateButton.text = getString(when (raceState) {
            RaceState.REGISTRATION_OPENED -> R.string.close_registration
            RaceState.RACE_STARTED -> R.string.close_race
            RaceState.REGISTRATION_CLOSED -> R.string.open_registration
            RaceState.RACE_CLOSED -> R.string.open_race
        })
        binding.changeRaceStateButton.setOnClickListener {
            // Passes the state captured at render time. The view model decides the next state, and
            // a later load rerenders the button.
            viewModel.manageRaceState(raceState)
        }
    }

    /**
     * Reached through the ErrorHandler passed to image loading. A null exception prints as "null".
     */
    override fun onError(e: Exception?) {
        Toast.makeText(
            requireContext(),
            getString(
                R.string.msg_load_image_error,
                e?.message ?: e.toString()),
            Toast.LENGTH_LONG
        ).show()
    }

    companion object {
        /**
         * Argument key shared by newInstance and onCreate.
         */
        private const val EDIT_LISTENER = "editListener"

        /**
         * The role is stored by name and turned back into a Role with valueOf in onViewCreated.
         * The listener goes in as a Parcelable, which onCreate casts back.
         */
        @JvmStatic
        fun newInstance(rUid: String, role: Role, editButtonListener: RaceTabFragment.RaceProfileFragmentListener?) =
            RaceProfileViewFragment().apply {
                arguments = bundleOf(
                    "rUID" to rUid,
                    "role" to role.name,
                    EDIT_LISTENER to editButtonListener
                )
            }
    }

}
