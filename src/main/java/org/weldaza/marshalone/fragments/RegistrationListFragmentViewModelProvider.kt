/*
 * Resolves the registration list view model through Koin each time it is invoked, so it can act as
 * a lazy factory. Every argument goes to getViewModel unchanged: the qualifier picks the
 * definition, the owner decides whose store holds the instance, and state and parameters may be
 * null.
 */
package org.weldaza.marshalone.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.weldaza.marshalone.contracts.RegistrationListContract

class RegistrationListFragmentViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ViewModel> {
    override fun invoke(): ViewModel {
        return fragment.getViewModel(qualifier, state, owner, RegistrationListContract.ViewModel::class, parameters)
    }
}
