/*
 * Shows a competitor's profile and wires role-dependent actions around it, using the shared
 * registration view model as the source of the profile, the viewer role and a load-state stream.
 * onViewCreated observes that stream and then either renders the cached profile straight away or
 * asks the view model to load it, leaving the observer to render it on success. renderView fills
 * the binding, works out whether the viewer owns the profile, shows contact and insurance details
 * only to privileged roles, and swaps in child attachment galleries for images, files and links.
 * The binding exists only between onCreateView and onDestroyView, and image-load failures come
 * back through onError as a toast.
 */
package org.weldaza.marshalone.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import com.google.android.material.snackbar.Snackbar
import java.util.Locale
import org.joda.time.LocalDate
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.weldaza.marshalone.App
import org.weldaza.marshalone.R
import org.weldaza.marshalone.activity.ShowImageDialog
import org.weldaza.marshalone.contracts.RegistrationContract
import org.weldaza.marshalone.databinding.FragmentCompetitorProfileViewBinding
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.RegistrationProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.utils.Constants
import org.weldaza.utils.ErrorHandler
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service
import org.weldaza.utils.formatWithLocale
import org.weldaza.utils.toLocaleDate
import ru.zalrotix.dialog.MDialog

/**
 * Implements ErrorHandler so it can pass itself to Service.loadImageIntoView and receive
 * image-load failures in onError.
 */
class CompetitorProfileViewFragment : Fragment(), ErrorHandler {
    /**
     * Shared with the activity through sharedViewModel, so sibling fragments see the same profile,
     * role and navigation actions.
     */
    private val registrationViewModel: RegistrationContract.ViewModel by sharedViewModel()
    private var _binding: FragmentCompetitorProfileViewBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding, so only touch it
     * while the view exists.
     */
    private val binding get() = _binding!!
    private lateinit var mDialog: MDialog
    /**
     * Starts as SPECTATOR, is copied from the view model in onViewCreated, and is recomputed by
     * renderView; only the gallery read-only flags read this field.
     */
    private var role: Role = Role.SPECTATOR

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDialog = MDialog.getInstance(childFragmentManager)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCompetitorProfileViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        role = registrationViewModel.role

        // Each state first hides the loading overlay; only Loading shows it again, so the overlay
        // stays up for no other state. Errors show the exception message in a snackbar, or
        // toString when the message is null.
        registrationViewModel.competitorLoadState.observe(viewLifecycleOwner, Observer {
            binding.loadingFrameLayout.visibility = View.GONE

            if (it is CompetitorLoadState.Error) {
                Snackbar.make(
                    requireView(),
                    getString(
                        R.string.alert_db_error,
                        if (it.error.message != null) it.error.message else it.error.toString()
                    ),
                    Snackbar.LENGTH_LONG
                ).show()
            } else if (it is CompetitorLoadState.Loading) {
                binding.loadingFrameLayout.visibility = View.VISIBLE
            } else if (it is CompetitorLoadState.LoadCompetitorSuccess) {
                renderView(it.competitorProfile)
            }
        })

        // A cached profile is rendered at once. When none is cached, a load is requested, and its
        // outcome arrives through the observer above.
        registrationViewModel.run {
            if (competitorProfile == null) {
                loadRegistrationData()
            } else {
                renderView(competitorProfile ?: CompetitorProfile())
            }
        }
    }

    private fun renderView(competitorProfile: CompetitorProfile) {
        // Set role: owner if the profile belongs to the current user, otherwise the view model's role
        role = if (registrationViewModel.competitorProfile?.cUid != "") {
            if (registrationViewModel.competitorProfile?.cUid == PreferenceManager.getDefaultSharedPreferences(
                    requireContext()
                ).getString("userUID", "")
            )
                Role.OWNER
            else
                registrationViewModel.role
        } else {
            registrationViewModel.role
        }

        // try to load photo
        if (competitorProfile.photo.url.isNotEmpty()) {
            // A value containing "/" is used as a full URL. A bare file name is appended to the
            // competitor files path under the server base from ServerAddress.url.
            val url = if (competitorProfile.photo.url.contains("/")) {
                competitorProfile.photo.url
            } else {
                ServerAddress.url("http://files.example:6571") + "/files/${
                    "COMPETITOR".lowercase(
                        Locale.ENGLISH
                    )
                }/uid/${competitorProfile.photo.url}"
            }

            Service.loadImageIntoView(url, binding.photoImageView, this)
            binding.photoImageView.setOnClickListener {
                val i = Intent(requireContext(), ShowImageDialog::class.java)
                i.putExtra("objectUid", competitorProfile.cUid)
                i.putExtra("objectType", "COMPETITOR")
                i.putExtra(
                    "readOnly",
                    registrationViewModel.role != Role.OWNER
                )
                i.putExtra(
                    "attachment",
                    Attachment(attachmentType = Attachment.AttachmentTypes.IMAGE, url = competitorProfile.photo.url)
                )
                startActivity(i)
            }
        }

        binding.teamTextView.text = competitorProfile.team
        binding.nameTextView.text = competitorProfile.name
        binding.cityTextView.text = competitorProfile.city
        binding.ageTextView.text = resources.getQuantityString(
            R.plurals.years_plural,
            competitorProfile.age,
            competitorProfile.age
        )
        // The badge shows when the birth date's month and day match today, whatever the year. If
        // toLocaleDate returns null, both comparisons are false, so the badge is hidden.
        binding.birthdayImageView.visibility =
            if ((competitorProfile.birthDate.toLocaleDate()?.monthOfYear == LocalDate().monthOfYear) &&
                (competitorProfile.birthDate.toLocaleDate()?.dayOfMonth == LocalDate().dayOfMonth)
            ) View.VISIBLE else View.GONE
        binding.citizenshipTextView.text = competitorProfile.citizenship
        binding.sportTitleTextView.text = competitorProfile.sportTitle
        binding.mottoTextView.text = competitorProfile.info

        // Reset before the role check so that re-rendering for a lower role hides details shown by
        // an earlier render.
        binding.personalDataLayout.visibility = View.GONE
        binding.editImageView.visibility = View.GONE

        // This gate reads the view model's role, so an OWNER result from the uid comparison above
        // does not by itself reveal these fields.
        if (registrationViewModel.role == Role.MAIN_ORG ||
            registrationViewModel.role == Role.OWNER
        ) {
            binding.personalDataLayout.visibility = View.VISIBLE
            binding.editImageView.visibility = View.VISIBLE

            binding.phoneTextView.text = competitorProfile.phone
            if (competitorProfile.phone.isNotEmpty()) {
                binding.phoneTextView.setOnClickListener {
                    startActivity(Intent(Intent.ACTION_DIAL).apply {
                        // The dialer URI always gets a "+" before the stored number, e.g. a phone
                        // of "79001234567" dials "tel:+79001234567".
                        data = Uri.parse("tel:+${competitorProfile.phone}")
                    })
                }
            }
            binding.emailTextView.text = competitorProfile.email
            if (competitorProfile.email.isNotEmpty()) {
                binding.emailTextView.setOnClickListener {
                    startActivity(Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:${competitorProfile.email}")
                        putExtra(
                            Intent.EXTRA_SUBJECT,
                            getString(R.string.s_mail_subject)
                        )
                        // The signature names the current user from the local database, adding the
                        // team phrase only when the team is non-empty. Any exception while reading
                        // it falls back to an empty string.
                        var userDesc: String?
                        try {
                            userDesc = Competitor.getFromDB(requireContext(), App.user)?.let {
                                "${it.name}${
                                    if (it.team.isNotEmpty()) " ${
                                        getString(
                                            R.string.s_from_team,
                                            it.team
                                        )
                                    }" else ""
                                }"
                            }
                        } catch (e: Exception) {
                            userDesc = ""
                        }
                        putExtra(Intent.EXTRA_TEXT, getString(R.string.s_mail_sign, userDesc))
                    })
                }
            }
            // Hidden up front; it is shown again only when the parsed expiry date is strictly
            // before today. If the date does not parse, the insurance text is left untouched.
            binding.insuranceAlarmTextView.visibility = View.GONE
            competitorProfile.insuranceValidThru.toLocaleDate()?.let { insValidDate ->
                binding.insuranceTextView.text = getString(
                    R.string.s_insurance,
                    competitorProfile.insuranceNo,
                    insValidDate.formatWithLocale()
                )
                if (insValidDate < LocalDate()) {
                    binding.insuranceAlarmTextView.text =
                        getString(R.string.msg_insurance_is_out_of_date)
                    binding.insuranceAlarmTextView.visibility = View.VISIBLE
                }
            }

            binding.editImageView.setOnClickListener {
                // Editing is not handled here; the view model receives the navigation action and
                // whatever observes it switches screens.
                registrationViewModel.setNavigationAction(RegistrationProfileNavigationAction.EDIT_COMPETITOR)
            }
        }

        binding.hallOfFameMaterialButton.setOnClickListener {
            Service.showHOF(requireActivity(), competitorProfile)
        }

        // replace rather than add, so re-rendering swaps the gallery instead of stacking copies.
        // commitAllowingStateLoss lets the transaction go through even when render happens after
        // state is saved. The last argument makes the gallery read-only for anyone but the owner.
        childFragmentManager.beginTransaction().replace(
            R.id.imagesGalleryFrame, AttachmentGalleryFragment.newInstance(
                Attachment.AttachmentTypes.IMAGE,
                competitorProfile.cUid,
                MiscObjectType.COMPETITOR,
                Constants.MAX_IMAGES_COMPETITOR,
                getString(R.string.s_images_gallery),
                role != Role.OWNER
            )
        ).commitAllowingStateLoss()

        // Spectators get no files gallery, and its card is hidden for them.
        if (registrationViewModel.role != Role.SPECTATOR) {
            binding.filesGalleryCard.visibility = View.VISIBLE
            childFragmentManager.beginTransaction().replace(
                R.id.filesGalleryFrame, AttachmentGalleryFragment.newInstance(
                    Attachment.AttachmentTypes.FILE,
                    competitorProfile.cUid,
                    MiscObjectType.COMPETITOR,
                    Constants.MAX_FILES_COMPETITOR,
                    getString(R.string.s_files),
                    role != Role.OWNER
                )
            ).commitAllowingStateLoss()
        } else {
            binding.filesGalleryCard.visibility = View.GONE
        }

        childFragmentManager.beginTransaction().replace(
            R.id.linksGalleryFrame, AttachmentGalleryFragment.newInstance(
                Attachment.AttachmentTypes.LINK,
                competitorProfile.cUid,
                MiscObjectType.COMPETITOR,
                Constants.MAX_LINKS_COMPETITOR,
                getString(R.string.s_links),
                role != Role.OWNER
            )
        ).commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the view hierarchy after it is destroyed; any
        // later access through binding throws.
        _binding = null
    }

    @Suppress("unused")
    companion object {
        @JvmStatic
        fun newInstance() = CompetitorProfileViewFragment()
    }

    /**
     * Called back by image loading; it uses the exception message, or e.toString() when there is
     * none.
     */
    override fun onError(e: Exception?) {
        Toast.makeText(
            requireContext(),
            getString(R.string.msg_load_image_error, e?.message ?: e.toString()),
            Toast.LENGTH_LONG
        ).show()
    }
}
