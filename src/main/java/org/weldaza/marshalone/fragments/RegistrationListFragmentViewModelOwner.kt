/*
 * Gives Koin a view model owner built from the fragment, which serves as both store owner and
 * saved-state owner.
 */
package org.weldaza.marshalone.fragments

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class RegistrationListFragmentViewModelOwner(
    private val fragment: Fragment
) : Function0<ViewModelOwner> {
    override fun invoke(): ViewModelOwner = ViewModelOwner.from(fragment, fragment)
}
