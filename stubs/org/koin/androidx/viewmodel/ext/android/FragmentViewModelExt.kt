// Replaces koin-android's Fragment.getViewModel(qualifier, state, owner, clazz, parameters), which no served version has.
package org.koin.androidx.viewmodel.ext.android

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.android.ext.android.getDefaultScope
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** The view model of type clazz from Koin's root scope, kept in the store of owner. */
fun <T : ViewModel> Fragment.getViewModel(
    qualifier: Qualifier?,
    state: (() -> Bundle)?,
    owner: () -> ViewModelOwner,
    clazz: KClass<T>,
    parameters: ParametersDefinition?
): T = getDefaultScope().getViewModel(qualifier, state, owner, clazz, parameters)
