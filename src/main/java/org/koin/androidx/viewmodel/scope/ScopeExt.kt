/*
 * Resolves Android view models through a dependency-injection Scope. The lazy delegate defers to
 * the reified getter. That getter passes T::class to the KClass overload, which reads the owner's
 * store and state registry. It packs them with the qualifier, parameters and state Bundle into a
 * ViewModelParameter, then builds a provider and resolves the instance from it.
 */
package org.koin.androidx.viewmodel.scope

import android.os.Bundle

import androidx.lifecycle.ViewModel

import kotlin.reflect.KClass

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.createViewModelProvider
import org.koin.androidx.viewmodel.resolveInstance
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Returns a factory that builds a new, empty Bundle on every call.
 */
fun emptyState(): () -> Bundle = { Bundle() }

inline fun <reified T : ViewModel> Scope.viewModel(
    qualifier: Qualifier? = null,
    noinline state: (() -> Bundle)? = null,
    noinline owner: () -> ViewModelOwner,
    mode: LazyThreadSafetyMode = LazyThreadSafetyMode.SYNCHRONIZED,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> =
    lazy(mode) { getViewModel<T>(qualifier, state, owner, parameters) }

inline fun <reified T : ViewModel> Scope.getViewModel(
    qualifier: Qualifier? = null,
    noinline state: (() -> Bundle)? = null,
    noinline owner: () -> ViewModelOwner,
    noinline parameters: ParametersDefinition? = null
): T = getViewModel(qualifier, state, owner, T::class, parameters)

fun <T : ViewModel> Scope.getViewModel(
    qualifier: Qualifier? = null,
    state: (() -> Bundle)? = null,
    owner: () -> ViewModelOwner,
    clazz: KClass<T>,
    parameters: ParametersDefinition? = null
): T {
    // The owner lambda runs once per call, so its store and stateRegistry come from the owner as
    // it is at resolution time.
    with(owner()) {
        val parameter =
            ViewModelParameter(clazz, qualifier, parameters, state?.invoke() ?: Bundle(), store, stateRegistry)
        return getViewModel(parameter)
    }
}

fun <T : ViewModel> Scope.getViewModel(viewModelParameters: ViewModelParameter<T>): T {
    val viewModelProvider = createViewModelProvider(viewModelParameters)
    return viewModelProvider.resolveInstance(viewModelParameters)
}
