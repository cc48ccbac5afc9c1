/*
 * Edits one race registration inside a Koin view model that is shared with the host activity, and
 * drives every step through that view model's observed states. On first creation it asks the view
 * model to load the registration. The load result fills the form through one of three layouts,
 * chosen by class uid: ORG, MEDIA or competitor. Saving builds a RegistrationProfile from the form
 * and sends it to checkRegistrationFill. A passed check triggers saveRegistration, and a
 * successful save closes the screen through the same unsaved-changes prompt as Cancel. The NFC,
 * RFID and GPS tracker values live in the views' tags rather than their texts, and scans and busy
 * checks update those tags before a save reads them.
 */
package org.weldaza.marshalone.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.adapters.TwoLinesAdapter
import org.weldaza.marshalone.contracts.RegistrationContract
import org.weldaza.marshalone.databinding.FragmentRegistrationEditProfileBinding
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.data_objects.TwoLinesListItem
import org.weldaza.marshalone.objects.enums.CheckRegistrationFillErrors
import org.weldaza.marshalone.objects.enums.RegistrationProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState
import org.weldaza.utils.Service
import org.weldaza.utils.qrscanner.QRCodeScanner
import ru.zalrotix.dialog.MDialog

/**
 * Fragment for editing a registration; it takes no arguments because the profile, race settings,
 * role and class list all come from the shared view model.
 */
@Suppress("DEPRECATION")
class RegistrationProfileEditFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = RegistrationProfileEditFragment()
    }

    /**
     * sharedViewModel gives the activity-scoped instance, so this fragment reads the same
     * registrationProfile, raceProfile, role and classesList that the host and sibling screens
     * use.
     */
    private val viewModel: RegistrationContract.ViewModel by sharedViewModel()
    /**
     * Set in onCreate. The scan callback and the clear-button dialogs only run after that, so the
     * lateinit value is already there when they use it.
     */
    private lateinit var mDialog: MDialog
    private var _binding: FragmentRegistrationEditProfileBinding? = null
    /**
     * Only valid between onCreateView and onDestroy; reading it outside that window throws because
     * of the non-null assertion.
     */
    private val binding get() = _binding!!

    /**
     * Registered as a property initializer so it exists before the fragment is created, which the
     * result API requires. Only a RESULT_OK result with a non-null SCAN_RESULT extra is used, and
     * the tracker appears on screen only after the busy check reports CheckTrackerSuccess.
     */
    private val qrCodeResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            val trackerNumberStringResId: Int
            if (result.resultCode == Activity.RESULT_OK) {
                // Vibrates for every OK scan result, before the text is validated.
                Service.vibrate(requireContext())
                val intent = result.data
                if (intent != null) {
                    val trackerNumber = intent.getStringExtra("SCAN_RESULT")
                    if (trackerNumber != null) {
                        // matches needs the whole string to be one or more uppercase hex digits.
                        // For example "1A2B" passes to isTrackerBusy, while "1a2b" or an empty
                        // result shows the wrong-number alert.
                        if (!trackerNumber.matches(Regex("[0-9A-F]+"))) {
                            trackerNumberStringResId = R.string.alert_wrong_gps_tracker_number
                            mDialog.showBox("", getString(trackerNumberStringResId))
                        } else {
                            viewModel.isTrackerBusy(trackerNumber)
                        }
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog helper is bound to the child fragment manager, so its dialogs belong to this
        // fragment.
        mDialog = MDialog.getInstance(childFragmentManager)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentRegistrationEditProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.isRegistrationEditing = true
        // Each delivered state first hides the loading overlay, and only Loading shows it again.
        // Save runs as a chain: CheckRegistrationSuccess calls saveRegistration, then
        // SaveRegistrationSuccess closes the screen.
        viewModel.registrationLoadState.observe(viewLifecycleOwner) {
            binding.loadingFrameLayout.visibility = View.GONE
            when (it) {
                is RegistrationLoadState.Error -> {
                    // Uses the exception's toString when it has no message, so the toast never
                    // shows an empty reason.
                    Toast.makeText(requireContext(), getString(R.string.alert_db_error, it.error.message ?: it.error.toString()), Toast.LENGTH_LONG).show()
                }

                is RegistrationLoadState.Loading -> {
                    binding.loadingFrameLayout.visibility = View.VISIBLE
                }

                is RegistrationLoadState.LoadRegistrationSuccess -> {
                    renderView(it.registrationProfile)
                }

                is RegistrationLoadState.CheckRegistrationError -> {
                    showFillError(it.errorType, it.errorMessage)
                }

                is RegistrationLoadState.CheckRegistrationSuccess -> {
                    // Saves the profile returned by the check, not a fresh read of the form.
                    viewModel.saveRegistration(it.registrationProfile)
                }

                is RegistrationLoadState.SaveRegistrationSuccess -> {
                    // Closing still goes through the comparison with the view model's profile, so
                    // the prompt appears if that profile differs from the form.
                    closeEditProfileFragment()
                }

                is RegistrationLoadState.CheckNfcSuccess -> {
                    // The busy-check successes re-render the chip, which also writes the value
                    // into the view tag that the next save reads.
                    renderNfc(it.nfc)
                }

                is RegistrationLoadState.CheckRfidSuccess -> {
                    renderRfid(it.rfid)
                }

                is RegistrationLoadState.CheckTrackerSuccess -> {
                    renderTracker(it.gpsTracker)
                }

                is RegistrationLoadState.CheckClSensorSuccess -> {
                    renderClSensor(it.clSensor)
                }
            }
        }
        // Only CLOSE_REQUEST is handled here; every other navigation action is ignored by this
        // fragment.
        viewModel.navigationAction.observe(viewLifecycleOwner) {
            when (it) {
                RegistrationProfileNavigationAction.CLOSE_REQUEST -> {
                    closeEditProfileFragment()
                }
                else -> {}
            }
        }

        // After recreation, such as a rotation, the registration is not loaded again; the load
        // runs only when there is no saved state.
        if (savedInstanceState == null) {
            viewModel.loadRegistrationData()
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.isRegistrationEditing = true
    }

    override fun onStop() {
        // The editing flag is cleared before super.onStop, and onStart sets it again when the
        // screen returns.
        viewModel.isRegistrationEditing = false
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * Applies the class-specific layout first, then the fields common to all classes. The class
     * uid is kept in the autocomplete's tag, which createRegistrationProfileFromForm reads when
     * building the profile. The save button keeps the profile passed in here for rUID, isStarted
     * and the fallback fee.
     */
    private fun renderView(registrationProfile: RegistrationProfile) {
        when (registrationProfile.clUID) {
            "ORG" -> {
                renderOrgClass(registrationProfile)
            }

            "MEDIA" -> {
                renderMediaClass(registrationProfile)
            }

            else -> {
                renderCompetitorClass(registrationProfile)
            }
        }
        binding.classAutocompleteTextView.setText(registrationProfile.className)
        binding.classAutocompleteTextView.tag = registrationProfile.clUID
        // The info hint is replaced only when the race defines a non-empty info field name;
        // otherwise the layout's default hint stays.
        if (!viewModel.raceProfile?.infoFieldName.isNullOrEmpty()) binding.infoTextInputLayout.hint = viewModel.raceProfile?.infoFieldName
        binding.infoEditText.setText(registrationProfile.info)
        binding.orgCommentEditText.setText(registrationProfile.orgComment)
        // Runs after the class renderer, so gpsLayout ends up visible according to the race's
        // useTrackers setting, whatever role-based visibility was set just before.
        renderTracker(registrationProfile.gpsTracker)

        binding.cancelImageButton.setOnClickListener { closeEditProfileFragment() }
        binding.saveImageButton.setOnClickListener { saveRegistration(registrationProfile) }

        // Class list; the ORG class is offered only to the main organizer
        val spinItemsList = ArrayList<TwoLinesListItem>()
        viewModel.classesList.forEach {
            if (it.clUid != "ORG" || viewModel.role == Role.MAIN_ORG) {
                // Each item carries the class name as its title, the full description as its
                // second line, and clUid as its id; the id becomes the tag when the item is
                // picked.
                spinItemsList.add(
                    TwoLinesListItem(
                        it.name,
                        it.fullClassDescription(resources),
                        it.clUid,
                    ),
                )
            }
        }

        binding.classAutocompleteTextView.setAdapter(
            TwoLinesAdapter(
                context = requireContext(),
                threshold = 0,
                initialItems = spinItemsList,
                matchFunc = {
                    ArrayList()
                },
            ),
        )

        // Passing false to setText stops the dropdown from filtering again on the new text. The
        // form is rebuilt with the picked class uid so typed values carry into the new layout. For
        // example, switching to MEDIA clears and hides the number field.
        binding.classAutocompleteTextView.setOnItemClickListener { _, _, position, _ ->
            val selectedItem = binding.classAutocompleteTextView.adapter.getItem(position) as TwoLinesListItem
            binding.classAutocompleteTextView.setText(selectedItem.title, false)
            binding.classAutocompleteTextView.tag = selectedItem.id
            when (binding.classAutocompleteTextView.tag.toString()) {
                "ORG" -> renderOrgClass(
                    createRegistrationProfileFromForm(
                        registrationProfile,
                        binding.classAutocompleteTextView.tag.toString(),
                    ),
                )

                "MEDIA" -> renderMediaClass(
                    createRegistrationProfileFromForm(
                        registrationProfile,
                        binding.classAutocompleteTextView.tag.toString(),
                    ),
                )

                else ->
                    renderCompetitorClass(
                        createRegistrationProfileFromForm(
                            registrationProfile,
                            binding.classAutocompleteTextView.tag.toString(),
                        ),
                    )
            }
        }
    }

    /**
     * Clears the number so an ORG registration is saved without one. Fee, confirmation, NFC, RFID
     * and current-loop controls are hidden, while the fee field keeps its text and that text is
     * still read on save.
     */
    private fun renderOrgClass(registrationProfile: RegistrationProfile) {
        binding.numberEditText.setText("")
        binding.numberTextInputLayout.visibility = View.GONE
        renderTracker(registrationProfile.gpsTracker)
        binding.startingFeeTextInputLayout.visibility = View.GONE
        binding.confirmedSwitchMaterial.visibility = View.GONE
        binding.confirmedImageView.visibility = View.GONE
        binding.nfcLayout.visibility = View.GONE
        binding.rfidLayout.visibility = View.GONE
        binding.currentLoopLayout.visibility = View.GONE
        binding.mainOrgRoleAccessLayout.visibility = if (viewModel.role == Role.MAIN_ORG) View.VISIBLE else View.GONE
        binding.gpsLayout.visibility = if (viewModel.role == Role.MAIN_ORG) View.VISIBLE else View.GONE
    }

    /**
     * Same as the ORG layout, except the starting fee and confirmed switch are shown and filled
     * from the profile.
     */
    private fun renderMediaClass(registrationProfile: RegistrationProfile) {
        binding.numberEditText.setText("")
        binding.numberTextInputLayout.visibility = View.GONE
        binding.nfcLayout.visibility = View.GONE
        binding.rfidLayout.visibility = View.GONE
        binding.currentLoopLayout.visibility = View.GONE
        renderTracker(registrationProfile.gpsTracker)
        binding.startingFeeEditText.setText(registrationProfile.startingFee.toString())
        binding.startingFeeTextInputLayout.visibility = View.VISIBLE
        binding.confirmedSwitchMaterial.visibility = View.VISIBLE
        binding.confirmedImageView.visibility = View.VISIBLE
        binding.confirmedSwitchMaterial.isChecked = registrationProfile.isConfirmed
        binding.mainOrgRoleAccessLayout.visibility = if (viewModel.role == Role.MAIN_ORG) View.VISIBLE else View.GONE
        binding.gpsLayout.visibility = if (viewModel.role == Role.MAIN_ORG) View.VISIBLE else View.GONE
    }

    private fun renderCompetitorClass(registrationProfile: RegistrationProfile) {
        binding.numberEditText.setText(registrationProfile.number)
        binding.numberTextInputLayout.visibility = View.VISIBLE

        // If the class is not in classesList, the number field's enabled state and helper text
        // stay as they were.
        viewModel.classesList.find { it.clUid == registrationProfile.clUID }?.let {
            // The number is editable for the main organizer, or when the class does not have
            // numbers assigned by the organizer.
            if (viewModel.role == Role.MAIN_ORG || !it.numbersAssignedByOrg) {
                binding.numberEditText.isEnabled = true
                // The range helper needs both bounds to be positive. For example, 1 and 100 show
                // the helper with "1" and "100", while a fromNumber of 0 leaves the helper
                // unchanged.
                if (it.fromNumber > 0 && it.toNumber > 0) {
                    binding.numberTextInputLayout.helperText =
                        getString(
                            R.string.helper_numbers_range,
                            it.fromNumber.toString(),
                            it.toNumber.toString(),
                        )
                }
            } else {
                binding.numberEditText.isEnabled = false
                binding.numberTextInputLayout.helperText = getString(R.string.s_numbers_assigned_org)
            }
        }

        // Only the main organizer gets the NFC, RFID, tracker and current-loop controls and the
        // fee and confirmation fields. Other roles only have the access and GPS layouts hidden
        // here.
        if (viewModel.role == Role.MAIN_ORG) {
            renderNfc(registrationProfile.nfc)
            renderRfid(registrationProfile.rfid)
            renderTracker(registrationProfile.gpsTracker)
            renderClSensor(registrationProfile.clSensor)
            binding.startingFeeEditText.setText(registrationProfile.startingFee.toString())
            binding.startingFeeTextInputLayout.visibility = View.VISIBLE
            binding.confirmedSwitchMaterial.visibility = View.VISIBLE
            binding.confirmedImageView.visibility = View.VISIBLE
            binding.confirmedSwitchMaterial.isChecked = registrationProfile.isConfirmed
            binding.mainOrgRoleAccessLayout.visibility = View.VISIBLE
            binding.gpsLayout.visibility = View.VISIBLE
        } else {
            binding.mainOrgRoleAccessLayout.visibility = View.GONE
            binding.gpsLayout.visibility = View.GONE
        }
    }

    /**
     * Builds a profile from the form, based on the view model's profile, and compares it with
     * isEqualsExactly. Any difference asks for confirmation, and only the positive button closes.
     * When no profile is loaded, the screen closes at once.
     */
    private fun closeEditProfileFragment() {
        viewModel.registrationProfile?.let {
            if (!it.isEqualsExactly(createRegistrationProfileFromForm(it))) {
                mDialog.showQuest(
                    "",
                    getString(R.string.msg_close_registration_edit),
                ) { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) closeFragment()
                }
                return
            }
        }
        closeFragment()
    }

    /**
     * Drops both observers before sending CLOSE_REGISTRATION, so states posted while the screen
     * goes away no longer reach this fragment. The actual navigation is left to whoever observes
     * navigationAction.
     */
    private fun closeFragment() {
        viewModel.isRegistrationEditing = false
        viewModel.registrationLoadState.removeObservers(viewLifecycleOwner)
        viewModel.navigationAction.removeObservers(viewLifecycleOwner)
        viewModel.setNavigationAction(RegistrationProfileNavigationAction.CLOSE_REGISTRATION)
    }

    /**
     * The tag is reset to an empty string first, so an empty nfc leaves nothing for the save to
     * read. The layout shows only when the race profile exists and useNfc is true. Confirming the
     * clear button calls this again with an empty string, which empties the tag and shows the
     * hint.
     */
    private fun renderNfc(nfc: String) {
        val raceProfile = viewModel.raceProfile
        binding.clearNfcImageButton.visibility = View.GONE
        binding.nfcTextView.tag = ""
        binding.nfcLayout.visibility = if (raceProfile?.useNfc != true) View.GONE else View.VISIBLE
        if (nfc.isNotEmpty()) {
            binding.nfcTextView.tag = nfc
            binding.nfcTextView.text = nfc

            val resValue =
                TypedValue().apply {
                    activity?.theme?.resolveAttribute(R.attr.todayRaceBackgroundColor, this, true)
                }
            binding.clearNfcImageButton.visibility = View.VISIBLE
            binding.clearNfcImageButton.setOnClickListener {
                mDialog.showQuest(
                    "",
                    getString(R.string.msg_delete_nfc, nfc),
                ) { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) renderNfc("")
                }
            }
        } else {
            binding.nfcTextView.text = getString(R.string.hint_NFC)
        }
    }

    /**
     * Works like renderNfc, gated on useRfid; the tag, not the visible text, is what
     * createRegistrationProfileFromForm saves.
     */
    private fun renderRfid(rfid: String) {
        val raceProfile = viewModel.raceProfile
        binding.clearRfidImageButton.visibility = View.GONE
        binding.rfidTextView.tag = ""
        binding.rfidLayout.visibility = if (raceProfile?.useRfid != true) View.GONE else View.VISIBLE
        if (rfid.length > 0) {
            binding.rfidTextView.tag = rfid
            binding.rfidTextView.text = rfid

            val resValue =
                TypedValue().apply {
                    activity?.theme?.resolveAttribute(R.attr.todayRaceBackgroundColor, this, true)
                }
            binding.clearRfidImageButton.visibility = View.VISIBLE
            binding.clearRfidImageButton.setOnClickListener {
                mDialog.showQuest(
                    "",
                    getString(R.string.msg_delete_RFIDs, rfid),
                ) { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) renderRfid("")
                }
            }
        } else {
            binding.rfidTextView.text = getString(R.string.hint_RFID)
        }
    }

    /**
     * With no tracker, tapping the text opens the QR scanner. With a tracker set, the tap listener
     * is removed, so a new scan is only possible after the clear button's confirmation empties it.
     */
    private fun renderTracker(tracker: String) {
        val raceProfile = viewModel.raceProfile
        binding.clearGpsImageButton.visibility = View.GONE
        binding.gpsTextView.tag = ""
        // Null raceProfile or useTrackers not true hides the GPS layout.
        binding.gpsLayout.visibility = if (raceProfile?.useTrackers != true) View.GONE else View.VISIBLE
        if (tracker.isNotEmpty()) {
            binding.gpsTextView.tag = tracker
            binding.gpsTextView.text = tracker
            binding.gpsTextView.setOnClickListener(null)

            val resValue =
                TypedValue().apply {
                    activity?.theme?.resolveAttribute(R.attr.todayRaceBackgroundColor, this, true)
                }
            binding.clearGpsImageButton.visibility = View.VISIBLE
            binding.clearGpsImageButton.setOnClickListener {
                mDialog.showQuest(
                    "",
                    getString(R.string.msg_delete_GPStracker, tracker),
                ) { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) renderTracker("")
                }
            }
        } else {
            binding.gpsTextView.text = getString(R.string.hint_gps_tracker)
            binding.gpsTextView.setOnClickListener {
                qrCodeResult.launch(Intent(requireActivity(), QRCodeScanner::class.java))
            }
        }
    }

    private fun renderClSensor(clSensor: String) {
        val raceProfile = viewModel.raceProfile
        binding.currentLoopLayout.visibility = if (raceProfile?.useCurrentLoop == true) View.VISIBLE else View.GONE
        binding.clSensorEditText.setText(clSensor)
        // A sensor typed in is checked against the race's other registrations when the field is left.
        binding.clSensorEditText.setOnFocusChangeListener { _, hasFocus ->
            val typed = binding.clSensorEditText.text.toString().trim()
            // Each render replaces the listener, so the comparison uses the latest rendered value.
            // For example, with "S12" rendered, typing " S12 " trims to the same value and sends
            // no check.
            if (!hasFocus && typed.isNotEmpty() && typed != clSensor) viewModel.isClSensorBusy(typed)
        }
    }

    private fun showFillError(
        errorType: CheckRegistrationFillErrors,
        errorMessage: String?,
    ) {
        // Both field errors are cleared first, so only the error from the latest check stays
        // visible.
        binding.numberTextInputLayout.error = null
        binding.classTextInputLayout.error = null
        when (errorType) {
            CheckRegistrationFillErrors.NUMBER_OUT_OF_RANGE -> {
                binding.numberTextInputLayout.error = getString(R.string.msg_number_out_of_range)
            }

            // errorMessage is used as the format argument of the snackbar text; the busy-device
            // cases below pass it into their dialog texts the same way.
            CheckRegistrationFillErrors.NUMBER_BUSY -> {
                binding.numberTextInputLayout.error = getString(R.string.s_duplicate_number)
                Snackbar
                    .make(requireView(), getString(R.string.msg_duplicate_number, errorMessage), Snackbar.LENGTH_LONG)
                    .show()
            }

            CheckRegistrationFillErrors.WRONG_GENDER -> {
                binding.numberTextInputLayout.error = getString(R.string.msg_wrong_gender)
            }

            CheckRegistrationFillErrors.WRONG_AGE -> {
                binding.numberTextInputLayout.error = getString(R.string.msg_wrong_age)
            }

            CheckRegistrationFillErrors.CLASS_NOT_SELECTED -> {
                binding.classTextInputLayout.error = getString(R.string.msg_obligatory_field)
            }

            CheckRegistrationFillErrors.NFC_BUSY -> {
                mDialog.showBox("", getString(R.string.msg_NFC_is_busy, errorMessage))
            }

            CheckRegistrationFillErrors.RFID_BUSY -> {
                mDialog.showBox("", getString(R.string.msg_RFID_is_busy, errorMessage))
            }

            CheckRegistrationFillErrors.TRACKER_BUSY -> {
                mDialog.showBox("", getString(R.string.msg_GPS_tracker_is_busy, errorMessage))
            }

            CheckRegistrationFillErrors.CLSENSOR_BUSY -> {
                mDialog.showBox("", getString(R.string.msg_cl_sensor_is_busy, errorMessage))
            }

            CheckRegistrationFillErrors.COMPETITOR_NOT_SAVED -> {
                mDialog.showBox("", getString(R.string.msg_save_competitor_first))
            }
        }
    }

    private fun saveRegistration(registrationProfile: RegistrationProfile) {
        // Clears only the number error; showFillError clears both field errors again if the check
        // fails.
        binding.numberTextInputLayout.error = null
        viewModel.checkRegistrationFill(createRegistrationProfileFromForm(registrationProfile))
    }

    /**
     * clUID takes the explicit classUid first, then the autocomplete tag, and otherwise stays
     * empty. cUID falls back to the view model's profile when the passed profile has none. NFC,
     * RFID and tracker come from the view tags, because the texts show hints when these are empty.
     * crew comes from the view model's profile, or a new empty list.
     */
    private fun createRegistrationProfileFromForm(
        registrationProfile: RegistrationProfile,
        classUid: String = "",
    ) = RegistrationProfile(
        rUID = registrationProfile.rUID,
        cUID =
            registrationProfile.cUID.ifEmpty {
                viewModel.registrationProfile?.cUID.orEmpty()
            },
        clUID =
            classUid.ifEmpty {
                if (binding.classAutocompleteTextView.tag != null) {
                    binding.classAutocompleteTextView.tag.toString()
                } else {
                    classUid
                }
            },
        className = binding.classAutocompleteTextView.text.toString(),
        number = binding.numberEditText.text.toString(),
        nfc = binding.nfcTextView.tag?.toString().orEmpty(),
        rfid = binding.rfidTextView.tag?.toString().orEmpty(),
        gpsTracker = binding.gpsTextView.tag?.toString().orEmpty(),
        clSensor = binding.clSensorEditText.text.toString().trim(),
        info = binding.infoEditText.text.toString().trim(),
        isStarted = registrationProfile.isStarted,
        startingFee =
            if (binding.startingFeeEditText.text.toString().isEmpty()) {
                // An empty fee field counts as 0. Text that is not a whole number or does not fit
                // in Int, for example "3000000000", keeps the loaded fee.
                0
            } else {
                // toIntOrNull returns null for non-numeric or oversized text, so the fee from the
                // passed profile is used instead.
                binding.startingFeeEditText.text
                    .toString()
                    .toIntOrNull() ?: registrationProfile.startingFee
            },
        isConfirmed = requireView().findViewById<SwitchMaterial>(R.id.confirmedSwitchMaterial).isChecked,
        orgComment = binding.orgCommentEditText.text.toString(),
        crew = viewModel.registrationProfile?.crew ?: ArrayList(),
    )

    /**
     * Public entry point for a read NFC tag id; the result arrives as a later state from the view
     * model.
     */
    fun onNfcDiscovered(tagId: String) {
        viewModel.isNfcBusy(tagId)
    }

    /**
     * Public entry point for a read RFID tag id; as with NFC, the view model's later state decides
     * what is rendered.
     */
    fun onRfidDiscovered(tagId: String) {
        viewModel.isRfidBusy(tagId)
    }
}
