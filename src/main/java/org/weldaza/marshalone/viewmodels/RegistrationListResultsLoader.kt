/*
 * Passes a loaded registration list to final-results loading when mShowResults is FINAL, and to
 * preliminary loading for any other value.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.enums.ResultsType

internal class RegistrationListResultsLoader(
    private val viewModel: RegistrationListViewModel
):
    (ArrayList<RegistrationListElement>) -> Unit
{
    override fun invoke(it: ArrayList<RegistrationListElement>) {
        if (viewModel.mShowResults == ResultsType.FINAL)
            viewModel.loadFinalResults(it)
        else
            viewModel.loadPreliminaryResults(it)
    }

}
