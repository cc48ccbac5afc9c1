/*
 * Represents registration-list outcomes as a closed set of states, so a `when` over
 * RegistrationListLoadState can cover every case without an else branch.
 */
package org.weldaza.marshalone.objects.state_models

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.Tracker

sealed class RegistrationListLoadState {
    data class LoadRegistrationListSuccess (
        val registrations:ArrayList<RegistrationListElement>
    ): RegistrationListLoadState()

    data class TrackerStateChanged (
        val tracker: Tracker
    ): RegistrationListLoadState()

    data class ResultsDetailsSuccess (
        val registrationListElement: RegistrationListElement
    ): RegistrationListLoadState()

    data class DeleteRegistrationSuccess(
        val deletedRegistrations: ArrayList<RegistrationListElement>
    ): RegistrationListLoadState()

    /**
     * Keeps the registrations involved alongside the failure, unlike Error, which holds only the
     * Throwable.
     */
    data class DeleteRegistrationError(
        val deletedRegistrations: ArrayList<RegistrationListElement>,
        val error: Throwable
    ): RegistrationListLoadState()

    data class Error (
        val error: Throwable
    ): RegistrationListLoadState()

    /**
     * A singleton with no payload, so every Loading value is the same instance.
     */
    object Loading: RegistrationListLoadState()
}
