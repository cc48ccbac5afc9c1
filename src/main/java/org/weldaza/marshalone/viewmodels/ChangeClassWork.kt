/*
 * Reassigns a batch of registrations to another class through the database, one
 * changeRegistrationClass call per element.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile

internal class ChangeClassWork(private val viewModel: RegistrationListViewModel,
                      private val registrationsList: ArrayList<RegistrationListElement>,
                      private val newClass: ClassProfile) {
    // Moves each registration from its current class to the new one, then reloads the list
    suspend fun run() {
        for (rle in registrationsList) {
            // The old and new profiles share rUid and cUid and differ only in class id: rle.clUid
            // becomes newClass.clUid. Each failure posts its own Error state.
            viewModel.db.changeRegistrationClass(
                RegistrationProfile(rle.rUid, rle.cUid, rle.clUid),
                RegistrationProfile(rle.rUid, rle.cUid, newClass.clUid),
                ChangeClassErrorHandler(viewModel),
                ChangeClassNoOp
            )
        }
        // The list is reloaded once, after every call has been issued. The success callback is a
        // no-op, so it does not wait for any signal that a change has finished.
        viewModel.registrationList()
    }
}
