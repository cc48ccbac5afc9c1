/*
 * Singleton selector that returns an element's clUid as a Comparable key, so registration elements
 * can be compared by it.
 */
package org.weldaza.marshalone.repository

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

internal object ClUidSelector: (RegistrationListElement) -> Comparable<*> {
    override fun invoke(element: RegistrationListElement): Comparable<*> {
        return element.clUid
    }
}
