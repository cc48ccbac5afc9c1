/*
 * Singleton selector that returns an element's registrationTime as a Comparable key, so
 * registration elements can be compared by time.
 */
package org.weldaza.marshalone.repository

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

internal object RegistrationTimeSelector: (RegistrationListElement) -> Comparable<*> {
    override fun invoke(element: RegistrationListElement): Comparable<*> {
        return element.registrationTime
    }
}
