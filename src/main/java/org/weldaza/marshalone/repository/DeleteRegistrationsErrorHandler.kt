/*
 * Passes any exception to onError together with the shared deleted-registrations list, so the
 * error callback sees whatever elements that list holds when the error arrives.
 */
package org.weldaza.marshalone.repository

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

internal class DeleteRegistrationsErrorHandler(
    private val onError: (deleted: ArrayList<RegistrationListElement>, exception: Exception) -> Unit,
    private val deletedRegistrations: ArrayList<RegistrationListElement>
): (Exception) -> Unit {

    override fun invoke(exception: Exception) { onError(deletedRegistrations,exception) }

}
