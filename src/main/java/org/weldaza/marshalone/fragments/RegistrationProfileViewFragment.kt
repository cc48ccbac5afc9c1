/*
 * Shows one registration profile read-only, using a view model shared with the host activity. When
 * the view is created it observes the registration load state. Each emission hides the loading
 * overlay, then an Error shows a snackbar, Loading shows the overlay again, and a successful load
 * fills the views through renderView. The user's role decides which fees, comments, crew controls
 * and edit button appear. Crew editing opens CrewActivity, and an OK result from it makes the view
 * model reload the registration.
 */
package org.weldaza.marshalone.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.activity.CrewActivity
import org.weldaza.marshalone.contracts.RegistrationContract
import org.weldaza.marshalone.databinding.FragmentRegistrationViewProfileBinding
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.RegistrationProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState
import ru.zalrotix.dialog.MDialog

class RegistrationProfileViewFragment : Fragment() {

    private var _binding: FragmentRegistrationViewProfileBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws,
     * because _binding is null there.
     */
    private val binding get() = _binding!!
    private val viewModel: RegistrationContract.ViewModel by sharedViewModel()
    private lateinit var mDialog: MDialog

    /**
     * Registered as a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires. Only RESULT_OK triggers a reload, so a cancelled crew edit
     * leaves the shown data unchanged.
     */
    private val crewEditResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.loadRegistrationData()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mDialog = MDialog.getInstance(childFragmentManager)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRegistrationViewProfileBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.registrationLoadState.observe(viewLifecycleOwner) { newState ->
            binding.loadingFrameLayout.visibility = View.GONE
            when (newState) {
                is RegistrationLoadState.Error -> Snackbar.make(
                    requireView(),
                    getString(
                        R.string.alert_db_error,
                        newState.error.message ?: newState.error.toString()
                    ),
                    Snackbar.LENGTH_LONG
                ).show()
                is RegistrationLoadState.Loading -> binding.loadingFrameLayout.visibility =
                    View.VISIBLE
                is RegistrationLoadState.LoadRegistrationSuccess -> renderView(newState.registrationProfile)
                else -> {}
            }
        }

        // Data is requested only on a first creation; a recreated fragment does not request it
        // again from the view model, which outlives this fragment.
        if (savedInstanceState == null)
            viewModel.loadRegistrationData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views when the view is destroyed, because the fragment instance can outlive
        // its view.
        _binding = null
    }

    private fun renderView(registrationProfile: RegistrationProfile) = with(binding) {
        numberTextView.text = registrationProfile.number
        classNameTextView.text = registrationProfile.className
        infoTextView.text = registrationProfile.info
        // Each icon is visible only when its value is true or its identifier string is non-empty.
        // INVISIBLE rather than GONE keeps the icons' space in the layout.
        checkedImageView.visibility =
            if (registrationProfile.isConfirmed) View.VISIBLE else View.INVISIBLE
        nfcImageView.visibility =
            if (registrationProfile.nfc.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        rfidImageView.visibility =
            if (registrationProfile.rfid.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        gpsImageView.visibility =
            if (registrationProfile.gpsTracker.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        clSensorImageView.visibility =
            if (registrationProfile.clSensor.isNotEmpty()) View.VISIBLE else View.INVISIBLE

        // For example, a startingFee of 500 shows the paid icon, and the text "500" is visible
        // only to MAIN_ORG or OWNER. A fee of 0 or less hides both and clears the text.
        if (registrationProfile.startingFee > 0) {
            paidImageView.visibility = View.VISIBLE
            startingFeeNameTextView.visibility =
                if (viewModel.role == Role.MAIN_ORG || viewModel.role == Role.OWNER) View.VISIBLE else View.INVISIBLE
            startingFeeNameTextView.text = registrationProfile.startingFee.toString()
        } else {
            paidImageView.visibility = View.INVISIBLE
            startingFeeNameTextView.visibility = View.INVISIBLE
            startingFeeNameTextView.text = ""
        }

        // When classProfile is null this whole block is skipped, so crewTextView keeps whatever
        // visibility it already had.
        viewModel.classProfile?.let { classProfile ->
            if (classProfile.crewClass == true) {
                // For example, an organizer viewing members A and B sees the header line, a blank
                // line, "1. A" and "2. B". Other roles see only the numbered list, which starts
                // with a newline.
                var crewString =
                    if (viewModel.role == Role.MAIN_ORG || viewModel.role == Role.OWNER) "${getString(R.string.manage_crew_members)}\n" else ""
                registrationProfile.crew.forEachIndexed { index, crewMember ->
                    crewString += "\n${index + 1}. ${crewMember.name}"
                }
                crewTextView.text = crewString
                crewTextView.visibility = View.VISIBLE

                if (viewModel.role == Role.MAIN_ORG || viewModel.role == Role.OWNER) {
                    // The intent carries the race, class and competitor ids, or an empty string
                    // when one is absent, plus the role name. The result comes back through
                    // crewEditResult.
                    crewTextView.setOnClickListener {
                        val intent = Intent(requireContext(), CrewActivity::class.java)
                        intent.putExtra("rUID", viewModel.raceProfile?.rUID ?: "")
                        intent.putExtra("clUID", (viewModel.classProfile?.clUid ?: ""))
                        intent.putExtra(
                            "cUID",
                            (viewModel.competitorProfile?.cUid ?: "")
                        )

                        intent.putExtra("role", viewModel.role.name)
                        crewEditResult.launch(intent)
                    }
                }
            } else
                crewTextView.visibility = View.GONE

        }



        // Both comment fields are shown only to MAIN_ORG. Their text is also filled for OWNER
        // below, but it stays hidden.
        orgCommentsTextView.visibility =
            if (viewModel.role == Role.MAIN_ORG) View.VISIBLE else View.GONE
        techCheckCommentsTextView.visibility =
            if (viewModel.role == Role.MAIN_ORG) View.VISIBLE else View.GONE
        // Reset to GONE on every render, so the edit button appears only when the checks below
        // allow it.
        editImageView.visibility = View.GONE
        if (viewModel.role == Role.MAIN_ORG || viewModel.role == Role.OWNER) {
            // An OWNER can edit only before the registration has started; MAIN_ORG can always
            // edit.
            if (!registrationProfile.isStarted || viewModel.role == Role.MAIN_ORG) {
                editImageView.visibility = View.VISIBLE
                editImageView.setOnClickListener {
                    viewModel.setNavigationAction(RegistrationProfileNavigationAction.EDIT_REGISTRATION)
                }
            }
            orgCommentsTextView.text = registrationProfile.orgComment
            techCheckCommentsTextView.text = registrationProfile.techCheckComment
            // Theme attributes are resolved to color resource ids. A started registration takes
            // precedence over a paid and confirmed one; otherwise the card keeps its current
            // background color.
            val typedValue = TypedValue()
            activity?.theme?.resolveAttribute(R.attr.paidRegistrationBackgroundColor, typedValue, true)
            val typedValue2 = TypedValue()
            activity?.theme?.resolveAttribute(R.attr.startedRegistrationBackgroundColor, typedValue2, true)
            cardView.setCardBackgroundColor(
                if (registrationProfile.isStarted)
                    ContextCompat.getColor(requireContext(), typedValue2.resourceId)
                else if (registrationProfile.startingFee > 0 && registrationProfile.isConfirmed)
                    ContextCompat.getColor(requireContext(), typedValue.resourceId)
                else
                    cardView.cardBackgroundColor.defaultColor
            )
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = RegistrationProfileViewFragment()
    }
}
