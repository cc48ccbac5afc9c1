/*
 * Hosts the view and edit fragments of a class profile and switches between them on navigation
 * actions posted to a shared view model. onCreate reads the ids, role and mode from intent extras
 * and initialises the model. It posts the starting action only on a fresh launch, so a recreated
 * activity reuses the value the model still holds. The observer adds and removes fragments by tag.
 * Back presses become navigation actions, and closing returns the saved profile, if any, as the
 * activity result.
 */
package org.weldaza.marshalone.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.ClassContract
import org.weldaza.marshalone.fragments.ClassProfileEditFragment
import org.weldaza.marshalone.fragments.ClassProfileViewFragment
import org.weldaza.marshalone.objects.enums.ClassProfileAction
import org.weldaza.marshalone.objects.enums.ClassProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Role

class ClassProfileActivity : AppCompatActivity(R.layout.activity_class_profile) {

    companion object {
        const val CLASS_PROFILE = "classProfile"
    }

    /**
     * Defaults stay in place when the intent lacks the matching extra.
     */
    private var rUid = ""
    private var clUid = ""
    private var role: Role = Role.SPECTATOR
    private var action: ClassProfileAction = ClassProfileAction.VIEW

    private val viewModel: ClassContract.ViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.getStringExtra("rUID")?.let {
            rUid = it
        }
        intent.getStringExtra("clUID")?.let {
            clUid = it
        }
        // valueOf throws IllegalArgumentException if the extra is not an exact enum constant name.
        intent.getStringExtra("role")?.let {
            role = Role.valueOf(it)
        }
        intent.getStringExtra("action")?.let {
            action = ClassProfileAction.valueOf(it)
        }

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let { bar ->
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setDisplayShowTitleEnabled(true)
        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // The model outlives recreation, so it is reinitialised only on a fresh launch or when it
        // has lost its navigation action.
        if (savedInstanceState == null || viewModel.navigationAction.value == null) viewModel.initModel(role, rUid, clUid)
        when (action) {
            ClassProfileAction.CREATE_NEW -> {
                supportActionBar?.title = getString(R.string.s_new_class)
                // Skipped on recreation because LiveData redelivers its last value to the new
                // observer, which rebuilds the fragments.
                if (savedInstanceState == null) viewModel.setNavigationAction(ClassProfileNavigationAction.EDIT_CLASS_PROFILE)
            }
            ClassProfileAction.VIEW -> {
                supportActionBar?.title = getString(R.string.s_view_class)
                if (savedInstanceState == null) viewModel.setNavigationAction(ClassProfileNavigationAction.VIEW_CLASS_PROFILE)
            }
            else -> {}
        }
        // Because the latest value is redelivered after recreation, fragmentAction's tag check
        // stops a second copy of a fragment that the fragment manager already restored.
        viewModel.navigationAction.observe(this) {
            when (it) {
                ClassProfileNavigationAction.VIEW_CLASS_PROFILE -> {
                    fragmentAction(ClassProfileViewFragment.newInstance())
                }
                ClassProfileNavigationAction.CLOSE_CLASS_PROFILE_EDIT -> {
                    // A new class has no view screen to return to, so leaving the editor closes
                    // the activity.
                    if (action == ClassProfileAction.CREATE_NEW) closeActivity()
                    else {
                        fragmentAction(ClassProfileEditFragment.newInstance(), false)
                        fragmentAction(ClassProfileViewFragment.newInstance())
                    }
                }
                ClassProfileNavigationAction.EDIT_CLASS_PROFILE -> {
                    // The other fragment is removed first, so the container holds only one of the
                    // two at a time.
                    fragmentAction(ClassProfileViewFragment.newInstance(), false)
                    fragmentAction(ClassProfileEditFragment.newInstance())
                }
                ClassProfileNavigationAction.CLOSE_CLASS_PROFILE -> {
                    closeActivity()
                }
                else -> {}
            }
        }
    }

    override fun onBackPressed() {
        // While editing, back posts CLOSE_REQUEST instead of closing; this observer has no branch
        // for it, so nothing here closes the activity.
        if (viewModel.isClassProfileEditing) viewModel.setNavigationAction(ClassProfileNavigationAction.CLOSE_REQUEST)
        else viewModel.setNavigationAction(ClassProfileNavigationAction.CLOSE_CLASS_PROFILE)
    }

    // state = true adds the fragment if absent, false removes it if present
    private fun fragmentAction(fragment: Fragment, state: Boolean = true) {
        // The tag depends only on the fragment's type, so a new instance passed in merely selects
        // which existing fragment to find.
        val tag: String? = when (fragment) {
            is ClassProfileViewFragment -> "viewClassProfile"
            is ClassProfileEditFragment -> "editClassProfile"
            else -> null
        }
        if (state) {
            // Adding happens only when no fragment has this tag yet, so repeated actions never
            // stack duplicates.
            if (supportFragmentManager.findFragmentByTag(tag) == null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.classProfileContainer, fragment, tag)
                    .commitAllowingStateLoss()
                // Pending transactions run at once, so a remove followed by an add in the same
                // observer call sees the updated fragment list; commitAllowingStateLoss permits
                // the commit even after state was saved.
                supportFragmentManager.executePendingTransactions()
            }
        } else {
            // The fragment that is found is removed, not the new instance passed in, which was
            // never added.
            supportFragmentManager.findFragmentByTag(tag)?.let {
                supportFragmentManager.beginTransaction()
                    .remove(it)
                    .commitAllowingStateLoss()
                supportFragmentManager.executePendingTransactions()
            }
        }
    }

    private fun closeActivity() {
        // Only a saved profile is returned, as a Parcelable extra under CLASS_PROFILE; otherwise
        // the result is RESULT_CANCELED with no data.
        if (viewModel.isClassProfileSaved)
            setResult(Activity.RESULT_OK, Intent().putExtra(CLASS_PROFILE, viewModel.classProfile as Parcelable?))
        else setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
