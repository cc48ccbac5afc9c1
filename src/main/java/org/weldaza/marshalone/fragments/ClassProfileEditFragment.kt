/*
 * Edits a single class profile held in a view model shared with the host activity, moving data
 * between that model and a form. Once the view exists, the fragment subscribes to load states and
 * navigation actions, then asks the model to load the profile, and a load success fills the
 * fields. Saving sends the raw field text for checking. A successful check triggers the save, and
 * a successful save requests that the editor close. Switch and gender choices are written to the
 * model as soon as they change, while text fields are read only when checking or when a close
 * request is handled.
 */
package org.weldaza.marshalone.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.activity.CheckpointsActivity
import org.weldaza.marshalone.contracts.ClassContract
import org.weldaza.marshalone.databinding.FragmentClassProfileEditBinding
import org.weldaza.marshalone.objects.data_objects.ClassFillError
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.enums.ClassFillErrors
import org.weldaza.marshalone.objects.enums.ClassProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Gender
import org.weldaza.marshalone.objects.state_models.ClassLoadState
import org.weldaza.utils.toStringOrEmpty
import ru.zalrotix.dialog.MDialog

class ClassProfileEditFragment : Fragment() {

    companion object {
        /**
         * Characters accepted once manual checkpoint editing is unlocked: the digits plus the
         * listed punctuation and the space.
         */
        private const val CHECKPOINTS_TEXT_FILTER = "0123456789*-[](){}, "
        @JvmStatic
        fun newInstance() = ClassProfileEditFragment()
    }

    private var _binding: FragmentClassProfileEditBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws from
     * the non-null assertion.
     */
    private val binding get() = _binding!!

    /**
     * Assigned in onCreate, which runs before any observer or menu callback can use it.
     */
    private lateinit var mDialog: MDialog

    /**
     * Koin scopes this view model to the host activity, so its fields and flags are shared with
     * anything else using it in that activity.
     */
    private val viewModel: ClassContract.ViewModel by sharedViewModel()

    /**
     * Registered at field initialisation because activity-result launchers must be registered
     * before the fragment is started. Only a RESULT_OK result that carries a "checkpoints" extra
     * replaces the field text. A cancelled result or a missing extra leaves the field unchanged.
     */
    private val checkpointsEditResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.getStringExtra("checkpoints")
                    ?.let { checkpoints ->
                        binding.checkpointsEditText.setText(
                            checkpoints
                        )
                    }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDialog = MDialog.getInstance(childFragmentManager)
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentClassProfileEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set on every view creation but cleared only in onDestroy, so the flag stays true while
        // the view is torn down and the fragment still exists.
        viewModel.isClassProfileEditing = true

        viewModel.loadState.observe(viewLifecycleOwner) {
            // Hiding the overlay first means only the Loading state shows it, and any other state
            // removes it before its own branch runs.
            binding.loadingFrameLayout.isGone = true

            when (it) {
                ClassLoadState.Loading -> binding.loadingFrameLayout.isVisible = true

                is ClassLoadState.CheckClassError -> showFillErrors(it.fillErrors)
                is ClassLoadState.CheckClassSuccess -> viewModel.saveClassProfile(it.classProfile)

                is ClassLoadState.SaveClassSuccess -> viewModel.setNavigationAction(ClassProfileNavigationAction.CLOSE_CLASS_PROFILE_EDIT)

                is ClassLoadState.LoadClassProfileSuccess -> renderView(it.classProfile)

                is ClassLoadState.CheckDeleteClassSuccess -> {
                    // With competitors registered, for example a count of 3, only an information
                    // box showing that count appears and no delete is offered. Deletion is asked
                    // for only when the count is zero.
                    if (it.competitorsCount > 0) {
                        mDialog.showBox(
                            "",
                            getString(R.string.msg_not_empty_class, it.competitorsCount.toString())
                        )
                    } else {
                        mDialog.showQuest(
                            "",
                            getString(R.string.class_delete_query)
                        ) { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Deletion runs only on the positive button, and any other answer
                                // simply dismisses the dialog.
                                viewModel.deleteClassProfile()
                            }
                        }
                    }
                }

                is ClassLoadState.DeleteClassSuccess -> viewModel.setNavigationAction(
                    ClassProfileNavigationAction.CLOSE_CLASS_PROFILE
                )

                is ClassLoadState.Error -> {
                    // Falls back to the exception's toString when its message is null, so the
                    // snackbar always shows some error text.
                    Snackbar.make(
                        requireView(),
                        getString(
                            R.string.alert_db_error,
                            it.error.message ?: it.error.toString()
                        ),
                        Snackbar.LENGTH_LONG
                    )
                        .show()
                }
                else -> return@observe
            }
        }

        viewModel.navigationAction.observe(viewLifecycleOwner) {
            when (it) {
                // Passes the same values as saveClassProfile, with the same trimming of name and
                // description only, so the change check and the fill check see identical input.
                // Keep the two argument lists in sync. If the model reports a change, a discard
                // confirmation is shown; otherwise the editor closes immediately.
                ClassProfileNavigationAction.CLOSE_REQUEST -> {
                    if (viewModel.isClassProfileChanged(
                            binding.nameEditText.text.toString().trim(),
                            binding.descriptionEditText.text.toString().trim(),
                            binding.minAgeEditText.text.toString(),
                            binding.maxAgeEditText.text.toString(),
                            binding.minMembersEditText.text.toString(),
                            binding.maxMembersEditText.text.toString(),
                            binding.raceTimeEditText.text.toString(),
                            binding.lapsEditText.text.toString(),
                            binding.minLapTimeEditText.text.toString(),
                            binding.finishCloseTimeEditText.text.toString(),
                            binding.checkpointsEditText.text.toString(),
                            binding.fromNumberEditText.text.toString(),
                            binding.toNumberEditText.text.toString()
                        )
                    ) {
                        mDialog.showQuest(
                            "",
                            getString(R.string.msg_class_profile_changed)
                        ) { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Only the positive answer discards the edits and closes, and any
                                // other answer leaves the editor open with its current text.
                                viewModel.setNavigationAction(
                                    ClassProfileNavigationAction.CLOSE_CLASS_PROFILE_EDIT
                                )
                            }
                        }

                    } else {
                        viewModel.setNavigationAction(
                            ClassProfileNavigationAction.CLOSE_CLASS_PROFILE_EDIT
                        )
                    }
                }
                else -> return@observe
            }
        }
        // Called after both observers are attached so the states produced by loading are delivered
        // to them.
        viewModel.loadClassProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the binding accessor throws until onCreateView runs again.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.isClassProfileEditing = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.class_profile_menu, menu)
        // The delete item is shown only when the profile has a non-empty clUid. renderView
        // invalidates the menu, so this visibility is recomputed once the profile has loaded.
        menu.findItem(R.id.mnuDeleteClass).isVisible = viewModel.classProfile.clUid != ""
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The menu save goes through the same check-then-save path as the save button.
            R.id.mnuSaveClassProfile -> saveClassProfile()

            // Deletion starts with a request whose CheckDeleteClassSuccess result decides between
            // the information box and the confirmation question.
            R.id.mnuDeleteClass -> viewModel.requestDeleteClassProfile()

        }
        return super.onOptionsItemSelected(item)
    }

    private fun renderView(classProfile: ClassProfile) {
        // Rebuilds the menu so the delete item reflects the clUid of the profile that has just
        // loaded.
        requireActivity().invalidateOptionsMenu()

        binding.nameEditText.setText(classProfile.name)
        binding.descriptionEditText.setText(classProfile.description)

        binding.genderAutocompleteText.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                resources.getStringArray(R.array.gender)
            )
        )
        binding.genderAutocompleteText.setOnItemClickListener { _, _, i, _ ->
            setGender(genderPosition = i)
        }
        // The enum's value is used as an index into both the gender string array and
        // Gender.values(). The array order must therefore match the enum order, and a value
        // outside the array throws an out-of-bounds exception.
        setGender(genderPosition = classProfile.allowedGender.value)

        binding.minAgeEditText.setText(classProfile.minAge.toStringOrEmpty())
        binding.maxAgeEditText.setText(classProfile.maxAge.toStringOrEmpty())

        // On the first render, the checked state is set before the listener is attached, so
        // loading does not write back into the model. The group visibility is set explicitly below
        // instead.
        binding.crewClassSwitch.isChecked = classProfile.crewClass
        binding.crewClassSwitch.setOnCheckedChangeListener { _, b ->
            viewModel.isCrewClass = b
            if (b) {
                binding.crewMembersRangeGroup.isVisible = true
            } else {
                // isGone collapses the group, so the hidden member-range fields take up no layout
                // space.
                binding.crewMembersRangeGroup.isGone = true
            }

        }
        if (classProfile.crewClass) {
            binding.crewMembersRangeGroup.isVisible = true
        } else {
            binding.crewMembersRangeGroup.isGone = true
        }
        binding.minMembersEditText.setText(classProfile.minCrewMembers.toStringOrEmpty())
        binding.maxMembersEditText.setText(classProfile.maxCrewMembers.toStringOrEmpty())

        binding.raceTimeEditText.setText(classProfile.raceTime.toStringOrEmpty())
        binding.lapsEditText.setText(classProfile.laps.toStringOrEmpty())
        binding.minLapTimeEditText.setText(classProfile.minLapTime.toStringOrEmpty())
        binding.finishCloseTimeEditText.setText(classProfile.finishCloseTime.toStringOrEmpty())
        binding.finishCloseTimeSwitch.isChecked = classProfile.finishCloseTimeByFirstStart
        // Each switch writes its flag to the model only when it changes. Text fields reach the
        // model only through the check and change-check calls.
        binding.finishCloseTimeSwitch.setOnCheckedChangeListener { _, b ->
            viewModel.isFinishCloseTimeByFirstStart = b
        }

        binding.leaderFinishSwitch.isChecked = classProfile.leaderFinish
        binding.leaderFinishSwitch.setOnCheckedChangeListener { _, b ->
            viewModel.isLeaderFinish = b
        }

        binding.checkpointsEditText.setText(classProfile.checkpoints)
        // The end icon unlocks manual editing of the checkpoints string
        binding.checkpointsTextInputLayout.setEndIconOnClickListener {
            // The key listener limits typed characters to CHECKPOINTS_TEXT_FILTER. setRawInputType
            // then asks for a text keyboard without replacing that listener.
            binding.checkpointsEditText.keyListener =
                DigitsKeyListener.getInstance(CHECKPOINTS_TEXT_FILTER)
            binding.checkpointsEditText.setRawInputType(InputType.TYPE_CLASS_TEXT)
            // Together these three settings let the field take focus by touch and open its
            // long-press menu once editing is unlocked.
            binding.checkpointsEditText.isFocusable = true
            binding.checkpointsEditText.isFocusableInTouchMode = true
            binding.checkpointsEditText.isLongClickable = true
        }
        binding.selectCheckpointsImageButton.setOnClickListener {
            // The current checkpoints text and class name are sent so the activity can open on the
            // present state. Its result comes back through checkpointsEditResult.
            val intent = Intent(requireActivity(), CheckpointsActivity::class.java).apply {
                putExtra(
                    "checkpoints",
                    binding.checkpointsEditText.text.toString()
                )
                putExtra("raceClassInfo", binding.nameEditText.text.toString())
            }
            checkpointsEditResult.launch(intent)
        }

        binding.numbersAssignedByOrgSwitch.isChecked = classProfile.numbersAssignedByOrg
        binding.numbersAssignedByOrgSwitch.setOnCheckedChangeListener { _, b ->
            viewModel.isNumbersAssignedByOrg = b
        }

        binding.fromNumberEditText.setText(classProfile.fromNumber.toStringOrEmpty())
        binding.toNumberEditText.setText(classProfile.toNumber.toStringOrEmpty())

        binding.cancelImageButton.setOnClickListener {
            // Cancel closes directly and skips the unsaved-changes question that a CLOSE_REQUEST
            // would raise.
            viewModel.setNavigationAction(ClassProfileNavigationAction.CLOSE_CLASS_PROFILE_EDIT)
        }
        binding.saveImageButton.setOnClickListener {
            this.saveClassProfile()
        }
    }

    /**
     * Only starts the check; the actual save happens when the observer receives CheckClassSuccess.
     * Name and description are trimmed, while the numeric fields are passed exactly as typed.
     */
    private fun saveClassProfile() {
        viewModel.checkClassProfileFill(
            binding.nameEditText.text.toString().trim(),
            binding.descriptionEditText.text.toString().trim(),
            binding.minAgeEditText.text.toString(),
            binding.maxAgeEditText.text.toString(),
            binding.minMembersEditText.text.toString(),
            binding.maxMembersEditText.text.toString(),
            binding.raceTimeEditText.text.toString(),
            binding.lapsEditText.text.toString(),
            binding.minLapTimeEditText.text.toString(),
            binding.finishCloseTimeEditText.text.toString(),
            binding.checkpointsEditText.text.toString(),
            binding.fromNumberEditText.text.toString(),
            binding.toNumberEditText.text.toString()
        )
    }

    /**
     * Runs before each new set of errors is shown, so messages from an earlier failed check do not
     * linger on fields that are now valid.
     */
    private fun clearFillErrors() {
        binding.apply {
            nameTextInputLayout.error = null
            descriptionTextInputLayout.error = null
            genderTextInputLayout.error = null
            minAgeTextInputLayout.error = null
            maxAgeTextInputLayout.error = null
            minMembersTextInputLayout.error = null
            maxMembersTextInputLayout.error = null
            raceTimeTextInputLayout.error = null
            lapsTextInputLayout.error = null
            minLapTimeTextInputLayout.error = null
            finishCloseTimeTextInputLayout.error = null
            checkpointsTextInputLayout.error = null
            fromNumberTextInputLayout.error = null
            toNumberTextInputLayout.error = null
        }
    }

    /**
     * Several error types share one field: the two name errors share the name field, and the
     * empty-from, range and intersection errors share the from-number field. A later entry in the
     * list overwrites an earlier one, so for EMPTY_FROM_NUMBER followed by WRONG_NUMBERS_RANGE
     * only the second message stays visible.
     */
    private fun showFillErrors(fillErrors: ArrayList<ClassFillError>) {
        clearFillErrors()
        for (it in fillErrors) {
            when (it.errorType) {
                ClassFillErrors.EMPTY_NAME -> binding.nameTextInputLayout.error = it.errorMessage
                ClassFillErrors.NAME_ALREADY_EXISTS -> binding.nameTextInputLayout.error =
                    it.errorMessage
                ClassFillErrors.EMPTY_FROM_NUMBER -> binding.fromNumberTextInputLayout.error =
                    it.errorMessage
                ClassFillErrors.EMPTY_TO_NUMBER -> binding.toNumberTextInputLayout.error =
                    it.errorMessage
                ClassFillErrors.WRONG_NUMBERS_RANGE -> binding.fromNumberTextInputLayout.error =
                    it.errorMessage
                ClassFillErrors.INTERSECTS_NUMBERS_RANGE -> binding.fromNumberTextInputLayout.error =
                    it.errorMessage
                ClassFillErrors.WRONG_CREW_MEMBERS_RANGE -> binding.minMembersTextInputLayout.error =
                    it.errorMessage
                ClassFillErrors.WRONG_AGE_RANGE -> view!!.findViewById<TextInputLayout>(R.id.minAgeTextInputLayout).error =
                    it.errorMessage
                ClassFillErrors.WRONG_CHECKPOINTS -> binding.checkpointsTextInputLayout.error =
                    it.errorMessage
                // This error has no single field, so it is shown in a dialog, and each such entry
                // in the list opens its own dialog.
                ClassFillErrors.AT_LEAST_RACE_TIME_OR_LAPS -> mDialog.showBox("", it.errorMessage)
                else -> continue
            }
        }
    }

    private fun setGender(genderPosition: Int) {
        // Passing false to setText fills the text without filtering the dropdown, so setting the
        // value from code does not pop up the suggestion list.
        binding.genderAutocompleteText.setText(
            resources.getStringArray(R.array.gender)[genderPosition],
            false
        )
        // The same position indexes the enum, so the displayed label and the stored gender stay
        // aligned only while the array and the enum keep the same order.
        viewModel.allowedGender = Gender.values()[genderPosition]
    }
}
