/*
 * No-argument callback that asks the view model to reload the registration list.
 */
package org.weldaza.marshalone.viewmodels

internal class AssignNumbersRefresh(private val viewModel: RegistrationListViewModel) : (() -> Unit) {
    override fun invoke() {
        viewModel.registrationList()
    }
}
