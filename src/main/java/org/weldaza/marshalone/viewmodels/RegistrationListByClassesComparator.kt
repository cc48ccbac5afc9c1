package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

class RegistrationListByClassesComparator<T>: Comparator<RegistrationListElement> {
    override fun compare(a: RegistrationListElement, b: RegistrationListElement): Int {
        // Ascending by class uid; compareValues puts null before any value.
        return compareValues(a.clUid, b.clUid)
    }
}
