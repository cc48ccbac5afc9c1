/*
 * Hosts the team profile screens and chooses the first screen from intent extras: role, action and
 * team uid. All screen changes go through the view model's navigationAction: onCreate posts a
 * starting action, and the observer adds or removes the tagged view and edit fragments or closes
 * the activity. Back and the toolbar's up arrow both go through onBackPressed. It asks the view
 * model for a close request while editing and for a full close otherwise. On close, a saved team
 * profile returns under TEAM_PROFILE with RESULT_OK; otherwise the result is RESULT_CANCELED.
 */
package org.weldaza.marshalone.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.TeamProfileContract
import org.weldaza.marshalone.fragments.TeamProfileEditFragment
import org.weldaza.marshalone.fragments.TeamProfileViewFragment
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.enums.TeamProfileAction
import org.weldaza.marshalone.objects.enums.TeamProfileNavigationAction

class TeamProfileActivity : AppCompatActivity(R.layout.activity_team_profile) {

    private val viewModel: TeamProfileContract.ViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing role extra falls back to SPECTATOR and a missing action extra falls back to
        // VIEW.
        val role: Role = intent.getStringExtra("role")?.let { Role.valueOf(it) } ?: Role.SPECTATOR
        val action: TeamProfileAction =
            intent.getStringExtra("action")?.let { TeamProfileAction.valueOf(it) }
                ?: TeamProfileAction.VIEW
        val tUid = intent.getStringExtra("tUID") ?: ""

        val activity = this

        findViewById<Toolbar>(R.id.toolbar).let {
            setSupportActionBar(it)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowTitleEnabled(true)
            }
            it.setNavigationOnClickListener {
                activity.onBackPressed()
            }
        }

        // The model gets role, action and uid before any navigation action is posted.
        viewModel.initModel(role, action, tUid)

        // Only these three actions set a title and a starting navigation action; any other action
        // leaves both unset.
        when (action) {
            TeamProfileAction.CREATE_NEW -> {
                supportActionBar?.title = getString(R.string.s_new_team)
                viewModel.setNavigationAction(TeamProfileNavigationAction.EDIT_TEAM_PROFILE)
            }
            TeamProfileAction.VIEW -> {
                supportActionBar?.title = getString(R.string.s_view_team)
                viewModel.setNavigationAction(TeamProfileNavigationAction.VIEW_TEAM_PROFILE)
            }
            TeamProfileAction.SELECT -> {
                supportActionBar?.title = getString(R.string.s_select_team)
                viewModel.setNavigationAction(TeamProfileNavigationAction.SELECT_TEAM)
            }
            else -> {}
        }

        viewModel.navigationAction.observe(this) {
            when (it) {
                TeamProfileNavigationAction.VIEW_TEAM_PROFILE ->
                    fragmentAction(TeamProfileViewFragment.newInstance())
                // Editing replaces the view fragment: it is removed first, then the edit fragment
                // is added. SELECT_TEAM does the same swap.
                TeamProfileNavigationAction.EDIT_TEAM_PROFILE -> {
                    fragmentAction(TeamProfileViewFragment.newInstance(), false)
                    fragmentAction(TeamProfileEditFragment.newInstance())
                }
                TeamProfileNavigationAction.SELECT_TEAM -> {
                    fragmentAction(TeamProfileViewFragment.newInstance(), false)
                    fragmentAction(TeamProfileEditFragment.newInstance())
                }
                // CREATE_NEW and SELECT have no view screen to go back to, so leaving edit closes
                // the activity; for VIEW the edit fragment is swapped back for the view fragment.
                TeamProfileNavigationAction.CLOSE_TEAM_PROFILE_EDIT ->
                    if (action == TeamProfileAction.CREATE_NEW || action == TeamProfileAction.SELECT) closeActivity()
                    else {
                        fragmentAction(TeamProfileEditFragment.newInstance(), false)
                        fragmentAction(TeamProfileViewFragment.newInstance())
                    }
                TeamProfileNavigationAction.CLOSE_TEAM_PROFILE -> closeActivity()
                else -> {}
            }
        }
    }


    /**
     * super is not called, so the activity finishes only through closeActivity once the view model
     * posts CLOSE_TEAM_PROFILE. While editing, CLOSE_REQUEST is posted instead, and the outcome
     * depends on how that request is handled.
     */
    override fun onBackPressed() {
        if (viewModel.isTeamProfileEditing)
            viewModel.setNavigationAction(TeamProfileNavigationAction.CLOSE_REQUEST)
        else {
            viewModel.setNavigationAction(TeamProfileNavigationAction.CLOSE_TEAM_PROFILE)
        }
    }

    // Adds the fragment when state is true, otherwise removes the fragment with the same tag
    private fun fragmentAction(fragment: Fragment, state: Boolean = true) {
        // The tag depends only on the fragment's type, so at most one view and one edit fragment
        // can be found. Any other type gets a null tag.
        val fragmentTag = when (fragment) {
            is TeamProfileViewFragment -> "viewTeamProfile"
            is TeamProfileEditFragment -> "editTeamProfile"
            else -> null
        }

        if (state) {
            // An add is skipped when a fragment with that tag already exists, so a repeated
            // navigation action does not stack duplicates. executePendingTransactions applies the
            // change at once, so the next tag lookup in a remove-then-add pair sees it.
            if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.teamProfileContainer, fragment, fragmentTag).commitAllowingStateLoss()
                supportFragmentManager.executePendingTransactions()
            }
        } else {
            // Removal finds the attached fragment by tag; the fresh instance passed in only
            // supplies the type.
            supportFragmentManager.findFragmentByTag(fragmentTag)?.let {
                supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                supportFragmentManager.executePendingTransactions()
            }
        }
    }

    private fun closeActivity() {
        // The profile is returned only if the view model reports it was saved; otherwise the
        // caller gets RESULT_CANCELED with no data.
        if (viewModel.isTeamProfileSaved) setResult(
            RESULT_OK,
            Intent().putExtra(TEAM_PROFILE, viewModel.teamProfile)
        )
        else setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val TEAM_PROFILE = "teamProfile"
    }

}
