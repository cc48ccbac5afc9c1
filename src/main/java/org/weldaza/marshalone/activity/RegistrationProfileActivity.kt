/*
 * Switches between view and edit screens for a registration and its competitor inside one
 * activity. onCreate reads the launch extras, initialises the shared view model once and adds the
 * first fragments for the chosen action. After that, navigationAction events swap fragments
 * through fragmentAction, removing one screen from a frame before adding the other. Back presses
 * go to the view model while either part is being edited; otherwise closeActivity returns the
 * changed profiles. NFC reader mode runs only between onResume and onPause, and each tag is passed
 * to the registration edit fragment when it is present.
 */
package org.weldaza.marshalone.activity

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.RegistrationContract
import org.weldaza.marshalone.databinding.ActivityRegistrationProfileBinding
import org.weldaza.marshalone.fragments.CompetitorProfileEditFragment
import org.weldaza.marshalone.fragments.CompetitorProfileViewFragment
import org.weldaza.marshalone.fragments.RegistrationProfileEditFragment
import org.weldaza.marshalone.fragments.RegistrationProfileViewFragment
import org.weldaza.marshalone.objects.data_objects.ImportedRegistration
import org.weldaza.marshalone.objects.enums.RegistrationAction
import org.weldaza.marshalone.objects.enums.RegistrationProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.utils.NFCReader

/**
 * Hosts the registration (upper frame) and competitor (lower frame) view and edit fragments.
 * The shared RegistrationContract.ViewModel's navigationAction decides which fragments show and
 * when the activity closes; the saved profiles go back as registrationProfile/competitorProfile.
 */
class RegistrationProfileActivity : AppCompatActivity(), NFCReader.NFCCallback {

    /**
     * These are the extra keys under which closeActivity returns the saved profiles.
     */
    companion object {
        const val REGISTRATION_PROFILE = "registrationProfile"
        const val COMPETITOR_PROFILE = "competitorProfile"
    }

    private lateinit var binding: ActivityRegistrationProfileBinding
    /**
     * Defaults to VIEW and is replaced from the "action" extra in onCreate. The navigation
     * handling reads it to decide whether a save or a close ends the activity.
     */
    private var action: RegistrationAction = RegistrationAction.VIEW

    private val viewModel: RegistrationContract.ViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegistrationProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras keep the defaults: empty ids, SPECTATOR and VIEW.
        val rUid = intent.getStringExtra("rUID") ?: ""
        val clUid = intent.getStringExtra("clUID")
        val cUid = intent.getStringExtra("cUID")
        val role = intent.getStringExtra("role")?.let { Role.valueOf(it) } ?: Role.SPECTATOR
        intent.getStringExtra("action")?.let { action = RegistrationAction.valueOf(it) }
        // This is null when the extra is missing.
        val importedData = intent.getParcelableExtra<ImportedRegistration>("registration")

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            // The when is used as an expression, so it must cover every RegistrationAction; a new
            // constant does not compile until it gets a title.
            title = getString(
                when (action) {
                    RegistrationAction.VIEW -> R.string.s_view_registration
                    RegistrationAction.REGISTER_NEW_USER -> R.string.s_register_new_user
                    RegistrationAction.ADD_COMPETITOR_TO_RACE -> R.string.s_new_registration
                    RegistrationAction.ADD_CREW_MEMBER -> R.string.s_add_crew_member
                    RegistrationAction.IMPORT_FROM_FILE -> R.string.s_import_registration
                }
            )
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        // After recreation the view model and the fragment manager keep the current screens.
        if (savedInstanceState == null) {
            // An imported row brings the competitor and class it was matched to.
            viewModel.initModel(
                role, action, rUid,
                clUid ?: importedData?.clUid ?: "",
                cUid ?: importedData?.cUid ?: "",
                importedData,
                (DateFormat.getDateFormat(this) as SimpleDateFormat).toPattern()
            )
            // VIEW opens both parts read-only, and an import opens both editors at once.
            when (action) {
                RegistrationAction.VIEW -> {
                    fragmentAction(RegistrationProfileViewFragment.newInstance())
                    fragmentAction(CompetitorProfileViewFragment())
                }
                RegistrationAction.IMPORT_FROM_FILE -> {
                    fragmentAction(RegistrationProfileEditFragment.newInstance())
                    fragmentAction(CompetitorProfileEditFragment.newInstance())
                }
                // A competitor is found or created first; the registration follows for a race.
                else -> fragmentAction(CompetitorProfileEditFragment.newInstance())
            }
        }

        // The observer is set on every creation, including after recreation, and LiveData delivers
        // its last value again to the new observer. fragmentAction's tag checks make a repeated
        // event harmless.
        viewModel.navigationAction.observe(this) {
            when (it) {
                // The view fragment is removed before the editor is added, so the frame never
                // holds both.
                RegistrationProfileNavigationAction.EDIT_REGISTRATION -> {
                    fragmentAction(RegistrationProfileViewFragment.newInstance(), false)
                    fragmentAction(RegistrationProfileEditFragment.newInstance())
                }
                RegistrationProfileNavigationAction.EDIT_COMPETITOR -> {
                    fragmentAction(CompetitorProfileViewFragment(), false)
                    fragmentAction(CompetitorProfileEditFragment.newInstance())
                }
                // showRegistrationForCompetitor returns early when the registration frame is
                // already occupied, so a repeated event adds nothing.
                RegistrationProfileNavigationAction.ADD_EXISTING_COMPETITOR_TO_RACE -> showRegistrationForCompetitor()
                RegistrationProfileNavigationAction.COMPETITOR_SAVED -> when (action) {
                    RegistrationAction.REGISTER_NEW_USER, RegistrationAction.ADD_CREW_MEMBER -> closeActivity()
                    RegistrationAction.ADD_COMPETITOR_TO_RACE -> showRegistrationForCompetitor()
                    // Other flows close the competitor editor on SaveCompetitorSuccess.
                    else -> {}
                }
                RegistrationProfileNavigationAction.CLOSE_COMPETITOR -> {
                    // The activity also closes when the registration frame is empty, because
                    // without the competitor editor nothing would be left to show. Otherwise the
                    // competitor goes back to read-only.
                    if (action == RegistrationAction.REGISTER_NEW_USER || action == RegistrationAction.ADD_CREW_MEMBER ||
                        supportFragmentManager.findFragmentById(R.id.registrationProfileFrame) == null) closeActivity()
                    else {
                        fragmentAction(CompetitorProfileEditFragment.newInstance(), false)
                        fragmentAction(CompetitorProfileViewFragment())
                    }
                }
                RegistrationProfileNavigationAction.CLOSE_REGISTRATION -> {
                    // A new or imported registration has no view screen to return to.
                    if (action == RegistrationAction.ADD_COMPETITOR_TO_RACE || action == RegistrationAction.IMPORT_FROM_FILE) closeActivity()
                    else {
                        // The editor is removed first and the view takes its place in the same
                        // frame.
                        fragmentAction(RegistrationProfileEditFragment.newInstance(), false)
                        fragmentAction(RegistrationProfileViewFragment.newInstance())
                    }
                }
                else -> {}
            }
        }
    }

    // A tag read while the registration is edited is offered to it (NFC-A, as the marshals' screen reads tags).
    override fun onResume() {
        super.onResume()
        // Nothing is enabled when the device has no NFC adapter or NFC is off. NFCReader receives
        // this activity as its callback.
        NfcAdapter.getDefaultAdapter(this)?.takeIf { it.isEnabled }?.enableReaderMode(this, NFCReader(this),
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null)
    }

    override fun onPause() {
        super.onPause()
        // This pairs with onResume, so reader mode is active only while the activity is in the
        // foreground.
        NfcAdapter.getDefaultAdapter(this)?.takeIf { it.isEnabled }?.disableReaderMode(this)
    }

    override fun onNfcDiscovered(tagId: String) {
        // The callback may arrive on another thread, so the fragment is reached on the UI thread.
        // When no registration editor is open, the tag is dropped.
        runOnUiThread {
            (supportFragmentManager.findFragmentByTag("editRegistrationProfile") as? RegistrationProfileEditFragment)?.onNfcDiscovered(tagId)
        }
    }

    override fun onBackPressed() {
        // While editing, the edit fragments decide (they may ask before closing).
        if (viewModel.isRegistrationEditing || viewModel.isCompetitorEditing)
            viewModel.setNavigationAction(RegistrationProfileNavigationAction.CLOSE_REQUEST)
        else closeActivity()
    }

    // The chosen competitor is shown read-only and the registration form opens above it.
    private fun showRegistrationForCompetitor() {
        if (supportFragmentManager.findFragmentById(R.id.registrationProfileFrame) != null) return
        fragmentAction(CompetitorProfileEditFragment.newInstance(), false)
        fragmentAction(CompetitorProfileViewFragment())
        fragmentAction(RegistrationProfileEditFragment.newInstance())
    }

    // state = true adds the fragment if absent, false removes it if present
    private fun fragmentAction(fragment: Fragment, state: Boolean = true) {
        // The fragment's class picks its tag and its frame. Anything that matches no other case is
        // treated as the competitor editor.
        val (tag, container) = when (fragment) {
            is RegistrationProfileViewFragment -> "viewRegistrationProfile" to R.id.registrationProfileFrame
            is RegistrationProfileEditFragment -> "editRegistrationProfile" to R.id.registrationProfileFrame
            is CompetitorProfileViewFragment -> "viewCompetitorProfile" to R.id.competitorProfileFrame
            else -> "editCompetitorProfile" to R.id.competitorProfileFrame
        }
        // Adding is skipped when a fragment with that tag exists, so repeated calls do not stack
        // duplicates.
        if (state) {
            if (supportFragmentManager.findFragmentByTag(tag) == null) {
                supportFragmentManager.beginTransaction()
                    .add(container, fragment, tag)
                    .commitAllowingStateLoss()
                // executePendingTransactions applies the change at once. The following
                // findFragmentByTag and findFragmentById checks then see the new state.
                // commitAllowingStateLoss lets navigation run even after the state was saved.
                supportFragmentManager.executePendingTransactions()
            }
        } else {
            // Only the tag of the passed instance is used here. Removing a fragment that is absent
            // does nothing.
            supportFragmentManager.findFragmentByTag(tag)?.let {
                supportFragmentManager.beginTransaction()
                    .remove(it)
                    .commitAllowingStateLoss()
                supportFragmentManager.executePendingTransactions()
            }
        }
    }

    private fun closeActivity() {
        // RESULT_OK is set only when either part changed. Each profile is added only when the view
        // model holds one.
        if (viewModel.isRegistrationChanged || viewModel.isCompetitorChanged) {
            val result = Intent()
            viewModel.registrationProfile?.let { result.putExtra(REGISTRATION_PROFILE, it as Parcelable) }
            viewModel.competitorProfile?.let { result.putExtra(COMPETITOR_PROFILE, it as Parcelable) }
            setResult(Activity.RESULT_OK, result)
        } else setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
