/*
 * Applies a confirmed return time to the cached registration that uses this tracker and posts
 * TrackerStateChanged with that tracker object.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.state_models.RegistrationListLoadState

internal class MarkTrackerReturnTimeHandler(
    private val viewModel: RegistrationListViewModel, private val trackerId: String
) :
    (Long) -> Unit
{
    override fun invoke(returnTime: Long)
    {
        // Only the first registration with a matching tracker id is updated; if none matches,
        // nothing is changed or posted.
        viewModel.mRegistrations.firstOrNull { it.tracker.id == trackerId }?.let { registration ->
            registration.tracker.returnedAt = returnTime
            viewModel.loadState.postValue(RegistrationListLoadState.TrackerStateChanged(registration.tracker))
        }
    }
}
