/*
 * Appends the one captured registration element to the shared deleted-registrations list each time
 * this no-argument callback is invoked.
 */
package org.weldaza.marshalone.repository

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

internal class AddDeletedRegistration(
    private val deletedRegistrations: ArrayList<RegistrationListElement>,
    private val registrationListElement: RegistrationListElement
): () -> Unit {

    override fun invoke() { deletedRegistrations.add(registrationListElement) }

}
