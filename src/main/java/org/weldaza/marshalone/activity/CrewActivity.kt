/*
 * Shows the crew of one registration and lets organizers or owners add and remove members. The
 * registration, class, competitor and role come from intent extras and go to the view model once
 * the observer is attached. Adding takes two steps: a profile picked in the registration screen
 * goes to checkCrewMember, and only when the load state then reports CheckCrewMemberSuccess does
 * the observer call addCrewMember. Each LoadCrewSuccess rebuilds the list and the add button, and
 * leaving the screen always returns RESULT_OK.
 */
package org.weldaza.marshalone.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.adapters.CrewListAdapter
import org.weldaza.marshalone.contracts.CrewContract
import org.weldaza.marshalone.databinding.ActivityCrewBinding
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.CrewLoadState
import ru.zalrotix.dialog.MDialog

class CrewActivity : AppCompatActivity(), CrewListAdapter.CrewListAdapterInterface {
    private var _binding: ActivityCrewBinding? = null
    /**
     * Valid only between onCreate and onDestroy; reading it after onDestroy throws.
     */
    private val binding get() = _binding!!
    private var mDialog: MDialog? = null
    /**
     * These ids stay empty when the matching extra is missing and are passed to initModel as they
     * are.
     */
    private var rUid: String = ""
    private var clUid: String = ""
    private var cUid: String = ""
    /**
     * Falls back to SPECTATOR without a role extra; an unknown role name makes Role.valueOf throw.
     */
    private var role: Role = Role.SPECTATOR
    private val viewModel: CrewContract.ViewModel by viewModel()
    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires.
     */
    private val addCrewMemberResult: ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            result.data?.getParcelableExtra<CompetitorProfile>("competitorProfile")?.let {
                viewModel.checkCrewMember(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityCrewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mDialog = MDialog.getInstance(supportFragmentManager)
        intent.getStringExtra("rUID")?.let { rUid = it }
        intent.getStringExtra("clUID")?.let { clUid = it }
        intent.getStringExtra("cUID")?.let { cUid = it }
        intent.getStringExtra("role")?.let { role = Role.valueOf(it) }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            title = getString(R.string.crew_members_activity_title)
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        viewModel.loadState.observe(this) { loadState ->
            binding.loadingFrameLayout.visibility = GONE
            when (loadState) {
                is CrewLoadState.Error -> {
                    Toast.makeText(
                        this,
                        getString(R.string.msg_error, loadState.error.message ?: loadState.error.toString()),
                        Toast.LENGTH_LONG
                    ).show()
                }
                is CrewLoadState.LoadCrewSuccess -> {
                    renderView(loadState.crew)
                }
                is CrewLoadState.CheckCrewMemberSuccess -> {
                    viewModel.addCrewMember(loadState.competitorProfile)
                }
                CrewLoadState.Loading -> {
                    binding.loadingFrameLayout.visibility = VISIBLE
                }
            }
        }
        // Called after the observer is attached.
        viewModel.initModel(role, rUid, clUid, cUid)
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onBackPressed() {
        // Both the toolbar arrow and the back key finish with RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }

    private fun renderView(crew: ArrayList<CompetitorProfile>) {
        binding.classParametersTextView.text = viewModel.classProfile?.competitorsRequirementsDescription(resources) ?: ""
        binding.crewRecyclerView.adapter = CrewListAdapter(crew, this)
        // The button shows only for MAIN_ORG or OWNER when crew size plus one is below the class
        // maximum. For example, with a maximum of 3, one member gives 2 < 3 and the button shows,
        // while two members give 3 < 3 and it hides. Without a class profile the maximum is 2, so
        // the button shows only for an empty crew.
        if ((
            (
                (viewModel.role == Role.MAIN_ORG) or (viewModel.role == Role.OWNER)
                ) and (
                crew.size.inc() < (
                    viewModel.classProfile?.maxCrewMembers ?: 2
                    )
                )
            )
        ) {
            binding.fabAddNew.visibility = VISIBLE
            binding.fabAddNew.setOnClickListener {
                val intent = Intent(this, RegistrationProfileActivity::class.java)
                intent.putExtra("rUID", rUid)
                intent.putExtra("role", viewModel.role.name)
                intent.putExtra("action", "ADD_CREW_MEMBER")
                // The result arrives in addCrewMemberResult, which ignores anything but RESULT_OK
                // or a result with no profile.
                addCrewMemberResult.launch(intent)
            }
        } else {
            binding.fabAddNew.visibility = GONE
        }
    }

    override fun onCrewMemberLongClick(cUID: String, name: String, position: Int) {
        // Other roles get no dialog, so a long press does nothing for them.
        if ((viewModel.role == Role.MAIN_ORG) or (viewModel.role == Role.OWNER)) {
            mDialog?.showQuest("", getString(R.string.msg_delete_form_crew, name), DialogInterface.OnClickListener { _, which ->
                when (which) {
                    // Only the positive button deletes; any other button just closes the dialog.
                    DialogInterface.BUTTON_POSITIVE -> viewModel.deleteCrewMember(cUID)
                }
            })
        }
    }

    override fun onLoadItemError(e: Exception) {
        // Do nothing
    }
}
