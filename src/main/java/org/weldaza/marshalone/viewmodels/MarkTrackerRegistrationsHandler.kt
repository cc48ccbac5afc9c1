/*
 * Decides whether a tracker return can be recorded, based on the registrations it is handed. A
 * non-empty list launches markTrackerAsReturned on the IO dispatcher inside viewModelScope.
 * MarkTrackerReturnTimeHandler receives the result on success and MarkTrackerCoroutineErrorHandler
 * receives it on failure.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.weldaza.marshalone.App
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState
import org.weldaza.utils.Service

internal class MarkTrackerRegistrationsHandler(
    private val viewModel: RegistrationListViewModel, private val trackerId: String
) :
    (ArrayList<RegistrationListElement>) -> Unit
{
    override fun invoke(registrations: ArrayList<RegistrationListElement>)
    {
        // An empty list posts an Error state with a fixed message instead, and no database call is
        // made.
        if (registrations.size > 0)
        {
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                // The return time is Service.getNow() plus App.timeShift; viewModelScope cancels
                // this work when the view model is cleared.
                viewModel.db.markTrackerAsReturned(
                    viewModel.rUid,
                    trackerId,
                    Service.getNow() + App.timeShift,
                    MarkTrackerCoroutineErrorHandler(viewModel),
                    MarkTrackerReturnTimeHandler(viewModel, trackerId)
                )
            }
        }
        else viewModel.loadState.postValue(RegistrationListLoadState.Error(Throwable("This tracker not assigned to any competitor in this race")))
    }
}
